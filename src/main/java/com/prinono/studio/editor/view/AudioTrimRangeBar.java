/*
 * Draws a trim range over a RecyclerView and turns touch drags into new trim times. The caller
 * runs initViews, then setRangeWidth and setDuration, and only then the trim-time setters, which
 * convert times to pixels with that scale. On ACTION_DOWN, onTouchEvent uses hit rects saved by
 * the last onLayout to choose which handle the gesture drags. Each move then recomputes panelLeft,
 * panelRight or centerPosition from the down snapshot. onMeasure, onLayout and dispatchDraw size,
 * place and paint the handle views from those fields. Positions and times convert linearly between
 * a fixed 40dp head and head plus rangeWidth, and the listener receives times during drags and on
 * release.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prinono.studio.editor.R;
import com.prinono.studio.editor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AudioTrimRangeBar extends RecyclerView {

    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /**
     * Vertical offset in pixels shared by the panel, the center handle and both labels in
     * onLayout.
     */
    private int panelTop = DisplayUtil.dpToPx(5);
    private int zeroMargin = DisplayUtil.dpToPx(0);
    private int defaultWidth = DisplayUtil.dpToPx(50);

    private RelativeLayout headLabel;
    private RelativeLayout endLabel;
    private RelativeLayout extraLabel;
    private RelativeLayout centerMarker;
    private RelativeLayout scrollPanel;
    private RelativeLayout leftHandle;
    private RelativeLayout rightHandle;

    private RelativeLayout centerHandle;
    private List<BubbleHandleView> bubbleHandles = new ArrayList<>();

    private long trimStartTime;
    private long trimEndTime;
    private long duration;
    private int rangeWidth;
    private String logTag = getClass().getName();

    private IAudioTrimRangeBarListener trimListener;

    private boolean isTouching;
    private int measureWidthSpec;
    private int measureHeightSpec;
    private boolean isDragging;
    private int editMode = 0;

    /**
     * Message 2 is sent 400 ms after a down inside the panel. When it arrives, isLongPress is set,
     * so later moves in that gesture go to onLongPressMove. A horizontal move over 7dp or
     * ACTION_UP removes it before it fires.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    Log.d(logTag, "handleMessage: 123");
                    isLongPress = true;
                    longPressReady = false;
                    break;
                case 3:
                    longPressReady = true;
                    break;
            }
        }
    };
    /**
     * Each move event measures its offset from this down point and adds it to the *AtDown
     * snapshots. The result is absolute for the whole gesture, so rounding does not pile up across
     * events.
     */
    float touchDownX = 0f;
    float touchDownY = 0f;

    int panelLeftAtDown = 0;
    int panelRightAtDown = 0;
    int panelWidthAtDown = 0;
    int centerPositionAtDown = 0;
    int centerAnchorAtDown = 0;
    /**
     * Set once per gesture on ACTION_DOWN from the hit rects and read by every following move, so
     * a drag keeps its handle even when the finger leaves it.
     */
    boolean touchInPanel = false;
    boolean touchInLeftHandle = false;
    boolean touchInRightHandle = false;
    boolean touchInCenterHandle = false;
    boolean touchInCenterMarker = false;
    private boolean isLongPress = false;
    private boolean longPressReady = false;
    Stack<BubbleHandleView> bubbleStack = new Stack<>();
    private boolean pendingLeftMove = false;
    private boolean pendingRightMove = false;
    private boolean pendingCenterMove = false;

    /**
     * Each run scrolls 45 px and posts itself again 100 ms later, repeating until removeCallbacks
     * is called. ACTION_UP and both handle moves remove it.
     */
    private Runnable scrollRightRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "run: ");
            smoothScrollBy(45, 0);
            postDelayed(scrollRightRunnable, 100);
        }
    };

    private Runnable scrollLeftRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "run: left");
            smoothScrollBy(-45, 0);
            postDelayed(scrollLeftRunnable, 100);
        }
    };


    /**
     * Filled at the end of onLayout from the children's current bounds and tested on the next
     * ACTION_DOWN. Before the first layout they are empty and match no touch.
     */
    Rect panelHitRect = new Rect();
    Rect leftHandleHitRect = new Rect();
    Rect rightHandleHitRect = new Rect();
    Rect centerHandleHitRect = new Rect();
    Rect centerMarkerHitRect = new Rect();
    Rect unusedHitRect = new Rect();

    /**
     * Pixel x of the trim start and end in this view's coordinates. The panel lies between them,
     * and the 0 and 180dp values last until setTrimStartTime and setTrimEndTime run.
     */
    private int panelLeft = DisplayUtil.dpToPx(0);
    private int panelRight = DisplayUtil.dpToPx(180);
    /**
     * centerPosition is the left edge of the draggable center handle. centerAnchor is the middle
     * of the center marker, and only setCurrentTime moves it.
     */
    private int centerPosition = 0;
    private int centerAnchor = 0;
    private int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

    public AudioTrimRangeBar(Context context) {
        super(context);
    }

    public AudioTrimRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioTrimRangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates each part with attachToRoot false. onMeasure, onLayout and dispatchDraw dereference
     * these fields, so this must run before the first measure pass, or scrollPanel is null there.
     */
    public void initViews() {
        RelativeLayout panelView = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.scroll_panel_view, this, false);
        centerHandle = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.trim_center_view, this, false);

        scrollPanel = (RelativeLayout) panelView;

        leftHandle = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.trim_left_view, this, false);

        rightHandle = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.trim_right_view, this, false);

        //head
        headLabel = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.label_view, this, false);
        //end
        endLabel = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.label_view, this, false);

        //extra
        extraLabel = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.label_view, this, false);


        centerMarker = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.audio_center_marker, this, false);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        isTouching = true;
        float moveX = event.getX();
        float moveY = event.getY();

        switch (event.getAction()) {
            // Snapshots every handle position at the down, so later moves are relative to where
            // the gesture started.
            case MotionEvent.ACTION_DOWN: {
                longPressReady = false;
                touchDownX = event.getX();
                touchDownY = event.getY();

                touchInPanel = panelHitRect.contains((int) touchDownX, (int) touchDownY);
                touchInLeftHandle = leftHandleHitRect.contains((int) touchDownX, (int) touchDownY);
                touchInRightHandle = rightHandleHitRect.contains((int) touchDownX, (int) touchDownY);
                touchInCenterHandle = centerHandleHitRect.contains((int) touchDownX, (int) touchDownY);
                touchInCenterMarker = centerMarkerHitRect.contains((int) touchDownX, (int) touchDownY);

                panelLeftAtDown = panelLeft;
                panelRightAtDown = panelRight;
                panelWidthAtDown = scrollPanel.getMeasuredWidth();

                centerPositionAtDown = centerPosition;
                centerAnchorAtDown = centerAnchor;

                // Removing message 2 before sending it keeps only one long-press timer pending,
                // even after a down with no up.
                if (touchInPanel) {
                    longPressHandler.removeMessages(2);
                    longPressHandler.sendEmptyMessageDelayed(2, 400L);
                }
            }
            ;
            break;
            case MotionEvent.ACTION_MOVE: {
                Log.d(logTag, "onTouchEvent: inScrollPlanRect = " + touchInPanel);
                pendingLeftMove = false;
                pendingRightMove = false;
                pendingCenterMove = false;
                // The distance is converted to dp so the 7dp cancel threshold is the same on every
                // screen density.
                if (Math.abs(DisplayUtil.pxToDp(getContext(), event.getX() - touchDownX)) > 7) {
                    longPressHandler.removeMessages(2);
                }
                Log.d(logTag, "onTouchEvent: isLongPress = " + isLongPress);
                // Checked in this order, so a long press inside the panel wins over a handle whose
                // rect overlaps it. Returning false skips super.onTouchEvent, so the RecyclerView
                // does not scroll while a handle is being dragged.
                if (touchInPanel && isLongPress) {
                    onLongPressMove(event);
                    return false;
                } else if (touchInLeftHandle) {
                    moveLeftHandle(event);
                    return false;
                } else if (touchInRightHandle) {
                    moveRightHandle(event);
                    return false;
                } else if (touchInCenterHandle) {
                    moveCenterHandle(event);
                    return false;
                }
            }
            ;
            break;
            // Clears the gesture state and stops any auto-scroll. isLongPress is reset here, so
            // the next gesture starts without a long press.
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                isTouching = false;
                pendingLeftMove = false;
                removeCallbacks(scrollLeftRunnable);
                removeCallbacks(scrollRightRunnable);
                Log.d(logTag, "onTouchEvent: up ");
                longPressHandler.removeMessages(2);
                isLongPress = false;
                // Only drags of the left or right handle report a final range, converted from the
                // current panel edges, for example positionToTime(panelLeft).
                if ((touchInLeftHandle || touchInRightHandle) && trimListener != null) {
                    trimListener.onTrimRangeChanged(positionToTime(panelLeft), positionToTime(panelRight));
                }

                requestLayout();
                invalidate();
            }
            ;
            break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void onLongPressMove(MotionEvent event) {

    }

    /**
     * The listener is called before panelLeft is updated, so it gets the time for the position
     * from the previous move event.
     */
    private void moveLeftHandle(MotionEvent event) {
        removeCallbacks(scrollRightRunnable);
        removeCallbacks(scrollLeftRunnable);

        if (trimListener != null) {
            trimListener.onLeftHandleMove(positionToTime(panelLeft));
        }

        // Example: panelLeftAtDown 300 and a drag of -250 give 50. If the head is 120 px and moveX
        // is negative, 50 is at or below the head, so panelLeft is pinned to 120.
        float moveX = event.getX() - touchDownX;
        panelLeft = panelLeftAtDown + (int) moveX;

        if (panelLeft <= getHeadPosition() && moveX < 0) {
            panelLeft = getHeadPosition();
            moveX = 0;
        }

        // If the left edge reaches or passes the right edge while moving right, it snaps to
        // rightHandle's left. onLayout places that at panelRight, so the width stops at about
        // zero.
        if (panelRight - panelLeft <= 0 && moveX > 0) {
            panelLeft = rightHandle.getLeft();
        }

        // The panel's width is updated right away, so it tracks the finger without waiting for
        // onMeasure.
        ViewGroup.LayoutParams params = scrollPanel.getLayoutParams();
        int scrollViewWidth = panelRight - panelLeft;
        Log.d(logTag, "onLeftHandleMove: scrollViewWidth = " + scrollViewWidth);
        Log.d(logTag, "onLeftHandleMove: mScrollPanelLeft = " + panelLeft);
        params.width = scrollViewWidth;
        scrollPanel.setLayoutParams(params);
        scrollPanel.requestLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Mirrors moveLeftHandle. It reports the previous panelRight's time, caps the edge at
     * getEndPosition when moving right, and on a crossing snaps to leftHandle's right, which
     * onLayout places at panelLeft.
     */
    private void moveRightHandle(MotionEvent event) {
        removeCallbacks(scrollRightRunnable);
        removeCallbacks(scrollLeftRunnable);

        if (trimListener != null) {
            trimListener.onRightHandleMove(positionToTime(panelRight));
        }

        float moveX = event.getX() - touchDownX;
        panelRight = panelRightAtDown + (int) moveX;
        Log.d(logTag, "onRightHandleMove: mScrollPanelRight = " + panelRight);
        Log.d(logTag, "onRightHandleMove: mRangeWidth = " + rangeWidth);

        if (panelRight >= getEndPosition() && moveX > 0) {
            panelRight = getEndPosition();
            moveX = 0;
        }

        if (panelRight - panelLeft <= 0 && moveX < 0) {
            panelRight = leftHandle.getRight();
        }

        ViewGroup.LayoutParams params = scrollPanel.getLayoutParams();
        int scrollViewWidth = panelRight - panelLeft;
        Log.d(logTag, "onRightHandleMove: scrollViewWidth = " + scrollViewWidth);
        params.width = scrollViewWidth;
        scrollPanel.setLayoutParams(params);
        scrollPanel.requestLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Sets isDragging, so setCurrentTime ignores playback updates until ACTION_UP or ACTION_CANCEL
     * clears it. The center handle is kept between panelLeft and panelRight.
     */
    private void moveCenterHandle(MotionEvent event) {
        isDragging = true;
        if (trimListener != null) {
            trimListener.onCenterHandleMove(positionToTime(centerPosition));
        }

        float moveX = event.getX() - touchDownX;
        centerPosition = centerPositionAtDown + (int) moveX;
        if (centerPosition >= panelRight && moveX > 0) {
            centerPosition = panelRight;
            moveX = 0;
        }

        if (centerPosition < panelLeft && moveX < 0) {
            centerPosition = panelLeft;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        ViewGroup.LayoutParams params = scrollPanel.getLayoutParams();

        params.width = panelRight - panelLeft;
        scrollPanel.setLayoutParams(params);

        measureWidthSpec = widthSpec;
        measureHeightSpec = heightSpec;

        // These views are measured here, laid out in onLayout and drawn in dispatchDraw.
        // extraLabel is not included in any of the three.
        measureChild(scrollPanel, widthSpec, heightSpec);
        measureChild(centerHandle, widthSpec, heightSpec);
        measureChild(leftHandle, widthSpec, heightSpec);
        measureChild(rightHandle, widthSpec, heightSpec);

        measureChild(centerMarker, widthSpec, heightSpec);
        measureChild(headLabel, widthSpec, heightSpec);
        measureChild(endLabel, widthSpec, heightSpec);
        measureBubbles(widthSpec, heightSpec);
    }

    private void measureBubbles(int widthSpec, int heightSpec) {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            measureChild(bubbleHandles.get(i), widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(logTag, "onLayout: mScrollPanelLeft = " + panelLeft);
        Log.d(logTag, "onLayout: mScrollPanelRight = " + panelRight);
        Log.d(logTag, "onLayout: mScrollPanelView.getMeasuredWidth()= " + scrollPanel.getMeasuredWidth());
        //l: left top right:panelRight bottom height
        scrollPanel.layout(panelLeft, panelTop, panelRight, scrollPanel.getMeasuredHeight());

        //l: centerPosition t:top right:centerPosition+width buttom height
        centerHandle.layout(centerPosition, panelTop, centerPosition + centerHandle.getMeasuredWidth(), panelTop + centerHandle.getMeasuredHeight());

        //左handle位置
        leftHandle.layout(panelLeft - leftHandle.getMeasuredWidth(), 0, panelLeft, leftHandle.getMeasuredHeight());

        //右handle位置
        rightHandle.layout(panelRight, 0, panelRight + rightHandle.getMeasuredWidth(), rightHandle.getMeasuredHeight());

        // Centered on centerAnchor, so an odd measured width loses one pixel to integer division.
        centerMarker.layout(centerAnchor - centerMarker.getMeasuredWidth() / 2,
                0,
                centerAnchor + centerMarker.getMeasuredWidth() / 2,
                centerMarker.getMeasuredHeight());

        headLabel.layout(getHeadPosition(),
                panelTop,
                panelLeft,
                panelTop + headLabel.getMeasuredHeight());

        endLabel.layout(panelRight,
                panelTop,
                getEndPosition(),
                panelTop + endLabel.getMeasuredHeight());

        // Taken after every placement, so the next ACTION_DOWN tests against the bounds just set.
        scrollPanel.getHitRect(panelHitRect);
        leftHandle.getHitRect(leftHandleHitRect);
        rightHandle.getHitRect(rightHandleHitRect);
        centerHandle.getHitRect(centerHandleHitRect);
        centerMarker.getHitRect(centerMarkerHitRect);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.d(logTag, "dispatchDraw: ");
        drawTrimHandles(canvas);
    }

    /**
     * Called after super.dispatchDraw, so these views are painted over the RecyclerView's item
     * views.
     */
    private void drawTrimHandles(Canvas canvas) {
        drawChild(canvas, headLabel, getDrawingTime());
        drawChild(canvas, endLabel, getDrawingTime());
        drawChild(canvas, leftHandle, getDrawingTime());
        drawChild(canvas, rightHandle, getDrawingTime());
        drawChild(canvas, centerHandle, getDrawingTime());
        drawChild(canvas, centerMarker, getDrawingTime());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
    }

    /**
     * Linear map from pixel to time. With head 120 px, rangeWidth 600 and duration 30000, position
     * 420 gives (300 / 600) * 30000 = 15000. If rangeWidth is 0, the float division gives Infinity
     * or NaN, and the int cast turns that into a clamped value or 0.
     */
    private int positionToTime(int position) {
        return (int) (((position - getHeadPosition()) / (float) rangeWidth) * getmDuration());
    }


    /**
     * Inverse of positionToTime. With the same numbers, time 15000 gives 0.5 * 600 + 120 = 420. If
     * duration is 0, the result depends on NaN or Infinity handling in the cast.
     */
    private int timeToPosition(int time) {
        return (int) ((time / (float) duration) * rangeWidth + getHeadPosition());
    }

    /**
     * Moves both the center handle and the marker to the playback time. It returns early while the
     * center handle is being dragged, so playback does not pull the handle away from the finger.
     */
    public void setCurrentTime(int currentTime) {
        if (isDragging) {
            return;
        }

        int centerSize = DisplayUtil.dpToPx(20);
        centerPosition = timeToPosition(currentTime);
        centerAnchor = timeToPosition(currentTime);

        requestLayout();
        invalidate();
    }

    private int getScrollXDistance() {
        int position = 0;
        int itemLength = 0;

        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            position = linearLayoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = linearLayoutManager.findViewByPosition(position);
            itemLength = firstVisibleChildView.getWidth();

            Log.d(logTag, "getScrollXDistance: firstVisibleChildView.getLeft() = " + firstVisibleChildView.getLeft());
            Log.d(logTag, "getScrollXDistance: range = " + ((itemLength * position) - firstVisibleChildView.getLeft()));
            return (itemLength * position) - firstVisibleChildView.getLeft() + (screenWidth / 2);
        }
        return 0;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    /**
     * The left inset of the range, fixed at 40dp. The head label starts here, and left-handle
     * drags cannot go below it.
     */
    private int getHeadPosition() {
        return DisplayUtil.dpToPx(40);
    }

    /**
     * The right limit for right-handle drags: the head inset plus rangeWidth, so it is only
     * correct after setRangeWidth.
     */
    private int getEndPosition() {
        return DisplayUtil.dpToPx(40) + rangeWidth;
    }

    private int getEndVisiblePosition() {
        int position = 0;
        int itemLength = 0;

        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            position = linearLayoutManager.findLastVisibleItemPosition();
            View firstVisibleChildView = linearLayoutManager.findViewByPosition(position);
            Log.d(logTag, "getScrollXDistance: position = " + position);
            if (firstVisibleChildView.getRight() > screenWidth) {
                return screenWidth;
            }
            return firstVisibleChildView.getRight();
        }
        return 0;
    }

    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    public long getmDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTrimStartTime() {
        return trimStartTime;
    }

    /**
     * The time is converted with the current rangeWidth and duration, so set both first. The new
     * edge appears after the next layout, because this does not request one.
     */
    public void setTrimStartTime(long trimStartTime) {
        this.trimStartTime = trimStartTime;
        panelLeft = timeToPosition((int) trimStartTime);
    }

    public long getTrimEndTime() {
        return trimEndTime;
    }

    /**
     * Also moves the center handle to the new end edge. Like setTrimStartTime, it relies on the
     * scale already being set and does not request a layout.
     */
    public void setTrimEndTime(long trimEndTime) {
        this.trimEndTime = trimEndTime;
        panelRight = timeToPosition((int) trimEndTime);
        centerPosition = panelRight;
    }

    public int getScrollPanelLeft() {
        return panelLeft;
    }

    public int getScrollPanelRight() {
        return panelRight;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Requests a fresh measure and layout so a mode change shows on screen.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        requestLayout();
        invalidate();
    }

    public void setAudioTrimRangeBarListener(IAudioTrimRangeBarListener listener) {
        this.trimListener = listener;
    }

    /**
     * Each move callback receives a time from positionToTime, in the same units as duration,
     * rather than a pixel value. onTrimRangeChanged fires only on ACTION_UP after a left or right
     * handle drag.
     */
    public interface IAudioTrimRangeBarListener {
        void onLeftHandleMove(int leftPostion);

        void onRightHandleMove(int leftPostion);

        void onCenterHandleMove(int leftPostion);

        void onTrimRangeChanged(int startTime, int endTime);
    }
}
