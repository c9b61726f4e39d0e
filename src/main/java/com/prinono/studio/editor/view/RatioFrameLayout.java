/*
 * Frame layout that shrinks its measured size to fit a width-to-height ratio set through setRatio
 * and forces every child to exactly that size. After each layout it records its own size and its
 * position on screen for callers to read. Touch handling and drawing are left to FrameLayout.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class RatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height. The default 0 turns the ratio trimming off.
     */
    private float ratio;

    public boolean selectable = false;

    /**
     * Width and height from the last layout, returned by getmPoint. The values are zero until the
     * first layout.
     */
    private Point sizePoint;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizePoint = new Point();
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sizePoint = new Point();
    }

    private boolean edited = false;
    private float lastPointX, lastPointY;
    private boolean deleting;
    private boolean adding;
    private boolean operatingViewList;
    private boolean moving;
    /**
     * Screen x and y of the top-left corner, filled by getLocationOnScreen in onLayout.
     */
    private int[] leftPoint = new int[2];

    public int[] getLeftPoint() {
        return leftPoint;
    }

    public Point getmPoint() {
        return sizePoint;
    }

    /**
     * Trims one dimension so the result fits the ratio inside the measured box. Measured 1080x1920
     * with ratio 1.0 gives 0.5625 <= 1, so the height becomes 1080. Measured 1080x600 gives 1.8 >
     * 1, so the width becomes 600. Either way, a dimension only gets smaller.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int result = 0;
        float realTio = width * 1.0F / height;
        if (realTio <= ratio) {
            result = width;
        } else {
            result = height;
        }
        // With ratio 0, FrameLayout's own measurement is kept.
        if (ratio != 0) {
            if (realTio <= ratio) {
                height = Math.round(width / ratio);
            } else if (result == height) {
                width = Math.round(height * ratio);
            }
        }
        setMeasuredDimension(width, height);
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // Each child is remeasured with EXACTLY the trimmed size, so every child fills the
                // frame.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Refreshes the cached size and screen position on each layout pass.
        super.onLayout(changed, left, top, right, bottom);
        sizePoint.x = getWidth();
        sizePoint.y = getHeight();
        getLocationOnScreen(leftPoint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
    
    /**
     * Stores the ratio and reapplies the layout params, which requests a new measure. The params
     * must be RelativeLayout or FrameLayout params; FrameLayout params also get centered gravity.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {

            RelativeLayout.LayoutParams frameLp = (RelativeLayout.LayoutParams) getLayoutParams();
            setLayoutParams(frameLp);

        } else {
            LayoutParams frameLp = (LayoutParams) getLayoutParams();
            setLayoutParams(frameLp);
            frameLp.gravity = Gravity.CENTER;
        }

        invalidate();
    }

    public float getRatio() {
        return ratio;
    }

    // 分发触摸相应事件,返回true 消费(则child收不到了)，
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    public void setAdding(boolean adding) {
        this.adding = adding;
    }


    public void setOperatingViewList(boolean operatingViewList) {
        this.operatingViewList = operatingViewList;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

    }

    public float getmLastPointX() {
        return lastPointX;
    }

    public void setmLastPointX(float mLastPointX) {
        this.lastPointX = mLastPointX;
    }

    public float getmLastPointY() {
        return lastPointY;
    }

    public void setmLastPointY(float mLastPointY) {
        this.lastPointY = mLastPointY;
    }

    public void setMove(boolean move) {
        this.moving = move;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * Applies the same factor to both axes, around the view's pivot.
     */
    public void setScale(float v) {
        this.setScaleX(v);
        this.setScaleY(v);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
