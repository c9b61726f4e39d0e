/*
 * Follows each press as a small state machine. tracking marks a press still being followed, while
 * scrolling and longPressed record which gesture it has become. A runnable posted on DOWN turns
 * the press into a long press unless a slide or release removes it first. MOVE events compare raw
 * screen Y with the down point to start a slide. UP and CANCEL report the release, then at most
 * one ending: a long-press release, a slide end, or a tap (UP only). setActive can cut a press
 * short from outside.
 */
package com.prinono.studio.main.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The shutter. One press gives one of three gestures: a tap (released before the long-press
 * time, without sliding), a long press (held past the long-press time; its release is reported
 * too), or a vertical slide (past the touch slop, before the long press starts), which reports
 * the distance moved since the last report as a fraction of the screen height, positive upwards,
 * and then its end. Every press also reports pressed and released. While capture is disabled, new
 * presses are ignored.
 */
public class TakePhotoButton extends ImageView {

    public interface OnClickListener {
        void onClick();
    }

    public interface OnLongClickListener {
        void onLongPress(MotionEvent event);

        void onLongPressRelease(MotionEvent event);
    }

    public interface OnTouchListener {
        void onPressed();

        void onReleased();
    }

    public interface ScrollListener {
        void onScroll(float distance);

        void onScrollEnd();
    }

    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private OnTouchListener touchListener;
    private ScrollListener scrollListener;

    /**
     * Checked only on DOWN, so turning capture off does not stop a press already under way.
     */
    private boolean captureEnabled = true;
    private boolean tracking;
    private boolean longPressed;
    private boolean scrolling;
    private float downY;
    private float lastY;
    /**
     * A copy of the DOWN event for the long-press callback, which runs after that touch dispatch
     * has returned. The previous copy is recycled on the next DOWN.
     */
    private MotionEvent downEvent;
    private final int touchSlop;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // A slide that has begun keeps this from reporting, and a release or setActive(false)
            // removes the runnable altogether. Once longPressed is set, later MOVEs are ignored
            // and the release goes to onLongPressRelease.
            if (tracking && !scrolling) {
                longPressed = true;
                if (longClickListener != null) {
                    longClickListener.onLongPress(downEvent);
                }
            }
        }
    };

    public TakePhotoButton(Context context) {
        this(context, null);
    }

    public TakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    /**
     * With active false, a press in progress is dropped before it becomes a tap or a long press
     * (a long press already started still reports its release).
     */
    public void setActive(boolean active) {
        // The pending long-press callback is removed so it cannot fire, and tracking is cleared so
        // the later UP or CANCEL reports nothing.
        if (!active && tracking && !longPressed) {
            removeCallbacks(longPressRunnable);
            tracking = false;
            if (touchListener != null) {
                touchListener.onReleased();
            }
            if (scrolling && scrollListener != null) {
                scrollListener.onScrollEnd();
            }
            scrolling = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!captureEnabled || !isEnabled()) {
                    return false;
                }
                tracking = true;
                longPressed = false;
                scrolling = false;
                // Raw screen coordinates are used, so the slide is measured against the screen,
                // not the button.
                downY = event.getRawY();
                lastY = downY;
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                if (touchListener != null) {
                    touchListener.onPressed();
                }
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking || longPressed) {
                    return true;
                }
                float y = event.getRawY();
                // The slop is measured from the down point; once a slide starts, the long press
                // can no longer begin.
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    removeCallbacks(longPressRunnable);
                }
                if (scrolling) {
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    if (scrollListener != null && screenHeight > 0) {
                        // Raw Y grows downwards, so lastY - y is positive when the finger moves
                        // up. On a 2000-pixel screen, a move from 1200 to 1100 reports 0.05. The
                        // first report also includes the slop distance, since lastY still holds
                        // the down position.
                        scrollListener.onScroll((lastY - y) / screenHeight);
                    }
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                // A press dropped by setActive(false) arrives here with tracking false and reports
                // nothing.
                boolean wasTracking = tracking || longPressed;
                tracking = false;
                if (!wasTracking) {
                    return true;
                }
                // onReleased comes before the gesture's own ending for every press still being
                // followed.
                if (touchListener != null) {
                    touchListener.onReleased();
                }
                if (longPressed) {
                    longPressed = false;
                    if (longClickListener != null) {
                        longClickListener.onLongPressRelease(event);
                    }
                } else if (scrolling) {
                    scrolling = false;
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null) {
                    clickListener.onClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
