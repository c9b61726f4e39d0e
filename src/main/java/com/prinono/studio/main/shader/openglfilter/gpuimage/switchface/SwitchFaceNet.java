package com.prinono.studio.main.shader.openglfilter.gpuimage.switchface;

import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceNet;

/**
 * Puts another person's face (the effect's image) on every face: opaque inside, fading out to
 * the outline points so that it blends into the user's head.
 */
public class SwitchFaceNet extends ChangeFaceNet {
    private final SwitchFaceInfo switchInfo;

    public SwitchFaceNet(String folder, SwitchFaceInfo info) {
        super(folder, info);
        this.switchInfo = info;
    }

    @Override
    protected float[] vertexAlphas() {
        float[] values = super.vertexAlphas();
        for (int point : switchInfo.edgePoints) {
            if (point >= 0 && point < values.length) {
                values[point] = 0f;
            }
        }
        return values;
    }
}
