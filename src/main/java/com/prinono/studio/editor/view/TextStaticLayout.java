/*
 * A StaticLayout subclass with a private constructor, so instances are built only through create,
 * which passes every argument unchanged to StaticLayout.
 */
package com.prinono.studio.editor.view;

import android.text.StaticLayout;
import android.text.TextPaint;

public class TextStaticLayout extends StaticLayout {


    private TextStaticLayout(CharSequence source, TextPaint paint, int width, Alignment align, float spacingmult, float spacingadd, boolean includepad) {
        super(source, paint, width, align, spacingmult, spacingadd, includepad);
    }

    /**
     * Returns a new layout on each call; width is the wrap width, in pixels, for the text.
     */
    public static TextStaticLayout create(CharSequence source, TextPaint paint,
                                          int width, Alignment align,
                                          float spacingmult, float spacingadd,
                                          boolean includepad) {
        return new TextStaticLayout(source, paint, width, align, spacingmult, spacingadd, includepad);
    }

}
