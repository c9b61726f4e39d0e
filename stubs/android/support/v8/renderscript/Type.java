/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * Maven repository serves. A plain stand-in: it holds what the generated ScriptC_* wrappers set
 * and check, and runs no kernel.
 */
package android.support.v8.renderscript;

public class Type extends BaseObj {

    private final Element element;
    private final int x;
    private final int y;

    public Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static Type createXY(RenderScript rs, Element element, int x, int y) {
        return new Type(element, x, y);
    }

    public static Type createX(RenderScript rs, Element element, int x) {
        return new Type(element, x, 0);
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return 0;
    }

    public int getCount() {
        return x * Math.max(y, 1);
    }

    public boolean hasFaces() {
        return false;
    }

    public boolean hasMipmaps() {
        return false;
    }
}
