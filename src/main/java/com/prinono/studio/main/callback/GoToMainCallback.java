package com.prinono.studio.main.callback;

/**
 * The camera keeps one of these (CameraPreviewActivity.setGoToMainCallback); nothing in the app
 * calls a member of it.
 */
public interface GoToMainCallback {
}
