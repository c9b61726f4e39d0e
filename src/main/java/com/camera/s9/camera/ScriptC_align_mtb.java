package com.camera.s9.camera;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

/**
 * Java binding for the RenderScript script align_mtb. Setters write script globals by slot number
 * and keep a Java copy. The constructor loads the script's 32- or 64-bit bitcode and builds the
 * Element types used for checks. forEach_align launches kernel slot 1 over a U8 allocation, and
 * invoke_criminisi calls invokable 0. Set the globals first so that run sees them.
 */
public class ScriptC_align_mtb extends ScriptC {
    // Shared variables
    private Allocation lutAllocation;

    /**
     * Binds the allocation to slot 5 rather than assigning it with setVar; passing null unbinds
     * it.
     */
    public void setLut(Allocation input) {
        this.lutAllocation = input;
        if (input == null) {
            bindAllocation(null, 5);
        } else {
            bindAllocation(input, 5);
        }
    }

    private Allocation outAllocation;

    /**
     * synchronized, so concurrent setters can't interleave the script write and the Java copy.
     */
    public synchronized void setOutput(Allocation o) {
        setVar(1, o);
        this.outAllocation = o;
    }

    private int offsetX;

    public synchronized void setOffsetX(int v) {
        setVar(2, v);
        offsetX = v;
    }

    private int offsetY;

    public synchronized void setOffsetY(int v) {
        setVar(3, v);
        offsetY = v;
    }

    private int threshold;

    public synchronized void setThreshold(int v) {
        setVar(4, v);
        threshold = v;
    }

    public synchronized void setInput(Allocation input) {
        setVar(0, input);
        this.inAllocation = input;
    }

    private Allocation inAllocation;
    // Constructor
    public ScriptC_align_mtb(RenderScript local_RS) {
        super(local_RS,
                "align_mtb",
                align_mtbBitCode.getBitCode32(),
                align_mtbBitCode.getBitCode64());
        __ALLOCATION = Element.ALLOCATION(local_RS);
        // These Java copies are assigned without setVar, so they match the script only after the
        // matching setter runs.
        offsetX = 1;
        __I32 = Element.I32(local_RS);
        offsetY = 0;
        threshold = 0;
        __U8 = Element.U8(local_RS);
    }

    private Element __ALLOCATION;
    private Element __I32;
    private Element __U8;
    public void forEach_align(Allocation ain, Script.LaunchOptions sc) {
        // check ain

        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // Launches kernel slot 1 with ain as input and no output; a null sc covers the whole
        // allocation.
        forEach(1, ain, null, null, sc);
    }

    private static final int INVOKE_CRIMINISI = 0;
    //Invoke functions
    public void invoke_criminisi() {
        invoke(INVOKE_CRIMINISI);
    }
}
