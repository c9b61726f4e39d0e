package com.prinono.studio.main.shader.openglfilter.gpuimage.switchface;

import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;

import java.util.Arrays;

/**
 * Swaps the faces of the first two people in the frame: each face region of the picture is
 * drawn onto the other face. Needs two faces; with fewer the picture stays as it is.
 */
public class TwoPeopleSwitch extends GPUImageFilter {
    /**
     * The face's outline: the jaw (0-32), then the brows from right to left; the nose tip (46) is
     * the middle of the fan of triangles over it.
     */
    static final int[] FACE_MESH_POINTS;
    static final short[] FACE_MESH_TRIANGLES;
    static final float[] FACE_MESH_ALPHAS;

    static {
        int[] outline = new int[33 + 10];
        for (int i = 0; i <= 32; i++) {
            outline[i] = i;
        }
        for (int i = 0; i < 10; i++) {
            outline[33 + i] = 42 - i;
        }
        FACE_MESH_POINTS = new int[outline.length + 1];
        System.arraycopy(outline, 0, FACE_MESH_POINTS, 0, outline.length);
        int centre = outline.length;
        FACE_MESH_POINTS[centre] = 46;
        FACE_MESH_TRIANGLES = new short[outline.length * 3];
        for (int i = 0; i < outline.length; i++) {
            FACE_MESH_TRIANGLES[i * 3] = (short) centre;
            FACE_MESH_TRIANGLES[i * 3 + 1] = (short) i;
            FACE_MESH_TRIANGLES[i * 3 + 2] = (short) ((i + 1) % outline.length);
        }
        FACE_MESH_ALPHAS = new float[FACE_MESH_POINTS.length];
        Arrays.fill(FACE_MESH_ALPHAS, 1.0f);
    }

    @Override
    protected void onDrawArraysAfter(int inputTexture) {
        if (faceCount < 2) {
            return;
        }
        float[] first = faceTexCoords(0);
        float[] second = faceTexCoords(1);
        drawLandmarkMesh(inputTexture, faces[1], FACE_MESH_POINTS, first, FACE_MESH_ALPHAS, FACE_MESH_TRIANGLES);
        drawLandmarkMesh(inputTexture, faces[0], FACE_MESH_POINTS, second, FACE_MESH_ALPHAS, FACE_MESH_TRIANGLES);
    }

    /**
     * Where face f's mesh points lie in the input picture.
     */
    float[] faceTexCoords(int f) {
        float[] coords = new float[FACE_MESH_POINTS.length * 2];
        for (int k = 0; k < FACE_MESH_POINTS.length; k++) {
            toTextureSpace(faces[f][FACE_MESH_POINTS[k]], coords, k * 2);
        }
        return coords;
    }
}
