/*
 * Drives CameraEffectActivity under Robolectric with fake cameras. setUp grants the camera
 * permission, registers a front and a back camera with different effect lists, builds and resumes
 * the activity, and drains the main looper so queued camera work has run before any test starts.
 * Each test then reads the effect list, pushes an effect into the fragment's preview request,
 * replays the permission prompt through answer(), or counts camera devices in
 * ShadowCameraManager's static set of created cameras. That set is static, so the counts are taken
 * relative to a baseline rather than from zero.
 */
package com.prinono.studio.editor;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera effect screen on Robolectric's camera: a back camera that offers four effects. */
@RunWith(RobolectricTestRunner.class)
public class CameraEffectActivityTest {

    private ActivityController<CameraEffectActivity> controller;
    private CameraEffectActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup(), so the camera is already allowed when the activity first starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[]{0, 1});
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // These are CONTROL_EFFECT_MODE values: 0 is OFF, 1 MONO, 2 NEGATIVE, 4 SEPIA. The entry
        // at position 3 is therefore 4 (SEPIA), which is what the tests expect to read as "Sepia"
        // and to find in the preview request.
        shadowOf(back).set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[]{0, 1, 2, 4});
        // The front camera is added first. The tests still expect the back camera's four effects,
        // not the front's two.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        controller = Robolectric.buildActivity(CameraEffectActivity.class).setup();
        activity = controller.get();
        // Runs the work that opening the camera posted to the main looper, so the activity is
        // settled before each test.
        shadowOf(getMainLooper()).idle();
    }

    /** The camera devices opened so far, held here so that none is collected before it is checked. */
    private static List<CameraDevice> openedCameras() {
        // Copies the set into a list that stays fixed: cameras opened after this call don't appear
        // in it, which lets a test count or check exactly the devices that existed at that moment.
        return new ArrayList<>(ReflectionHelpers.<Set<CameraDevice>>getStaticField(ShadowCameraManager.class, "createdCameras"));
    }

    private static boolean closed(CameraDevice camera) {
        // isClosed is not public on the device object, so it is called by reflection. The result
        // unboxes into the boolean return.
        return ReflectionHelpers.callInstanceMethod(camera, "isClosed");
    }

    /** The system's answer to the camera prompt: the screen pauses under the prompt and resumes after it. */
    private static void answer(ActivityController<CameraEffectActivity> screen, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // The shadow application is granted the permission too, so a later permission check agrees
        // with the answer that is delivered.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Pause, result, resume is the order the system uses around its prompt. The tests depend
        // on that resume being the one that follows the answer.
        screen.pause();
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        screen.resume();
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TextView effect(int position) {
        RecyclerView list = activity.findViewById(R.id.effect_list);
        // getChildAt counts laid-out children. That matches the adapter position only while the
        // short list is unscrolled.
        return (TextView) list.getChildAt(position);
    }

    @Test
    public void showsTheEffectsOfTheBackCamera() {
        assertTrue(fragment() instanceof Camera2BasicFragment);
        RecyclerView list = activity.findViewById(R.id.effect_list);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("None", effect(0).getText().toString());
        assertEquals("Sepia", effect(3).getText().toString());
        assertTrue(effect(0).isSelected());
    }

    @Test
    public void theChosenEffectReachesThePreview() {
        TextureView texture = activity.findViewById(R.id.texture);
        // Robolectric never creates a surface, so the listener is called by hand with a 640x480
        // texture to let the fragment start its preview.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        shadowOf(getMainLooper()).idle();

        effect(3).performClick();
        shadowOf(getMainLooper()).idle();

        // previewRequestBuilder is private, so it is read by reflection. Position 3 should have
        // set CONTROL_EFFECT_MODE to SEPIA (4).
        CaptureRequest.Builder preview = ReflectionHelpers.getField(fragment(), "previewRequestBuilder");
        assertEquals(CameraMetadata.CONTROL_EFFECT_MODE_SEPIA, (int) preview.get(CaptureRequest.CONTROL_EFFECT_MODE));
        assertTrue(effect(3).isSelected());
        assertFalse(effect(0).isSelected());
    }

    @Test
    public void theCameraIsAskedForOnceAndOpensOnceWhenAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Baseline count: the static set already holds setUp's camera and any opened earlier in
        // the run.
        int opened = openedCameras().size();

        // refused: the resume after the prompt doesn't ask again
        ActivityController<CameraEffectActivity> refused = Robolectric.buildActivity(CameraEffectActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(refused.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        answer(refused, PackageManager.PERMISSION_DENIED);
        shadowOf(getMainLooper()).idle();
        // Same request object means the resume after the refusal made no new request.
        assertSame(request, shadowOf(refused.get()).getLastRequestedPermission());
        assertEquals(opened, openedCameras().size());

        // allowed: the answer and the resume after it open one camera between them
        ActivityController<CameraEffectActivity> allowed = Robolectric.buildActivity(CameraEffectActivity.class).setup();
        answer(allowed, PackageManager.PERMISSION_GRANTED);
        // Taken before idling, so the new camera must come from the answer and resume themselves,
        // not from looper work run afterward.
        List<CameraDevice> cameras = openedCameras();
        shadowOf(getMainLooper()).idle();
        assertEquals(opened + 1, cameras.size());
    }

    @Test
    public void aCameraThatOpensAfterThePauseIsClosedAndTheNextResumeOpensOne() {
        // The resume's camera opens asynchronously, so the snapshot is taken after resuming and
        // the pause comes before that work runs.
        controller.pause().resume();
        List<CameraDevice> cameras = openedCameras();
        controller.pause();
        shadowOf(getMainLooper()).idle();
        for (CameraDevice camera : cameras) {
            assertTrue(closed(camera));
        }

        controller.resume();
        shadowOf(getMainLooper()).idle();
        // After resuming again, the fragment's current device is open, and it is not one of the
        // closed ones.
        assertFalse(closed(ReflectionHelpers.<CameraDevice>getField(fragment(), "cameraDevice")));
    }
}
