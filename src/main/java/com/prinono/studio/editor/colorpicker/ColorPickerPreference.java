package com.prinono.studio.editor.colorpicker;

/**
 * Colour values as the text panel writes them: "#AARRGGBB" strings.
 */
public class ColorPickerPreference {

    /**
     * Parses "#AARRGGBB" or "#RRGGBB" (the latter opaque) into a colour int.
     */
    public static int a(String argb) {
        return android.graphics.Color.parseColor(argb);
    }

    /**
     * Writes a colour int as "#AARRGGBB".
     */
    public static String b(int color) {
        return String.format("#%08X", color);
    }
}
