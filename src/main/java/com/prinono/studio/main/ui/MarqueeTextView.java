/*
 * A text view whose isFocused always returns true, so focus-dependent behavior such as marquee
 * scrolling acts as if the view held focus.
 */
package com.prinono.studio.main.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 跑马灯效果的textview
 */
public class MarqueeTextView extends android.support.v7.widget.AppCompatTextView {
    public MarqueeTextView(Context con) {
        super(con);
    }

    public MarqueeTextView(Context con, AttributeSet attrs) {
        super(con, attrs);
    }

    public MarqueeTextView(Context con, AttributeSet attrs, int defStyleAttr) {
        super(con, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
