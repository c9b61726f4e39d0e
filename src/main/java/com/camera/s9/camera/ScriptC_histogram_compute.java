/*
 * Java binding for the RenderScript script histogram_compute: an allocation bound at slot 0 serves
 * as the histogram, forEach_histogram runs kernel slot 1 over a U8_4 image, and invoke_histogram_v
 * calls invokable 0.
 */
package com.camera.s9.camera;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_histogram_compute extends ScriptC {

    // Shared variables
    private Allocation histo;

    /**
     * Binds rather than copies, so the script works on this allocation itself; null unbinds slot
     * 0.
     */
    public void setHistogram(Allocation histo) {
        this.histo = histo;
        if (this.histo == null) {
            bindAllocation(null, 0);
        } else {
            bindAllocation(histo, 0);
        }

    }

    public ScriptC_histogram_compute(RenderScript local_RS) {
        super(local_RS,
                "histogram_compute",
                histogram_computeBitCode.getBitCode32(),
                histogram_computeBitCode.getBitCode64());
        __U8_4 = Element.U8_4(local_RS);
    }

    private Element __U8_4;
    public void forEach_histogram(Allocation ain, Script.LaunchOptions sc) {
        // check ain

        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(1, ain, null, null, sc);
    }

    private static final int INVOKE_HISTOGRAM_V = 0;
    //Invoke functions
    public void invoke_histogram_v() {
        invoke(INVOKE_HISTOGRAM_V);
    }
}
