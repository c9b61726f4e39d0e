/*
 * Java binding for the RenderScript script create_mtb: setters write globals 0 to 3 by slot and
 * keep Java copies, and forEach_create runs kernel slot 1 over an allocation after checking that
 * its elements are U8_4.
 */
package com.camera.s9.camera;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_create_mtb extends ScriptC {

    // Shared variables
    private Allocation srcAllocation;

    public synchronized void setSource(Allocation input) {
        setVar(0, input);
        this.srcAllocation = input;
    }

    private int sizeParam;

    public synchronized void setSize(int v) {
        setVar(1, v);
        sizeParam = v;
    }

    private int gainParam;

    public synchronized void setGain(int v) {
        setVar(2, v);
        gainParam = v;
    }

    private int biasParam;

    public synchronized void setBias(int v) {
        setVar(3, v);
        biasParam = v;
    }

    // Constructor
    public ScriptC_create_mtb(RenderScript local_RS) {
        super(local_RS,
                "create_mtb",
                create_mtbBitCode.getBitCode32(),
                create_mtbBitCode.getBitCode64());
        __ALLOCATION = Element.ALLOCATION(local_RS);
        // Starting copies are set without setVar, so the script's globals change only through the
        // setters.
        sizeParam = 0;
        __I32 = Element.I32(local_RS);
        gainParam = 0;
        biasParam = 0;
        __U8_4 = Element.U8_4(local_RS);
    }

    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8_4;
    public void forEach_create(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Input only, no output allocation; a null sc launches over the whole input.
        forEach(1, ain, null, null, sc);
    }
}
