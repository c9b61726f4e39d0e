package com.prinono.studio.main.shader.openglfilter.gpuimage.changeface;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;

import java.io.File;
import java.util.Arrays;

/**
 * Lays the effect's image (a mask, make-up) over every face, stretched mesh by mesh so that its
 * points sit on the face's landmarks, at the effect's opacity.
 */
public class ChangeFaceNet extends GPUImageFilter {
    protected final String folder;
    protected final ChangeFaceInfo info;
    private int texture;
    private float[] texCoords;
    private float[] alphas;

    public ChangeFaceNet(String folder, ChangeFaceInfo info) {
        this.folder = folder;
        this.info = info;
    }

    @Override
    protected AbsData getData() {
        return info;
    }

    @Override
    protected void onInitialized() {
        int[] size = new int[2];
        texture = loadImageTexture(folder + File.separator + info.image, size);
        texCoords = new float[info.points.length];
        for (int i = 0; i + 1 < info.points.length; i += 2) {
            texCoords[i] = size[0] > 0 ? info.points[i] / size[0] : 0f;
            texCoords[i + 1] = size[1] > 0 ? info.points[i + 1] / size[1] : 0f;
        }
        alphas = vertexAlphas();
    }

    /**
     * The opacity of each point: the effect's alpha everywhere.
     */
    protected float[] vertexAlphas() {
        float[] values = new float[info.indexes.length];
        Arrays.fill(values, info.alpha);
        return values;
    }

    @Override
    protected void onDrawArraysAfter(int inputTexture) {
        for (int f = 0; f < faceCount; f++) {
            drawLandmarkMesh(texture, faces[f], info.indexes, texCoords, alphas, info.triangles);
        }
    }

    @Override
    protected void onDestroy() {
        deleteTexture(texture);
        texture = 0;
    }
}
