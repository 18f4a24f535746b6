/*
 * A ValueAnimator drives a fraction from 0 to 1 on an endless three-second loop, and each update
 * stores it and invalidates. dispatchDraw then paints a gradient band at the position that
 * fraction gives, on top of the children. The animator field doubles as the on/off state: non-null
 * means flashing.
 */
package com.android.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that, between startFlash and stopFlash, sweeps a soft band of light over its content
 * from left to right, again and again.
 */
public class FlashLayout extends FrameLayout {

    private static final long SWEEP_DURATION = 3000;
    private static final int[] LIGHT_COLORS = {0x00FFFFFF, 0x40FFFFFF, 0x00FFFFFF};

    private ValueAnimator animator = null;
    private float fraction = 0;
    private Paint paint = new Paint();

    public FlashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startFlash() {
        // Returning while an animator exists keeps a second call from stacking two animators on
        // the same fraction.
        if (animator != null) return;

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopFlash() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Invalidating after the animator is cleared redraws once with no band, so the last band
        // doesn't stay on screen.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the band over the children. The width check skips frames before
        // layout, when the band would be zero wide.
        super.dispatchDraw(canvas);
        if (animator == null || getWidth() == 0) return;

        // The band is a third of the width wide and travels from just off the left edge to just
        // off the right edge.
        float bandWidth = getWidth() / 3f;
        // Fraction 0 puts the band's right edge on the left border, and fraction 1 puts its left
        // edge on the right border. Width 300 gives a band of 100 and, at 0.5, left = -100 + 400 *
        // 0.5 = 100, the middle third.
        float left = -bandWidth + (getWidth() + bandWidth) * fraction;
        // The shader is rebuilt every frame because its start and end points move with the band.
        paint.setShader(new LinearGradient(left, 0, left + bandWidth, 0, LIGHT_COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + bandWidth, getHeight(), paint);
    }
}
