/*
 * An ImageView that, on each click, shows a drop-down MenuPopupWindow anchored below itself before
 * the normal click handling runs.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup.MenuPopupWindow;

public class CustomContextMenuImageView extends ImageView {
    /**
     * Created on the first click and reused for the life of this view.
     */
    private MenuPopupWindow popupMenu = null;

    public CustomContextMenuImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomContextMenuImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        showPopupMenu();
        // Calling super keeps any attached OnClickListener firing after the popup opens.
        return super.performClick();
    }

    private void showPopupMenu() {
        if (popupMenu != null) {
            // Dismissing first means a click while the popup is already open re-anchors it instead
            // of showing it twice.
            popupMenu.dismiss();
            popupMenu.showAsDropDown(this);
            return;
        }
        // The first click inflates the popup, using the application context, and keeps it in
        // popupMenu; later clicks show that one again.
        View view = LayoutInflater.from(App.getInstance()).inflate(R.layout.layout_downloaded_context_menu, null);
        popupMenu = new MenuPopupWindow(view);
        popupMenu.showAsDropDown(this);
    }
}
