/*
 * Draws the whole ring on each onDraw from the current view size and progress. The paints are
 * built once in the constructor and the one RectF is reused. setProgress is the only input: the
 * code adds no touch handling and reports nothing, and getProgress returns the last value set.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.circleSeekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows a progress from 0 to 100: a grey track, a coloured arc from 12 o'clock clockwise
 * over the done part, and a dot at the arc's end.
 */
public class CircleSeekBar extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private Paint trackPaint = null;
    private Paint progressPaint = null;
    private Paint dotPaint = null;
    private RectF ringRect = new RectF();

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#bdbdbd"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#008b8b"));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.parseColor("#006064"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Before the first layout, the width or height is 0, so nothing is drawn.
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the side, and the dot is twice as wide so it stands out.
        float stroke = size / 10;
        // Leaving a full stroke on each side lets the dot fit. With a 200-pixel side, stroke is 20
        // and radius 80, the ring's outer edge sits at 90, and the dot reaches 80 + 20 = 100, the
        // half side.
        float radius = (size - stroke * 2) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, trackPaint);
        // For example, 25 gives a quarter ring ending at 3 o'clock.
        float sweep = 360f * progress / MAX;
        // An angle of -90 starts the arc at 12 o'clock, since Canvas angles count clockwise from 3
        // o'clock.
        canvas.drawArc(ringRect, -90, sweep, false, progressPaint);

        // The same -90 shift puts the dot on the arc's end; progress 0 leaves it at 12 o'clock.
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle((float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle)), stroke, dotPaint);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Takes 0 to 100 and redraws.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
