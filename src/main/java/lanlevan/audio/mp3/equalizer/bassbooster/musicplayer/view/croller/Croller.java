/*
 * The knob's state is max, progress and checked; onDraw draws from them alone, and each setter
 * redraws. A touch that goes down or moves becomes a progress through progressForTouch. Only a
 * changed value is stored, redrawn and sent to the one listener.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.croller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

/**
 * Round knob. The dial runs clockwise over 270 degrees from the lower left (0) to the lower right
 * (max); the progress is drawn as an arc over the dial and as a pointer on the knob. A drag around
 * the dial moves the progress to the touched angle and reports it. setProgress only shows a value
 * and reports nothing.
 */
public class Croller extends View {

    // Angles follow Canvas.drawArc: 0 degrees is three o'clock, increasing clockwise.
    static final float START_ANGLE = 135.0f;
    /**
     * 135 is the lower left, and 135 + 270 = 405, which is 45, the lower right; the 90 degrees
     * left over are the gap at the bottom.
     */
    static final float SWEEP_ANGLE = 270.0f;

    private static final int CHECKED_COLOR = Color.rgb(56, 138, 252);
    private static final int UNCHECKED_COLOR = Color.GRAY;

    private int max = 100;
    private int progress = 0;
    private boolean checked = true;
    private OnProgressChangedListener listener = null;

    private Paint trackPaint = null;
    private Paint progressPaint = null;
    private Paint knobPaint = null;
    private RectF arcRect = new RectF();
    private float strokeWidth;

    public Croller(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Croller);
        // The knob_max attribute in the layout overrides the default of 100, and the TypedArray
        // must be recycled once it has been read.
        max = typedArray.getInt(R.styleable.Croller_knob_max, max);
        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        // 4 density-independent pixels are turned into pixels once and used for the dial, the arc
        // and the pointer.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.LTGRAY);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        if (radius <= 0) return;

        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        progressPaint.setColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);

        // dial, then the progress over it
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // A max of 0 would divide by zero, so no arc is drawn then. For example, progress 7 of 14
        // sweeps 135 degrees and ends straight up.
        float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0;
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);

        // knob with a pointer at the progress angle
        float knobRadius = radius * 0.7f;
        canvas.drawCircle(centerX, centerY, knobRadius, knobPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        // The pointer runs from 40% to 85% of the knob radius along the arc's end angle, and it
        // takes the arc's colour.
        canvas.drawLine(centerX + (float) Math.cos(angle) * knobRadius * 0.4f,
                centerY + (float) Math.sin(angle) * knobRadius * 0.4f,
                centerX + (float) Math.cos(angle) * knobRadius * 0.85f,
                centerY + (float) Math.sin(angle) * knobRadius * 0.85f, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent or the drawer from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            // ACTION_DOWN falls through on purpose, so a tap alone sets the progress just as a
            // drag does.
            case MotionEvent.ACTION_MOVE:
                int value = progressForTouch(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f, max);
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }
                }
                // Returning true for the down event is what keeps the following moves coming to
                // this view.
                return true;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The drag rule: maps a touch at (dx, dy) from the dial's centre (y pointing down) to a
     * progress of 0..max. The angle from the dial's start, clockwise, is scaled from 270 degrees
     * to max and rounded; a touch in the gap at the bottom goes to the nearer end. For example,
     * straight up is the middle of the dial, so max 14 gives 7.
     */
    static int progressForTouch(float dx, float dy, int max) {
        // atan2 with y pointing down gives -180 to 180 degrees counted clockwise from 3 o'clock,
        // the same frame as the drawing.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        // Adding 720 keeps the value positive before the %, since angle - 135 can be as low as
        // -315. For example, a touch at 3 o'clock gives (0 - 135 + 720) % 360 = 225, and 225 / 270
        // * 14 = 11.67 rounds to 12.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap runs from 270 to 360. Below its middle, 315, the touch lies nearer the end
            // and gives max; from 315 on it gives 0, so straight down gives 0.
            fromStart = fromStart < SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        return (int) Math.round(fromStart / SWEEP_ANGLE * max);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Only the look follows the state: the progress is drawn in colour when checked and in grey
     * when not. Drags still report either way.
     */
    public void setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
