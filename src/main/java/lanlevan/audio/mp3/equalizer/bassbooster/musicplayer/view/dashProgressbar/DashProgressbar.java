/*
 * Draws a circular progress indicator made of repeated rounded-rectangle dashes. It paints a full
 * dashed ring in the background color, then a dashed arc in the progress color that sweeps
 * progress/max of 360 degrees. The constructor reads the colors and dash geometry from XML
 * attributes and builds the one shared Paint. Each draw switches that Paint's color between the
 * two passes. setProgress and setMax store the value and invalidate, so the next draw recomputes
 * the sweep.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.dashProgressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

/**
 * 虚线进度条
 */
public class DashProgressbar extends View {

    /**
     * Colors are kept as strings and parsed with Color.parseColor on every draw, so attribute
     * values must be in a form that method accepts, such as #AARRGGBB or #RRGGBB.
     */
    private String backgroundColor = "#96ffffff";
    private String progressColor = "#00ffff";
    private Paint paint = null;
    private RectF arcRect = null;
    private int viewWidth;
    private int viewHeight;
    private int progress = 0;
    private int max = 100;

    // dash properties
    private int rectWidth;
    private int rectHeight;
    private int cornerRadiusX;
    private int cornerRadiusY;
    private int dashAdvance;
    private int dashPhase;

    public DashProgressbar(Context context) {
        this(context, null);
    }

    public DashProgressbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashProgressbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashProgressbar, defStyleAttr, 0);
        if (typedArray.hasValue(R.styleable.DashProgressbar_dash_background_color)) {
            backgroundColor = typedArray.getString(R.styleable.DashProgressbar_dash_background_color);
        }
        if (typedArray.hasValue(R.styleable.DashProgressbar_dash_progress_color)) {
            progressColor = typedArray.getString(R.styleable.DashProgressbar_dash_progress_color);
        }

        // dash properties
        rectWidth = (int) typedArray.getDimension(R.styleable.DashProgressbar_dash_rect_width, 5);
        rectHeight = (int) typedArray.getDimension(R.styleable.DashProgressbar_dash_rect_height, 25);
        cornerRadiusX = (int) typedArray.getDimension(R.styleable.DashProgressbar_dash_corner_radius_x, 2);
        cornerRadiusY = (int) typedArray.getDimension(R.styleable.DashProgressbar_dash_corner_radius_y, 2);
        dashAdvance = (int) typedArray.getDimension(R.styleable.DashProgressbar_dash_advance, 15);
        dashPhase = (int) typedArray.getDimension(R.styleable.DashProgressbar_dash_phase, 0);

        typedArray.recycle();
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so wrap_content takes the full size the
        // parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(25);

            Path path = new Path();
            // The rounded rectangle is the stamp. ROTATE turns each copy to follow the tangent of
            // the circle, dashAdvance is the spacing between stamps and dashPhase shifts where the
            // first one lands.
            path.addRoundRect(new RectF(0, 0, rectWidth, rectHeight), cornerRadiusX, cornerRadiusY, Path.Direction.CCW);
            PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(path, dashAdvance, dashPhase, PathDashPathEffect.Style.ROTATE);
            paint.setPathEffect(pathDashPathEffect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // Rotating 90 degrees clockwise about the center moves angle 0 from three o'clock to six
        // o'clock, so the arc starts at the bottom and grows clockwise.
        canvas.rotate(90, viewWidth / 2, viewHeight / 2);

        // draw background ring
        paint.setColor(Color.parseColor(backgroundColor));
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);

        // draw front arc
        paint.setColor(Color.parseColor(progressColor));
        // The arc bounds are cached from the size known at the first draw.
        if (arcRect == null) {
            arcRect = new RectF(0, 0, viewWidth, viewHeight);
        }
        // The 1.0f makes the sweep a float, so small fractions are kept: progress 1 of max 7 gives
        // about 51.4 degrees, and progress 25 of 100 gives 90. max is expected to be above zero.
        canvas.drawArc(arcRect, 0, 360 * progress * 1.0f / max, false, paint);
        canvas.restore();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }
}
