package com.prinono.studio.main.shader.openglfilter.gpuimage.changeface;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;

/**
 * A textured face mesh of a params.json: the image (a file of the effect's folder), points on it
 * in its pixels (x, y pairs), the face landmark each point goes to, the triangles between points
 * (three point numbers each) and the opacity it is drawn with.
 */
public class ChangeFaceInfo extends AbsData {
    public String image;
    public float[] points;
    public int[] indexes;
    public short[] triangles;
    public float alpha = 1.0f;
}
