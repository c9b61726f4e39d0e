package com.prinono.studio.editor;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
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
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera effect screen on Robolectric's camera: a back camera that offers four effects. */
@RunWith(RobolectricTestRunner.class)
public class CameraEffectActivityTest {

    private CameraEffectActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[]{0, 1});
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, new int[]{0, 1, 2, 4});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        activity = Robolectric.buildActivity(CameraEffectActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private TextView effect(int position) {
        RecyclerView list = activity.findViewById(R.id.effect_list);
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
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        shadowOf(getMainLooper()).idle();

        effect(3).performClick();
        shadowOf(getMainLooper()).idle();

        CaptureRequest.Builder preview = ReflectionHelpers.getField(fragment(), "previewRequestBuilder");
        assertEquals(CameraMetadata.CONTROL_EFFECT_MODE_SEPIA, (int) preview.get(CaptureRequest.CONTROL_EFFECT_MODE));
        assertTrue(effect(3).isSelected());
        assertFalse(effect(0).isSelected());
    }
}
