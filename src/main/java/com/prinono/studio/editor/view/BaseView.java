/*
 * A View subclass that adds only a boolean flag, set through setIsAlpha0, and otherwise takes all
 * its drawing and measuring from View.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BaseView extends View {
    private boolean isAlpha0;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsAlpha0(boolean paramBoolean)
    {
        this.isAlpha0 = paramBoolean;
    }

}
