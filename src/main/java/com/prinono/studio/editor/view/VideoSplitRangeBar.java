/*
 * A horizontal RecyclerView thumbnail strip with a split marker overlaid on top of it. On touch
 * down it records the finger position, which hit rectangles contain it, and the marker's current
 * position. Moves that start on the marker drag it between a fixed head position and head plus
 * rangeWidth, and the listener receives the matching time. onLayout places the marker around
 * splitViewMiddle and refreshes its hit rectangle, and dispatchDraw paints it over the items. Call
 * initViews before the first measure, and call setRangeWidth and setCurrentVideoBean before
 * converting between times and positions.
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

import com.bean.VideoBean;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class VideoSplitRangeBar extends RecyclerView {
    private int leftPaddingPx = DisplayUtil.dpToPx(0);

    private int initialScrollPanelLeft = DisplayUtil.dpToPx(0);
    private int handleWidthPx = DisplayUtil.dpToPx(50);
    /**
     * Pixel length of the whole time span. The marker's track runs from getHeadPosition() to
     * getHeadPosition() + rangeWidth.
     */
    private int rangeWidth;


    private RelativeLayout scrollPanelView;
    private RelativeLayout leftHandleView;
    private RelativeLayout rightHandleView;
    private RelativeLayout splitView;
    private RelativeLayout trimHandleView;
    private List<BubbleHandleView> bubbleHandleViews = new ArrayList<>();

    private long duration;
    private long trimStartTime;
    private long trimEndTime;
    private String tag = getClass().getName();
    private int editMode = 0;
    private int lastWidthSpec, lastHeightSpec;

    public VideoSplitRangeBar(Context context) {
        super(context);
    }

    public VideoSplitRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSplitRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the overlay views without attaching them to the list, so they are not adapter
     * items. onMeasure dereferences scrollPanelView, so this must run before the first layout
     * pass.
     */
    public void initViews() {
        scrollPanelView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_thumb_scroll_panel, this, false);
        leftHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_thumb_left_handle, this, false);
        rightHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_thumb_right_handle, this, false);
        trimHandleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_thumb_trim_menu, this, false);
        splitView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_thumb_split, this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    /**
     * True while a touch is moving the marker. updateProgress leaves the marker alone while this
     * is set.
     */
    boolean userDragging;

    boolean touching;


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        touching = true;
        float absoluteX = e.getX();
        float absoluteY = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragAllowed = false;
                downX = e.getX();
                downY = e.getY();
                // The hit tests run once, on down, so the target of a gesture stays fixed even if
                // the finger later leaves that rectangle.
                inPanelRect = scrollPanelRect.contains((int) downX, (int) downY);
                inLeftRect = leftRect.contains((int) downX, (int) downY);
                inRightRect = rightRect.contains((int) downX, (int) downY);
                inTrimRect = trimRect.contains((int) downX, (int) downY);
                inSplitRect = splitRect.contains((int) downX, (int) downY);
                // Snapshot of the positions at touch down. Moves are applied as down value plus
                // total deltaX rather than accumulated step by step.
                downScrollPanelLeft = scrollPanelLeft;
                downScrollPanelRight = scrollPanelRight;
                downPanelWidth = scrollPanelView.getMeasuredWidth();
                downScrollPanelRightInit = scrollPanelRightInit;
                downSplitPosition = splitViewMiddle;
                // A press held on the panel for 400 ms posts LONG_PRESS, which sets longPressed. A
                // move or an up cancels the pending message.
                if (inPanelRect) {
                    longPressHandler.removeMessages(LONG_PRESS);
                    longPressHandler.sendEmptyMessageDelayed(LONG_PRESS, 400);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(tag, "onTouchEvent: inScrollPlanRect = " + inPanelRect);
                autoScrolling = false;
                pendingDrag = false;
                pendingScroll = false;
                float deltaX = e.getX() - downX;
                // The drift is measured in dp, so on any screen density a movement of more than 7
                // dp cancels the pending long press.
                int less = DisplayUtil.pxToDp(getContext(), deltaX);
                if (Math.abs(less) > 7) {
                    longPressHandler.removeMessages(LONG_PRESS);
                }
                Log.d(tag, "onTouchEvent: isLongPress = " + longPressed);

                // Only gestures that began on the marker move it. Other gestures fall through to
                // the list's own scrolling in super.onTouchEvent.
                if (inSplitRect) {
                    dragSplitView(e);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel reset the gesture flags, stop both auto-scroll loops, and request
                // a layout so the marker settles at its final splitViewMiddle.
                userDragging = false;
                touching = false;
                autoScrolling = false;
                removeCallbacks(autoScrollLeftRunnable);
                removeCallbacks(autoScrollRightRunnable);
                Log.d(tag, "onTouchEvent: up ");
                if (longPressed) {
                    longPressHandler.removeMessages(LONG_PRESS);
                    longPressed = false;
                }
                requestLayout();
                invalidate();
                break;
        }

        return super.onTouchEvent(e);
    }

    /**
     * The listener gets the time of the marker position after this move is applied.
     */
    private void dragSplitView(MotionEvent e) {
        userDragging = true;
        float deltaX = e.getX() - downX;
        // For example, down at marker position 200 and finger now 50 px to the right gives 250,
        // before clamping to the track.
        splitViewMiddle = downSplitPosition + (int) (deltaX);

        //split view到达右端并且用户向右滑动时
        if (splitViewMiddle >= getEndPosition() && deltaX > 0) {
            splitViewMiddle = getEndPosition();
            deltaX = 0;
        }

        //split view到达左端并且用户向左滑动时
        if (splitViewMiddle <= getHeadPosition() && deltaX < 0) {
            splitViewMiddle = getHeadPosition();
            deltaX = 0;
        }

        if (splitListener != null) {
            splitListener.onSplitPositionChanged(positionToTime(splitViewMiddle));
        }

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The panel width follows the trim span. For example, with left 0 and right 180dp in
        // pixels, the panel is that wide before being measured.
        ViewGroup.LayoutParams scrollPlanViewLayoutParams = scrollPanelView.getLayoutParams();
        scrollPlanViewLayoutParams.width = scrollPanelRight - scrollPanelLeft;
        scrollPanelView.setLayoutParams(scrollPlanViewLayoutParams);
        lastWidthSpec = widthSpec;
        lastHeightSpec = heightSpec;
        // These views are not adapter children, so RecyclerView never measures them. They are
        // measured here against the list's own specs.
        measureChild(scrollPanelView, widthSpec, heightSpec);
        measureChild(leftHandleView, widthSpec, heightSpec);
        measureChild(rightHandleView, widthSpec, heightSpec);
        measureChild(trimHandleView, widthSpec, heightSpec);
        measureChild(splitView, widthSpec, heightSpec);
        measureBubbleHandles(widthSpec, heightSpec);
    }

    private void measureBubbleHandles(int widthSpec, int heightSpec) {
        for (int i = 0; i < bubbleHandleViews.size(); i++) {
            measureChild(bubbleHandleViews.get(i), widthSpec, heightSpec);
        }
    }

    private int scrollPanelLeft = DisplayUtil.dpToPx(0);
    private int scrollPanelRight = DisplayUtil.dpToPx(180);
    private int scrollPanelRightInit = 0;
    private int splitViewMiddle = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(tag, "onLayout: mScrollPanelLeft = " + scrollPanelLeft);
        Log.d(tag, "onLayout: mScrollPanelRight = " + scrollPanelRight);
        Log.d(tag, "onLayout: mScrollPanelView.getMeasuredWidth()= " + scrollPanelView.getMeasuredWidth());
        Log.d(tag, "onLayout: mSplitViewMiddel - mSplitView.getMeasuredWidth() / 2) = " + (splitViewMiddle - splitView.getMeasuredWidth() / 2));
        Log.d(tag, "onLayout: mSplitViewMiddel  = " + splitViewMiddle);

        // The marker is centred on splitViewMiddle. With measured width 20 and middle 250, it
        // spans 240 to 260 horizontally, starting at the top edge.
        splitView.layout(splitViewMiddle - splitView.getMeasuredWidth() / 2, 0, splitViewMiddle + splitView.getMeasuredWidth() / 2, splitView.getMeasuredHeight());
        // The hit rectangle is refreshed after every layout, so the next ACTION_DOWN tests against
        // the marker's current place.
        splitView.getHitRect(splitRect);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.d(tag, "dispatchDraw: ");
        // The marker is drawn after the items, so it appears on top of the thumbnails.
        drawSplitView(canvas);
    }



    private void drawSplitView(Canvas canvas) {
        drawChild(canvas, splitView, getDrawingTime());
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
     * Linear mapping from pixel to time, using the bean's getStartTime() value as the full span.
     * With the head at 80 px, rangeWidth 600 and a span of 30000, position 380 gives (380 − 80) /
     * 600 × 30000 = 15000. Without a bean it returns 0.
     */
    private int positionToTime(int position) {
        if (currentVideoBean != null) {
            Log.d(tag, "caculateTimeAtCertainPx: getmDuration = " + currentVideoBean.getStartTime());
            return (int) ((float) (position - getHeadPosition()) / rangeWidth * currentVideoBean.getStartTime());
        }
        return 0;
    }

    /**
     * Inverse of positionToTime. With the same numbers, 15000 / 30000 × 600 + 80 = 380.
     */
    private int timeToPosition(int time) {
        if (currentVideoBean != null) {
            int positionPx = (int) ((float) time / currentVideoBean.getStartTime() * rangeWidth + getHeadPosition());
            Log.d(tag, "caculatePxAtCertainTime: positionPx = " + positionPx);
            return positionPx;
        }
        return 0;
    }

    /**
     * Playback updates move the marker only while the user is not dragging it, so the finger and
     * the player do not fight.
     */
    public void updateProgress(int toPositionMs) {
        Log.d(tag, "updateProgress: toPositionMs = " + toPositionMs);
        if (!userDragging) {
            DisplayUtil.dpToPx(20);
            splitViewMiddle = timeToPosition(toPositionMs);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Scroll offset estimated from the first visible item. It assumes equal item widths: item 3,
     * 100 px wide with its left edge at −20, gives 300 + 20 = 320, and then half the screen width
     * is added.
     */
    private int getScrollXDistance() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            int itemWidth = firstVisibleChildView.getWidth();
            Log.d(tag, "getScrollXDistance: firstVisibleChildView.getLeft() = " + (firstVisibleChildView.getLeft()));
            Log.d(tag, "getScrollXDistance: range = " + (position * itemWidth - firstVisibleChildView.getLeft()));
            return (position * itemWidth - firstVisibleChildView.getLeft()) + screenWidth / 2;
        }
        return 0;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    /**
     * The left end of the marker track, a fixed 40 dp from the view's left edge.
     */
    private int getHeadPosition() {
        return DisplayUtil.dpToPx(40);
    }

    private int getEndPosition() {
        return DisplayUtil.dpToPx(40) + rangeWidth;
    }

    /**
     * Right edge of the last visible item, capped at the screen width.
     */
    private int getEndVisiblePosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            int position = layoutManager.findLastVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            Log.d(tag, "getScrollXDistance: position = " + position);
            if (firstVisibleChildView.getRight() > screenWidth) {
                return screenWidth;
            }
            return firstVisibleChildView.getRight();
        }
        return 0;
    }

    Stack<BubbleHandleView> bubbleStack = new Stack<BubbleHandleView>();

    boolean autoScrolling = false;


    boolean pendingDrag;
    boolean pendingScroll;

    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int LONG_PRESS = 2;
    private static final int LONG_PRESS_RELEASE = 3;
    /**
     * LONG_PRESS marks a long press and blocks dragging, and LONG_PRESS_RELEASE allows dragging
     * again.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LONG_PRESS:
                    Log.d(tag, "handleMessage: 123");
                    longPressed = true;
                    dragAllowed = false;
                    break;
                case LONG_PRESS_RELEASE:
                    dragAllowed = true;
                    break;
            }
        }
    };


    float downX = 0;
    float downY = 0;
    int downScrollPanelLeft = 0;
    int downScrollPanelRight = 0;
    int downPanelWidth = 0;
    int downScrollPanelRightInit = 0;
    int downSplitPosition = 0;


    boolean inPanelRect = false;
    boolean inLeftRect = false;
    boolean inRightRect = false;
    boolean inTrimRect = false;
    boolean inSplitRect = false;

    private boolean longPressed = false;

    private boolean dragAllowed = false;

    Rect scrollPanelRect = new Rect();
    Rect leftRect = new Rect();
    Rect rightRect = new Rect();
    Rect trimRect = new Rect();
    Rect splitRect = new Rect();
    Rect tempRect = new Rect();

    /**
     * Scrolls 45 px and reposts itself every 100 ms. It keeps running until removeCallbacks on up
     * or cancel.
     */
    private Runnable autoScrollRightRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(tag, "run: ");
            smoothScrollBy(45, 0);
            postDelayed(autoScrollRightRunnable, 100);
        }
    };

    private Runnable autoScrollLeftRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(tag, "run: left");
            smoothScrollBy(-45, 0);
            postDelayed(autoScrollLeftRunnable, 100);
        }
    };

    /**
     * Read once at construction from the display metrics, so it does not follow later rotation
     * changes.
     */
    int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;


    //外界状态
    private IVideoSplitRangeBarListener splitListener;
    private VideoBean currentVideoBean;

    /**
     * Receives the time that positionToTime computes for the marker after each drag step.
     */
    public interface IVideoSplitRangeBarListener {
        void onSplitPositionChanged(int micSec);
    }

    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    public void setSplitViewMiddle(int splitViewMiddle) {
        this.splitViewMiddle = splitViewMiddle;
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

    public void setTrimStartTime(long trimStartTime) {
        this.trimStartTime = trimStartTime;
        // The start time is turned into a pixel position, so the bean and rangeWidth must already
        // be set.
        this.scrollPanelLeft = timeToPosition((int) trimStartTime);
    }

    public long getTrimEndTime() {
        return trimEndTime;
    }

    public void setTrimEndTime(long trimEndTime) {
        this.trimEndTime = trimEndTime;
        this.scrollPanelRight = timeToPosition((int) trimEndTime);
        // Keeps the initial right edge, which ACTION_DOWN snapshots as downScrollPanelRightInit.
        scrollPanelRightInit = scrollPanelRight;
    }

    public int getScrollPanelLeft() {
        return scrollPanelLeft;
    }

    public int getScrollPanelRight() {
        return scrollPanelRight;
    }


    public int getEditMode() {
        return editMode;
    }

    /**
     * Changing the mode triggers a fresh measure and layout, so the overlays are laid out again.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        requestLayout();
        invalidate();
    }

    public void setVideoSplitRangeBarListener(IVideoSplitRangeBarListener rangeBarListener) {
        splitListener = rangeBarListener;
    }

    public VideoBean getCurrentVideoBean() {
        return currentVideoBean;
    }

    public void setCurrentVideoBean(VideoBean currentVideoBean) {
        this.currentVideoBean = currentVideoBean;
    }
}
