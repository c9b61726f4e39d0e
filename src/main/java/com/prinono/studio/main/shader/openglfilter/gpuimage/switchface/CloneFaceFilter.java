package com.prinono.studio.main.shader.openglfilter.gpuimage.switchface;

/**
 * Gives everybody in the frame the first person's face: the first face's region of the picture
 * is drawn onto every other face. With one face the picture stays as it is.
 */
public class CloneFaceFilter extends TwoPeopleSwitch {

    @Override
    protected void onDrawArraysAfter(int inputTexture) {
        if (faceCount < 2) {
            return;
        }
        float[] source = faceTexCoords(0);
        for (int f = 1; f < faceCount; f++) {
            drawLandmarkMesh(inputTexture, faces[f], FACE_MESH_POINTS, source, FACE_MESH_ALPHAS, FACE_MESH_TRIANGLES);
        }
    }
}
