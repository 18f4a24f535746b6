/*
 * Turns AppBarLayout offset callbacks into a scroll fraction and a three-way expanded, collapsed
 * or idle state. It reports a state to the subclass only when that state differs from the last one
 * seen, while the fraction is reported on every callback.
 */
package com.android.common;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first callback at offset 0 reports EXPANDED, but a first callback in
     * mid-scroll reports nothing.
     */
    private State currentState = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 down to minus the scroll range, so progress is 0 when
        // expanded and -1 when fully collapsed; for example, -150 over a range of 300 gives -0.5.
        onScrollProgress(verticalOffset * 1.0f / appBarLayout.getTotalScrollRange());
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            //那么收缩多少之后才算是完全缩(close)?就以总的 TotalScrollRange 为判断标准,那么offSet == -TotalScrollRange 时,就算是完全闭合了
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    /**
     * 即当前偏移量与总滚动范围(TotalScrollRange)的比值
     */
    public abstract void onScrollProgress(float progress);
}
