/*
 * Implements a vertical seek bar drawn entirely from bitmaps: a track background, a progress fill
 * running from the thumb down to the bottom, and a thumb. The checked state chooses between the
 * selected and unselected fill and thumb. The first draw derives the track geometry from the thumb
 * bitmap's height, and touch handling maps finger height onto progress with that same geometry. A
 * drag reports through onDragStart, then onProgressChanged on each move, then onDragEnd, while
 * setProgress reports through onProgressSet instead.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.view.equalizerSeekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;

public class CustomEqualizerSeekBar extends View {

    private Bitmap backgroundBitmap = null;
    private Bitmap barSelectedBitmap = null;
    private Bitmap barUnselectedBitmap = null;
    private Bitmap progressSelectedBitmap = null;
    private Bitmap progressUnselectedBitmap = null;
    private Rect backgroundRect = null;
    private Rect progressRect = null;
    private Rect barRect = null;
    private int viewWidth;
    private int viewHeight;
    /**
     * trackLength is the distance the thumb's top can travel, which is the view height minus one
     * thumb height. barHalfHeight is half the thumb height. Both stay zero until the first draw
     * sets them.
     */
    private int trackLength = 0;
    private int barHalfHeight = 0;
    private int max = 100;
    private int progress = 50;
    private CustomEqualizerSeekBarListener listener = null;
    private boolean checked = false;

    // custom properties
    private int backgroundResId;
    private int barSelectedResId;
    private int barUnselectedResId;
    private int progressSelectedResId;
    private int progressUnselectedResId;

    public CustomEqualizerSeekBar(Context context) {
        this(context, null);
    }

    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEqualizerSeekBar, defStyleAttr, 0);
        backgroundResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_seekbar_background, R.mipmap.default_equalizer_seekbar_background);
        barSelectedResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_seekbar_selected_bar, R.mipmap.default_equalizer_seekbar_selected_bar);
        barUnselectedResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_seekbar_unselected_bar, R.mipmap.default_equalizer_seekbar_unselected_bar);
        progressSelectedResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_seekbar_selected_progress, R.mipmap.default_equalizer_seekbar_selected_progress);
        progressUnselectedResId = typedArray.getResourceId(R.styleable.CustomEqualizerSeekBar_seekbar_unselected_progress, R.mipmap.default_equalizer_seekbar_unselected_progress);
        typedArray.recycle();
        loadBitmaps();
    }

    /**
     * Each bitmap is decoded from its resource id, and the null checks skip any bitmap already
     * loaded.
     */
    private void loadBitmaps() {
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        }
        if (barSelectedBitmap == null) {
            barSelectedBitmap = BitmapFactory.decodeResource(getResources(), barSelectedResId);
        }
        if (barUnselectedBitmap == null) {
            barUnselectedBitmap = BitmapFactory.decodeResource(getResources(), barUnselectedResId);
        }
        if (progressSelectedBitmap == null) {
            progressSelectedBitmap = BitmapFactory.decodeResource(getResources(), progressSelectedResId);
        }
        if (progressUnselectedBitmap == null) {
            progressUnselectedBitmap = BitmapFactory.decodeResource(getResources(), progressUnselectedResId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(backgroundBitmap, null, getBackgroundRect(), null);
        // getBackgroundRect must run first because it sets trackLength and barHalfHeight, which
        // the fill and thumb rectangles use. The fill's source rect spans the whole selected fill
        // bitmap, which is stretched into a destination whose height changes with progress.
        canvas.drawBitmap(checked ? progressSelectedBitmap : progressUnselectedBitmap, new Rect(0, 0, progressSelectedBitmap.getWidth(), progressSelectedBitmap.getHeight()), getProgressRect(), null);
        canvas.drawBitmap(checked ? barSelectedBitmap : barUnselectedBitmap, null, getBarRect(), null);
    }

    private Rect getBackgroundRect() {
        if (backgroundRect == null) {
            barHalfHeight = barSelectedBitmap.getHeight() / 2;
            trackLength = viewHeight - barHalfHeight * 2;
            // Centered horizontally, it runs vertically from the thumb center at the top of travel
            // to the thumb center at the bottom. For example, a height of 300 with a 40 pixel
            // thumb gives barHalfHeight 20, trackLength 260 and a background from y 20 to 280.
            backgroundRect = new Rect((viewWidth - backgroundBitmap.getWidth()) / 2, barSelectedBitmap.getHeight() / 2, (viewWidth + backgroundBitmap.getWidth()) / 2, viewHeight - barHalfHeight);
        }
        return backgroundRect;
    }

    private Rect getProgressRect() {
        if (progressRect == null) {
            // The fill's top sits at the thumb's center and its bottom stays at the track end.
            // With trackLength 260, barHalfHeight 20 and progress 50 of 100, the top is
            // 260*50/100+20 = 150.
            progressRect = new Rect((viewWidth - progressSelectedBitmap.getWidth()) / 2, trackLength * (max - progress) / max + barHalfHeight, (viewWidth + progressSelectedBitmap.getWidth()) / 2, viewHeight - barHalfHeight);

        } else {
            // Only the top moves after the first call, since left, right and bottom do not depend
            // on progress.
            progressRect.top = trackLength - trackLength * progress / max + barHalfHeight;
        }
        return progressRect;
    }

    private Rect getBarRect() {
        if (barRect == null) {
            // The thumb is one thumb-height tall, with its top at trackLength*(max-progress)/max.
            // Progress max puts it at y 0, and progress 0 puts its bottom at the view's bottom.
            // For progress 50 of 100 it spans 130 to 170, centered on the fill's top at 150.
            barRect = new Rect((viewWidth - barSelectedBitmap.getWidth()) / 2, trackLength * (max - progress) / max, (viewWidth + barSelectedBitmap.getWidth()) / 2, trackLength * (max - progress) / max + barHalfHeight * 2);
        } else {
            barRect.top = trackLength * (max - progress) / max;
            barRect.bottom = trackLength * (max - progress) / max + barHalfHeight * 2;
        }
        return barRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asking the parent not to intercept on the first touch keeps the rest of the gesture
        // here, so a scrolling container cannot take over a vertical drag.
        if (getParent() != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下
                // A press alone does not change progress; only movement does.
                if (listener != null) {
                    listener.onDragStart();
                }
                break;

            case MotionEvent.ACTION_MOVE://手指移动
                // Subtracting barHalfHeight makes the finger position refer to the thumb's top,
                // which is then clamped to 0..trackLength. With trackLength 260 and barHalfHeight
                // 20, a touch at y 85 gives 65, so progress is (195/260)*100 = 75, and a touch
                // above y 20 clamps to progress max.
                int y = (int) event.getY() - barHalfHeight;
                if (y < 0) {
                    y = 0;
                } else if (y > trackLength) {
                    y = trackLength;
                }
                progress = (int) ((1.0f * (trackLength - y) / trackLength) * max);
                invalidate();

                if (listener != null) {
                    // Sent on every move event, even when the progress has not changed.
                    listener.onProgressChanged(progress);
                }
                break;

            case MotionEvent.ACTION_UP://手指抬起
            // CANCEL is handled like UP, so a started drag always ends with onDragEnd.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onDragEnd(progress);
                }
                break;
        }
        // MOVE and UP arrive only if this returns true for DOWN, so the touch is taken whether or
        // not the view is clickable.
        super.onTouchEvent(event);
        return true;
    }

    public void setOnCustomEqualizerSeekBarListener(CustomEqualizerSeekBarListener listener) {
        this.listener = listener;
    }

    public void setCheckedState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Sends onProgressSet rather than onProgressChanged, so a listener can tell a value set
        // from code apart from a user drag.
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressSet(progress);
        }
    }
}
