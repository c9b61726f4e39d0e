/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * Maven repository serves. A plain stand-in: it holds what the generated ScriptC_* wrappers set
 * and check, and runs no kernel.
 */
package android.support.v8.renderscript;

public class Element extends BaseObj {

    private final String kind;

    private Element(String kind) {
        this.kind = kind;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element("ALLOCATION");
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32");
    }

    public static Element F32(RenderScript rs) {
        return new Element("F32");
    }

    public static Element U8(RenderScript rs) {
        return new Element("U8");
    }

    public static Element U8_4(RenderScript rs) {
        return new Element("U8_4");
    }

    public boolean isCompatible(Element e) {
        return kind.equals(e.kind);
    }
}
