/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * Maven repository serves. A plain stand-in: it holds what the generated ScriptC_* wrappers set
 * and check, and runs no kernel.
 */
package android.support.v8.renderscript;

import android.util.SparseArray;

public class Script extends BaseObj {

    /** The script's globals by slot, as the wrappers set them. */
    protected final SparseArray<Object> vars = new SparseArray<Object>();

    public static final class LaunchOptions {
    }

    protected void setVar(int index, int v) {
        vars.put(index, v);
    }

    protected void setVar(int index, float v) {
        vars.put(index, v);
    }

    protected void setVar(int index, BaseObj o) {
        vars.put(index, o);
    }

    public void bindAllocation(Allocation va, int slot) {
        vars.put(slot, va);
    }

    /** No kernel runs here. */
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
    }

    /** No function runs here. */
    protected void invoke(int slot) {
    }
}
