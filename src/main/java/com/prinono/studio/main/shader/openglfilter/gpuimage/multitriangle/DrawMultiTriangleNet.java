/*
 * Draws a list of textured face meshes on every detected face. onInitialized loads each mesh's
 * image as a texture and precomputes, per mesh, texture coordinates scaled into 0..1 and one alpha
 * value per index. onDrawArraysAfter then draws each mesh on each face from those arrays, and
 * onDestroy deletes the textures. The arrays are null until onInitialized has run, so drawing
 * needs it first.
 */
package com.prinono.studio.main.shader.openglfilter.gpuimage.multitriangle;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.AbsData;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.changeface.ChangeFaceInfo;

import java.io.File;
import java.util.Arrays;

/**
 * Draws each of the effect's meshes (MultiTriangleInfo) on every face, in their order.
 */
public class DrawMultiTriangleNet extends GPUImageFilter {
    private final String folder;
    private final MultiTriangleInfo info;
    private int[] textures;
    private float[][] texCoords;
    private float[][] alphas;

    public DrawMultiTriangleNet(String folder, MultiTriangleInfo info) {
        this.folder = folder;
        this.info = info;
    }

    @Override
    protected AbsData getData() {
        return info;
    }

    @Override
    protected void onInitialized() {
        int count = info.meshes.size();
        textures = new int[count];
        texCoords = new float[count][];
        alphas = new float[count][];
        // textures, texCoords and alphas are filled in step with info.meshes, so that list must
        // keep its size and order afterwards.
        for (int m = 0; m < count; m++) {
            ChangeFaceInfo mesh = info.meshes.get(m);
            int[] size = new int[2];
            textures[m] = loadImageTexture(folder + File.separator + mesh.image, size);
            texCoords[m] = new float[mesh.points.length];
            for (int i = 0; i + 1 < mesh.points.length; i += 2) {
                // Pixel points become texture coordinates: x 256 over a size[0] of 512 gives 0.5,
                // and a size of 0 gives 0.
                texCoords[m][i] = size[0] > 0 ? mesh.points[i] / size[0] : 0f;
                texCoords[m][i + 1] = size[1] > 0 ? mesh.points[i + 1] / size[1] : 0f;
            }
            alphas[m] = new float[mesh.indexes.length];
            // Every index of a mesh gets the same alpha, the mesh's own alpha value.
            Arrays.fill(alphas[m], mesh.alpha);
        }
    }

    @Override
    protected void onDrawArraysAfter(int inputTexture) {
        // Faces form the outer loop, so all meshes of one face are drawn, in list order, before
        // the next face.
        for (int f = 0; f < faceCount; f++) {
            for (int m = 0; m < info.meshes.size(); m++) {
                ChangeFaceInfo mesh = info.meshes.get(m);
                drawLandmarkMesh(textures[m], faces[f], mesh.indexes, texCoords[m], alphas[m], mesh.triangles);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (textures != null) {
            for (int texture : textures) {
                deleteTexture(texture);
            }
            // Set to null so that a second call deletes nothing.
            textures = null;
        }
    }
}
