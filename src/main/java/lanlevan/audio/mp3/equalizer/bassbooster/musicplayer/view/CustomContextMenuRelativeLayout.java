/*
 * A RelativeLayout that, when a child requests a context menu at a point, passes up a freshly
 * inflated menu layout in place of the child as the originating view.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

public class CustomContextMenuRelativeLayout extends RelativeLayout {

    public CustomContextMenuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomContextMenuRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        // Passing false keeps the inflated view out of this layout; this layout only supplies its
        // layout params. A new view is inflated on every request.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_downloaded_context_menu, this, false);
        return super.showContextMenuForChild(view, x, y);
    }
}
