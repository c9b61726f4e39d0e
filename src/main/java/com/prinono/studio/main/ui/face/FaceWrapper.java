package com.prinono.studio.main.ui.face;

import android.content.Context;

import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;

/**
 * Hands the camera's face effects to the renderer: the effect's filter group (applied at the
 * start of the next frame) and the device direction detector that the face filters read. After
 * release() the renderer's face detector is stopped and getRender() returns null.
 */
public class FaceWrapper {

    private GLRender render;

    public FaceWrapper(Context context, GLRender render) {
        this.render = render;
    }

    public GLRender getRender() {
        return render;
    }

    public void setFilterGroup(GPUImageFilterGroupBase filterGroup) {
        if (render != null) {
            render.addGpuFilter(filterGroup);
        }
    }

    public void setDirectionDetector(DirectionDetector directionDetector) {
        if (render != null) {
            render.setDirectionDetector(directionDetector);
        }
    }

    public void release() {
        if (render != null) {
            render.releaseFaceDetector();
        }
        render = null;
    }
}
