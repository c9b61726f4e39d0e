/*
 * Holds a float progress between min and max and draws the track, the filled part up to the thumb,
 * and optional section marks and texts. While dragging, it also draws a bubble with the formatted
 * value. ConfigBuilder copies the current settings, lets the caller change them and writes them
 * back in build(), which also rebuilds the section texts. Touches map x over the span between
 * left() and right() to a value, snapped to the nearest mark when marks are shown. Changes, then
 * the release, go to one listener. onMeasure and onDraw use the same bubble height, so the track
 * sits just below the bubble.
 */
package com.prinono.studio.main.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider from min to max that shows its value in a bubble above the thumb while it
 * is dragged. It is set up through getConfigBuilder()...build(). With sectionCount sections and
 * the section marks shown, the thumb moves from mark to mark, so every value it reports is a mark
 * value (min + i * (max - min) / sectionCount). The section texts are the mark values, or the
 * ones a CustomSectionTextArray gives (marks it leaves out get no text). sectionTextPosition:
 * TEXT_SIDES puts min and max at the ends, TEXT_BOTTOM_SIDES under the ends, TEXT_BELOW_MARK
 * under each mark.
 */
public class BubbleSeekBar extends View {

    /**
     * onDraw only tells TEXT_BELOW_MARK apart. With any other value, only the texts of marks 0 and
     * sectionCount are drawn, on the same line under the track as mark texts.
     */
    public static final int TEXT_SIDES = 0;
    public static final int TEXT_BOTTOM_SIDES = 1;
    public static final int TEXT_BELOW_MARK = 2;

    /**
     * Receives the default texts keyed by mark index, 0 to sectionCount. The array it returns
     * replaces them, and indexes missing from it are drawn with no text.
     */
    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    /**
     * onProgressChanged comes with each change while dragging. On release, onActionUp and then
     * onProgressFinally come with the same values: progress is the rounded value and progressFloat
     * is what getProgressFloat returns.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void onActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    /**
     * Defaults until build() sets them; build keeps min <= progress <= max.
     */
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private boolean floatType;
    private int sectionCount = 10;
    private boolean showSectionText;
    private int sectionTextPosition = TEXT_SIDES;
    private boolean showSectionMark;
    /**
     * Texts by mark index, replaced whole by updateSectionTexts.
     */
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private CustomSectionTextArray customSectionTextArray;
    private OnProgressChangedListener listener;
    /**
     * True from DOWN until UP or CANCEL; while set, the thumb is drawn at full size and the bubble
     * is shown.
     */
    private boolean dragging;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(0x99FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.YELLOW);
        progressPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        bubblePaint.setColor(Color.YELLOW);
        bubbleTextPaint.setColor(Color.BLACK);
        bubbleTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        bubbleTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder(this);
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        this.customSectionTextArray = customSectionTextArray;
        updateSectionTexts();
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The exact value, so that it can be matched against the mark values.
     */
    public float getProgressFloat() {
        // For an integer bar, a stored 42.6 comes back as 43.
        return floatType ? progress : Math.round(progress);
    }

    private String format(float value) {
        // A float bar shows one decimal, so 3.14159 gives "3.1"; an integer bar rounds half up, so
        // 42.5 gives "43".
        return floatType ? String.valueOf(Math.round(value * 10f) / 10f) : String.valueOf(Math.round(value));
    }

    /**
     * Needs min, max, sectionCount and floatType already in place. For min 0, max 100 and 4
     * sections, it gives 0, 25, 50, 75 and 100.
     */
    private void updateSectionTexts() {
        sectionTexts = new SparseArray<>();
        for (int i = 0; i <= sectionCount; i++) {
            sectionTexts.put(i, format(sectionValue(i)));
        }
        if (customSectionTextArray != null) {
            sectionTexts = customSectionTextArray.onCustomize(sectionCount, sectionTexts);
        }
    }

    private float sectionValue(int section) {
        // sectionCount 0 puts every mark at min instead of dividing by zero; the builder never
        // sets fewer than 1.
        return sectionCount > 0 ? min + section * (max - min) / sectionCount : min;
    }

    private float left() {
        // The track ends are inset by padding plus the thumb radius so the thumb stays inside the
        // view.
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        // The mapping is linear from min at left() to max at right(). With the track from 8 to 208
        // and a range of 0 to 100, value 25 sits at 58. Equal min and max put everything at left()
        // instead of dividing by zero.
        return max == min ? left() : left() + (right() - left()) * (value - min) / (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height stacks the bubble (text height plus 8dp), the thumb's diameter, one line of
        // section text and 4dp more, plus padding. resolveSize then lets an exact or smaller
        // parent size win.
        float textHeight = textPaint.descent() - textPaint.ascent();
        float bubbleHeight = bubbleTextPaint.descent() - bubbleTextPaint.ascent() + 8 * density;
        int height = (int) Math.ceil(bubbleHeight + 2 * thumbRadius + textHeight + 4 * density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bubbleHeight = bubbleTextPaint.descent() - bubbleTextPaint.ascent() + 8 * density;
        // The track line sits one bubble height and one thumb radius below the top padding.
        float y = getPaddingTop() + bubbleHeight + thumbRadius;
        float thumbX = xOf(progress);
        canvas.drawLine(left(), y, right(), y, trackPaint);
        canvas.drawLine(left(), y, thumbX, y, progressPaint);
        // ascent is negative, so subtracting it puts the top of the text 2dp below the thumb's
        // lower edge.
        float textY = y + thumbRadius + 2 * density - textPaint.ascent();
        for (int i = 0; i <= sectionCount; i++) {
            float x = xOf(sectionValue(i));
            if (showSectionMark) {
                // Marks at or before the progress take the progress colour.
                canvas.drawCircle(x, y, 2 * density, sectionValue(i) <= progress ? progressPaint : trackPaint);
            }
            if (showSectionText) {
                boolean end = i == 0 || i == sectionCount;
                String text = sectionTexts.get(i);
                if (text != null && (sectionTextPosition == TEXT_BELOW_MARK || end)) {
                    canvas.drawText(text, x, textY, textPaint);
                }
            }
        }
        // When not being dragged, the thumb shrinks to three quarters of its radius.
        canvas.drawCircle(thumbX, y, dragging ? thumbRadius : thumbRadius * 0.75f, progressPaint);
        if (dragging) {
            float radius = bubbleHeight / 2;
            canvas.drawCircle(thumbX, getPaddingTop() + radius, radius, bubblePaint);
            // The baseline is shifted by half of ascent plus descent so the text is centred
            // vertically in the bubble circle.
            canvas.drawText(format(progress), thumbX,
                    getPaddingTop() + radius - (bubbleTextPaint.descent() + bubbleTextPaint.ascent()) / 2, bubbleTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragging = true;
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied first, so its onProgressChanged comes before
                // onActionUp.
                trackTouch(event.getX());
                // dragging is cleared and a redraw requested so the bubble disappears even when
                // the value did not change.
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onActionUp(this, Math.round(progress), getProgressFloat());
                    listener.onProgressFinally(this, Math.round(progress), getProgressFloat());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x) {
        float width = right() - left();
        if (width <= 0) {
            return;
        }
        // The fraction is clamped, so touches past the ends give min or max. With marks shown, the
        // value snaps to a mark: min 0, max 100, 4 sections and fraction 0.6 give round(2.4) = 2,
        // so the value is 50.
        float fraction = Math.max(0f, Math.min(1f, (x - left()) / width));
        float value = min + fraction * (max - min);
        if (showSectionMark && sectionCount > 0) {
            value = sectionValue(Math.round(fraction * sectionCount));
        }
        // Only real changes are reported. The redraw below runs regardless, so the bubble appears
        // on DOWN even at the current value.
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, Math.round(progress), getProgressFloat());
            }
        }
        invalidate();
    }

    /**
     * Starts from the bar's current settings, so options left uncalled keep their values; nothing
     * reaches the bar before build().
     */
    public static class ConfigBuilder {
        private final BubbleSeekBar bar;
        private float min;
        private float max;
        private float progress;
        private boolean floatType;
        private int sectionCount;
        private boolean showSectionText;
        private int sectionTextPosition;
        private boolean showSectionMark;

        ConfigBuilder(BubbleSeekBar bar) {
            this.bar = bar;
            min = bar.min;
            max = bar.max;
            progress = bar.progress;
            floatType = bar.floatType;
            sectionCount = bar.sectionCount;
            showSectionText = bar.showSectionText;
            sectionTextPosition = bar.sectionTextPosition;
            showSectionMark = bar.showSectionMark;
        }

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder floatType() {
            this.floatType = true;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            // A count below 1 becomes 1.
            this.sectionCount = Math.max(1, sectionCount);
            return this;
        }

        public ConfigBuilder showSectionText() {
            this.showSectionText = true;
            return this;
        }

        public ConfigBuilder sectionTextPosition(int sectionTextPosition) {
            this.sectionTextPosition = sectionTextPosition;
            return this;
        }

        public ConfigBuilder showSectionMark() {
            this.showSectionMark = true;
            return this;
        }

        public void build() {
            // Reversed bounds are put in order and progress is clamped into them: min 100, max 0
            // and progress 150 give 0, 100 and 100. The listener is not called.
            bar.min = Math.min(min, max);
            bar.max = Math.max(min, max);
            bar.progress = Math.max(bar.min, Math.min(progress, bar.max));
            bar.floatType = floatType;
            bar.sectionCount = sectionCount;
            bar.showSectionText = showSectionText;
            bar.sectionTextPosition = sectionTextPosition;
            bar.showSectionMark = showSectionMark;
            // Runs after the fields are written because it reads them.
            bar.updateSectionTexts();
            bar.requestLayout();
            bar.invalidate();
        }
    }
}
