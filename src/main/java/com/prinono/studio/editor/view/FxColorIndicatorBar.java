/*
 * Draws a video trim range, a playhead and coloured effect strips over a RecyclerView's scrolled
 * content, and lets the user drag the range edges and the playhead. On touch down it records which
 * hit rectangle the finger started in and snapshots the panel edges and playhead. Each later move
 * adds the finger's offset to those snapshots, clamps the result, reports a time to the listener
 * and requests layout. Pixels and times convert linearly across rangeWidth from a fixed 10 dp
 * head, so setRangeWidth and setDuration must come before the trim setters, updateProgress and the
 * effect calls. initHandleViews must run before the first layout, because onLayout and touch
 * handling use the inflated views.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

import com.blankj.utilcode.util.ColorUtils;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FxColorIndicatorBar extends RecyclerView {

  private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

  private RelativeLayout playheadView;
  private RelativeLayout endMarkerView;
  private RelativeLayout leftHandleView;
  private RelativeLayout leftTrimView;
  private RelativeLayout rightHandleView;
  private RelativeLayout rightTrimView;
  private RelativeLayout scrollPanelView;
  private int handleTopOffset = DisplayUtil.dp2px(0);
  private int panelTop = DisplayUtil.dp2px(0);

  private int minRangeWidth = DisplayUtil.dp2px(50);
  /**
   * Pixel width that the whole duration maps onto, set only through setRangeWidth; zero until
   * then.
   */
  private int rangeWidth;

  /**
   * Measured in onMeasure alongside the handle views.
   */
  private List<BubbleHandleView> bubbleHandleViews = new ArrayList<>();

  private boolean touching;

  /**
   * Effect strips with the newest at index 0; updateProgress and onFxEnd always edit index 0.
   */
  private List<ColorPanelBean> colorPanelBeans = new ArrayList<>();
  /**
   * Holds the same bean objects as colorPanelBeans, not copies, in reversed order.
   */
  private List<ColorPanelBean> savedColorPanelBeans = new ArrayList<>();
  private int measuredWidthSpec;
  private int measuredHeightSpec;

  private String logTag = getClass().getName();
  private int editMode = 0;

  private long duration;
  private long trimStartTime;
  private long trimEndTime;
  private boolean pressingFx;

  private IFxIndicatorBarListener listener;
  private boolean playheadDragging;
  /**
   * Message 2, posted 400 ms after a touch down inside longPressRect, marks the gesture as a long
   * press unless it was removed first by movement or by lifting the finger.
   */
  private Handler longPressHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 2:
          Log.d(logTag, "handleMessage: 123");
          longPressed = true;
          longPressCancelled = false;
          break;
        case 3:
          longPressCancelled = true;
          break;
        default:
          break;
      }
    }
  };

  /**
   * Values captured at ACTION_DOWN so each move works from the start of the gesture, not from the
   * previous event.
   */
  float touchDownX = 0;
  float touchDownY = 0;

  int panelLeftAtDown = 0;
  int panelRightAtDown = 0;
  int panelWidthAtDown = 0;

  int playheadAtDown = 0;
  int centerOffsetAtDown = 0;

  boolean inLongPressRect = false;
  boolean inLeftHandleRect = false;
  boolean inRightHandleRect = false;
  boolean inPlayheadRect = false;
  boolean inFxRect = false;

  private boolean longPressed = false;
  private boolean longPressCancelled = false;

  Stack<BubbleHandleView> bubbleStack = new Stack<>();

  private boolean scrollPanelDragging = false;
  private boolean scrollPanelPressed = false;
  private boolean handleDragging = false;
  /**
   * Reposts itself, so once started it scrolls 45 px every 100 ms until removeCallbacks is called;
   * up, cancel and both handle moves remove it.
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

  Rect longPressRect = new Rect();
  Rect leftHandleRect = new Rect();
  Rect rightHandleRect = new Rect();
  Rect playheadRect = new Rect();
  Rect fxRect = new Rect();
  Rect spareRect = new Rect();
  private Rect clipRect = new Rect();

  private Paint clearPaint = new Paint();
  private boolean clearRequested = false;

  /**
   * Pixel edges of the trim panel in this view's coordinates; the panel view's width is kept equal
   * to their difference.
   */
  private int scrollPanelLeft = DisplayUtil.dp2px(0);
  private int scrollPanelRight = DisplayUtil.dp2px(180);

  /**
   * Pixel x of the playhead's centre.
   */
  private int playheadX = 0;
  private int centerOffset = 0;
  private int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

  public FxColorIndicatorBar(Context context) {
    super(context);
  }

  public FxColorIndicatorBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FxColorIndicatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Views are inflated with attachToRoot false, so they are not RecyclerView children; this class
   * measures and positions them itself. The two trim views are separate instances of one layout.
   */
  public void initHandleViews() {
    playheadView = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_handle_playhead, this, false);
    scrollPanelView = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_handle_scroll_panel, this, false);
    rightHandleView = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_handle_right, this, false);
    leftHandleView = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_handle_left, this, false);
    leftTrimView = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_handle_trim, this, false);
    rightTrimView = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_handle_trim, this, false);
    endMarkerView = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_video_end, this, false);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    touching = true;
    float x = e.getX();
    float y = e.getY();
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        longPressCancelled = false;
        touchDownX = e.getX();
        touchDownY = e.getY();
        // The region is chosen once, at down, and the flags stay fixed for the rest of the gesture
        // even if the finger leaves that region.
        inLongPressRect = longPressRect.contains((int) touchDownX, (int) touchDownY);
        inLeftHandleRect = leftHandleRect.contains((int) touchDownX, (int) touchDownY);
        inRightHandleRect = rightHandleRect.contains((int) touchDownX, (int) touchDownY);
        inPlayheadRect = playheadRect.contains((int) touchDownX, (int) touchDownY);
        inFxRect = fxRect.contains((int) touchDownX, (int) touchDownY);

        // Snapshots let every move set an absolute position from the gesture start, so rounding
        // does not pile up across events.
        panelLeftAtDown = scrollPanelLeft;
        panelRightAtDown = scrollPanelRight;
        panelWidthAtDown = scrollPanelView.getMeasuredWidth();
        playheadAtDown = playheadX;
        centerOffsetAtDown = centerOffset;

        if (inLongPressRect) {
          longPressHandler.removeMessages(2);
          longPressHandler.sendEmptyMessageDelayed(2, 400);
        }
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        playheadDragging = false;
        touching = false;
        scrollPanelDragging = false;
        removeCallbacks(scrollLeftRunnable);
        removeCallbacks(scrollRightRunnable);
        Log.d(logTag, "onTouchEvent: up ");
        // Removing the pending message on lift means a tap shorter than 400 ms never becomes a
        // long press.
        longPressHandler.removeMessages(2);
        if (longPressed) {
          longPressHandler.removeMessages(2);
          longPressed = false;
        }
        // Layout places the playhead at its final playheadX and refreshes playheadRect.
        requestLayout();
        invalidate();
        break;

      case MotionEvent.ACTION_MOVE:
        Log.d(logTag, "onTouchEvent: inScrollPlanRect = " + inLongPressRect);
        scrollPanelDragging = false;
        scrollPanelPressed = false;
        handleDragging = false;

        // A horizontal move of more than 7 dp from the down point before 400 ms cancels the
        // pending long press.
        if (Math.abs(DisplayUtil.px2dp(getContext(), x - touchDownX)) > 7) {
          longPressHandler.removeMessages(2);
        }
        Log.d(logTag, "onTouchEvent: isLongPress = " + longPressed);
        // Only one region handles the move, in this priority order. Returning early skips
        // super.onTouchEvent, so the list content does not scroll while a handle or the playhead
        // is dragged.
        if (inLongPressRect && longPressed) {
          onLongPressMove(e);
          return false;
        } else if (inLeftHandleRect) {
          onLeftHandleMove(e);
          return false;
        } else if (inRightHandleRect) {
          onRightHandleMove(e);
          return false;
        } else if (inPlayheadRect) {
          onPlayheadMove(e);
          return false;
        }

        // A move that started outside every region falls through to the RecyclerView and scrolls
        // the content.
        break;
      default:
        break;
    }
    return super.onTouchEvent(e);
  }

  private void onLongPressMove(MotionEvent e) {
  }

  private void onLeftHandleMove(MotionEvent e) {
    float x = e.getX();
    removeCallbacks(scrollRightRunnable);
    removeCallbacks(scrollLeftRunnable);
    // The time is computed before scrollPanelLeft is updated, so the listener gets the edge
    // position from the previous event.
    if (listener != null) {
      listener.onLeftHandleChanged(pixelToTime(scrollPanelLeft));
    }
    float xOff = x - touchDownX;
    // Example: if the head sits at 30 px, panelLeftAtDown is 40 and the finger moves -50, the
    // result is -10 and the clamp below sets it to 30.
    scrollPanelLeft = panelLeftAtDown + (int) xOff;
    if (scrollPanelLeft <= getHeadPosition() && (xOff < 0)) {
      scrollPanelLeft = getHeadPosition();
      xOff = 0;
    }
    // If the left edge reaches or passes the right edge while moving right, it is held at the
    // right edge.
    if (scrollPanelRight - scrollPanelLeft <= 0 && (xOff > 0)) {
      scrollPanelLeft = scrollPanelRight;
    }

    ViewGroup.LayoutParams layoutParams = scrollPanelView.getLayoutParams();
    int scrollViewWidth = (scrollPanelRight - scrollPanelLeft);
    Log.d(logTag, "onLeftHandleMove: scrollViewWidth = " + scrollViewWidth);

    Log.d(logTag, "onLeftHandleMove: mScrollPanelLeft = " + scrollPanelLeft);
    // onMeasure applies the same width again on each pass, so the panel view and the edge fields
    // stay in step.
    layoutParams.width = scrollViewWidth;
    scrollPanelView.setLayoutParams(layoutParams);
    scrollPanelView.requestLayout();
    requestLayout();
    invalidate();
  }

  private void onRightHandleMove(MotionEvent e) {
    removeCallbacks(scrollRightRunnable);
    removeCallbacks(scrollLeftRunnable);
    if (listener != null) {
      // As with the left handle, this reports the edge from before this event's update.
      listener.onRightHandleChanged(pixelToTime(scrollPanelRight));
    }
    float xOff = e.getX() - touchDownX;
    scrollPanelRight = panelRightAtDown + (int) xOff;
    Log.d(logTag, "onRightHandleMove: mScrollPanelRight = " + scrollPanelRight);
    Log.d(logTag, "onRightHandleMove: mRangeWidth = " + rangeWidth);
    // getEndPosition is the pixel of the full duration, so the right edge cannot pass the end of
    // the video while moving right.
    if (scrollPanelRight >= getEndPosition() && (xOff > 0)) {
      scrollPanelRight = getEndPosition();
      xOff = 0;
    }
    // Moving left past the left edge holds the right edge there, so the width never goes negative.
    if (scrollPanelRight - scrollPanelLeft <= 0 && (xOff < 0)) {
      scrollPanelRight = scrollPanelLeft;
    }

    ViewGroup.LayoutParams layoutParams = scrollPanelView.getLayoutParams();
    int scrollViewWidth = (scrollPanelRight - scrollPanelLeft);
    Log.d(logTag, "onRightHandleMove: scrollViewWidth = " + scrollViewWidth);
    layoutParams.width = scrollViewWidth;
    scrollPanelView.setLayoutParams(layoutParams);
    scrollPanelView.requestLayout();
    requestLayout();
    invalidate();
  }

  private void onPlayheadMove(MotionEvent e) {
    // The flag makes updateProgress ignore playback positions until the finger lifts.
    playheadDragging = true;
    if (listener != null)
      listener.onPlayheadChanged(pixelToTime(playheadX));
    float xOff = e.getX() - touchDownX;
    playheadX = playheadAtDown + (int) xOff;

    // The playhead is clamped to the trim range, but only on the edge it is moving toward; a
    // playhead already outside the range is not pulled back when it moves away from that edge.
    if (playheadX >= scrollPanelRight && (xOff > 0)) {
      playheadX = scrollPanelRight;
      xOff = 0;
    }
    if (playheadX < scrollPanelLeft && (xOff < 0)) {
      playheadX = scrollPanelLeft;
    }
    requestLayout();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    try {
      super.onMeasure(widthSpec, heightSpec);

      // The panel view's width is derived from the edge fields on every measure pass before it is
      // measured.
      ViewGroup.LayoutParams layoutParams = scrollPanelView.getLayoutParams();
      layoutParams.width = (scrollPanelRight - scrollPanelLeft);
      scrollPanelView.setLayoutParams(layoutParams);

      measuredWidthSpec = widthSpec;
      measuredHeightSpec = heightSpec;
      // The unattached views are measured with this view's own specs, because RecyclerView does
      // not measure views that are not its children.
      measureChild(scrollPanelView, widthSpec, heightSpec);
      measureChild(playheadView, widthSpec, heightSpec);
      measureChild(rightHandleView, widthSpec, heightSpec);
      measureChild(leftHandleView, widthSpec, heightSpec);
      measureChild(endMarkerView, widthSpec, heightSpec);
      measureChild(leftTrimView, widthSpec, heightSpec);
      measureChild(rightTrimView, widthSpec, heightSpec);
      measureBubbleHandles(widthSpec, heightSpec);
    } catch (Exception e) {

    }
  }

  private void measureBubbleHandles(int widthSpec, int heightSpec) {
    for (int i = 0; i < bubbleHandleViews.size(); i++) {
      measureChild(bubbleHandleViews.get(i), widthSpec, heightSpec);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    Log.d(logTag, "onLayout: mScrollPanelLeft = " + scrollPanelLeft);
    Log.d(logTag, "onLayout: mScrollPanelRight = " + scrollPanelRight);
    Log.d(logTag, "onLayout: mScrollPanelView.getMeasuredWidth()= " + scrollPanelView.getMeasuredWidth());

    // The playhead is centred on playheadX; a 20 px wide view at playheadX 100 spans 90 to 110.
    playheadView.layout(
        playheadX - playheadView.getMeasuredWidth() / 2,
        handleTopOffset,
        playheadX + playheadView.getMeasuredWidth() / 2,
        handleTopOffset + playheadView.getMeasuredHeight());
    // Refreshing the hit rectangle after each layout keeps the touch-down test in line with where
    // the playhead is drawn.
    playheadView.getHitRect(playheadRect);
  }

  @Override
  public void onDraw(Canvas c) {
    super.onDraw(c);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    try {
      super.dispatchDraw(canvas);
      clipRect.left = 0;
      clipRect.right = getMeasuredWidth();
      clipRect.top = 0;
      clipRect.bottom = DisplayUtil.dp2px(40);
      Log.d(logTag, "dispatchDraw: ");
      if (!clearRequested) {
        // Strips are drawn into an offscreen layer so their blend mode acts only on other strips,
        // not on the children drawn above.
        int alpha = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, 31);

        // Iterating from the end draws the oldest strip first and the newest on top. With SRC, a
        // later strip replaces earlier strip pixels where they overlap; a transparent "None" strip
        // cuts a clear gap in the strips under it and leaves the content visible.
        for (int i = colorPanelBeans.size() - 1; i >=0; i--) {
          Log.d(logTag, "dispatchDraw: mColorPanelBeanList.size() = " + colorPanelBeans.size());
          colorPanelBeans.get(i).getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
          canvas.drawRect(colorPanelBeans.get(i).getRect(), colorPanelBeans.get(i).getPaint());
        }

        canvas.restoreToCount(alpha);
      } else {
        Paint p = new Paint();
        p.setAlpha(0);
        canvas.drawRect(clipRect,p);
        clearRequested = false;
      }
      // The playhead is drawn last so it stays above the strips and the content.
      drawPlayhead(canvas);
    } catch (Exception e) {

    }
  }

  private void drawPlayhead(Canvas canvas) {
    drawChild(canvas, playheadView, getDrawingTime());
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
   * Adding each saved bean at index 0 reverses the saved order back again; a saved [C, B, A]
   * restores to [A, B, C].
   */
  public void restoreColorPanels() {
    colorPanelBeans.clear();
    for (int i = 0; i < savedColorPanelBeans.size(); i++) {
      colorPanelBeans.add(0, savedColorPanelBeans.get(i));
    }
    invalidate();
  }

  /**
   * Example: [A, B, C] is saved as [C, B, A]; restoreColorPanels undoes the reversal.
   */
  public void backupColorPanels() {
    savedColorPanelBeans.clear();
    for (int i = 0; i < colorPanelBeans.size(); i++) {
      savedColorPanelBeans.add(0, colorPanelBeans.get(i));
    }
  }

  private int pixelToTime(int xPos) {
    // Example: head 30 px, rangeWidth 600, duration 60000 and xPos 330 give (300 / 600) * 60000 =
    // 30000. While rangeWidth is zero the float division gives infinity or NaN, which the int cast
    // turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
    int time = (int) (((float) (xPos - getHeadPosition()) / ((float) rangeWidth)) * getmDuration());
    return time;
  }

  private int timeToPixel(int time) {
    // Inverse of pixelToTime: with the same values, 30000 maps to 0.5 * 600 + 30 = 330.
    int pixel = (int) ((float) ((float) time / (float) duration) * rangeWidth + getHeadPosition());
    return pixel;
  }

  public void updateProgress(int time) {
    // While the user drags the playhead, playback positions are ignored so they do not fight the
    // drag.
    if (!playheadDragging) {
      int coeffs = DisplayUtil.dp2px(20);
      playheadX = timeToPixel(time);
      Log.d(logTag, "updateProgress: isPressingFx = " + pressingFx);
      // While an effect is held, the newest strip's right edge follows the playback position, so
      // the strip grows as the video plays.
      if (colorPanelBeans.size() >= 1 && pressingFx) {
        colorPanelBeans.get(0).setEndPx(timeToPixel(time));
      }
      requestLayout();
      invalidate();
    }

  }

  private int getScrollXDistance() {
    if (getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
      int position = layoutManager.findFirstVisibleItemPosition();
      View firstVisibleChildView = layoutManager.findViewByPosition(position);
      int itemWidth = firstVisibleChildView.getWidth();
      Log.d(logTag, "getScrollXDistance: firstVisibleChildView.getLeft() = " + firstVisibleChildView.getLeft());
      Log.d(logTag, "getScrollXDistance: range = " + (position * itemWidth - firstVisibleChildView.getLeft()));
      return position * itemWidth - firstVisibleChildView.getLeft() + screenWidth / 2;
    }
    return 0;
  }


  @Override
  protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
    return super.awakenScrollBars(startDelay, invalidate);
  }

  /**
   * Fixed left inset where time zero sits; both conversions and the left handle clamp use it.
   */
  private int getHeadPosition() {
    return DisplayUtil.dp2px(10);
  }

  private int getEndPosition() {
    return rangeWidth + DisplayUtil.dp2px(10);
  }

  private int getEndVisiblePosition() {
    if (getLayoutManager() instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
      int position = layoutManager.findLastVisibleItemPosition();
      View firstVisibleChildView = layoutManager.findViewByPosition(position);
      Log.d(logTag, "getScrollXDistance: position = " + position);
      if (firstVisibleChildView.getRight() > screenWidth) {
        return screenWidth;
      } else {
        return firstVisibleChildView.getRight();
      }
    }
    return 0;
  }

  /**
   * Starts a zero-width strip at the start time's pixel and puts it at index 0, where
   * updateProgress extends it and onFxEnd closes it.
   */
  public void onFxBegin(long startMs, String fxName) {
    pressingFx = true;
    RelativeLayout panelLayout = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(R.layout.layout_handle_scroll_panel, this, false);
    panelLayout.setBackgroundColor(ColorUtils.getRandomColor(true));
    ColorPanelBean bean = new ColorPanelBean();
    int startPx = timeToPixel((int) startMs);
    Rect newRect = new Rect();
    Log.d(logTag, "onFxBegin: startpx = " + startPx);
    // The strip spans from 3 px to 37 dp down, inside the 40 dp band used by dispatchDraw.
    newRect.top = 3;
    newRect.left = startPx;
    newRect.bottom = DisplayUtil.dp2px(37);
    newRect.right = startPx;

    Paint paint = new Paint();
    paint.setColor(ColorUtils.getRandomColor(false));

    // The "None" effect gets a fully transparent paint, which the SRC mode in dispatchDraw turns
    // into a clear gap over older strips.
    if ("None".equals(fxName)) {
      paint.setAlpha(0);
    } else {
      paint.setAlpha(200);
    }

    bean.setStartPx(startPx);
    bean.setRect(newRect);
    bean.setPaint(paint);

    colorPanelBeans.add(0, bean);
  }

  public void onFxEnd(long endMs) {
    pressingFx = false;
    // Does nothing if no strip was ever started.
    if (colorPanelBeans.size() >= 1) {
      colorPanelBeans.get(0).setEndPx(timeToPixel((int) endMs));
    }
  }

  public int getRangeWidth() {
    return rangeWidth;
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

  public void setTrimStartTime(long startTrimTime) {
    this.trimStartTime = startTrimTime;
    // Relies on duration and rangeWidth already being set, since timeToPixel scales by both.
    scrollPanelLeft = timeToPixel((int) startTrimTime);
  }

  public long getTrimEndTime() {
    return trimEndTime;
  }

  public void setTrimEndTime(long trimEndTime) {
    this.trimEndTime = trimEndTime;
    scrollPanelRight = timeToPixel((int) trimEndTime);
    // The playhead is also moved to the new right edge.
    playheadX = scrollPanelRight;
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

  public void setEditMode(int editMode) {
    this.editMode = editMode;
    requestLayout();
    invalidate();
  }

  public void setVideoTrimRangeBarListener(IFxIndicatorBarListener listener) {
    this.listener = listener;
  }

  /**
   * All times are whole milliseconds produced by pixelToTime.
   */
  public interface IFxIndicatorBarListener {
    void onLeftHandleChanged(int timeMs);
    void onRightHandleChanged(int timeMs);
    void onPlayheadChanged(int timeMs);
  }

  /**
   * One coloured effect strip. The setters copy edges into rect only when rect is already set, so
   * setRect must come before any edge change that should show on screen.
   */
  private static class ColorPanelBean {

    private int startPx;
    private int endPx;
    private Rect rect;
    private Paint paint;

    public void setStartPx(int startPx) {
      this.startPx = startPx;
      if (rect != null) {
        rect.left = startPx;
      }
    }

    public void setEndPx(int endPx) {
      this.endPx = endPx;
      if (rect != null) {
        rect.right = endPx;
      }
    }

    public Rect getRect() {
      return rect;
    }

    public void setRect(Rect rect) {
      this.rect = rect;
    }

    public Paint getPaint() {
      return paint;
    }

    public void setPaint(Paint paint) {
      this.paint = paint;
    }
  }
}
