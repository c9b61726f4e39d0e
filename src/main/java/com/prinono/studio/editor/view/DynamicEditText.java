/*
 * An edit text that takes focus, selects all its text and opens the soft keyboard as soon as it is
 * attached to a window, then hides the keyboard on detach. Its other overrides pass straight to
 * the superclass, some with logging, except size changes, which are dropped.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.prinono.studio.editor.VideoEditActivity;

public class DynamicEditText extends AppCompatEditText {

    private static float minTextSize = 10.0f, maxTextSize = 20.0f;
    /**
     * Fetched once at construction from the view's context; each use checks it for null.
     */
    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


    public DynamicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("DynamicEdittext", "onLayout: ");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("DynamicEdittext", "onDraw: ");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        requestFocus();
        // Selecting everything after taking focus means the first keystroke replaces the existing
        // text.
        selectAll();

        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this, 0);
        }

        if (getContext() instanceof VideoEditActivity) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (inputMethodManager != null) {
            // Closes the keyboard tied to this view's window token.
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }

        if (getContext() instanceof VideoEditActivity) {
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

    }

    // Size changes are ignored; the superclass handler is not invoked.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

}
