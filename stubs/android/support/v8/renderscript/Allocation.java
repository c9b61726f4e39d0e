/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * Maven repository serves. A plain stand-in: it holds what the generated ScriptC_* wrappers set
 * and check, and runs no kernel.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation extends BaseObj {

    private final Type type;
    /** The cells as ints (a pixel of a bitmap allocation is one ARGB int). */
    private final int[] data;

    public Allocation(Type type) {
        this.type = type;
        this.data = new int[type.getCount()];
    }

    public Type getType() {
        return type;
    }

    /** Four unsigned bytes a cell, holding the bitmap's pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(Type.createXY(rs, Element.U8_4(rs), bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element element, int count) {
        return new Allocation(Type.createX(rs, element, count));
    }

    public void copyTo(int[] out) {
        System.arraycopy(data, 0, out, 0, Math.min(out.length, data.length));
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(data, 0, type.getX(), 0, 0, type.getX(), Math.max(type.getY(), 1));
    }
}
