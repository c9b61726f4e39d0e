package com.prinono.studio.main.shader.openglfilter.gpuimage.switchface;

import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceInfo;

/**
 * Another person's face as a mesh (ChangeFaceInfo); edgePoints are the points on its outline,
 * drawn transparent so that the face blends into the user's.
 */
public class SwitchFaceInfo extends ChangeFaceInfo {
    public int[] edgePoints = new int[0];
}
