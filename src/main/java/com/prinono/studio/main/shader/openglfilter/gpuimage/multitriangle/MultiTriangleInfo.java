package com.prinono.studio.main.shader.openglfilter.gpuimage.multitriangle;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Several textured meshes drawn on each face, in order (e.g. eyebrows, blush, lips).
 */
public class MultiTriangleInfo extends AbsData {
    public List<ChangeFaceInfo> meshes = new ArrayList<ChangeFaceInfo>();
}
