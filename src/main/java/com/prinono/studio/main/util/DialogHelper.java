package com.prinono.studio.main.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.camera.s9.camera.R;
import com.prinono.studio.main.ui.CameraPreviewActivity;

/**
 * The dialogs shown on the camera screen when a permission was denied for good: they explain why
 * the permission is needed and lead to the app's system settings, where it can still be granted.
 */
public class DialogHelper {

    public static void showCameraPermissionDialog() {
        showPermissionDialog(R.string.camera_gl_camera_permission_message);
    }

    public static void showMicrophonePermissionDialog() {
        showPermissionDialog(R.string.camera_gl_microphone_permission_message);
    }

    /**
     * Shown over the camera screen while it is open; without it, or while it finishes, nothing
     * shows.
     */
    private static void showPermissionDialog(final int messageRes) {
        final Activity activity = CameraPreviewActivity.instance;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.camera_gl_permission_title)
                        .setMessage(messageRes)
                        .setPositiveButton(R.string.camera_gl_open_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }
}
