/*
 * Draws an audio-clip timeline editor over a horizontally scrolling RecyclerView. It shows a
 * bubble for each clip, a selection slider with two edge handles and a fixed center line, all
 * inflated unattached and then measured, laid out and drawn by hand in onMeasure, onLayout and
 * dispatchDraw. Positions are x pixels in this view, tied to time at 20dp per 1000 ms counted from
 * getHeadPosition, which follows scrolling through scrollOffset. onScrolled shifts bubbles and
 * slider by the change in head position so they stay pinned to the timeline. onTouchEvent decides
 * per gesture whether the list scrolls or the selected bubble is dragged via onScrollPlanMove, and
 * edge runnables keep scrolling while a drag holds near a screen edge. initViews must run before
 * the first measure.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ColorUtils;
import com.prinono.studio.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.audio.AudioInfo;
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.VibratorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AudioManagerProgressView extends RecyclerView {



    /**
     * Selection slider body; its width is forced to scrollPanelRight - scrollPanelLeft in
     * onMeasure and onScrolled, and it is laid out and drawn only while layoutSlider is true.
     */
    private RelativeLayout scrollPanelView;
    private RelativeLayout leftHandleView;
    /**
     * Bubble the slider follows: set by a tap, by a down on an in-control bubble, by addBubble or
     * by setCertainAudioBubbleHandleInControl; updateBubbleStyles dereferences it whenever the
     * list is not empty.
     */
    private AudioHandleView currentHandleView;

    private RelativeLayout rightHandleView;
    private LinearLayout centerLineView;
    /**
     * Top y of the slider and both handles; each bubble's colored span bar is drawn just above it,
     * between panelTop-7dp and panelTop-5dp.
     */
    private int panelTop= DisplayUtil.dp2px(getContext(),55f);
    private int topPadding= DisplayUtil.dipToPx(0);
    private int extraOffset=DisplayUtil.dipToPx(50);

    /**
     * List order is z-order: later entries are drawn later and so appear on top,
     * selectBubbleOnDown scans from the end, and selecting a bubble moves it to the end.
     */
    public List<AudioHandleView> bubbleHandleList=new ArrayList<>();
    private  String TAG=this.getClass().getName();
    private int pendingScroll=0;
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * Message 2 is the long-press timer posted 400 ms after a down inside the slider; once it
     * fires, a move inside the slider drags the selected bubble. Message 3 only sets
     * longPressReady.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3:{
                    longPressReady=true;
                    break;
                }

                case 2:{
                    Log.d(TAG, "handleMessage: 123");
                    isLongPress=true;
                    longPressReady=false;
                    // The cast requires this view's context to be a VideoEditActivity; with any
                    // other context it throws ClassCastException when the long press fires.
                    VibratorUtil.vibrate2((VideoEditActivity)getContext(),15L);
                    break;
                }

            }
        }
    };

    /**
     * Total length in ms, passed through onBubbleMoved and divided by rangeWidth to turn scroll
     * distance into progress.
     */
    private long duration;
    private int measureWidthSpec;
    private int measureHeightSpec;
    private List<String> colorList=new ArrayList<>();
    /**
     * Captured on ACTION_DOWN; a drag moves the slider by the finger's x delta from downX,
     * starting from downScrollPanelLeft/Right, so the slider keeps its width during the drag.
     */
    float downX=0;
    float downY=0;
    int downScrollPanelLeft=0;
    int downScrollPanelRight=0;
    int preScrollPanelLeft=0;
    int preScrollPanelRight=0;
    int scrollPanelWidth=0;
    boolean  inScrollPlanRect=false;
    boolean inLeftHandleRect=false;
    boolean inRightHandleRect=false;
    /**
     * Copies made with MotionEvent.obtain and kept across gestures, so the next down can be
     * compared with the previous up for a double tap.
     */
    private MotionEvent lastDownEvent;

    private MotionEvent lastUpEvent;

    private boolean isLongPress=false;
    private boolean longPressReady=false;
    /**
     * Head position seen by the previous onScrolled; the difference to the current head is how far
     * every pinned item must shift.
     */
    public int lastHeadPosition;
    private final int maxTimeGap=200;
    private boolean scrollLocked=false;
    private boolean layoutSlider;
    private int lastEndPosition;
    /**
     * Scratch stack filled by handleClickSelect in list order, so its top is the hit bubble drawn
     * uppermost.
     */
    Stack<AudioHandleView> touchedBubbleStack=new Stack<AudioHandleView>();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollLeftRunnable);
        removeCallbacks(scrollRightRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Set by onScrollPlanMove while the finger is in an edge zone and cleared at the start of each
     * move, on up and on cancel; onScrolled uses it to keep the dragged bubble still while the
     * others move.
     */
    private boolean edgeScrolling =false;
    private boolean draggingRight=false;
    private boolean draggingLeft=false;
    /**
     * Reposts itself, so it runs until removeCallbacks on the next move, on ACTION_UP or
     * ACTION_CANCEL, or on detach.
     */
    private Runnable scrollRightRunnable= new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: ");

            // Scrolls 45 px every 100 ms, about 450 px per second; the resulting onScrolled calls
            // shift the unselected bubbles while the dragged one stays under the finger.
            smoothScrollBy(45,0);
            postDelayed(scrollRightRunnable,100);
        }
    };

    /**
     * Mirror of scrollRightRunnable: scrolls 45 px back every 100 ms until its callbacks are
     * removed.
     */
    private Runnable scrollLeftRunnable= new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: left");

            smoothScrollBy(-45,0);
            postDelayed(scrollLeftRunnable,100);
        }
    };
    private IProgressRecyclerViewListener listener;

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        touching =true;
        float currentX=e.getX();
        float currentY=e.getY();
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:{

                // Resets long-press state so a new gesture never inherits isLongPress from the
                // previous one.
                isLongPress=false;
                longPressReady=false;
                downX=e.getX();
                downY=e.getY();
                if(layoutSlider){
                    // These rects are refreshed in onLayout only. When the slider is not laid out,
                    // the three flags are cleared.
                    inScrollPlanRect=scrollPanelRect.contains((int)downX,(int)downY);
                    inLeftHandleRect=leftHandleRect.contains((int)downX,(int)downY);
                    inRightHandleRect=rightHandleRect.contains((int)downX,(int)downY);
                }else {
                    inScrollPlanRect=false;
                    inLeftHandleRect=false;
                    inRightHandleRect=false;
                }

                // Runs before the long-press timer starts so currentHandleView and the slider
                // bounds already point at the in-control bubble under the finger.
                selectBubbleOnDown();

                // Snapshot of the slider bounds that onScrollPlanMove adds the finger delta to.
                downScrollPanelLeft=scrollPanelLeft;
                downScrollPanelRight=scrollPanelRight;
                scrollPanelWidth=scrollPanelView.getMeasuredWidth();
                if(inScrollPlanRect){
                    // Restarts the 400 ms long-press timer; removing first keeps one pending
                    // message per gesture.
                    messageHandler.removeMessages(2);
                    messageHandler.sendEmptyMessageDelayed(2,400);
                    // isTap gets this down as its third argument, so this compares the current
                    // down with the previous up: within 200 ms and under 100 px apart counts as a
                    // double tap on the current bubble.
                    if(lastUpEvent!=null&&lastDownEvent!=null&&isTap(lastDownEvent,lastUpEvent,e)){
                        listener.onBubbleDoubleTapped(currentHandleView);
                    }
                    lastDownEvent=MotionEvent.obtain(e);

                }


                break;
            }
            case MotionEvent.ACTION_MOVE:{
                Log.d(TAG, "onTouchEvent: inScrollPlanRect = "+inScrollPlanRect);
                edgeScrolling=false;
                draggingRight=false;
                draggingLeft=false;


                // More than 7dp of horizontal travel from the down point cancels a pending long
                // press, so a quick swipe scrolls the list instead of grabbing the slider.
                if(Math.abs(DisplayUtil.px2dp(getContext(),currentX-downX))>7) {
                    messageHandler.removeMessages(2);
                }
                Log.d(TAG, "onTouchEvent: isLongPress = "+isLongPress);

                // An in-control bubble hit on the down (isInRect) is dragged at once, without
                // waiting for the long press.
                for(int i=0;i<bubbleHandleList.size();i++){
                    Log.d(TAG, "onTouchEvent: i = "+i);
                    AudioHandleView bubbleHandleView=bubbleHandleList.get(i);
                    Log.d(TAG, "onTouchEvent: mBubbleHandleList.get(i).isInControl() = "+bubbleHandleView.isInControl());
                    Log.d(TAG, "onTouchEvent: mBubbleHandleList.get(i).isInRect() = "+bubbleHandleView.isInRect());

                    if(bubbleHandleView.isInControl()&&bubbleHandleView.isInRect()){


                       onScrollPlanMove(e);

                        // Returning false without calling super keeps RecyclerView from scrolling
                        // the list under the drag.
                        return false;
                    }
                }

                // Inside the slider itself, dragging starts only after the long-press message has
                // set isLongPress.
                if(inScrollPlanRect&&isLongPress) {
                    onScrollPlanMove(e);
                    return false;
            }

                // A move that began on either handle is swallowed: the list does not scroll and
                // nothing is resized here.
                if(inLeftHandleRect){


                    return false;

                }else if(inRightHandleRect){

                    return false;

                }

                // Any other move falls through to super, which scrolls the list.
                break;
            }
            case MotionEvent.ACTION_UP:{
                touching =false;
                isLongPress=false;
                draggingLeft=false;
                draggingRight=false;
                edgeScrolling =false;
                // Kept for the double-tap test on the next down.
                lastUpEvent=MotionEvent.obtain(e);
                removeCallbacks(scrollLeftRunnable);
                removeCallbacks(scrollRightRunnable);

                Log.d(TAG, "onTouchEvent: up ");
                messageHandler.removeMessages(2);
                isLongPress=false;
                // Less than 2dp of horizontal travel counts as a tap and selects the bubble under
                // it.
                if(Math.abs(downX-e.getX())<DisplayUtil.dipToPx(2)){
                    handleClickSelect(e);
                }

                // Clears the down hit flag so the next gesture's moves do not drag a bubble that
                // was only touched in this one.
                for(int i=0;i<bubbleHandleList.size();i++){
                    bubbleHandleList.get(i).setInRect(false);
                }
                // requestLayout re-runs onMeasure and onLayout, which resize the slider and
                // refresh the hit rects read by the next down.
                requestLayout();
                invalidate();
                break;
            }
            // Cancel only stops edge scrolling; isLongPress is reset by the next ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:{
                edgeScrolling =false;
                removeCallbacks(scrollLeftRunnable);
                removeCallbacks(scrollRightRunnable);
                break;
            }
        }


        // Every action that breaks out of the switch ends here, so the list keeps its normal
        // scrolling and fling handling.
        return super.onTouchEvent(e);
    }

    /**
     * Time and distance are taken between the second and third events: at most 200 ms apart and a
     * squared distance under 10000. For example, events 150 ms apart at (100,50) and (160,130)
     * give 3600+6400=10000, which is not below 10000, so this returns false.
     */
    private boolean isTap(MotionEvent downEvent, MotionEvent upEvent, MotionEvent currentUpEvent) {
        long deltaTime = currentUpEvent.getEventTime() - upEvent.getEventTime();

        if (deltaTime > 200) {
            return false;
        }

        int deltaX = (int) upEvent.getX() - (int) currentUpEvent.getX();
        int deltaY = (int) upEvent.getY() - (int) currentUpEvent.getY();
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }

    /**
     * Moves the slider and selected bubble with the finger at a fixed width, clamps the left edge
     * between getHeadPosition and getEndPosition, starts edge scrolling in the outer eighths of
     * the screen, and reports the new span in ms through onBubbleMoved.
     */
    private void onScrollPlanMove(MotionEvent e) {

        // Any running edge scroll is stopped first and restarted below only if the finger is still
        // in an edge zone, so each move decides again.
        removeCallbacks(scrollRightRunnable);
        removeCallbacks(scrollLeftRunnable);
        float dx=e.getX()-downX;
        Log.d(TAG, "onScrollPlanMove: mScrollPanelLeft = "+ scrollPanelLeft);
        Log.d(TAG, "onScrollPlanMove: preScrollPanelLeft = "+ preScrollPanelLeft);
        Log.d(TAG, "onScrollPlanMove: downScrollPanelLeft = "+ downScrollPanelLeft);
        Log.d(TAG, "onScrollPlanMove: offsetX = "+ dx);

        scrollPanelLeft =(int)(downScrollPanelLeft+dx);
        scrollPanelRight=(int)(downScrollPanelRight+dx);

        //向右滑动
        if(e.getX()>=(screenWidth* 0.875f)){
            // Right zone is the last eighth of the screen: with screenWidth 1080 that is x >= 945.
            // If the slider is already past the end while moving right it is pinned to
            // getEndPosition instead of scrolling further.
            edgeScrolling =true;
            if(scrollPanelLeft >getEndPosition()&&dx>0){
                scrollPanelLeft =getEndPosition();
                scrollPanelRight= scrollPanelLeft +scrollPanelView.getMeasuredWidth();
            }else {
                postDelayed(scrollRightRunnable,0);
            }

        }
        //向左滑动
        if(e.getX() <= (screenWidth* 0.125f)){
            // Left zone is the first eighth, x <= 135 on a 1080 px screen. While time 0 is still
            // on screen (head > 0) the slider is only clamped to it; once the head has scrolled
            // off the left edge the list scrolls back instead.
            edgeScrolling =true;
            if(getHeadPosition()>0){
                if(scrollPanelLeft <getHeadPosition()){
                    scrollPanelLeft =getHeadPosition();
                    scrollPanelRight= scrollPanelLeft +scrollPanelView.getMeasuredWidth();
                }

            }else {
                postDelayed(scrollLeftRunnable,0);
            }


        }

        // Final clamps for every move. Both rebuild the right edge from the slider view's measured
        // width. Example: head 540 and rangeWidth 3000 give an end of 3540, so a left of 3600 with
        // dx > 0 becomes 3540.
        if(scrollPanelLeft >getEndPosition()&&dx>0){
            scrollPanelLeft =getEndPosition();
            scrollPanelRight= scrollPanelLeft +scrollPanelView.getMeasuredWidth();
        }
        if(scrollPanelLeft <getHeadPosition()&&dx<0){
            scrollPanelLeft =getHeadPosition();
            scrollPanelRight= scrollPanelLeft +scrollPanelView.getMeasuredWidth();
        }


        if(currentHandleView!=null) {
            currentHandleView.setScrollLeft(scrollPanelLeft);
            currentHandleView.setScrollRight(scrollPanelRight);
        }
        if(listener!=null){
            // pxToTime measures from the head, so both values are timeline times in ms, truncated
            // as pxToTime describes.
            listener.onBubbleMoved(currentHandleView,pxToTime(scrollPanelLeft),pxToTime(scrollPanelRight),duration);
        }

        requestLayout();
        invalidate();
    }

    /**
     * 选中点击位置下的气泡，并将其移到列表末尾（最上层）
     */

    private void handleClickSelect(MotionEvent ev) {
        // A bubble counts as hit only if both the down point and the up point fall in its rect,
        // which spans y from 0 to the measured height rather than from getBubbleTop as in
        // selectBubbleOnDown.
        touchedBubbleStack.clear();

        for(int i=0;i<bubbleHandleList.size();i++){
            AudioHandleView bubbleHandleView=bubbleHandleList.get(i);
            bubbleHandleView.setInRect(false);
            currentBubbleRect.top=0;
            currentBubbleRect.left=bubbleHandleView.getLeft();
            currentBubbleRect.bottom=bubbleHandleView.getMeasuredHeight();
            currentBubbleRect.right=bubbleHandleView.getLeft()+bubbleHandleView.getMeasuredWidth();
            if(currentBubbleRect.contains((int)ev.getX(),(int)ev.getY())&&(currentBubbleRect.contains((int)downX,(int)downY))){
                touchedBubbleStack.push(bubbleHandleView);

            }
        }
        // With overlapping hits, tapping the already selected top bubble sends it to the bottom of
        // the list and selects the next hit under it, so repeated taps cycle through a pile of
        // overlapping bubbles.
        if(touchedBubbleStack.size()>1){

            if(touchedBubbleStack.peek().isInControl()){
                AudioHandleView  bubbleHandleView_1=touchedBubbleStack.pop();
                bubbleHandleView_1.setInControl(false);
                bubbleHandleList.remove(bubbleHandleView_1);
                bubbleHandleList.add(0,bubbleHandleView_1);
                AudioHandleView bubbleHandleView_2=touchedBubbleStack.peek();
                clearControlState();
                bubbleHandleView_2.setInControl(true);
                bubbleHandleView_2.setInRect(false);
                bubbleHandleList.remove(bubbleHandleView_2);
                bubbleHandleList.add(bubbleHandleView_2);
                currentHandleView =bubbleHandleView_2;
                scrollPanelLeft =bubbleHandleView_2.getScrollLeft();
                scrollPanelRight= bubbleHandleView_2.getScrollRight();
                layoutSlider=true;
                listener.onBubbleSelected(bubbleHandleView_2);

            }else {
                // Top hit is not selected yet: select it and raise it to the end of the list.
                AudioHandleView bubbleHandleView=touchedBubbleStack.pop();
                clearControlState();
                bubbleHandleView.setInControl(true);
                bubbleHandleView.setInRect(false);
                currentHandleView =bubbleHandleView;
                scrollPanelLeft =bubbleHandleView.getScrollLeft();
                scrollPanelRight= bubbleHandleView.getScrollRight();
                bubbleHandleList.remove(bubbleHandleView);
                bubbleHandleList.add(bubbleHandleView);
                layoutSlider=true;
                listener.onBubbleSelected(bubbleHandleView);

            }

        }else if(touchedBubbleStack.size()==1){
            AudioHandleView bubbleHandleView=touchedBubbleStack.pop();
            clearControlState();
            bubbleHandleView.setInControl(true);
            bubbleHandleView.setInRect(false);
            currentHandleView =bubbleHandleView;
            scrollPanelLeft =bubbleHandleView.getScrollLeft();
            scrollPanelRight= bubbleHandleView.getScrollRight();
            bubbleHandleList.remove(bubbleHandleView);
            bubbleHandleList.add(bubbleHandleView);
            layoutSlider=true;
            listener.onBubbleSelected(bubbleHandleView);

        }


        // Runs even when nothing was hit, so currentHandleView must already be set whenever the
        // list is not empty.
        updateBubbleStyles();

    }




   /**
    * Shared scratch rect reused by both hit tests instead of allocating one per event.
    */
   private  Rect currentBubbleRect=new Rect();
    /**
     * Scans from the top of the z-order down and takes the first bubble under the down point that
     * is already in control, marking it inRect so ACTION_MOVE drags it. A down on a bubble not in
     * control does nothing here; it gets selected only by the tap in handleClickSelect.
     */
    private void selectBubbleOnDown() {

        for(int i=bubbleHandleList.size()-1;i>=0;i--){
            AudioHandleView bubbleHandleView=bubbleHandleList.get(i);
            currentBubbleRect.top=bubbleHandleView.getBubbleTop();
            currentBubbleRect.left=bubbleHandleView.getLeft();
            currentBubbleRect.bottom=bubbleHandleView.getMeasuredHeight()+bubbleHandleView.getBubbleTop();
            currentBubbleRect.right=bubbleHandleView.getLeft()+bubbleHandleView.getMeasuredWidth();
            Log.d(TAG, "onBubbleHandleDown: currentBubbleHandleRect.contains((int) downX, (int) downY) = "+currentBubbleRect.contains((int) downX, (int) downY));
            if(currentBubbleRect.contains((int) downX, (int) downY)){
                if(bubbleHandleView.isInControl()) {
                    bubbleHandleView.setInRect(true);

                    currentHandleView = bubbleHandleView;
                    scrollPanelLeft = bubbleHandleView.getScrollLeft();
                    scrollPanelRight =  bubbleHandleView.getScrollRight();

                    break;
                }

            }
        }
    }

    private Rect scrollPanelRect =new Rect();
    private Rect leftHandleRect =new Rect();
    private Rect rightHandleRect=new Rect();
    private boolean touching;


    /**
     * Callbacks to the host. onScrolled carries progress from calculateVideoProgress;
     * onBubbleMoved carries left and right as timeline ms plus the total duration.
     */
    public interface IProgressRecyclerViewListener{
        public void onScrolled(int dx, int dy, long progress);
        public void onBubbleSelected(AudioHandleView customBubbleHandleView);
        public void onBubbleMoved(AudioHandleView customBubbleHandleView,int left,int right,long duration);
        public void onBubbleDoubleTapped(AudioHandleView customBubbleHandleView);
        public void onBubbleOutOfRange(AudioHandleView currentHandleView);

    }
    /**
     * 做OnMeasure 操作，以测量尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the slider width from its bounds before measureChild lets each relayout resize
        // it to the selected span; the overlays are measured with the same specs as the list.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup.LayoutParams layoutParams=scrollPanelView.getLayoutParams();
        layoutParams.width=scrollPanelRight -scrollPanelLeft;
        scrollPanelView.setLayoutParams(layoutParams);

        measureWidthSpec=widthMeasureSpec;
        measureHeightSpec=heightMeasureSpec;
        measureChild(scrollPanelView,widthMeasureSpec,heightMeasureSpec);

        measureChild(leftHandleView,widthMeasureSpec,heightMeasureSpec);

        measureChild(rightHandleView,widthMeasureSpec,heightMeasureSpec);

        measureChild(centerLineView,widthMeasureSpec,heightMeasureSpec);

        measureBubbles(widthMeasureSpec,heightMeasureSpec);
    }

    private void measureBubbles(int widthMeasureSpec, int heightMeasureSpec) {
        for(int i=0;i<bubbleHandleList.size();i++){
            AudioHandleView bubbleHandleView=bubbleHandleList.get(i);
            measureChild(bubbleHandleView,widthMeasureSpec,heightMeasureSpec);
        }

    }

    /**
     * onLayout 函数中，实现对控件绘制的具体代码。它的主要功能是通过计算，给出View及其子 View 放置在合
     * 适的地方。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super lays out the list items first; the overlays are then placed in this view's
        // coordinates.
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout: mScrollPanelLeft = "+ scrollPanelLeft);
        Log.d(TAG, "onLayout: mScrollPanelRight = "+ scrollPanelRight);
        if(currentHandleView !=null) {
            Log.d(TAG, "onLayout: mScrollPanelRight2" + currentHandleView.getScrollRight());
        }
        Log.d(TAG, "onLayout: mScrollPanelView.getMeasuredWidth()= "+ scrollPanelView.getMeasuredWidth());

        Log.d(TAG, "onLayout: layoutSlider = "+layoutSlider);


        if(layoutSlider){
            // The handles sit just outside the slider: the left one ends at scrollPanelLeft and
            // the right one starts at scrollPanelRight, both from panelTop.
            scrollPanelView.layout(scrollPanelLeft, panelTop
                    ,scrollPanelRight,panelTop+ scrollPanelView.getMeasuredHeight());
            leftHandleView.layout(scrollPanelLeft -leftHandleView.getMeasuredWidth(), panelTop
                    ,scrollPanelLeft,panelTop+leftHandleView.getMeasuredHeight());
            rightHandleView.layout(scrollPanelRight,panelTop
                    ,scrollPanelRight +rightHandleView.getMeasuredWidth(),panelTop
                            +rightHandleView.getMeasuredHeight());

        }
        // The center line is 4dp wide at half the screen width, the same x that getHeadPosition
        // adds to scrollOffset, so it marks the current position. It runs from y 0 to panelTop
        // plus its own height.
        this.centerLineView.layout(screenWidth/2-DisplayUtil.dipToPx(2)
                ,0
                ,screenWidth/2+DisplayUtil.dipToPx(2)
                ,panelTop+this.centerLineView.getMeasuredHeight());

        layoutBubbles();
        scrollPanelView.getHitRect(scrollPanelRect);
        leftHandleView.getHitRect(leftHandleRect);
        rightHandleView.getHitRect(rightHandleRect);


    }

    /**
     * Each bubble is placed from its own scrollLeft with its measured width rather than
     * scrollRight, so bubble size comes from updateBubbleStyles and only the bar in drawBubbles
     * shows the real span.
     */
    public void layoutBubbles() {

        for(int i=0;i<bubbleHandleList.size();i++){
            AudioHandleView bubbleHandleView=bubbleHandleList.get(i);
            Log.d(TAG, "layoutBubbbleHandleView: bubbleHandleView.getScrollLeft() = "+bubbleHandleView.getScrollLeft() );
            Log.d(TAG, "layoutBubbbleHandleView: mScrollPanelLeft = "+ scrollPanelLeft);
            Log.d(TAG, "layoutBubbbleHandleView: bubbleHandleView.RIGHT = "+ (bubbleHandleView.getScrollLeft()+bubbleHandleView.getMeasuredWidth()));
            bubbleHandleView.layout(bubbleHandleView.getScrollLeft() ,bubbleHandleView.getBubbleTop()
                    ,bubbleHandleView.getScrollLeft() +bubbleHandleView.getMeasuredWidth(),bubbleHandleView.getMeasuredHeight()+bubbleHandleView.getBubbleTop());
        }

    }
    /**
     * Shrinks every bubble to a 42dp icon square 8dp from the top, then widens the current one to
     * a 150x37dp titled tab 13dp from the top. A non-empty list with a null currentHandleView
     * throws NullPointerException.
     */
    public void updateBubbleStyles(){
        if(bubbleHandleList.size()>0){

        for(int i=0;i<bubbleHandleList.size();i++){
            AudioHandleView audioHandleView=bubbleHandleList.get(i);
            ViewGroup.LayoutParams layoutParams2=audioHandleView.getLayoutParams();
            layoutParams2.width=DisplayUtil.dipToPx(42);
            layoutParams2.height=DisplayUtil.dipToPx(42);
            audioHandleView.setBubbleTop(DisplayUtil.dipToPx(8));
            audioHandleView.setLayoutParams(layoutParams2);
            audioHandleView.titleView.setVisibility(GONE);
            audioHandleView.iconView.setVisibility(VISIBLE);
            audioHandleView.iconView.setImageResource(R.drawable.ic_baseline_audiotrack_24);
        }
        ViewGroup.LayoutParams layoutParams=currentHandleView.getLayoutParams();
        layoutParams.width=DisplayUtil.dipToPx(150);
        layoutParams.height=DisplayUtil.dipToPx(37);
        currentHandleView.setBubbleTop(DisplayUtil.dipToPx(13));
        currentHandleView.setLayoutParams(layoutParams);
        currentHandleView.titleView.setVisibility(VISIBLE);
        currentHandleView.titleView.setText(currentHandleView.getAudioInfo().getTitle());
        currentHandleView.iconView.setVisibility(GONE);
      }
    }

    /**
     * dispatchDraw(Canvas canvas)中实现了ViewGroup中子 View 的绘制
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draw order sets stacking: list items, then slider and handles, then bubbles, then the
        // center line, so the line is drawn over everything else here.
        try {
            super.dispatchDraw(canvas);
            if(layoutSlider){
                drawChild(canvas, scrollPanelView, getDrawingTime());

                drawChild(canvas, leftHandleView, getDrawingTime());

                drawChild(canvas, rightHandleView, getDrawingTime());
            }

            drawBubbles(canvas);



            drawChild(canvas, centerLineView, getDrawingTime());
        }catch (Exception e){

        }

    }

    private void drawBubbles(Canvas canvas) {

        for(int i=0;i<bubbleHandleList.size();i++) {
           try {
               AudioHandleView bubbleHandleView = bubbleHandleList.get(i);
               Log.d(TAG, "layoutBubbbleHandleView:   bubbleHandleView.getLeft = "+bubbleHandleView.getScrollLeft() );
               drawChild(canvas, bubbleHandleView, getDrawingTime());

               // Each bubble's span is drawn as a bar about 2dp tall just above panelTop, from its
               // scrollLeft to its scrollRight in its own color, because the bubble view itself
               // has a fixed width.
               int paddingTop = panelTop - DisplayUtil.dp2px(getContext(), 7f);

               Rect rect = new Rect(bubbleHandleView.getScrollLeft(), paddingTop, bubbleHandleView.getScrollRight(), panelTop - DisplayUtil.dipToPx(5));

               Paint paint = new Paint();

               paint.setColor(bubbleHandleView.getBackColor());

               canvas.drawRect(rect, paint);
           }catch (Exception e){}

        }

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
        // Scrolls while INVISIBLE are ignored entirely, including the scrollOffset update, so the
        // head position stops following the list.
        if(getVisibility()==INVISIBLE){
            return;
        }
        super.onScrolled(dx, dy);
        // scrollOffset moves against dx: scrolling content left by 30 px lowers scrollOffset, and
        // so the head position, by 30.
        scrollOffset-=dx;
        // Progress is reported only while the user drags or a fling settles.
        if(listener!=null&&(getScrollState()==SCROLL_STATE_DRAGGING||getScrollState()==SCROLL_STATE_SETTLING)){
            listener.onScrolled(dx,dy,calculateVideoProgress());
        }
        ViewGroup.LayoutParams layoutParams=scrollPanelView.getLayoutParams();
        layoutParams.width=scrollPanelRight -scrollPanelLeft;

        scrollPanelView.setLayoutParams(layoutParams);

        // headPosOffset is how far the head moved since the last call. Example: head 540 before
        // and a scroll with dx=30 gives 510, so the offset is -30 and each pinned bubble moves 30
        // px left with the content.
        int headPosOffset=getHeadPosition()-lastHeadPosition;
        lastHeadPosition=getHeadPosition();
        lastEndPosition=getEndPosition();
        // During edge scrolling the in-control bubble stays under the finger while the others move
        // with the timeline, which is how a drag reaches times beyond the screen edge.
        if(edgeScrolling){

           lastHeadPosition=getHeadPosition();
           lastEndPosition=getEndPosition();


            for(int i=0;i<bubbleHandleList.size();i++){
                AudioHandleView  bubbleHandleView=bubbleHandleList.get(i);
                if(!(bubbleHandleView.isInControl())){
                    bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft()+headPosOffset);
                    bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight()+headPosOffset);

                }

            }
            requestLayout();

        }else {
            // Left-edge drag: the slider's left bound and the selected bubble's left follow the
            // timeline while its right stays fixed on screen.
            if(draggingLeft){
                scrollPanelLeft +=headPosOffset;


                lastHeadPosition=getHeadPosition();
                lastEndPosition=getEndPosition();



                for(int i=0;i<bubbleHandleList.size();i++){
                    AudioHandleView  bubbleHandleView=bubbleHandleList.get(i);

                    if(!(bubbleHandleView.isInControl())){
                        bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft()+headPosOffset);
                        bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight()+headPosOffset);
                        Log.d(TAG, "onScrolled: bubbleHandleView.v() = "+bubbleHandleView.getScrollRight());

                    }else {
                        bubbleHandleView.setScrollLeft(scrollPanelLeft);
                    }

                }
                requestLayout();

            }else if(draggingRight){
                // Right-edge drag: only the slider's right bound follows the timeline; the
                // selected bubble is not changed.
                lastHeadPosition=getHeadPosition();
                lastEndPosition=getEndPosition();
                scrollPanelRight+=headPosOffset;



                for(int i=0;i<bubbleHandleList.size();i++){
                    AudioHandleView  bubbleHandleView=bubbleHandleList.get(i);
                    if(!(bubbleHandleView.isInControl())){
                        bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft()+headPosOffset);
                        bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight()+headPosOffset);

                    }

                }
                requestLayout();

            }else {
                // Plain scroll: every bubble and both slider bounds move with the timeline,
                // keeping their time positions.
                for(int i=0;i<bubbleHandleList.size();i++){
                    AudioHandleView  bubbleHandleView=bubbleHandleList.get(i);
                    bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft()+headPosOffset);
                    bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight()+headPosOffset);

                }

                scrollPanelLeft +=headPosOffset;
                scrollPanelRight+=headPosOffset;
                lastEndPosition=getEndPosition();
                requestLayout();
            }
        }

    }

    private int screenWidth;
    private Context context;

    public AudioManagerProgressView(Context context) {
        super(context);
        // screenWidth is the display width, not this view's width; the center line, edge zones and
        // head position all assume the view spans the screen.
        screenWidth=getContext().getResources().getDisplayMetrics().widthPixels;
        this.context=context;

    }

    public AudioManagerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth=getContext().getResources().getDisplayMetrics().widthPixels;
        this.context=context;
    }


    public AudioManagerProgressView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth=getContext().getResources().getDisplayMetrics().widthPixels;
        this.context=context;
    }

    /**
     * Must run before the first measure, since onMeasure, onLayout and onScrolled dereference
     * these views. They are inflated with attachToRoot false and not added as children here, which
     * is why this class measures, lays out and draws them itself.
     */
    public void initViews(){
        scrollPanelView=(RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_slider,this,false);

        leftHandleView=(RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.border_left_slider_icon,this,false);
        rightHandleView=(RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.border_right_slider_icon,this,false);
        centerLineView=(LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.center_line_icon,this,false);

        initColors();



    }

    /**
     * Appends twelve palette entries that addBubble cycles through by colorIndex; calling it again
     * appends the same entries a second time.
     */
    public void initColors() {
        colorList.add("#6ba9b6");
        colorList.add("#8c79d3");
        colorList.add("#5badea");
        colorList.add("#d279d3");
        colorList.add("#ce659b");
        colorList.add("#d37979");
        colorList.add("#d29f6e");
        colorList.add("#e8c86f");
        colorList.add("#c8d164");
        colorList.add("#678fcf");
        colorList.add("#6b7483");
        colorList.add("#65a8b5");
    }

    /*选中滑块的左边界(px)*/
    private int scrollPanelLeft =DisplayUtil.dipToPx(40);
    /*选中滑块的右边界(px)*/
    private int scrollPanelRight=DisplayUtil.dipToPx(140+40);
    /**
     * Negated total scroll in px since the last setHeadPosition: onScrolled subtracts each dx.
     * Zero puts the head at half the screen width.
     */
    private int scrollOffset=0;

    public void setScrollPanelLeft(int mScrollPanelLeft){
        this.scrollPanelLeft =mScrollPanelLeft;

    }
    public void setScrollPanelRight(int mScrollPanelRight){

        this.scrollPanelRight=mScrollPanelRight;
    }



    private boolean animateScroll=false;
    private boolean notifyListener=false;
    private int rangeWidth;


    /**
     * Writes scrollOffset directly, so getHeadPosition then returns head plus half the screen
     * width. lastHeadPosition is not updated, so the next onScrolled also shifts pinned items by
     * this jump.
     */
    public void setHeadPosition(int head) {
        this.scrollOffset=head;
    }


    /**
     *
     * 将进度定位到传入的位置
     */
    public void scrollToPositionPx(int toPositionPx, boolean animateScroll, boolean notifyListener){
        // The distance already scrolled is -scrollOffset, so scrollBy covers the difference.
        // Example: scrollOffset -200 and target 300 give scrollBy(100), after which onScrolled
        // lowers scrollOffset to -300.
        int currentPosition=getDistanceBetweenRvHeadtoMiddle();
        Log.d(TAG, "scrollToPositionPx: currentPosition = "+currentPosition);
        Log.d(TAG, "scrollToPositionPx: toPositionPx = "+toPositionPx);
        Log.d(TAG, "scrollToPositionPx: getHeadPosition = "+getHeadPosition());
        Log.d(TAG, "scrollToPositionPx: rangeWidth = "+rangeWidth);
        int offsetX=toPositionPx-currentPosition;
        Log.d(TAG, "scrollToPositionPx: offset = "+offsetX);
        Log.d(TAG, "scrollToPositionPx: 20dp = "+DisplayUtil.dipToPx(20));

        this.animateScroll = animateScroll;
        this.notifyListener=notifyListener;

        try {
            scrollBy(offsetX,0);

        } catch (Exception e){

        }


    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay,invalidate);
    }

    /**
     * x in this view of timeline time 0: half the screen width when unscrolled, moving left as the
     * list scrolls forward. timeToPx, pxToTime and the slider clamps all measure from here.
     */
    public int getHeadPosition(){


        return scrollOffset +screenWidth /2;
    }

    private int getDistanceBetweenRvHeadtoMiddle(){

        return -scrollOffset;
    }
    /**
     * x of the end of the range, rangeWidth px after the head; the right-side clamp in
     * onScrollPlanMove and notifyBubblesOutOfRange compare with it.
     */
    private int getEndPosition(){

        return getHeadPosition()+ rangeWidth; }

    /**
     * Right edge of the last visible item, capped at screenWidth, or 0 for other layout managers.
     * It needs a visible item, since findViewByPosition returns null when no view is laid out at
     * that position.
     */
    private int getEndVisiblePosition(){
        if(this.getLayoutManager() instanceof LinearLayoutManager){
            LinearLayoutManager linearLayoutManager=(LinearLayoutManager)this.getLayoutManager();

            int position=linearLayoutManager.findLastVisibleItemPosition();
            View mView=linearLayoutManager.findViewByPosition(position);
            Log.d(TAG, "getScrollXDistance: position = "+position);
            if(mView.getRight()>screenWidth){
                return screenWidth;
            }else {
                return mView.getRight();
            }

        }else {
            return 0;
        }

    }

    /**
     * Pixel length of the whole timeline; getEndPosition and calculateVideoProgress depend on it,
     * so set it before scrolling.
     */
    public void setRangeWidth(int rangeWidth) {

        this.rangeWidth=rangeWidth;

    }

    public long getmDuration() {

        return duration;
    }

    public void setmDuration(long duration) {
        this.duration=duration;
    }

    public int getScrollPanelLeft() {
        return scrollPanelLeft;
    }

    public int getScrollPanelRight() {
        return scrollPanelRight;
    }


    /**
     * Deselects every bubble but leaves currentHandleView and layoutSlider as they are; callers
     * set those themselves.
     */
    public void clearControlState() {
        for(int i=0;i<bubbleHandleList.size();i++){
            bubbleHandleList.get(i).setInControl(false);
        }
    }

    /**
     * Removes only the first bubble whose AudioInfo equals the given one, then deselects all and
     * hides the slider; currentHandleView is not reassigned here.
     */
    public void deleteBubble(AudioInfo audioInfo) {

        for(int i=0;i<bubbleHandleList.size();i++){
           AudioHandleView temp=bubbleHandleList.get(i);

            if(temp.getAudioInfo().equals(audioInfo)){
                Log.d(TAG, "deleteCurrentBubbleHandleView: ");
                this.bubbleHandleList.remove(temp);

                clearControlState();
                layoutSlider=false;
                requestLayout();
                invalidate();

                break;
            }

        }
    }

    /**
     * Same selection steps as a tap in handleClickSelect, but it calls no listener and does not
     * restyle the bubbles.
     */
    public void setCertainAudioBubbleHandleInControl(AudioInfo audioInfo) {

        for(int i=0;i<bubbleHandleList.size();i++){
            AudioHandleView bubbleHandleView=bubbleHandleList.get(i);
            if(bubbleHandleView.getAudioInfo().equals(audioInfo)){
                clearControlState();
                bubbleHandleView.setInControl(true);
                bubbleHandleView.setInRect(false);
                currentHandleView =bubbleHandleView;
                scrollPanelLeft =bubbleHandleView.getScrollLeft();
                scrollPanelRight= bubbleHandleView.getScrollRight();
                bubbleHandleList.remove(bubbleHandleView);
                bubbleHandleList.add(bubbleHandleView);
                layoutSlider=true;
                requestLayout();
                invalidate();
                break;
            }

        }
    }

    /**
     * Compares each bubble's left bound with getEndPosition; the listener must be set before
     * calling.
     */
    public void notifyBubblesOutOfRange(){
        for(int i=0;i<bubbleHandleList.size();i++){
            if(bubbleHandleList.get(i).getScrollLeft()>getEndPosition()){
                // Fires once for every bubble that starts past the end, with that bubble.
                listener.onBubbleOutOfRange(bubbleHandleList.get(i));
            }
        }


        requestLayout();
        invalidate();
    }

    /**
     * Recomputes the selected bubble's pixel bounds from its AudioInfo times at the current head
     * and moves the slider onto them, so any drag not written back to the AudioInfo is undone.
     */
    public void resetCurrentPosition(){
        if(currentHandleView!=null){
            currentHandleView.getAudioInfo();
            currentHandleView.setScrollLeft(timeToPx(currentHandleView.getAudioInfo().getTimelineStart()));
            currentHandleView.setScrollRight(timeToPx(currentHandleView.getAudioInfo().getRawTimelineEnd()));
            scrollPanelLeft =currentHandleView.getScrollLeft();
            scrollPanelRight=currentHandleView.getScrollRight();
            Log.d(TAG, "resetCurrentPosition: mScrollPanelLeft = "+ scrollPanelLeft);
            Log.d(TAG, "resetCurrentPosition: mScrollPanelRight = "+ scrollPanelRight);
            requestLayout();
            invalidate();
        }
    }

    public void setProgressRecyclerViewListener(IProgressRecyclerViewListener listener){
        this.listener=listener;
    }

    int colorIndex=0;
    /**
     * The new bubble goes to the end of the list, so it is drawn on top and becomes
     * currentHandleView; this method does not call setInControl on it.
     */
    public void addBubble(List<AudioInfo> audios,AudioInfo audioInfo) {
        this.audioInfos=audios;

        AudioHandleView  bubbleHandleView=(AudioHandleView) LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_bubble_handle,this,false);
        bubbleHandleView.setAudioInfo(audioInfo);
        bubbleHandleView.setStartTime(audioInfo.getTimelineStart());
        bubbleHandleView.setEndTime(audioInfo.getRawTimelineEnd());
        bubbleHandleView.setScrollLeft(timeToPx(audioInfo.getTimelineStart()));
        bubbleHandleView.setScrollRight(timeToPx(audioInfo.getRawTimelineEnd()));
        bubbleHandleView.initViews();
        // mutate gives this bubble its own drawable state, so setting the color does not recolor
        // other bubbles built from the same resource.
        GradientDrawable drawable= (GradientDrawable) getResources().getDrawable(R.drawable.bottom_vertical_line_shape).mutate();
        int color= ColorUtils.string2Int(colorList.get(colorIndex));
        bubbleHandleView.setBackColor(color);
        drawable.setColor(color);

        bubbleHandleView.setBackground(drawable);
        layoutSlider=true;

        // colorIndex wraps after the last entry; with the twelve entries from one initColors call,
        // the thirteenth bubble reuses the first color.
        colorIndex++;
        if(colorIndex>=colorList.size()){
            colorIndex=0;
        }
        this.bubbleHandleList.add(bubbleHandleView);
        currentHandleView =bubbleHandleView;



        updateBubbleStyles();

    }

    /**
     * Converts ms to px at 20dp per second before scrolling. Example at 3 px per dp: 2500 ms gives
     * 2.5 * 60 = 150 px.
     */
    public void updateProgress(int toPositionMs, boolean animateScroll, boolean notifyListener) {
        Log.d(TAG, "updateProgress: toPositionMs = "+toPositionMs);
        Log.d(TAG, "updateProgress: (int)(toPositionMs/((float)DisplayUtil.dipToPx(20)) = "+(int)(toPositionMs/((float)DisplayUtil.dipToPx(20))));
        scrollToPositionPx((int) ((toPositionMs/1000.0f)*DisplayUtil.dipToPx(20)),animateScroll,notifyListener);

    }

    /**
     * 将像素位置换算为时间(ms)，20dp=1000ms
     */

    private int pxToTime(int progressLeft) {

        // Inverse of timeToPx: px past the head divided by 20dp, times 1000, truncated toward
        // zero. With 20dp = 60 px and head 540, x 720 gives 180/60*1000 = 3000 ms and x 500 gives
        // -666 ms.
        Log.d(TAG, "caculateTimeAtCertainPx: positionPx = "+progressLeft);
        int time= (int) (((float)(progressLeft-getHeadPosition())/(DisplayUtil.dipToPx(20)))*1000);
        Log.d(TAG, "caculateTimeAtCertainPx: time = "+time);

        return time;
    }

    private List<AudioInfo> audioInfos;

    /**
     * Head position plus ms scaled at 20dp per second, truncated. With 60 px per 20dp and head
     * 540, 3000 ms maps to 720 and 1010 ms to 540 + 60.6 = 600. Results depend on the current
     * head, so stored pixel bounds stay valid only while onScrolled keeps shifting them.
     */
    public int timeToPx(int timeMs) {

        Log.d(TAG, "caculatePxAtCertainTime: time = "+timeMs);
        Log.d(TAG, "caculatePxAtCertainTime: getHeadPosition = "+getHeadPosition());
        int positionPx= (int) (((timeMs/1000.0f)*DisplayUtil.dipToPx(20))+getHeadPosition());
        Log.d(TAG, "caculatePxAtCertainTime: positionPx = "+positionPx);
        return  positionPx;


    }

    /**
     * Scales the scrolled distance by ms per px of range. Example: 10000 ms over 2000 px is 5 ms
     * per px, so 500 px scrolled gives 2500 ms. With rangeWidth 0 the float division gives
     * Infinity or NaN, which the long cast turns into Long.MAX_VALUE, Long.MIN_VALUE or 0.
     */
    private long calculateVideoProgress() {
        float secofPerUnitLength=(duration*1.0f/rangeWidth*1.0f);
        int scrolledRangeDistance=getDistanceBetweenRvHeadtoMiddle();
        Log.d(TAG, "caculateVideoProgress: scrollX = "+scrolledRangeDistance);
        long newProgress= (long)(secofPerUnitLength*scrolledRangeDistance);

        return newProgress;
    }
}
