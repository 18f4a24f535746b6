/*
 * Shows at most one small context menu at a time, shared app-wide through a holder-class
 * singleton. show closes any open menu, inflates the downloaded-item layout and wraps it in a
 * non-focusable popup 100 by 40 dp with a transparent background that closes on an outside touch.
 * It places the popup below the anchor, shifted 70 dp to the left. A click anywhere on the menu
 * view calls the listener, if one is given.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.screen.ScreenUtils;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

public class PopupMenuManager {

    /**
     * The JVM creates the instance when getInstance first touches this class, and class
     * initialisation runs only once across threads.
     */
    private static class SingletonHolder {

        static PopupMenuManager instance = new PopupMenuManager();
    }

    public static PopupMenuManager getInstance() {
        return SingletonHolder.instance;
    }

    private PopupMenuManager() {}

    /**
     * Only show replaces this and only dismiss clears it, so it refers to the most recently shown
     * menu.
     */
    private MenuPopupWindow popup = null;

    public void show(Context context, View anchor, OnMenuClickListener listener) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        View menu = LayoutInflater.from(context).inflate(R.layout.layout_downloaded_context_menu, null);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick();
                }
            }
        });
        popup = new MenuPopupWindow(menu, ScreenUtils.dpToPx(context, 100), ScreenUtils.dpToPx(context, 40));
        popup.setOutsideTouchable(true);
        popup.setFocusable(false);

        // On older Android releases, a PopupWindow closes on an outside touch only when it has a
        // background drawable. A transparent one meets that rule without drawing a box.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // showAsDropDown offsets from the anchor's bottom-left corner. With a width of 100 dp, the
        // popup's left edge sits 70 dp left of the anchor's left edge and its right edge 30 dp
        // right of it.
        int xOffset = ScreenUtils.dpToPx(context, 70) * -1;
        popup.showAsDropDown(anchor, xOffset, 0);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            // A dismissed popup is not held, nor the screen its menu action belongs to.
            popup = null;
        }
    }

    public interface OnMenuClickListener {

        void onMenuClick();
    }

}
