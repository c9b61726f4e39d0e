/*
 * Hosts a single DynamicEditText child for inline text editing and sizes itself to a fixed aspect
 * ratio. A touch outside that child commits its text to the StickerTextView currently selected in
 * the VideoEditActivity, shows the sticker again and removes the editor. The activity is resolved
 * only when the context is a VideoEditActivity, and dispatchTouchEvent relies on it whenever a
 * child is present.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prinono.studio.editor.VideoEditActivity;

public class DynamicEditTextFrameLayout extends FrameLayout {

    private DynamicEditText editText;
    private StickerTextView stickerTextView;
    private VideoEditActivity activity;
    /**
     * Width divided by height; 0 turns aspect fitting off.
     */
    private float ratio;

    public DynamicEditTextFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof VideoEditActivity) {
            activity = (VideoEditActivity) getContext();
        }
    }

    public DynamicEditTextFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof VideoEditActivity) {
            activity = (VideoEditActivity) getContext();
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }


    public float getRatio() {
        return ratio;
    }

    /**
     * Fits the largest box of the given ratio inside the space measured by the superclass. If the
     * space is relatively narrower than the ratio, the width is kept and the height becomes width
     * / ratio; otherwise the height is kept and the width becomes height × ratio. 1080×1920 with
     * ratio 1 gives 0.5625 ≤ 1, so 1080×1080; 1920×1080 gives 1.78 > 1, so the width becomes 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        float ratio2 = Float.valueOf(measuredWidth * 1.0f / measuredHeight);
        int size;
        if (ratio2 <= ratio) {
            size = Float.valueOf(measuredWidth).intValue();
        } else {
            size = Float.valueOf(measuredHeight).intValue();
        }
        if (ratio != 0.0f) {
            if (ratio2 <= ratio) {
                measuredWidth = size;
                measuredHeight = Float.valueOf(Math.round(size * 1.0f / ratio)).intValue();
            } else if (size == measuredHeight) {
                measuredHeight = size;
                measuredWidth = Float.valueOf(Math.round(ratio * size)).intValue();
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Hit test in screen coordinates from the view's on-screen position plus its measured size,
     * edges inclusive.
     */
    private boolean isTouchInside(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] touchBoundRes = new int[2];
        view.getLocationOnScreen(touchBoundRes);
        int left = touchBoundRes[0];
        int top = touchBoundRes[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Raw coordinates are used so they match the screen positions from getLocationOnScreen.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (getChildAt(0) != null) {
            // The first child is cast to DynamicEditText, so any other child type throws a
            // ClassCastException here.
            editText = (DynamicEditText) getChildAt(0);
            // If the current selection is not a StickerTextView, the sticker remembered from an
            // earlier event is kept.
            if (activity.getSelectedView() != null) {
                if (activity.getSelectedView() instanceof StickerTextView) {
                    stickerTextView = (StickerTextView) activity.getSelectedView();
                }
            }
            if (isTouchInside(editText, x, y)) {
                return super.dispatchTouchEvent(event);
            } else {
                // A touch outside the editor copies its text to the sticker, shows the sticker
                // again and removes the editor; the event is still dispatched afterwards.
                if (stickerTextView != null) {
                    stickerTextView.updateText(editText.getText().toString());
                    stickerTextView.setVisibility(VISIBLE);
                    stickerTextView.invalidate();
                }
                removeAllViews();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Scales the whole layout evenly around its pivot.
     */
    public void setScale(float scale) {
        this.setScaleX(scale);
        this.setScaleY(scale);
    }
}
