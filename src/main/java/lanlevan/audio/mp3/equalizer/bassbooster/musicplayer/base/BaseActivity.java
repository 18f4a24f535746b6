/*
 * Shared screen base that adds a closing animation to back navigation, a back handler for buttons,
 * empty setup hooks and a cyan custom toast. The loading helpers switch two optional layouts so
 * that at most one of them is visible.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.base.BaseTrackActivity;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

/**
 * Base screen with optional loading and loading-failed layouts; subclasses assign them, and every
 * show or hide method skips a layout that is still null.
 */
public abstract class BaseActivity extends BaseTrackActivity {

    protected FrameLayout loadingLayout = null;
    protected FrameLayout loadingFailedLayout = null;

    /**
     * Takes a View so it fits a click callback, and runs the same path as the system back key,
     * including the closing animation.
     */
    public void onButtonBack(View view) {
        onBackPressed();
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void initViews() {
    }

    public void initListeners() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, since it sets the animation for the transition that the
        // back press just started.
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

    protected void showLoadingView() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
    }

    protected void showLoadingFailedView() {
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.VISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    protected void hideAllViews() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the string resource as a short, centred toast that uses a custom cyan TextView at 14
     * sp instead of the default toast view.
     */
    protected void showToast(int textId) {
        TextView textView = new TextView(this);
        textView.setText(textId);
        textView.setTextColor(Color.parseColor("#00ffff"));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        Toast toast = new Toast(this);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
