/*
 * Draws a video trim selector on top of a horizontally scrolling RecyclerView. A panel between two
 * handles marks the kept range, markers cover the trimmed-off sides, and a playhead and a center
 * indicator show the current time. Positions are pixel x values in this view, mapped linearly to
 * milliseconds over rangeWidth pixels starting at getHeadPosition(). ACTION_DOWN hit-tests
 * rectangles saved by the last onLayout, and later moves drag the part that was hit, clamp it,
 * report its time to the listener and request a new layout. Call initViews before the first
 * measure, and set duration and rangeWidth before converting any times.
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

import com.prinono.studio.editor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class VideoTrimRangeBar extends RecyclerView {

    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private RelativeLayout scrollPanelView;
    private RelativeLayout leftHandleView;
    private RelativeLayout rightHandleView;
    private RelativeLayout playheadView;
    private RelativeLayout headMarker;
    private RelativeLayout endMarker;
    private RelativeLayout centerIndicator;
    /**
     * Vertical offset for the panel, playhead and markers; the handles and center indicator start
     * at y 0.
     */
    private int topMargin = DisplayUtil.dpToPx(5);
    private int startOffset = DisplayUtil.dpToPx(0);
    private int defaultRangeOffset = DisplayUtil.dpToPx(50);

    private List<BubbleHandleView> bubbleHandles = new ArrayList<>();

    private String logTag = getClass().getName();
    private int editMode = 0;
    private int lastWidthSpec;
    private int lastHeightSpec;
    /**
     * Set on every touch event; only up and cancel clear it.
     */
    private boolean touchActive;
    /**
     * Pixel span that stands for the whole duration; getEndPosition is the head plus this width.
     */
    private int rangeWidth; //裁剪区域的总宽度

    /**
     * Created on the thread that builds the view and bound to that thread's looper; ACTION_DOWN
     * posts its long-press message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Arrives 400 ms after a down on the panel unless a move past 7 dp or an up/cancel
            // removes it first; only then may a move drag the panel.
            case 2:
                Log.d(logTag, "handleMessage: 123");
                longPressed = true;
                longPressArmed = false;
                break;
            case 3:
                longPressArmed = true;
                break;
            }
        }
    };

    /**
     * Each move takes its offset from these down coordinates, not from the previous event, so a
     * new position is the position at down plus the total offset.
     */
    float touchDownX = 0;
    float touchDownY = 0;

    /**
     * Snapshots taken at down, so each move is applied to the starting state and rounding does not
     * pile up across events.
     */
    int scrollPanelLeftAtDown = 0;
    int scrollPanelRightAtDown = 0;
    int scrollPanelWidthAtDown = 0;
    int cursorPositionAtDown = 0;
    int centerPositionAtDown = 0;

    /**
     * Fixed at down, so a drag keeps its target even after the finger leaves that part.
     */
    boolean inScrollPanelRect = false;
    boolean inLeftHandleRect = false;
    boolean inRightHandleRect = false;
    boolean inCursorRect = false;
    boolean inCenterRect = false;

    private boolean longPressed = false; //是否已经触发长按
    private boolean longPressArmed = false;

    /**
     * Each callback gets positionToTime of the dragged edge or playhead, once per move event of
     * that drag.
     */
    public interface IVideoTrimRangeBarListener{
        void onLeftHandleChanged(int msec);
        void onRightHandleChanged(int msec);
        void onCursorChanged(int msec);
    }

    private IVideoTrimRangeBarListener listener;

    /**
     * Same unit as the msec values sent to the listener and passed to setCurrentTime.
     */
    private long duration;
    private long trimStartTime;
    private long trimEndTime;

    Stack<BubbleHandleView> bubbleStack = new Stack<>();

    public VideoTrimRangeBar(Context context) {
        super(context);
    }

    public VideoTrimRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTrimRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the overlay views with attachToRoot false, so they are not added to the view tree;
     * onMeasure, onLayout and dispatchDraw handle them directly. The end marker is a second copy
     * of the head marker's layout. This must run before the first measure, because onMeasure reads
     * these fields.
     */
    public void initViews(){
        View panel = LayoutInflater.from(getContext()).inflate(2131362025, this, false);
        playheadView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(2131362049, this, false);
        scrollPanelView = (RelativeLayout) panel;
        leftHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(2131362048, this, false);
        rightHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(2131362050, this, false);
        headMarker = (RelativeLayout) LayoutInflater.from(getContext()).inflate(2131362029, this, false);
        endMarker = (RelativeLayout) LayoutInflater.from(getContext()).inflate(2131362029, this, false);
        centerIndicator = (RelativeLayout) LayoutInflater.from(getContext()).inflate(2131362034, this, false);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean result = super.onInterceptTouchEvent(e);

        return result;
    }

    private boolean cursorDragging;
    private boolean isHandleMoving = false;
    private boolean isPanelMoving = false;
    private boolean isCursorMoving = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.touchActive = true;
        event.getX();
        event.getY();

        switch (event.getAction()){
        case MotionEvent.ACTION_DOWN:
            longPressArmed = false;
            touchDownX = event.getX();
            touchDownY = event.getY();

            // The hit rects come from the previous onLayout and use the same view coordinates as
            // getX/getY. More than one can match, and the order of checks in ACTION_MOVE decides
            // which part wins.
            inScrollPanelRect = scrollPanelHitRect.contains((int) touchDownX, (int) touchDownY);
            inLeftHandleRect = leftHandleHitRect.contains((int) touchDownX, (int) touchDownY);
            inRightHandleRect = rightHandleHitRect.contains((int) touchDownX, (int) touchDownY);
            inCursorRect = cursorHitRect.contains((int) touchDownX, (int) touchDownY);
            inCenterRect = centerHitRect.contains((int) touchDownX, (int) touchDownY);

            scrollPanelLeftAtDown = scrollPanelLeft;
            scrollPanelRightAtDown = scrollPanelRight;
            scrollPanelWidthAtDown = scrollPanelView.getMeasuredWidth();
            cursorPositionAtDown = cursorPosition;
            centerPositionAtDown = centerPosition;

            // A press that stays on the panel for 400 ms counts as a long press
            if (inScrollPanelRect) {
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 400);
            }
            break;
        // Ends every kind of drag. It clears cursorDragging so setCurrentTime can move the
        // playhead again, stops both auto-scroll runnables and any pending long-press message, and
        // requests a relayout.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            cursorDragging = false;
            touchActive = false;
            isHandleMoving = false;
            removeCallbacks(scrollLeftRunnable);
            removeCallbacks(scrollRightRunnable);
            Log.d(logTag, "onTouchEvent: up ");

            handler.removeMessages(2);
            if (this.longPressed){
                longPressed = false;
            }
            requestLayout();
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            Log.d(logTag, "onTouchEvent: inScrollPlanRect = " + inScrollPanelRect);

            isHandleMoving = false;
            isPanelMoving = false;
            isCursorMoving = false;

            // Total horizontal distance since down, converted to dp. Past 7 dp the pending
            // long-press message is dropped, so a quick swipe on the panel scrolls the list
            // instead of arming a panel drag.
            float moveOffset = event.getX() - touchDownX;
            if (Math.abs(DisplayUtil.pxToDp(getContext(), moveOffset)) > 7){
                handler.removeMessages(2);
            }
            Log.d(logTag, "onTouchEvent: isLongPress = " + this.longPressed);

            // Priority order is panel (only after a long press), then left handle, right handle
            // and playhead. Returning early skips super.onTouchEvent, so the list does not scroll
            // during these drags; any other move falls through and scrolls it.
            if (inScrollPanelRect && this.longPressed){
                onPanelMove(event);
                return false;
            }else if(inLeftHandleRect){
                onLeftHandleMove(event);
                return false;
            }else if(inRightHandleRect){
                onRightHandleMove(event);
                return false;
            }else if(inCursorRect){
                onCursorMove(event);
                return false;
            }

            break;
        }

        return super.onTouchEvent(event);
    }

    private void onPanelMove(MotionEvent event){

    }

    /**
     * Pixel x of the kept range's edges. They start at 0 and 180 dp until setTrimStartTime and
     * setTrimEndTime convert times into positions.
     */
    private int scrollPanelLeft = DisplayUtil.dpToPx(0);
    private int scrollPanelRight = DisplayUtil.dpToPx(180);
    /**
     * The playhead's left edge sits at cursorPosition, while the center indicator is centered on
     * centerPosition.
     */
    private int cursorPosition = 0;
    private int centerPosition = 0;

    /**
     * Moves the left edge by the total drag offset and keeps it between the head position and the
     * right edge. For example, with a left edge of 300 at down and a move of 400 px to the left,
     * the raw value of -100 lies before the head, so it is clamped to getHeadPosition().
     */
    private void onLeftHandleMove(MotionEvent event){
        removeCallbacks(scrollRightRunnable);
        removeCallbacks(scrollLeftRunnable);
        //未到达临界值
        float moveOffset = event.getX() - touchDownX ;
        scrollPanelLeft = scrollPanelLeftAtDown + (int) moveOffset;

        if (scrollPanelLeft <= getHeadPosition() && moveOffset < 0) {
            scrollPanelLeft = getHeadPosition();
            moveOffset = 0;
        }

        // If a rightward drag reaches or passes the right edge, the left edge snaps to
        // rightHandleView.getLeft(). The last layout placed that at scrollPanelRight, so the width
        // becomes zero rather than negative.
        if (scrollPanelRight - scrollPanelLeft <= 0 && moveOffset > 0){
            scrollPanelLeft = rightHandleView.getLeft();
        }

        // Reports the left edge after this event's offset and limits are applied.
        if (listener != null){
            listener.onLeftHandleChanged(positionToTime(this.scrollPanelLeft));
        }

        {
            // Resizing the panel's width param is what moves it; the relayout then places both
            // handles and the markers around the new edges.
            ViewGroup.LayoutParams layoutParams = this.scrollPanelView.getLayoutParams();
            int scrollViewWidth = scrollPanelRight - scrollPanelLeft;
            Log.d(logTag, "onLeftHandleMove: scrollViewWidth = " +scrollViewWidth);
            Log.d(logTag, "onLeftHandleMove: mScrollPanelLeft = " +scrollPanelLeft);
            layoutParams.width = scrollViewWidth;
            scrollPanelView.setLayoutParams(layoutParams);
            this.scrollPanelView.requestLayout();;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Mirrors onLeftHandleMove for the right edge: the edge stays at or before getEndPosition()
     * and never passes the left edge. For example, if the edge was 50 px before the end at down
     * and the finger moves 80 px right, the edge stops at the end.
     */
    private void onRightHandleMove(MotionEvent event){
        removeCallbacks(scrollRightRunnable);
        removeCallbacks(scrollLeftRunnable);

        float moveOffset = event.getX() - touchDownX ;
        scrollPanelRight = scrollPanelRightAtDown + (int) moveOffset;


        Log.d(logTag, "onRightHandleMove: mScrollPanelRight = " +scrollPanelRight);
        Log.d(logTag, "onRightHandleMove: mRangeWidth = " +rangeWidth);

        if(scrollPanelRight >= getEndPosition() && moveOffset > 0){
            scrollPanelRight = getEndPosition();
            moveOffset = 0;
        }

        // The left handle's right side was laid out at scrollPanelLeft, so snapping here leaves a
        // width of zero.
        if (scrollPanelRight - scrollPanelLeft <= 0 && moveOffset < 0){
            scrollPanelRight = leftHandleView.getRight();
        }

        if (listener != null){
            listener.onRightHandleChanged(positionToTime(scrollPanelRight));
        }

        {
            ViewGroup.LayoutParams layoutParams = this.scrollPanelView.getLayoutParams();
            int scrollViewWidth =  scrollPanelRight - scrollPanelLeft ;
            Log.d(logTag, "onRightHandleMove: scrollViewWidth = " +scrollViewWidth);
            layoutParams.width = scrollViewWidth;
            scrollPanelView.setLayoutParams(layoutParams);
            this.scrollPanelView.requestLayout();;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Sets cursorDragging so setCurrentTime stops moving the playhead until the finger lifts. The
     * playhead is clamped to scrollPanelRight when moving right and to scrollPanelLeft when moving
     * left, so it stays inside the kept range.
     */
    private void onCursorMove(MotionEvent event){
        cursorDragging = true;

        {//未到达临界值
            float moveOffset = event.getX() - touchDownX ;
            cursorPosition = cursorPositionAtDown + (int) moveOffset;


            if(cursorPosition >= scrollPanelRight && moveOffset > 0){
                cursorPosition = scrollPanelRight;
                moveOffset = 0;
            }

            if(cursorPosition < scrollPanelLeft && moveOffset < 0){
                cursorPosition = scrollPanelLeft;
            }
            if (listener != null){
                listener.onCursorChanged(positionToTime(cursorPosition));
            }
            requestLayout();
            invalidate();
        }

    }

    /**
     * Each run scrolls the list by 45 px and posts itself again 100 ms later, repeating until
     * removeCallbacks is called, as the handle moves and up/cancel do.
     */
    private Runnable scrollRightRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "run: ");
            smoothScrollBy(45,0);
            postDelayed(scrollRightRunnable, 100);
        }
    };
    private Runnable scrollLeftRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "run: left");
            smoothScrollBy(-45,0);
            postDelayed(scrollLeftRunnable, 100);

        }
    };


    /**
     * super measures the adapter items, and the overlay views are then measured with the same
     * specs. The panel's width param is rewritten first, so its measured width equals
     * scrollPanelRight - scrollPanelLeft.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        ViewGroup.LayoutParams layoutParams = this.scrollPanelView.getLayoutParams();
        layoutParams.width = scrollPanelRight - scrollPanelLeft;
        scrollPanelView.setLayoutParams(layoutParams);

        lastWidthSpec = widthSpec;
        lastHeightSpec = heightSpec;

        measureChild(scrollPanelView, widthSpec, heightSpec);
        measureChild(playheadView, widthSpec, heightSpec);

        measureChild(leftHandleView, widthSpec, heightSpec);
        measureChild(rightHandleView, widthSpec, heightSpec);
        measureChild(centerIndicator, widthSpec, heightSpec);
        measureChild(headMarker, widthSpec, heightSpec);
        measureChild(endMarker, widthSpec, heightSpec);

        measureBubbles(widthSpec, heightSpec);
    }

    private void measureBubbles(int widthSpec, int heightSpec){
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView child = bubbleHandles.get(i);
            measureChild(child, widthSpec, heightSpec);
        }
    }

    /**
     * Rewritten at the end of every onLayout and read at the next ACTION_DOWN.
     */
    Rect scrollPanelHitRect = new Rect();
    Rect leftHandleHitRect = new Rect();
    Rect rightHandleHitRect = new Rect();
    Rect cursorHitRect = new Rect();
    Rect centerHitRect = new Rect();
    Rect spareHitRect = new Rect();


    @Override
    protected void onLayout(boolean p1, int p2, int p3, int p4, int p5) {
        super.onLayout(p1, p2, p3, p4, p5);
        Log.d(logTag, "onLayout: mScrollPanelLeft = " + scrollPanelLeft);
        Log.d(logTag, "onLayout: mScrollPanelRight = " + scrollPanelRight);
        Log.d(logTag, "onLayout: mScrollPanelView.getMeasuredWidth()= " + scrollPanelView.getMeasuredWidth());
        scrollPanelView.layout(scrollPanelLeft,
                topMargin,
                scrollPanelRight,
                topMargin + scrollPanelView.getMeasuredHeight());

        // The playhead is placed from its left edge at cursorPosition, so its left side marks the
        // time.
        this.playheadView.layout(cursorPosition, topMargin,
                cursorPosition + playheadView.getMeasuredWidth(),
                topMargin + playheadView.getMeasuredHeight());

        // The handles sit outside the panel: the left one ends at scrollPanelLeft and the right
        // one starts at scrollPanelRight.
        this.leftHandleView.layout(scrollPanelLeft - leftHandleView.getMeasuredWidth(),
                0,
                scrollPanelLeft,
                leftHandleView.getMeasuredHeight());

        this.rightHandleView.layout(scrollPanelRight,
                0,
                scrollPanelRight + rightHandleView.getMeasuredWidth(),
                rightHandleView.getMeasuredHeight());

        // Integer halving drops a pixel for odd widths; for example, a measured width of 9 gives 4
        // + 4, so it is laid out 8 px wide.
        this.centerIndicator.layout(centerPosition - centerIndicator.getMeasuredWidth() / 2,
              0,
              centerPosition + centerIndicator.getMeasuredWidth() / 2,
              centerIndicator.getMeasuredHeight());

        // The head marker covers the trimmed-off start from the head position to the left edge;
        // the end marker covers the area from 8 px past the right edge to the end position.
        headMarker.layout(getHeadPosition(),
                topMargin,
                scrollPanelLeft, topMargin + headMarker.getMeasuredHeight());

        endMarker.layout(scrollPanelRight+8,
                topMargin,
                getEndPosition(),
                topMargin + endMarker.getMeasuredHeight());

        scrollPanelView.getHitRect(this.scrollPanelHitRect);
        leftHandleView.getHitRect(this.leftHandleHitRect);
        rightHandleView.getHitRect(this.rightHandleHitRect);
        playheadView.getHitRect(this.cursorHitRect);
        centerIndicator.getHitRect(this.centerHitRect);
    }


    /**
     * super draws the adapter items first, so the overlay drawn afterwards appears on top of the
     * thumbnails.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.d(logTag, "dispatchDraw: ");

        drawBubbles(canvas);
    }

    private void drawBubbles(Canvas canvas){

        // Later calls paint over earlier ones, so the playhead, drawn last, stays visible above
        // the handles and the panel.
        drawChild(canvas, scrollPanelView, getDrawingTime());
        drawChild(canvas, headMarker, getDrawingTime());
        drawChild(canvas, endMarker, getDrawingTime());
        drawChild(canvas, leftHandleView, getDrawingTime());
        drawChild(canvas, rightHandleView, getDrawingTime());
        drawChild(canvas, centerIndicator, getDrawingTime());
        drawChild(canvas, playheadView, getDrawingTime());

    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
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
     * Linear map from pixels to time. With rangeWidth 1000 and duration 10000, a position 250 px
     * past the head gives 250 / 1000 × 10000 = 2500. Needs a nonzero rangeWidth.
     */
    private int positionToTime(int position){
        return (int) (((float)(position - getHeadPosition()) / (float)rangeWidth) * getmDuration() ) ;
    }

    /**
     * Inverse of positionToTime: 2500 with duration 10000 and rangeWidth 1000 gives the head plus
     * 250. The cast truncates toward zero, so a round trip can lose a pixel. Needs a nonzero
     * duration.
     */
    private int timeToPosition(int duration){
        int result = (int) (duration / (float) getmDuration() * (float)rangeWidth + (float)getHeadPosition());
        return result;
    }

    /**
     * Moves both the playhead and the center indicator to the time, but is ignored while the user
     * drags the playhead.
     */
    public void setCurrentTime(int msec){
        if (!cursorDragging){
            DisplayUtil.dpToPx(20);
            this.cursorPosition = timeToPosition(msec);
            centerPosition = timeToPosition(msec);
            requestLayout();
            invalidate();


        }
    }

    /**
     * Estimates how far the list has scrolled, assuming every item has the first visible item's
     * width, and adds half the screen width. For example, at item 3 with width 100 and left -20,
     * the result is 300 + 20 + screenWidth / 2.
     */
    private int getScrollXDistance() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            int itemWidth = firstVisibleChildView.getWidth();
            Log.d(logTag, "getScrollXDistance: firstVisibleChildView.getLeft() = "
                    + firstVisibleChildView.getLeft());
            Log.d(logTag,"getScrollXDistance: range = " + (itemWidth * position - firstVisibleChildView.getLeft()));
            return (position) * itemWidth - firstVisibleChildView.getLeft() + screenWidth / 2 ;
        }
        return 0;
    }

    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here.
     */
    private int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

    @Override
    protected boolean awakenScrollBars(int x, boolean y) {
        return super.awakenScrollBars(x, y);
    }

    /**
     * The time scale starts at a fixed 40 dp and ends rangeWidth pixels later.
     */
    private int getHeadPosition() {
        return DisplayUtil.dpToPx(40);
    }

    private int getEndPosition() {
        return  DisplayUtil.dpToPx(40) + rangeWidth;
    }

    /**
     * Right edge of the last visible item, capped at the screen width.
     */
    private int getEndVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findLastVisibleItemPosition();
            View lastVisibleChildView = layoutManager.findViewByPosition(position);
            Log.d(logTag, "getScrollXDistance: position = " + position );
            if (lastVisibleChildView.getRight() > screenWidth){
                return screenWidth;
            }else {
                return lastVisibleChildView.getRight();
            }
        }
        return 0;
    }

    /**
     * Only affects later conversions; positions already stored keep their values, so set this
     * before the trim times.
     */
    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    public long getmDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTrimStartTime() {
        return trimStartTime;
    }

    /**
     * The stored edge is shown at the next layout pass, since this method requests none.
     */
    public void setTrimStartTime(long trimStartTime) {
        this.trimStartTime = trimStartTime;
        this.scrollPanelLeft = timeToPosition((int) trimStartTime);
    }

    public long getTrimEndTime() {
        return trimEndTime;
    }

    /**
     * Also moves the playhead to the new right edge.
     */
    public void setTrimEndTime(long trimEndTime) {
        this.trimEndTime = trimEndTime;
        this.scrollPanelRight = timeToPosition((int) trimEndTime);
        this.cursorPosition = scrollPanelRight;
    }

    public int getScrollPanelLeft(){
        return  this.scrollPanelLeft;
    }

    public int getScrollPanelRight() {
        return this.scrollPanelRight;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int v){
        editMode = v;
        requestLayout();
        invalidate();
    }

    public void setVideoTrimRangeBarListener(IVideoTrimRangeBarListener listener) {
        this.listener = listener;
    }
}
