/*
 * One float progress is mapped linearly onto a track inset 12 dp from each padded edge.
 * progressToX places the thumb, and xToProgress turns a touch x back into a clamped value. Touch
 * events go through moveTo, which stores the new value and notifies only when it changes. onDraw
 * repaints everything from progress, dragging and the section texts. The range lives in the public
 * fields min and max; the setters and the XML attributes write them without touching progress.
 */
package com.prinono.studio.editor.view.bubbleseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.prinono.studio.editor.R;

/**
 * A seek bar over the range min..max (floats; the callers set whole numbers) that shows its value
 * in a bubble above the thumb while dragged. Optional section texts (CustomSectionTextArray) are
 * written under the track at sectionCount + 1 evenly spaced marks.
 *
 * Rules: a progress is always clamped into min..max; getProgress is the progress rounded to an
 * int; setProgress reports to the listener with fromUser false, a drag with fromUser true; a new
 * range takes effect for the progress with refreshRange. Touch: down reports onActionDown, each
 * move onProgressChanged, up onProgressUpdated/onProgressPreview and then
 * onActionUp/onProgressFinally/onProgressReleased.
 */
public class BubbleSeekBar extends View {

    /**
     * Read by clamp on every call. If min exceeds max, clamp returns min for any value: with min
     * 10 and max 0, clamp(5) is max(10, min(0, 5)) = 10.
     */
    public float min = 0;
    public float max = 100;
    /**
     * Kept as a float so a drag moves smoothly. getProgress rounds it: 49.5 reports 50, and 49.4
     * reports 49.
     */
    private float progress;
    /**
     * The number of intervals between section marks. 10 gives 11 marks, at 0%, 10% and so on up to
     * 100% of the track.
     */
    private int sectionCount = 10;

    private OnProgressChangedListener listener;
    /**
     * Maps a mark index to its text. It is empty by default, so no section texts are drawn until
     * setCustomSectionTextArray is called.
     */
    private SparseArray<String> sectionTexts = new SparseArray<>();

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private boolean dragging;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        if (attrs != null) {
            // XML attributes override the defaults. A missing bsb_progress falls back to min,
            // which has already been read from XML at that point.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
            min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, min);
            max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, max);
            progress = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min);
            sectionCount = a.getInt(R.styleable.BubbleSeekBar_bsb_section_count, sectionCount);
            a.recycle();
        }
        // Needed because XML can give a progress outside min..max. Without attributes, progress is
        // 0, which stays 0 in the default range 0..100.
        progress = clamp(progress);
    }

    public float getMaxProgress() {
        return max;
    }

    public void setMaxProgress(float max) {
        this.max = max;
    }

    public float getMinProgress() {
        return min;
    }

    public void setMinProgress(float min) {
        this.min = min;
    }

    /**
     * Clamps the progress into the current range and redraws.
     */
    public void refreshRange() {
        progress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        if (listener != null) {
            // Called even when the clamped value equals the old one, unlike moveTo. fromUser false
            // lets a listener tell code-driven changes apart from drags.
            listener.onProgressChanged(this, getProgress(), this.progress, false);
        }
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        // The callback receives a fresh empty array, and whatever it returns replaces all old
        // texts, keyed by mark index.
        sectionTexts = customSectionTextArray.customizeSectionText(sectionCount, new SparseArray<String>());
        invalidate();
    }

    private float clamp(float value) {
        // With the range 0..100, clamp(-5) is 0 and clamp(130) is 100.
        return Math.max(min, Math.min(max, value));
    }

    private float trackLeft() {
        // The track ends sit 12 dp inside the padding, leaving room for the thumb, whose radius
        // reaches 9 dp while dragged.
        return getPaddingLeft() + 12 * density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 12 * density;
    }

    private float progressToX(float value) {
        // An empty or reversed range puts the thumb at the left end instead of dividing by zero or
        // a negative width.
        if (max <= min) {
            return trackLeft();
        }
        // A linear map. With min 0, max 100 and a track from 24 to 224 px, progress 25 gives 24 +
        // 0.25 × 200 = 74.
        return trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    private float xToProgress(float x) {
        float width = trackRight() - trackLeft();
        // A view not yet laid out, or one narrower than both insets, keeps the current progress.
        if (width <= 0) {
            return progress;
        }
        // The inverse of progressToX, clamped so a finger past either end pins the value to min or
        // max. On the track above, x 74 gives 25.
        return clamp(min + (x - trackLeft()) / width * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 56 dp plus vertical padding unless the parent imposes one; the width takes
        // what the parent offers.
        int height = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything hangs off mid-height: the track sits on it, section texts 20 dp below and the
        // bubble 20 dp above.
        float y = getHeight() / 2f;
        float thumbX = progressToX(progress);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        // A gray full-length track first, then a white part from the left end to the thumb drawn
        // over it.
        canvas.drawLine(trackLeft(), y, trackRight(), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(trackLeft(), y, thumbX, y, paint);
        canvas.drawCircle(thumbX, y, (dragging ? 9 : 7) * density, paint);

        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sectionTexts.size(); i++) {
            int section = sectionTexts.keyAt(i);
            // A mark's x is its index's share of the track: with sectionCount 10, key 3 sits 30%
            // along. Math.max guards against a sectionCount of 0.
            float x = trackLeft() + section * (trackRight() - trackLeft()) / Math.max(1, sectionCount);
            canvas.drawText(sectionTexts.valueAt(i), x, y + 20 * density, paint);
        }
        // The bubble is a white circle above the thumb showing the rounded value in black. Paint
        // colors are set again at the start of every draw, so the black does not carry over.
        if (dragging) {
            canvas.drawCircle(thumbX, y - 20 * density, 11 * density, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(getProgress()), thumbX, y - 16 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches, so they reach the parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Keeps a scrolling parent from taking over the gesture once a drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // onActionDown reports the value before the jump; moveTo then moves the thumb
                    // to the touch point.
                    listener.onActionDown(this, getProgress(), progress);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel counts as a release, so listeners get the same five callbacks and the
            // bubble is hidden either way.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onProgressUpdated(this, getProgress(), progress);
                    listener.onProgressPreview(this, getProgress(), progress);
                    listener.onActionUp(this, getProgress(), progress, true);
                    listener.onProgressFinally(this, getProgress(), progress, true);
                    listener.onProgressReleased(this, getProgress(), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        float value = xToProgress(x);
        // Only real changes are reported. A move that maps to the same float value just redraws.
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, getProgress(), progress, true);
            }
        }
        invalidate();
    }

    /**
     * Gives the texts of the section marks: key = mark index (0..sectionCount).
     */
    public interface CustomSectionTextArray {
        SparseArray<String> customizeSectionText(int sectionCount, SparseArray<String> array);
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        default void onActionDown(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        /** The progress when the finger is lifted. */
        default void onProgressUpdated(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        /** The progress when the finger is lifted. */
        default void onProgressPreview(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        /** The final progress of a drag. */
        default void onActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        /** The final progress of a drag. */
        default void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        /** The final progress of a drag. */
        default void onProgressReleased(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }
}
