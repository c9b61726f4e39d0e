/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript), which no
 * Maven repository serves. A plain stand-in: it holds what the generated ScriptC_* wrappers set
 * and check, and runs no kernel.
 */
package android.support.v8.renderscript;

public class BaseObj {

    public void destroy() {
    }
}
