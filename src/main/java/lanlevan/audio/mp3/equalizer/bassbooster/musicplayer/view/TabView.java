/*
 * A tab header built on a FrameLayout that, after being inflated from XML, adds a centered white
 * title and a bottom-centered indicator image that starts hidden. setSelectedStatus turns the
 * title cyan and shows the indicator, or turns it back to white and hides the indicator;
 * setTextViewText sets the title. Both setters do nothing until onFinishInflate has run, so a
 * TabView created in code with the one-argument constructor has no title or indicator and ignores
 * them.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

public class TabView extends FrameLayout {
    private TextView titleView = null;
    private ImageView indicator = null;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These children are added after any children from XML, so they draw on top of them.
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        // 18 is in scaled pixels, the default unit for setTextSize.
        titleView.setTextSize(18);
        titleView.setTextColor(Color.parseColor("#ffffff"));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        addView(titleView, titleParams);
        indicator = new ImageView(getContext());
        indicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        indicator.setImageResource(R.mipmap.icon_local_music_indicator);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(indicator, iconParams);
        // INVISIBLE rather than GONE keeps space reserved for the indicator, so layout size does
        // not change when selection toggles it.
        indicator.setVisibility(View.INVISIBLE);
    }

    public void setTextViewText(String text) {
        // titleView is null before inflation finishes; the text is then dropped, not stored for
        // later.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setSelectedStatus(boolean selected) {
        if (titleView != null) {
            if (selected) {
                titleView.setTextColor(Color.parseColor("#00ffff"));
            } else {
                titleView.setTextColor(Color.parseColor("#ffffff"));
            }
        }
        if (indicator != null) {
            if (selected) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }
}
