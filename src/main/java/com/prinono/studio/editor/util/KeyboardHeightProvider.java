/*
 * Measures the soft keyboard's height with an invisible popup window and reports it to a single
 * observer. The popup is zero wide and full height, resizes with the input method, and sits over
 * the activity's content view. Each layout pass of its content recomputes the height from the
 * display size and the popup's visible frame. Callers construct the provider, set an observer,
 * then call show once the activity's window has a token; the last height is kept per orientation.
 */
package com.prinono.studio.editor.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardHeightProvider extends PopupWindow {

    private Activity activity;
    private KeyboardHeightObserver observer;
    private int portraitKeyboardHeight;
    private int landscapeKeyboardHeight;
    /*能看到的屏幕的矩形*/
    private Rect visibleFrame = new Rect();

    private View anchorView;
    private View contentView;

    /**
     * Construction does not show the popup; the layout listener attached below reports only after
     * show has put the popup on screen.
     */
    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(2131362012, null, false);
        setContentView(contentView);

        // ADJUST_RESIZE makes the popup's window shrink above the keyboard, which moves the
        // visible frame's bottom that handleOnGlobalLayout reads; ALWAYS_VISIBLE asks for the soft
        // input to be shown with it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // INPUT_METHOD_NEEDED keeps the popup working with the input method regardless of
        // focusability.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // The content view serves only as the anchor whose window token show checks and uses.
        anchorView = activity.findViewById(android.R.id.content);


        // Zero width leaves nothing visible or touchable over the activity, while full height lets
        // the visible frame follow the keyboard's top edge.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        Rect rect3 = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect3);
        Log.d("init", "KeyboardHeightProvider: rect3.top = " + rect3.top);
        Log.d("init", "KeyboardHeightProvider: rect3.bottom = " + rect3.bottom);

        /*监听键盘的弹出*/
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs on each layout pass of the popup, including the resize when the keyboard
                // opens or closes, so the same height can be reported more than once.
                if (contentView != null) {
                    handleOnGlobalLayout();
                }
            }
        });
    }


    public void show() {
        try {
            // Skips when the popup is already showing or the anchor has no window token yet, as
            // before the activity window is attached; call it again later in that case. Any
            // exception from showing is swallowed, so a failed show stays silent.
            if (!isShowing() && anchorView.getWindowToken() != null) {
                // Color 0 is fully transparent.
                setBackgroundDrawable(new ColorDrawable(0));

                // Placed at the top-left of the anchor's window with no gravity.
                showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            }
        } catch (Exception e) {
        }
    }


    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }


    private void handleOnGlobalLayout() {
        // Uses the display size reported by the window manager as the screen height for the
        // subtraction below.
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize); //屏幕高度

        // The field is replaced with a new Rect on each pass, so it holds only the latest frame.
        visibleFrame = new Rect();
        Rect rect2 = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        Log.d("123", "handleOnGlobalLayout: screenSize.y = "+screenSize.y);
        Log.d("123", "handleOnGlobalLayout: screenSize.y = "+screenSize.y);
        Log.d("123", "handleOnGlobalLayout: rect.bottom = "+visibleFrame.bottom);
        Log.d("123", "handleOnGlobalLayout: rect.top = "+visibleFrame.top);
        Handler handler = new Handler();

        // 屏幕高度减去可见区域的底部即为键盘高度
        int keyboardHeight = screenSize.y - visibleFrame.bottom;
        Log.d("keyboard", "handleOnGlobalLayout: ");
        Log.d("keyboard", "handleOnGlobalLayout: keyboardHeight 2= " + keyboardHeight);

        // keyboardHeight is the screen height minus the visible frame's bottom. With a screen of
        // 2000, top 80 and bottom 1200, it is 2000 - 1200 = 800. It is 0 only when the frame
        // reaches the full screen height. A zero height is reported without overwriting the
        // stored heights. Any orientation other than portrait is stored as landscape.
        int orientation = getOrientation();
        if (keyboardHeight == 0) {
            notifyObserver(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitKeyboardHeight = keyboardHeight;
            notifyObserver(portraitKeyboardHeight, orientation);
        } else {
            landscapeKeyboardHeight = keyboardHeight;
            notifyObserver(landscapeKeyboardHeight, orientation);
        }
    }

    private void notifyObserver(int height, int orientation) {
        // Heights measured before setKeyboardHeightObserver are dropped, not replayed; only the
        // last nonzero height for each orientation stays in the fields.
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, orientation);
        }
    }

}
