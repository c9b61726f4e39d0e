/*
 * Declares a face-detection contract: setup through init and setMaxFaces, frame input to detect
 * with size, rotation, flip flag and pixel format, detectFaces taking a PointF grid and face
 * limit, and release.
 */
package com.prinono.studio.main.shader;

import android.content.Context;
import android.graphics.PointF;

import com.util.egl.VertexRotationUtil.Rotation;

public interface IFaceDetector {
    void detect(int width, int height, Rotation rotation, boolean flipVertical, byte[] data, int format);

    void init(Context context);

    void setMaxFaces(int maxFaces);

    int detectFaces(PointF[][] facePoints, int previewWidth, int previewHeight, int angle, int maxFaceCount);

    void start3();

    void release();

    interface FaceDetectorListener {
        void onFacesDetected();
    }
}
