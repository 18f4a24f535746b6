/*
 * Draws a circular progress dial: a background bitmap at the top-left, a small marker bitmap
 * placed on an ellipse at the end angle, and a wedge outline stroked with a sweep gradient
 * starting at startAngle. The swept angle is fullSweep scaled by progress over max. Bitmaps,
 * paint, arc bounds and gradient are created lazily on the first draw, using the size stored by
 * onSizeChanged, and are not rebuilt if the size changes later. The setters only store values and
 * do not trigger a redraw.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

public class RoundSoundView extends View {
    private int width = 0;
    private int height = 0;
    private Bitmap background = null;
    private Bitmap shakeBitmap = null;
    private RectF arcBounds = null;
    private Paint paint = null;
    private SweepGradient gradient = null;
    /**
     * Must be nonzero, since the sweep divides by it; zero makes the sweep infinite or NaN.
     */
    private float max = 100;
    private float progress = 80;
    /**
     * Angles are in degrees, measured clockwise from the positive x axis, as Canvas arcs use them.
     */
    private float startAngle = 120.0f;
    private float fullSweep = 300.0f;
    private float sweepAngle = 0.0f;
    private Matrix matrix = null;

    public RoundSoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundSoundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void prepareResources() {
        if (background == null) {
            background = BitmapFactory.decodeResource(getResources(), R.mipmap.player_sound);
            arcBounds = new RectF();
            // An 8-pixel inset on each edge keeps the stroke inside the view; the bounds use the
            // size known at the first draw.
            arcBounds.left = 8;
            arcBounds.top = 8;
            arcBounds.right = width - 8;
            arcBounds.bottom = height - 8;
        }
        if (shakeBitmap == null) {
            shakeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.player_sound_shake);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        prepareResources();
        if (background != null) {
            if (matrix == null) {
                matrix = new Matrix();
            }
            canvas.drawBitmap(background, matrix, null);
            // With the defaults, 300 × (80 / 100) gives a 240-degree sweep.
            sweepAngle = fullSweep * (progress / max);

            if (shakeBitmap != null) {
                // The marker sits at the arc's end; with start 120 and sweep 240 the angle is 360
                // degrees, which puts it at the rightmost point of the ellipse.
                float angle = toRadians(startAngle + sweepAngle);
                // Radii are shortened by twice the marker's size to keep it inside the dial; a
                // view smaller than four marker widths gives a negative radius, which moves the
                // marker to the opposite side.
                int radiusX = width / 2 - shakeBitmap.getWidth() * 2;
                int radiusY = height / 2 - shakeBitmap.getHeight() * 2;
                // Subtracting half the marker's size centers the bitmap on the computed point.
                float left = (float) (width / 2 + Math.cos(angle) * radiusX - shakeBitmap.getWidth() / 2);
                double centerY = height / 2;
                float top = (float) (radiusY * Math.sin(angle) + centerY - shakeBitmap.getHeight() / 2);
                canvas.drawBitmap(shakeBitmap, left, top, null);
            }

            if (gradient == null) {
                // Built once around the center at first-draw size.
                gradient = new SweepGradient(width / 2, height / 2, new int[]{Color.TRANSPARENT, Color.YELLOW, Color.GREEN, Color.RED}, null);
            }
            paint.setShader(gradient);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, true, paint);
        }
    }

    private float toRadians(float angle) {
        // Multiplies degrees by pi / 180.
        return (float) (0.017453292519943295 * angle);
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        // The new value appears only on the next draw, so callers must invalidate the view to see
        // it.
        this.progress = progress;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
