/*
 * Keeps stickers in a map keyed by increasing ids and draws them in insertion order, so later
 * stickers lie on top. addSticker scales and centres a bitmap and selects it. onTouchEvent turns
 * touches into matrix changes of the selected sticker, a tap on its corner button deletes it, and
 * the OnDeleteSticker listener hears when the map becomes empty. lastX/lastY and
 * lastDistance/lastAngle carry the previous touch between events, so each move applies only the
 * change since the last one.
 */
package com.prinono.studio.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stickers over the camera preview. A new sticker appears in the middle, a third of the
 * view wide, and is the selected one: it can be dragged with one finger, scaled and turned with
 * two, and removed with the cross at its top-right corner. Touching another sticker selects it;
 * touching empty space selects none and lets the touch through.
 */
public class StickerView extends View {

    public interface OnDeleteSticker {
        /**
         * The last sticker was removed.
         */
        void onDelete();
    }

    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<Integer, StickerItem>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float buttonRadius;
    /**
     * Ids only grow and are never reused, not even after clearStickers.
     */
    private int nextId;
    private StickerItem selected;
    private OnDeleteSticker onDeleteSticker;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by density to pixels.
        buttonRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        buttonPaint.setColor(Color.RED);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void setOnDeleteSticker(OnDeleteSticker listener) {
        this.onDeleteSticker = listener;
    }

    public void addSticker(Bitmap bitmap) {
        StickerItem item = new StickerItem(bitmap);
        // Before layout the width is taken as three bitmap widths, which gives a scale of 1; in a
        // 1080-wide view a 200-pixel bitmap gets scale 1.8, is drawn 360 wide and starts at x 360.
        float width = getWidth() > 0 ? getWidth() : bitmap.getWidth() * 3f;
        float height = getHeight() > 0 ? getHeight() : bitmap.getHeight() * 3f;
        float scale = width / 3f / bitmap.getWidth();
        item.matrix.postScale(scale, scale);
        item.matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        bank.put(nextId++, item);
        selected = item;
        invalidate();
    }

    /**
     * Removes every sticker.
     */
    public void clearStickers() {
        bank.clear();
        selected = null;
        invalidate();
    }

    /**
     * Removes every sticker and tells the OnDeleteSticker listener, as when the last one is
     * deleted by hand.
     */
    public void removeAllStickers() {
        clearStickers();
        if (onDeleteSticker != null) {
            onDeleteSticker.onDelete();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
        if (selected != null) {
            // The frame is the upright bounds, so a turned sticker gets a frame larger than its
            // picture.
            RectF rect = selected.getDisplayRect();
            canvas.drawRect(rect, framePaint);
            canvas.drawCircle(rect.right, rect.top, buttonRadius, buttonPaint);
            float arm = buttonRadius * 0.45f;
            canvas.drawLine(rect.right - arm, rect.top - arm, rect.right + arm, rect.top + arm, crossPaint);
            canvas.drawLine(rect.right - arm, rect.top + arm, rect.right + arm, rect.top - arm, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Tested before the hit test, since half of the button lies outside the sticker's
                // bounds.
                if (selected != null && onDeleteButton(selected, x, y)) {
                    deleteSelected();
                    return true;
                }
                selected = stickerAt(x, y);
                invalidate();
                lastX = x;
                lastY = y;
                // Returning false when no sticker was hit makes the view get no more events of
                // this gesture, so the touch reaches the views below.
                return selected != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float angle = angle(event);
                    RectF rect = selected.getDisplayRect();
                    // lastDistance is 0 after a pointer went up, so the first two-finger move then
                    // only records the distance.
                    if (lastDistance > 0) {
                        // Fingers going from 100 to 150 pixels apart scale the sticker by 1.5
                        // about the centre of its bounds.
                        float scale = distance / lastDistance;
                        selected.matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
                    }
                    selected.matrix.postRotate(angle - lastAngle, rect.centerX(), rect.centerY());
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    selected.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays on goes on dragging from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastDistance = 0;
                return true;
            default:
                return selected != null;
        }
    }

    private void deleteSelected() {
        // Removing inside the loop is followed at once by break, so the iterator is not used after
        // the map has changed.
        for (Map.Entry<Integer, StickerItem> entry : bank.entrySet()) {
            if (entry.getValue() == selected) {
                bank.remove(entry.getKey());
                break;
            }
        }
        selected = null;
        invalidate();
        // The listener hears only when the removal leaves no sticker.
        if (bank.isEmpty() && onDeleteSticker != null) {
            onDeleteSticker.onDelete();
        }
    }

    /**
     * The top-most sticker under (x, y), or null.
     */
    private StickerItem stickerAt(float x, float y) {
        StickerItem found = null;
        for (StickerItem item : bank.values()) {
            if (item.getDisplayRect().contains(x, y)) {
                // Later stickers overwrite found, so the last match, the one drawn on top, wins.
                // Bounds count, so clear or turned-away corners still hit.
                found = item;
            }
        }
        return found;
    }

    private boolean onDeleteButton(StickerItem item, float x, float y) {
        RectF rect = item.getDisplayRect();
        float dx = x - rect.right;
        float dy = y - rect.top;
        // Hits within the radius times the square root of 2: at 12 dp and density 2, that is
        // within about 33.9 pixels of the corner.
        return dx * dx + dy * dy <= buttonRadius * buttonRadius * 2;
    }

    private static float distance(MotionEvent event) {
        // Only pointers 0 and 1 are used; a third finger is ignored.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(MotionEvent event) {
        // Degrees of the line from pointer 0 to pointer 1, in -180..180, with y pointing down, so
        // a growing angle turns clockwise like postRotate.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
