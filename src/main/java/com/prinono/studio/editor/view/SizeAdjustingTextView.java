/*
 * A plain TextView subclass: both constructors pass straight to TextView, and the attribute-set
 * one is the one used when the view is inflated from XML.
 */
package com.prinono.studio.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view inside a text sticker.
 */
public class SizeAdjustingTextView extends TextView {

    public SizeAdjustingTextView(Context context) {
        super(context);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
