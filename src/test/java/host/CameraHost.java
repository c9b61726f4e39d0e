package host;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the camera screen runs on, as the host sets it up: one back camera (id 0) and one
 * front camera (id 1) from Robolectric's shadow camera, the camera, microphone and storage
 * permissions granted, external storage mounted. Each camera lists video sizes, as a device's
 * does (the shadow camera lists none, and the camera engine stops opening without them).
 */
public final class CameraHost {

    private CameraHost() {
    }

    public static void install(Application app) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            camera.getParameters().set("video-size-values", "1280x720,640x480");
            camera.release();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
