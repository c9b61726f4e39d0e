/*
 * A RecyclerView timeline strip that draws its own overlays on top of its items: a selection panel
 * with left and right handles, a fixed center line, and one bubble per sticker, placed at pixel
 * positions worked out from the sticker's start and end times. onMeasure, onLayout and
 * dispatchDraw size, place and paint these overlays using the shared
 * scrollPanelLeft/scrollPanelRight and each bubble's scroll left and right. onTouchEvent decides
 * on ACTION_DOWN which overlay was hit, then sends moves to a panel, left-handle or right-handle
 * drag; these edit the coordinates, may start edge auto-scroll runnables, and report times to the
 * listener. onScrolled keeps headPosition in step with scroll deltas and shifts the overlays so
 * they stay attached to the content. initViews must run before the first measure, layout or touch,
 * because those steps use the inflated overlay views.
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
import com.prinono.studio.editor.util.DisplayUtil;
import com.prinono.studio.editor.util.VibratorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ProgressRecyclerView extends RecyclerView {
    /**
     * Gets selection, range and scroll-progress callbacks. The double-tap path and
     * handleTapSelection call it without a null check, so it must be set before the user can tap a
     * bubble.
     */
    private IProgressRecyclerViewListener listener;
    /**
     * The panel, the two handles and the center line are inflated with attachToRoot false and
     * never added as children; this class measures, lays out and draws them itself.
     */
    private RelativeLayout scrollPanelView;
    private RelativeLayout leftHandleView;
    private RelativeLayout rightHandleView;
    private LinearLayout centerLineView;
    /**
     * The bubble that panel and handle drags write their new coordinates into. It is set by
     * findBubbleAtDown, by tap selection and by setCertainBubbleHandleInControl.
     */
    private BubbleHandleView selectedBubble;

    /**
     * Shared top y of the panel and handles; drawBubbles paints each bubble's range bar just above
     * it.
     */
    private int handleTop = DisplayUtil.dip2px(getContext(), 55);
    private int zeroMarginPx = DisplayUtil.dipToPx(0);
    private int defaultMarginPx = DisplayUtil.dipToPx(50);
    /**
     * Order matters: later entries are drawn later, so they sit on top, and hit tests scan from
     * the end, so the topmost bubble wins. The selected bubble is always moved to the end.
     */
    public List<BubbleHandleView> bubbleHandles = new ArrayList<>();
    private String logTag = this.getClass().getName();
    private List<BaseImageView> baseImageViews;
    /**
     * duration (ms) and rangeWidth (px) together give the ms-per-pixel scale used by
     * getVideoProgress; rangeWidth also sets getEndPosition.
     */
    private long duration;
    private int rangeWidth;
    private int touchCounter = 0;
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * Copies of the previous down and up events, kept only for isDoubleTapGesture.
     */
    private MotionEvent lastDownEvent;
    private MotionEvent lastUpEvent;
    private boolean isTouching;

    /**
     * Message 2 is posted 400 ms after a down inside the panel. If it is not removed first (by a
     * move of more than 7, by up or by cancel), it turns on long-press mode so that later moves
     * drag the panel. The vibrate call casts the context, so the host must be a VideoEditActivity.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //重写handlerMessage,对于不同的消息码进行相应的操作
            switch (msg.what) {
                case 2:
                    Log.d(logTag, "handleMessage: 123");
                    isLongPress = true;
                    longPressReady = false;
                    VibratorUtil.vibrate2((VideoEditActivity) getContext(), 15L);
                    break;
                case 3:
                    longPressReady = true;
                    break;
                default:
                    break;
            }
        }
    };

    private List<String> colorPalette = new ArrayList<>();

    /**
     * Gesture snapshot taken on ACTION_DOWN. The drag handlers add the total offset from downX to
     * the *AtDown values, so every move is absolute from the down point rather than summed per
     * event.
     */
    float downX = 0;
    float downY = 0;
    int panelLeftAtDown = 0;
    int panelRightAtDown = 0;
    int preScrollPanelLeft = 0;
    int lastScrollDelta = 0;
    int panelWidthAtDown = 0;
    boolean inScrollPanelRect = false;
    boolean inLeftHandleRect = false;
    boolean inRightHandleRect = false;
    private boolean isLongPress = false;
    private boolean longPressReady = false;
    /**
     * Rebuilt on each tap. It holds the bubbles under both the down and up points, pushed in list
     * order, so peek() returns the topmost one.
     */
    Stack<BubbleHandleView> touchedBubbles = new Stack<>();
    private final int MAX_TAP_INTERVAL_MS = 200;
    /**
     * Tell onScrolled which panel edges should stay fixed on screen, under the finger, while an
     * auto-scroll moves the content. The move handlers set them, and every new move, up or cancel
     * clears them.
     */
    private boolean isScrollPanelAutoScrolling = false;
    private boolean isLeftHandleAutoScrolling = false;
    private boolean isRightHandleAutoScrolling = false;

    /**
     * screenWidth is used as the viewport width for the center line, the edge zones and the
     * half-screen offset in getHeadPosition. All three constructors set it the same way.
     */
    public ProgressRecyclerView(Context context) {
        super(context);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        hostContext = context;
    }

    public ProgressRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        hostContext = context;
    }

    public ProgressRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        hostContext = context;
    }

    /**
     * Scrolls 45 px and reposts itself every 100 ms until removed. Each drag handler removes both
     * runnables first and reposts one only while the finger is still in an edge zone; up and
     * cancel remove both.
     */
    private Runnable autoScrollRightRunnable  = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "run: ");
            smoothScrollBy(45, 0);
            postDelayed(autoScrollRightRunnable, 100);
        }
    };
    private Runnable autoScrollLeftRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "run: left");
            smoothScrollBy(-45, 0);
            postDelayed(autoScrollLeftRunnable, 100);
        }
    };

    /**
     * Must be called once before the view is measured. It also takes the current head position as
     * the baseline that onScrolled measures its per-scroll offsets from.
     */
    public void initViews() {
        scrollPanelView =
                (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.scroll_panel_new,
                        this, false);
        leftHandleView =
                (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.progress_left_handle, this, false);
        rightHandleView =
                (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.progress_right_handle, this, false);
        centerLineView =
                (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.center_line,
                        this, false);
        initColors();
        lastHeadPosition = getHeadPosition();
    }

    /**
     * Twelve colors that addBubble hands out in turn through colorIndex.
     */
    public void initColors() {
        colorPalette.add("#6ba9b6");
        colorPalette.add("#8c79d3");
        colorPalette.add("#5badea");
        colorPalette.add("#d279d3");
        colorPalette.add("#ce659b");
        colorPalette.add("#d37979");
        colorPalette.add("#d29f6e");
        colorPalette.add("#e8c86f");
        colorPalette.add("#c8d164");
        colorPalette.add("#678fcf");
        colorPalette.add("#6b7483");
        colorPalette.add("#65a8b5");
    }

    /**
     * The values are in the view's pixel space, the same space as getHeadPosition and timeToPx.
     */
    public void setScrollPanelLeft(int panelLeft) {
        this.scrollPanelLeft = panelLeft;
    }

    public void setScrollPanelRight(int panelRight) {
        this.scrollPanelRight = panelRight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        isTouching = true;

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            //如果长按则出现拖动控制，单击选中特效
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts out of long-press mode. A long press has to be earned
                // again by holding still for 400 ms.
                longPressReady = false;
                isLongPress = false;
                downX = x;
                downY = y;
                // Hit rects come from the last onLayout. While the slider is hidden, these three
                // flags are cleared.
                if (isLayoutSlider) {
                    inScrollPanelRect = scrollPanelHitRect.contains((int) downX, (int) downY);
                    inLeftHandleRect = leftHandleHitRect.contains((int) downX, (int) downY);
                    inRightHandleRect = rightHandleHitRect.contains((int) downX, (int) downY);
                } else {
                    inScrollPanelRect = false;
                    inLeftHandleRect = false;
                    inRightHandleRect = false;
                }

                // This may replace scrollPanelLeft/Right with the hit bubble's range, so the
                // snapshot below records the bubble's range and not the earlier panel.
                findBubbleAtDown();
                panelLeftAtDown = scrollPanelLeft;
                panelRightAtDown = scrollPanelRight;
                panelWidthAtDown = scrollPanelView.getMeasuredWidth();
                if (inScrollPanelRect) {
                    // The old message is removed before the new one is posted, so only one
                    // long-press timer is ever pending.
                    longPressHandler.removeMessages(2);
                    longPressHandler.sendEmptyMessageDelayed(2, 400);

                    // A second down on the panel that comes within MAX_TAP_INTERVAL_MS of the last
                    // up, and close to it, opens the selected bubble through onBubbleSelected.
                    if (lastUpEvent != null && lastDownEvent != null) {
                        if (isDoubleTapGesture(lastDownEvent, lastUpEvent, ev)) {
                            listener.onBubbleSelected(selectedBubble);
                        }
                    }

                    // obtain() copies the event, because the framework recycles the event it
                    // passes in.
                    lastDownEvent = MotionEvent.obtain(ev);
                }


                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(logTag, "onTouchEvent: inScrollPlanRect = " + inScrollPanelRect);

                // These flags are cleared on every move; a drag handler sets one again only if the
                // finger is still in an edge zone.
                isScrollPanelAutoScrolling = false;
                isLeftHandleAutoScrolling = false;
                isRightHandleAutoScrolling = false;

                // A horizontal move of more than 7 (after px2dip) cancels the pending long press,
                // so a panel drag needs the finger held still until the message fires.
                if (Math.abs(DisplayUtil.px2dip(getContext(),
                        x - downX)) > 7) {
                    longPressHandler.removeMessages(2);
                }
                Log.d(logTag, "onTouchEvent: isLongPress = " + isLongPress);

                for (int i = 0; i < bubbleHandles.size(); i++) {
                    Log.d(logTag, "onTouchEvent: i = " + i);
                    Log.d(logTag, "onTouchEvent: mBubbleHandleList.get(i).isInControl() = " + bubbleHandles.get(i).isInControl());
                    Log.d(logTag, "onTouchEvent: mBubbleHandleList.get(i).isInRect() = " + bubbleHandles.get(i).isInRect());
                    // A bubble that is in control and was hit at down drags like the panel right
                    // away, with no long press. Returning false skips super.onTouchEvent, so the
                    // list does not scroll during the drag.
                    if (bubbleHandles.get(i).isInControl() && bubbleHandles.get(i).isInRect()) {
                        onScrollPanelMove(ev);
                        return false;
                    }
                }

                // Order of precedence: the panel (only after a long press), then the left handle,
                // then the right handle. Any other move falls through to the RecyclerView and
                // scrolls the strip.
                if (inScrollPanelRect && isLongPress) {
                    onScrollPanelMove(ev);
                    return false;
                } else if (inLeftHandleRect) {
                    onLeftHandleMove(ev);
                    return false;
                } else if (inRightHandleRect) {
                    onRightHandleMove(ev);
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                isLongPress = false;
                isScrollPanelAutoScrolling = false;
                isRightHandleAutoScrolling = false;
                isLeftHandleAutoScrolling = false;
                removeCallbacks(autoScrollLeftRunnable);
                removeCallbacks(autoScrollRightRunnable);
                longPressHandler.removeMessages(2);
                // The hit flags set in findBubbleAtDown are cleared so the next move does not
                // treat an old bubble as grabbed.
                for (int i = 0; i < bubbleHandles.size(); i++) {
                    bubbleHandles.get(i).setInRect(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                isLongPress = false;
                isScrollPanelAutoScrolling = false;
                isRightHandleAutoScrolling = false;
                isLeftHandleAutoScrolling = false;
                lastUpEvent = MotionEvent.obtain(ev);

                removeCallbacks(autoScrollLeftRunnable);
                removeCallbacks(autoScrollRightRunnable);

                Log.d(logTag, "onTouchEvent: up ");
                longPressHandler.removeMessages(2);
                isLongPress = false;
                // A tap is travel under dipToPx(3) on the x axis only; vertical travel is not
                // checked.
                if (Math.abs(downX - x) < DisplayUtil.dipToPx(3)) {
                    handleTapSelection(ev);
                }
                for (int i = 0; i < bubbleHandles.size(); i++) {
                    bubbleHandles.get(i).setInRect(false);
                }
                // A new layout is needed so the panel, handles and bubbles show the selection that
                // may have just changed.
                requestLayout();
                invalidate();
                break;
        }
        // Down, up, cancel and unconsumed moves still reach RecyclerView, so ordinary drags and
        // flings scroll the content.
        return super.onTouchEvent(ev);
    }

    /**
     * Timing is taken from the first up to the second down. Distance is checked as a squared
     * length under 10000, so under 100 px. Example: an offset of (60, 70) gives 3600 + 4900 =
     * 8500, which counts as a double tap.
     */
    private boolean isDoubleTapGesture(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if (deltaTime > MAX_TAP_INTERVAL_MS) {
            return false;
        }
        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < 10000);
    }

    /**
     * Uses the same rect each bubble is laid out in (bubbleTop plus its measured size). A hit
     * bubble that is not in control does not stop the scan, so the result is the topmost
     * in-control bubble under the finger, if there is one.
     */
    private void findBubbleAtDown() {
        for (int i = bubbleHandles.size() - 1; i >= 0; i--) {
            BubbleHandleView bubbleHandleView = bubbleHandles.get(i);

            tempBubbleRect.top = bubbleHandleView.getBubbleTop();
            tempBubbleRect.left = bubbleHandleView.getLeft();
            tempBubbleRect.bottom = bubbleHandleView.getMeasuredHeight() + bubbleHandleView.getBubbleTop();
            tempBubbleRect.right = bubbleHandleView.getLeft() + bubbleHandleView.getMeasuredWidth();

            if (tempBubbleRect.contains((int) downX, (int) downY)) {
                if (bubbleHandleView.isInControl()) {
                    bubbleHandleView.setInRect(true);
                    selectedBubble = bubbleHandleView;
                    scrollPanelLeft = bubbleHandleView.getScrollLeft();
                    scrollPanelRight = bubbleHandleView.getScrollRight();
                    break;
                }
            }
        }
    }

    /**
     * The hit band here runs from y 0 to the bubble's measured height. A bubble counts only if
     * both the down and up points fall inside it.
     */
    private void handleTapSelection(MotionEvent ev) {
        touchedBubbles.clear();
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView bubbleHandleView =
                    bubbleHandles.get(i);
            bubbleHandleView.setInRect(false);

            tempBubbleRect.top = 0;
            tempBubbleRect.left = bubbleHandleView.getLeft();
            tempBubbleRect.bottom = bubbleHandleView.getMeasuredHeight();
            tempBubbleRect.right = bubbleHandleView.getLeft() + bubbleHandleView.getMeasuredWidth();
            if (tempBubbleRect.contains((int) ev.getX(), (int) ev.getY())) {
                if (tempBubbleRect.contains((int) downX, (int) downY)) {
                    touchedBubbles.push(bubbleHandleView);
                }
            }
        }

        // With stacked bubbles, tapping the one already in control sends it to the bottom (index
        // 0) and selects the one below it. Example: with A, B, C stacked and C in control, tap one
        // selects B, tap two selects A, tap three selects C again.
        if (touchedBubbles.size() > 1) {
            if (touchedBubbles.peek().isInControl()) {
                BubbleHandleView controlBubble = touchedBubbles.pop();
                controlBubble.setInControl(false);
                bubbleHandles.remove(controlBubble);
                bubbleHandles.add(0, controlBubble);
                controlBubble = touchedBubbles.peek();
                clearControlState();
                controlBubble.setInControl(true);
                controlBubble.setInRect(false);
                bubbleHandles.remove(controlBubble);
                bubbleHandles.add(controlBubble);
                selectedBubble = controlBubble;
                scrollPanelLeft = controlBubble.getScrollLeft();
                scrollPanelRight = controlBubble.getScrollRight();
                isLayoutSlider = true;
                listener.onBubbleDeselected(controlBubble);
            } else {
                BubbleHandleView controlBubble = touchedBubbles.pop();
                clearControlState();
                controlBubble.setInControl(true);
                controlBubble.setInRect(false);
                selectedBubble = controlBubble;
                scrollPanelLeft = controlBubble.getScrollLeft();
                scrollPanelRight = controlBubble.getScrollRight();
                bubbleHandles.remove(controlBubble);
                bubbleHandles.add(controlBubble);
                isLayoutSlider = true;
                listener.onBubbleDeselected(controlBubble);
            }

        } else if (touchedBubbles.size() == 1) {
            BubbleHandleView controlBubble = touchedBubbles.pop();
            clearControlState();
            controlBubble.setInControl(true);
            controlBubble.setInRect(false);
            selectedBubble = controlBubble;
            scrollPanelLeft = controlBubble.getScrollLeft();
            scrollPanelRight = controlBubble.getScrollRight();
            bubbleHandles.remove(controlBubble);
            bubbleHandles.add(controlBubble);
            isLayoutSlider = true;
            // The newly controlled bubble is what gets passed to onBubbleDeselected.
            listener.onBubbleDeselected(controlBubble);
        }
        refreshBubbleStyles();
    }

    /**
     * There are two passes, and their order matters. First every text-sticker bubble is shrunk to
     * a 42×42 icon at top 8. Then, if the selected bubble is a text sticker, it is widened to
     * 150×37 at top 13 and shows its text. Bubbles that are not text stickers are left alone.
     */
    public void refreshBubbleStyles() {
        if (bubbleHandles.size() > 0) {
            for (int i = 0; i < bubbleHandles.size(); i++) {
                BubbleHandleView bubbleHandleView = bubbleHandles.get(i);

                if (bubbleHandleView.getBaseImageView() instanceof TextSticker) {
                    ViewGroup.LayoutParams layoutParams = bubbleHandleView.getLayoutParams();
                    layoutParams.width = DisplayUtil.dipToPx(42);
                    layoutParams.height = DisplayUtil.dipToPx(42);
                    bubbleHandleView.setBubbleTop(DisplayUtil.dipToPx(8));
                    bubbleHandleView.setLayoutParams(layoutParams);
                    bubbleHandleView.stickerText.setVisibility(GONE);
                    bubbleHandleView.stickerImage.setVisibility(VISIBLE);
                    bubbleHandleView.stickerImage.setImageResource(R.drawable.new_clips_text);
                }
            }
            if (selectedBubble != null &&
                    selectedBubble.getBaseImageView() instanceof TextSticker) {
                ViewGroup.LayoutParams layoutParams = selectedBubble.getLayoutParams();
                layoutParams.width = DisplayUtil.dipToPx(150);
                layoutParams.height = DisplayUtil.dipToPx(37);
                selectedBubble.setBubbleTop(DisplayUtil.dipToPx(13));
                selectedBubble.setLayoutParams(layoutParams);
                selectedBubble.stickerText.setVisibility(VISIBLE);
                selectedBubble.stickerText.setText(((TextSticker) selectedBubble.getBaseImageView()).getText());
                selectedBubble.stickerImage.setVisibility(GONE);
            }
        }
    }

    /**
     * Selects a bubble from code, using equals on its sticker. It takes the same steps as a tap
     * selection but fires no listener callback and does not restyle. If no bubble matches, nothing
     * happens.
     */
    public void setCertainBubbleHandleInControl(BaseImageView baseImageView) {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
            if (bubbleHandleView.getBaseImageView().equals(baseImageView)) {
                clearControlState();
                bubbleHandleView.setInControl(true);
                bubbleHandleView.setInRect(false);
                selectedBubble = bubbleHandleView;
                scrollPanelLeft = bubbleHandleView.getScrollLeft();
                scrollPanelRight = bubbleHandleView.getScrollRight();
                bubbleHandles.remove(bubbleHandleView);
                bubbleHandles.add(bubbleHandleView);
                isLayoutSlider = true;
                requestLayout();
                invalidate();
                break;
            }
        }
    }

    /**
     * Removes the first bubble whose sticker matches, clears control on all the rest and hides the
     * slider until something is selected again.
     */
    public void removeBubble(BaseImageView baseImageView) {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
            if (bubbleHandleView.getBaseImageView().equals(baseImageView)) {
                bubbleHandles.remove(bubbleHandleView);
                clearControlState();
                isLayoutSlider = false;
                requestLayout();
                invalidate();
                break;
            }
        }
    }

    public void clearControlState() {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            bubbleHandles.get(i).setInControl(false);
        }
    }

    /**
     * Moves both panel edges by the finger's offset from the down point, keeping the width. The
     * edge zones are x ≥ 7/8 and x ≤ 1/8 of screenWidth; on a 1080 px screen that is x ≥ 945 and x
     * ≤ 135. When that end of the content is already on screen, the panel is clamped to it;
     * otherwise an auto-scroll runnable is posted.
     */
    private void onScrollPanelMove(MotionEvent ev) {
        removeCallbacks(autoScrollRightRunnable);
        removeCallbacks(autoScrollLeftRunnable);
        float c = ev.getX() - downX;
        Log.d(logTag, "onScrollPlanMove: mScrollPanelLeft = " + scrollPanelLeft);
        Log.d(logTag, "onScrollPlanMove: preScrollPanelLeft = " + preScrollPanelLeft);

        scrollPanelLeft = (int) (panelLeftAtDown + c);
        scrollPanelRight = (int) (panelRightAtDown + c);
        boolean isAutoScrollRight = (ev.getX() >= screenWidth * 0.875f);
        if (isAutoScrollRight) {
            isScrollPanelAutoScrolling = true;
            // The right end of the last visible item is on screen, so the content can't scroll
            // further right and the panel is clamped to the end instead.
            if (getEndVisiblePosition() < screenWidth) {
                if (scrollPanelRight > getEndPosition()) {
                    scrollPanelRight = getEndPosition();
                    scrollPanelLeft = scrollPanelRight - scrollPanelView.getMeasuredWidth();
                }
            } else {
                postDelayed(autoScrollRightRunnable, 0);
            }
        }
        boolean isAutoScrollLeft = (ev.getX() <= screenWidth * 0.125f);
        if (isAutoScrollLeft) {
            isScrollPanelAutoScrolling = true;
            // The content start is to the right of the screen's left edge, so the panel is clamped
            // to the head instead of auto-scrolling.
            if (getHeadPosition() > 0) {
                if (scrollPanelLeft < getHeadPosition()) {
                    scrollPanelLeft = getHeadPosition();
                    scrollPanelRight = scrollPanelLeft + scrollPanelView.getMeasuredWidth();
                }
            } else {
                postDelayed(autoScrollLeftRunnable, 0);
            }
        }

        // These clamps apply only in the direction of the drag, so a panel already outside the
        // range can still be dragged back in.
        if (scrollPanelRight > getEndPosition() && c > 0) {
            scrollPanelRight = getEndPosition();
            scrollPanelLeft = scrollPanelRight - scrollPanelView.getMeasuredWidth();
        }

        if (scrollPanelLeft < getHeadPosition() && c < 0) {
            scrollPanelLeft = getHeadPosition();
            scrollPanelRight = scrollPanelLeft + scrollPanelView.getMeasuredWidth();
        }
        if (selectedBubble != null) {
            selectedBubble.setScrollLeft(scrollPanelLeft);
            selectedBubble.setScrollRight(scrollPanelRight);
        }
        // Times are in ms from the content start, as pxToTime works them out.
        if (listener != null) {
            listener.onBubbleRangeChanged(selectedBubble,  pxToTime(scrollPanelLeft),  pxToTime(scrollPanelRight));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Only the left edge moves, while the right edge stays where it was. In the left edge zone,
     * the edge is clamped to the head if it passes it; otherwise the strip auto-scrolls left. In
     * the right edge zone, the edge is pinned to the right edge once it crosses it, and
     * auto-scroll stops; otherwise the strip auto-scrolls right.
     */
    private void onLeftHandleMove(MotionEvent ev) {
        removeCallbacks(autoScrollRightRunnable);
        removeCallbacks(autoScrollLeftRunnable);
        float c = ev.getX() - downX;
        scrollPanelLeft = panelLeftAtDown + (int) c;
        if (ev.getX() <= screenWidth * 0.125f) {
            isLeftHandleAutoScrolling = true;
            if (getHeadPosition() >= 0 && scrollPanelLeft < getHeadPosition()) {
                scrollPanelLeft = getHeadPosition();
            } else {
                postDelayed(autoScrollLeftRunnable, 0);
            }
        }
        boolean isAutoScrollRight = (ev.getX() >= screenWidth * 0.875f);
        if (isAutoScrollRight) {
            isLeftHandleAutoScrolling = true;
            if (scrollPanelRight < scrollPanelLeft) {
                scrollPanelLeft = scrollPanelRight;
                removeCallbacks(autoScrollRightRunnable);
            } else {
                Log.d(logTag, "onRightHandleMove: post");
                postDelayed(autoScrollRightRunnable, 0);
            }
        }
        if (scrollPanelLeft <= getHeadPosition() && c < 0) {
            scrollPanelLeft = getHeadPosition();
            c = 0;
        }
        // If dragging right collapses the panel, the left edge jumps to the right handle's last
        // laid-out left.
        if (scrollPanelRight - scrollPanelLeft <= 0 && c > 0) {
            scrollPanelLeft = rightHandleView.getLeft();
        }
        if (listener != null) {
            listener.onLeftHandleChanged(selectedBubble,  pxToTime(scrollPanelLeft));
        }
        if (selectedBubble != null) {
            selectedBubble.setScrollLeft(scrollPanelLeft);
        }

        // The panel width is written at once so the next measure, and the hit rect after layout,
        // match the new edges.
        ViewGroup.LayoutParams layoutParams = scrollPanelView.getLayoutParams();
        int scrollViewWidth = scrollPanelRight - scrollPanelLeft;
        Log.d(logTag, "onLeftHandleMove: scrollViewWidth = " + scrollViewWidth);
        layoutParams.width = scrollViewWidth;
        scrollPanelView.setLayoutParams(layoutParams);
        scrollPanelView.requestLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Mirror of onLeftHandleMove: only the right edge follows the finger. It is clamped to
     * getEndPosition when the content end is on screen, and pinned to the left edge if dragged
     * past it in the left zone.
     */
    private void onRightHandleMove(MotionEvent ev) {
        removeCallbacks(autoScrollRightRunnable);
        removeCallbacks(autoScrollLeftRunnable);
        float c = ev.getX() - downX;
        scrollPanelRight = panelRightAtDown + (int) c;
        if (selectedBubble != null) {
            selectedBubble.setScrollRight(scrollPanelRight);
        }
        boolean isAutoScrollRight = (ev.getX() >= screenWidth * 0.875f);
        Log.d(logTag, "onRightHandleMove: isAutoScrollRight = " + isAutoScrollRight);
        if (isAutoScrollRight) {
            {
                isRightHandleAutoScrolling = true;
                if (getEndVisiblePosition() < screenWidth &&
                        scrollPanelRight > getEndPosition()) {
                    scrollPanelRight = getEndPosition();
                } else {
                    postDelayed(autoScrollRightRunnable, 0);
                }
            }
        }
        if (ev.getX() <= screenWidth * 0.125f) {
            isRightHandleAutoScrolling = true;
            if (scrollPanelRight < scrollPanelLeft) {
                scrollPanelRight = scrollPanelLeft;
                removeCallbacks(autoScrollLeftRunnable);
            } else {
                Log.d(logTag, "onRightHandleMove: post");
                postDelayed(autoScrollLeftRunnable, 0);
            }
        }
        if (scrollPanelRight >= getEndPosition() && c > 0) {
            scrollPanelRight = getEndPosition();
            c = 0;
        }

        // If dragging left collapses the panel, the right edge jumps to the left handle's last
        // laid-out right.
        if (scrollPanelRight - scrollPanelLeft <= 0 && c < 0) {
            scrollPanelRight = leftHandleView.getRight();
        }

        if (selectedBubble != null) {
            selectedBubble.setScrollRight(scrollPanelRight);
        }
        if (listener != null) {
            listener.onRightHandleChanged(selectedBubble,  pxToTime(scrollPanelRight));
        }


        ViewGroup.LayoutParams layoutParams = scrollPanelView.getLayoutParams();
        int scrollViewWidth = scrollPanelRight - scrollPanelLeft;
        Log.d(logTag, "onLeftHandleMove: scrollViewWidth = " + scrollViewWidth);
        layoutParams.width = scrollViewWidth;
        scrollPanelView.setLayoutParams(layoutParams);
        scrollPanelView.requestLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Clamps the panel to the range from head to end. The right edge is handled first and then the
     * left; if either step leaves a width of zero or less, that edge falls back to the opposite
     * handle's last laid-out position.
     */
    public void clampPanelBounds() {
        if (scrollPanelRight >= getEndPosition()) {
            scrollPanelRight = getEndPosition();
        }
        if (scrollPanelRight - scrollPanelLeft <= 0) {
            scrollPanelRight = leftHandleView.getRight();
        }
        if (scrollPanelLeft <= getHeadPosition()) {
            scrollPanelLeft = getHeadPosition();
        }
        if (scrollPanelRight - scrollPanelLeft <= 0) {
            scrollPanelLeft = rightHandleView.getLeft();
        }
        requestLayout();
        invalidate();
    }

    /**
     * When false, the panel and handles are not laid out, not drawn and not hit-tested.
     */
    private boolean isLayoutSlider;
    private int lastMeasureWidthSpec;
    private int lastMeasureHeightSpec;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The panel width is set to right minus left before measuring, so its measured width
        // always follows the current edge coordinates. The overlays are measured with the strip's
        // own specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams layoutParams = scrollPanelView.getLayoutParams();
        layoutParams.width = scrollPanelRight - scrollPanelLeft;
        scrollPanelView.setLayoutParams(layoutParams);
        lastMeasureWidthSpec = widthMeasureSpec;
        lastMeasureHeightSpec = heightMeasureSpec;
        measureChild(scrollPanelView, widthMeasureSpec, heightMeasureSpec);
        measureChild(leftHandleView, widthMeasureSpec, heightMeasureSpec);
        measureChild(rightHandleView, widthMeasureSpec, heightMeasureSpec);
        measureChild(centerLineView, widthMeasureSpec, heightMeasureSpec);
        measureBubbles(widthMeasureSpec, heightMeasureSpec);
    }

    private void measureBubbles(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
            measureChild(bubbleHandleView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Hit rects for the overlays, refreshed at the end of every onLayout and read on ACTION_DOWN.
     * tempBubbleRect is reused for bubble hit tests.
     */
    Rect scrollPanelHitRect = new Rect();
    Rect leftHandleHitRect = new Rect();
    Rect rightHandleHitRect = new Rect();
    Rect tempBubbleRect = new Rect();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(logTag, "onLayout: mScrollPanelLeft = " + scrollPanelLeft);
        Log.d(logTag, "onLayout: mScrollPanelView.getMeasuredWidth()= " + scrollPanelView.getMeasuredWidth());
        Log.d(logTag, "sticker onLayout: layoutSlider = " + isLayoutSlider);
        // The panel fills the span from left to right at handleTop. Each handle sits just outside
        // the panel, sharing its edge, so the handles move whenever the edges move.
        if (isLayoutSlider) {
            scrollPanelView.layout(scrollPanelLeft, handleTop,
                    scrollPanelRight,
                    handleTop + scrollPanelView.getMeasuredHeight());
            leftHandleView.layout(scrollPanelLeft - leftHandleView.getMeasuredWidth(), handleTop,
                    scrollPanelLeft, handleTop + leftHandleView.getMeasuredHeight());
            rightHandleView.layout(scrollPanelRight, handleTop,
                    scrollPanelRight + rightHandleView.getMeasuredWidth(), handleTop + rightHandleView.getMeasuredHeight());
        }

        // The center line is centered on the screen, dipToPx(2) to each side of screenWidth/2, and
        // marks the current playback point.
        centerLineView.layout(screenWidth / 2 - DisplayUtil.dipToPx(2), 0,
                (screenWidth / 2 + DisplayUtil.dipToPx(2)), handleTop + centerLineView.getMeasuredHeight());

        layoutBubbles();

        scrollPanelView.getHitRect(scrollPanelHitRect);
        leftHandleView.getHitRect(leftHandleHitRect);
        rightHandleView.getHitRect(rightHandleHitRect);
    }

    /**
     * Each bubble is placed at its scrollLeft with its own measured size. Its time range is shown
     * separately by the bar that drawBubbles paints from scrollLeft to scrollRight.
     */
    public void layoutBubbles() {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
            Log.d(logTag, "layoutBubbbleHandleView: bubbleHandleView.getScrollLeft() = " + bubbleHandleView.getScrollLeft());
            Log.d(logTag, "layoutBubbbleHandleView: mScrollPanelLeft = " + scrollPanelLeft);
            Log.d(logTag, "layoutBubbbleHandleView: bubbleHandleView.RIGHT = " + (bubbleHandleView.getScrollLeft() + bubbleHandleView.getMeasuredWidth()));

            bubbleHandleView.layout(bubbleHandleView.getScrollLeft(), bubbleHandleView.getBubbleTop(),
                    bubbleHandleView.getScrollLeft() + bubbleHandleView.getMeasuredWidth(),
                    bubbleHandleView.getMeasuredHeight() + bubbleHandleView.getBubbleTop());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlays are drawn after the RecyclerView's items, so they appear on top. The center
        // line is drawn last so no bubble can hide it.
        super.dispatchDraw(canvas);
        if (isLayoutSlider) {
            drawChild(canvas, scrollPanelView, getDrawingTime());
            drawChild(canvas, leftHandleView, getDrawingTime());
            drawChild(canvas, rightHandleView, getDrawingTime());
        }
        drawBubbles(canvas);
        drawChild(canvas, centerLineView, getDrawingTime());
    }

    /**
     * For each bubble, draws the bubble and then a thin bar in its color, from its scrollLeft to
     * its scrollRight, between handleTop minus dip2px(7) and handleTop minus dipToPx(5). Any
     * exception for a bubble skips only that bubble.
     */
    private void drawBubbles(Canvas canvas) {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            try {
                BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
                Log.d(logTag, "layoutBubbbleHandleView:   bubbleHandleView.getLeft = " + bubbleHandleView.getScrollLeft());
                drawChild(canvas, bubbleHandleView, getDrawingTime());
                Rect rect = new Rect(bubbleHandleView.getScrollLeft(), handleTop - DisplayUtil.dip2px(getContext(), 7),bubbleHandleView.getScrollRight(), handleTop - DisplayUtil.dipToPx(5));
                Paint paint = new Paint();
                paint.setColor(bubbleHandleView.getBackColor());
                canvas.drawRect(rect, paint);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
    }


    /**
     * headPosition goes down by dx on each scroll, so minus headPosition is how far the content
     * has scrolled. Example: after scrolling 300 px it is -300.
     */
    private int headPosition;
    /**
     * Head position after the last onScrolled; the next scroll's offset is measured from it.
     */
    public int lastHeadPosition;
    private int endPosition;
    private boolean silentScroll = false;
    private boolean keepPosition = false;

    @Override
    public void onScrolled(int dx, int dy) {
        Log.d(logTag, "onScrolled: ProgressRecyclerView.this.getVisibility() = " + ProgressRecyclerView.this.getVisibility());
        // While the view is INVISIBLE the delta is not added to headPosition and the overlays do
        // not move.
        if (ProgressRecyclerView.this.getVisibility() == View.INVISIBLE) {
            return;
        }
        super.onScrolled(dx, dy);
        headPosition = headPosition - dx;

        if (listener != null) {
            // Progress is only reported while the user drags or the list settles from a fling.
            if (getScrollState() == SCROLL_STATE_DRAGGING ||
                    getScrollState() == SCROLL_STATE_SETTLING) {
                listener.onScrollProgress(dx, dy, getVideoProgress());
            }
        }

        Log.d(logTag, "c = " + dx);
        Log.d(logTag, "onScrolled:  getScrollState() = " + getScrollState());
        Log.d(logTag, "onScrolled: headPosition = " + headPosition);
        Log.d(logTag, "onScrolled: caculateVideoProgress = " + getVideoProgress());

        ViewGroup.LayoutParams layoutParams = scrollPanelView.getLayoutParams();
        int scrollViewWidth = scrollPanelRight - scrollPanelLeft;
        layoutParams.width = scrollViewWidth;
        scrollPanelView.setLayoutParams(layoutParams);

        // The head's movement since the last call, which is -dx. The branches below pick which
        // coordinates follow it.
        int scrollOffsetX = getHeadPosition() - lastHeadPosition;
        lastHeadPosition = getHeadPosition();
        endPosition = getEndPosition();
        Log.d(logTag, "onScrolled: scrollOffsetX = " + scrollOffsetX);
        // During a panel auto-scroll, the panel and its controlled bubble stay under the finger
        // while the other bubbles move with the content.
        if (isScrollPanelAutoScrolling) {
            lastHeadPosition = getHeadPosition();
            endPosition = getEndPosition();
            for (int i = 0; i < bubbleHandles.size(); i++) {
                BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
                if (!bubbleHandleView.isInControl()) {
                    bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft() + scrollOffsetX);
                    bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight() + scrollOffsetX);
                }
            }
            requestLayout();
        } else if (isRightHandleAutoScrolling) {
            scrollPanelLeft += scrollOffsetX;
            lastHeadPosition = getHeadPosition();
            endPosition = getEndPosition();
            for (int i = 0; i < bubbleHandles.size(); i++) {
                BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
                if (!bubbleHandleView.isInControl()) {
                    bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft() + scrollOffsetX);
                    bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight() + scrollOffsetX);
                    Log.d(logTag, "onScrolled: bubbleHandleView.v() = " + bubbleHandleView.getScrollRight());
                } else {
                    bubbleHandleView.setScrollLeft(scrollPanelLeft);
                }
            }
            requestLayout();

        } else if (isLeftHandleAutoScrolling) {
            scrollPanelRight += scrollOffsetX;
            lastHeadPosition = getHeadPosition();
            endPosition = getEndPosition();
            for (int i = 0; i < bubbleHandles.size(); i++) {
                BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
                if (!bubbleHandleView.isInControl()) {
                    bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft() + scrollOffsetX);
                    bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight() + scrollOffsetX);
                } else {
                    bubbleHandleView.setScrollRight(scrollPanelRight);
                }
            }
            requestLayout();
        } else {
            for (int i = 0; i < bubbleHandles.size(); i++) {
                BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
                bubbleHandleView.setScrollLeft(bubbleHandleView.getScrollLeft() + scrollOffsetX);
                bubbleHandleView.setScrollRight(bubbleHandleView.getScrollRight() + scrollOffsetX);
            }

            Log.d(logTag, "onScrolled: 123 mScrollPanelRight = " + scrollPanelRight);
            Log.d(logTag, "onScrolled: 123 getEndPosition = " + getEndPosition());
            scrollPanelLeft += scrollOffsetX;
            scrollPanelRight += scrollOffsetX;

            endPosition = getEndPosition();
            requestLayout();
        }
    }

    /**
     * Multiplies ms per pixel by the distance scrolled. Example: duration 10000 ms and rangeWidth
     * 2000 px give 5 ms/px, so 300 px scrolled means 1500 ms. This relies on rangeWidth having
     * been set.
     */
    private long getVideoProgress() {
        float c = duration * 1.0f / rangeWidth * 1.0f;
        int scrollX = getDistanceBetweenRvHeadtoMiddle();
        Log.d(logTag, "caculateVideoProgress: scrollX = " + scrollX);
        return (long) (c * scrollX);
    }

    /**
     * Uses a fixed scale of dipToPx(20) pixels per 1000 ms, measured from the head, and does not
     * use duration or rangeWidth. Example: if dipToPx(20) were 40, a position 100 px right of the
     * head gives 100/40 × 1000 = 2500 ms.
     */
    private int pxToTime(int positionPx) {
        Log.d(logTag, "caculateTimeAtCertainPx: positionPx = " + positionPx);
        int time = (int) ((positionPx - getHeadPosition()) /
                (float) DisplayUtil.dipToPx(20) * 1000);
        Log.d(logTag, "caculateTimeAtCertainPx: time = " + time);
        return time;
    }

    /**
     * Inverse of pxToTime, with the head added back in. With the same 40 px scale, 2500 ms maps to
     * the head plus 100 px.
     */
    public int timeToPx(int time) {
        Log.d(logTag, "caculatePxAtCertainTime: time = " + time);
        int positionPx =
                (int) ((time / 1000.0f * DisplayUtil.dipToPx(20)) + getHeadPosition());
        Log.d(logTag, "caculatePxAtCertainTime: positionPx = " + positionPx);
        return positionPx;
    }

    /**
     * Same scale as timeToPx, but it returns the distance from the head only, without the head's
     * screen position.
     */
    public int timeToHeadPosition(int time) {
        Log.d(logTag, "caculateHeadPosition: time = " + time);
        int positionPx =
                (int) (time / 1000.0f * DisplayUtil.dipToPx(20));
        Log.d(logTag, "caculateHeadPosition: positionPx = " + positionPx);
        return positionPx;
    }

    //将视频播放进度转换为scrollview对应的距离
    public void updateProgress(int toPosition, boolean silent, boolean keepPosition) {
        Log.d(logTag, "updateProgress123: toPositionMs = "+toPosition);
        Log.d(logTag, "updateProgress123: (int)(toPositionMs/((float)DisplayUtil.dipToPx(20)) = "+(int)(toPosition/((float)DisplayUtil.dipToPx(20))));
        // The target time becomes a scroll distance on the same scale as timeToPx; for example,
        // 1500 ms becomes 60 px when dipToPx(20) is 40.
        int toPositionPx = (int) (toPosition / 1000.0f * DisplayUtil.dipToPx(20));

        Log.d(logTag, "updateProgress123: toPositionPx = "+toPositionPx);
        Log.d(logTag, "updateProgress123: caculatePxAtCertainTime = "+timeToPx(toPosition));
        Log.d(logTag, "updateProgress123: caculateHeadPosition = "+timeToHeadPosition(toPosition));
        Log.d(logTag, "updateProgress123: headPosition = "+headPosition);
        Log.d(logTag, "updateProgress123: calTime = "+pxToTime(toPositionPx));

        scrollToPositionPx(toPositionPx, silent, keepPosition);
    }

    public void setHeadPosition(int headPosition) {
        this.headPosition = headPosition;
    }

    /**
     * Scrolls by the gap between the target distance and the current one. onScrolled then updates
     * headPosition and shifts the overlays. Any exception is swallowed.
     */
    public void scrollToPositionPx(int toPositionPx, boolean silent, boolean keepPosition) {
        try {
            int currentPosition = getDistanceBetweenRvHeadtoMiddle();
            int scrollByDelta = toPositionPx - currentPosition;
            if (!silent && !keepPosition) {
                Log.d(logTag, "scrollToPositionPx123: currentPosition = " + (currentPosition));
                Log.d(logTag, "scrollToPositionPx123: toPositionPx = " + (toPositionPx));
                Log.d(logTag, "scrollToPositionPx123: getHeadPosition = " + (getHeadPosition()));
                Log.d(logTag, "scrollToPositionPx123: offset = " + (scrollByDelta));
            }
            this.silentScroll = silent;
            this.keepPosition = keepPosition;
            scrollBy(scrollByDelta, 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return super.awakenScrollBars(startDelay, invalidate);
    }

    private int screenWidth;

    /**
     * Content start in view pixels. The half-screen offset puts time zero under the center line
     * when nothing has been scrolled. Example: on a 1080 px screen scrolled by 300, this is -300 +
     * 540 = 240.
     */
    public int getHeadPosition() {
        return headPosition + screenWidth / 2;
    }

    private int getDistanceBetweenRvHeadtoMiddle() {
        return -headPosition;
    }

    /**
     * End of the content range in view pixels.
     */
    private int getEndPosition() {
        return getHeadPosition() + rangeWidth;
    }

    /**
     * Right end of the last visible item, capped at screenWidth. It returns 0 if the layout
     * manager is not a LinearLayoutManager or if the lookup throws.
     */
    private int getEndVisiblePosition() {
        try {
            if (getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int finalPosition = layoutManager.findLastVisibleItemPosition();
                View endView = layoutManager.findViewByPosition(finalPosition);
                Log.d(logTag, "getScrollXDistance: position = " + finalPosition);
                if (endView.getRight() > screenWidth) {
                    return screenWidth;
                } else {
                    return endView.getRight();
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Used by clipBubblesToEnd to tell a VideoEditActivity host about bubbles that start past the
     * end.
     */
    private Context hostContext;

    /**
     * Places the new bubble from its sticker's times through timeToPx, so headPosition must be
     * current when this is called. The bubble goes at the end of the list, so it is drawn on top,
     * but it is not selected.
     */
    public void addBubble(List<BaseImageView> baseImageViews, BaseImageView baseImageView) {
        this.baseImageViews = baseImageViews;
        BubbleHandleView bubbleHandleView =
                (BubbleHandleView) LayoutInflater.from(getContext()).inflate(R.layout.bubble_handle_view,
                        this, false);
        bubbleHandleView.setBaseImageView(baseImageView);
        bubbleHandleView.setStartTime(baseImageView.startTime);
        bubbleHandleView.setEndTime(baseImageView.endTime);
        bubbleHandleView.setScrollLeft(timeToPx((int) baseImageView.startTime));
        bubbleHandleView.setScrollRight((int) timeToPx((int) baseImageView.endTime));
        bubbleHandleView.loadViews();

        // 方块背景颜色设置；mutate() gives each bubble its own drawable state
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_rect).mutate();
        int c = ColorUtils.string2Int(colorPalette.get(colorIndex));
        bubbleHandleView.setBackColor(c);
        drawable.setColor(c);
        bubbleHandleView.setBackground(drawable);

        // The colors wrap around, so the thirteenth bubble gets the first color again.
        colorIndex++;
        if (colorIndex >= colorPalette.size()) {
            colorIndex = 0;
        }
        bubbleHandles.add(bubbleHandleView);
        refreshBubbleStyles();
    }

    int colorIndex = 0;

    //获得修改过的封面
    public void updateBubble(BaseImageView baseImageView) {
        // Refreshes the bitmap of the first bubble whose sticker matches; the other bubbles are
        // only restyled.
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView model = bubbleHandles.get(i);
            if (model.getBaseImageView().equals(baseImageView)) {
                model.refreshBitmap();
                requestLayout();
                invalidate();
                break;
            }
        }
        refreshBubbleStyles();
    }

    /**
     * A bubble that starts inside the range but ends past it has its right edge cut back to the
     * end. A bubble that starts past the end is handed to the activity. Sticker times are not
     * changed here.
     */
    public void clipBubblesToEnd() {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            if (bubbleHandles.get(i).getScrollLeft() <= getEndPosition()) {
                if (bubbleHandles.get(i).getScrollRight() > getEndPosition()) {
                    bubbleHandles.get(i).setScrollRight(getEndPosition());
                }
            } else if (bubbleHandles.get(i).getScrollLeft() > getEndPosition()) {
                if (hostContext != null && hostContext instanceof VideoEditActivity) {
                    ((VideoEditActivity) hostContext).onBubbleOutOfRange(bubbleHandles.get(i).getBaseImageView());
                }
            }
        }
        requestLayout();
        invalidate();
    }


    /**
     * Puts each bubble back at its sticker's times on the strip as it now stands (its range width
     * and duration).
     */
    public void refresh() {
        for (int i = 0; i < bubbleHandles.size(); i++) {
            BubbleHandleView bubbleHandleView = bubbleHandles.get(i);
            bubbleHandleView.setScrollLeft(timeToPx(bubbleHandleView.getBaseImageView().startTime));
            bubbleHandleView.setScrollRight(timeToPx(bubbleHandleView.getBaseImageView().endTime));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Sets both the end position and the ms-per-pixel scale that getVideoProgress uses.
     */
    public void setRangeWidth(int rangeWidth) {
        this.rangeWidth = rangeWidth;
    }

    public long getmDuration() {
        return duration;
    }

    public void setmDuration(long countDurationMs) {
        this.duration = countDurationMs;
    }

    public int getScrollPanelLeft() {
        return scrollPanelLeft;
    }

    public int getScrollPanelRight() {
        return scrollPanelRight;
    }

    public void setProgressRecyclerViewListener(IProgressRecyclerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Starting panel edges, used until a bubble is selected.
     */
    private int scrollPanelLeft = DisplayUtil.dipToPx(40);
    private int scrollPanelRight = DisplayUtil.dipToPx(180);

    /**
     * Every time argument is in ms from the content start, as pxToTime works it out; progress
     * comes from getVideoProgress.
     */
    public interface IProgressRecyclerViewListener {

        void onScrollProgress(int dx, int dy, long progress);

        void onBubbleSelected(BubbleHandleView bubbleHandleView);

        void onLeftHandleChanged(BubbleHandleView bubbleHandleView, int time);

        void onBubbleRangeChanged(BubbleHandleView bubbleHandleView, int startTime, int endTime);

        void onBubbleDeselected(BubbleHandleView bubbleHandleView);

        void onRightHandleChanged(BubbleHandleView bubbleHandleView, int time);
    }

}
