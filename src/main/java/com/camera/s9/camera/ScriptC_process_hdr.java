/*
 * Java binding for the RenderScript script process_hdr, whose globals include input and output
 * allocations, image size, mode, colour space and tone settings such as gamma, exposure, contrast,
 * saturation and brightness. Each setter writes one global by slot number with setVar and keeps a
 * Java copy. Several fields have only a constructor value and no setter here. forEach_process
 * checks that both allocations hold U8_4 elements and match in every dimension, then runs kernel
 * slot 1 from ain into aout.
 */
package com.camera.s9.camera;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ScriptC_process_hdr extends ScriptC {

    private int widthParam;

    /**
     * Slot numbers follow the script's global order, so changing one here would write a different
     * global.
     */
    public synchronized void setWidth(int v) {
        setVar(2, v);
        this.widthParam = v;
    }

    private int heightParam;

    public synchronized void setHeight(int v) {
        setVar(3, v);
        this.heightParam = v;
    }

    private int modeParam;

    public synchronized void setMode(int v) {
        setVar(4, v);
        this.modeParam = v;
    }

    private int colorSpaceParam;

    public synchronized void setColorSpace(int v) {
        setVar(5, v);
        this.colorSpaceParam = v;
    }

    private float gamma;

    public synchronized void setGamma(float v) {
        setVar(6, v);
        this.gamma = v;
    }

    private float exposure;
    private float blackPoint;
    private float shadowLift;
    private float saturation;

    private float contrast;

    public synchronized void setContrast(float v) {
        setVar(11, v);
        this.contrast = v;
    }

    private float linearThreshold;

    private int cropX;

    /**
     * cropX has no setter, so this always returns the constructor value 0; getCropY likewise gives
     * 1 and getCropWidth gives 2.
     */
    public int getCropX() {
        return cropX;
    }

    private int cropY;

    public int getCropY() {
        return cropY;
    }

    private int cropWidth;

    public int getCropWidth() {
        return cropWidth;
    }

    private int cropHeight;

    public synchronized void setCropHeight(int v) {
        setVar(16, v);
        this.cropHeight = v;
    }

    private float brightness;

    public synchronized void setBrightness(float v) {
        setVar(17, v);
        this.brightness = v;
    }

    private float whitePoint;
    // Shared variables
    private Allocation inAllocation;

    public synchronized void setInput(Allocation input) {
        setVar(0, input);
        this.inAllocation = input;
    }

    private Allocation outAllocation;

    public synchronized void setOutput(Allocation o) {
        setVar(1, o);
        this.outAllocation = o;
    }

    // Constructor
    public ScriptC_process_hdr(RenderScript local_RS) {
        // Field values below are Java copies only; none is sent to the script until its setter
        // runs.
        super(local_RS,
                "process_hdr",
                process_hdrBitCode.getBitCode32(),
                process_hdrBitCode.getBitCode64());
        __ALLOCATION = Element.ALLOCATION(local_RS);
        widthParam = 0;
        __I32 = Element.I32(local_RS);
        heightParam = 0;
        modeParam = 0;
        colorSpaceParam = 0;
        gamma = 1.0f;
        __F32 = Element.F32(local_RS);
        exposure = 0.f;
        blackPoint = 1.0f;
        shadowLift = 0.f;
        saturation = 1.0f;
        contrast = 0.f;
        linearThreshold = 0.0077816225f;
        cropX = 0;
        cropY = 1;
        cropWidth = 2;
        cropHeight = 1;
        brightness = 1.0f;
        whitePoint = 11.2f;
        __U8_4 = Element.U8_4(local_RS);
    }

    private Element __ALLOCATION;
    private Element __I32;
    private Element __F32;
    private Element __U8_4;

    public void forEach_process(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // check ain

        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout

        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Verify dimensions
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        // Example: a 640x480 input with a 640x480 output passes, while the same sizes with mipmaps
        // on only one side throw.
        if ((tIn.getCount() != tOut.getCount()) ||
                (tIn.getX() != tOut.getX()) ||
                (tIn.getY() != tOut.getY()) ||
                (tIn.getZ() != tOut.getZ()) ||
                (tIn.hasFaces() != tOut.hasFaces()) ||
                (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        // Slot 1 reads ain and writes aout, with no user data.
        forEach(1, ain, aout, null, sc);
    }

    public void forEach_process(Allocation ain, Allocation aout) {
        // Passing null launch options runs over the whole allocation.
        forEach_process(ain, aout, null);
    }

    public synchronized void setExposure(float v) {
        setVar(7, v);
        this.exposure = v;
    }

    public synchronized void setSaturation(float v) {
        setVar(10, v);
        this.saturation = v;
    }
}
