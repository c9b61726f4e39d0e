/*
 * Shows an image that switches to a selected drawable while a finger is down and back to a normal
 * drawable when the press ends, passing each change on to an optional OnCompareTouchListener. The
 * constructor fixes both drawables and installs the touch handler. setOnCompareTouchListener can
 * be called at any time, because the handler reads the field again on every event.
 */
package com.base.common.UI;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.R;

public class CompareButton extends AppCompatImageView {
    /**
     * Drawable shown when no finger is down. Both resource ids are set once in the three-argument
     * constructor and are not changed afterwards.
     */
    private int normalImageRes;
    private int selectedImageRes;
    private OnCompareTouchListener touchListener;

    /**
     * Callback pair for press and release. onRelease also fires on ACTION_CANCEL, so a cancelled
     * gesture is reported the same way as a lifted finger.
     */
    public interface OnCompareTouchListener {

        void onPress();

        void onRelease();
    }

    /**
     * Used for XML inflation; it delegates to the three-argument constructor with defStyleAttr 0.
     */
    public CompareButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        normalImageRes = R.drawable.ic_compare_btn;
        selectedImageRes = R.drawable.ic_compare_btn_selected;

        // 触摸监听
        setupTouch(context);
    }

    private void setupTouch(Context context) {
        // view tap
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL swap the image and notify the listener;
                // all other actions change nothing.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setImageResource(selectedImageRes);
                        if (touchListener != null) {
                            touchListener.onPress();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setImageResource(normalImageRes);
                        if (touchListener != null) {
                            touchListener.onRelease();
                        }
                        break;
                }

                // Returning true consumes the gesture, which is what lets ACTION_UP and
                // ACTION_CANCEL reach this handler after ACTION_DOWN. It also means the view's own
                // click handling never runs, so an OnClickListener set on this view would not be
                // called.
                return true;
            }
        });
    }

    public void setOnCompareTouchListener(OnCompareTouchListener touchListener) {
        this.touchListener = touchListener;

    }
}
