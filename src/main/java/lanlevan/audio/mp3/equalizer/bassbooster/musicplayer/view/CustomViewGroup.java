/*
 * A ViewGroup that measures every child with its own specs and centers each one within its bounds,
 * so the children stack on top of each other.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.log.Logger;

public class CustomViewGroup extends ViewGroup {

    public CustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Logger.log("reset layout");
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Child coordinates are relative to this group, so the available width is r - l; for
            // example, a 100-wide group and a 40-wide child give left 30 and right 70.
            int left = (r - l - width) / 2;
            int top = (b - t - height) / 2;
            int right = (width + (r - l)) / 2;
            int bottom = (height + (b - t)) / 2;
            view.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured before onLayout reads their measured sizes; super then sets
        // this group's own size from the specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
