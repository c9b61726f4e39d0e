package com.prinono.studio.main.camera;

/**
 * Told when work handed to a helper (saving a photo, a collage) fails.
 */
public interface IWorkerCallback {
    void onError(Exception e);
}
