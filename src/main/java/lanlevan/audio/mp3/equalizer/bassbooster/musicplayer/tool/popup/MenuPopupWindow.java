/*
 * PopupWindow whose size is fixed when it is built: 240 by 120 pixels by default, or the given
 * width and height.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup;

import android.view.View;
import android.widget.PopupWindow;

public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(View contentView) {
        super(contentView, 240, 120);
    }

    public MenuPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
