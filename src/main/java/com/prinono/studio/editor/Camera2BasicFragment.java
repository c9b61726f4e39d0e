/*
 * Two asynchronous arrivals have to meet: the camera's onOpened and the TextureView's surface.
 * Whichever comes second calls createPreviewSession. That method builds the request builder and,
 * once configured, the session that setEffect later uses to reissue the repeating request. The
 * texture, permission and lifecycle callbacks all run on the main thread, and so do the camera and
 * session callbacks, which are posted through a main-looper handler. The fields are therefore
 * shared without locking.
 */
package com.prinono.studio.editor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

/**
 * The camera's preview (Camera2, back camera, on a TextureView) under the list of colour effects
 * that the camera offers (CONTROL_AVAILABLE_EFFECTS). Tapping an effect sets it as the preview
 * request's CONTROL_EFFECT_MODE, so the preview shows it. The camera opens on resume once the
 * CAMERA permission is granted (asked once; a refusal leaves the preview empty), the preview starts
 * when both the camera and the texture are there, and both close on pause.
 */
public class Camera2BasicFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's camera request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private TextureView textureView;
    /**
     * Set at resume when the texture already exists, or by the listener; null once destroyed. A
     * non-null texture plus an open camera is what starts a session.
     */
    private SurfaceTexture surfaceTexture;
    private RecyclerView effectList;

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Starts empty, so the list shows nothing until openCamera reads the camera's characteristics;
     * holds the EFFECT_MODE constants themselves, not positions.
     */
    private int[] effects = new int[0];
    /**
     * A field that survives pause and resume, so the reopened preview applies the last chosen
     * effect again.
     */
    private int effectMode = CameraMetadata.CONTROL_EFFECT_MODE_OFF;
    /** An open is under way until the camera's first callback; no second one starts meanwhile. */
    private boolean opening;
    /**
     * Never reset, so after a refusal later resumes do not ask again.
     */
    private boolean permissionRequested;
    /** The camera's callbacks come on the main thread. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textureView = (TextureView) view.findViewById(R.id.texture);
        effectList = (RecyclerView) view.findViewById(R.id.effect_list);
        effectList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        effectList.setAdapter(new EffectAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A texture kept across a pause already has its surface, and the listener set next is not
        // told about it, so it is taken here.
        if (textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
        }
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        // Returns early without the permission or while an earlier open is still pending.
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so the first result decides; a refusal does nothing
        // and the preview stays empty.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surfaceTexture = texture;
            // The texture came second, so the session starts here; otherwise onOpened starts it.
            if (cameraDevice != null) {
                createPreviewSession();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            surfaceTexture = null;
            // Returning true lets the TextureView release the texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Cleared in all three callbacks so that a later openCamera can try again.
            opening = false;
            // A pause during a pending open left closeCamera nothing to close, so the late camera
            // is closed here and the next resume opens it again.
            if (!isResumed()) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            if (surfaceTexture != null) {
                createPreviewSession();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            opening = false;
            camera.close();
            // A lost camera is closed and forgotten; nothing reopens it until the next resume.
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            opening = false;
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Opens the back camera (else the first one) and lists its effects.
     */
    private void openCamera() {
        if (opening) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // With no camera nothing happens and the effect list keeps what it had.
            if (ids.length == 0) {
                return;
            }
            // The first camera is the fallback when none faces back.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING can be null, so it is checked before unboxing.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            int[] available = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
            // Without a reported list, only OFF is offered.
            effects = available != null ? available : new int[]{CameraMetadata.CONTROL_EFFECT_MODE_OFF};
            // The list is refreshed before the open is requested, so it shows the effects even
            // while the camera is still opening.
            effectList.getAdapter().notifyDataSetChanged();
            manager.openCamera(cameraId, stateCallback, handler);
            // Set only after the request is accepted; if openCamera throws, opening stays false
            // and a later resume retries.
            opening = true;
        } catch (CameraAccessException e) {
        }
    }

    private void createPreviewSession() {
        try {
            // Preview frames are sized to the view's current pixel size.
            surfaceTexture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
            Surface surface = new Surface(surfaceTexture);
            // Each session gets a new builder, which replaces the one updatePreview used before.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The camera was dropped or closed before configuration finished, so the
                    // session is not kept.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    // The first repeating request already carries effectMode, so an effect chosen
                    // earlier returns at once.
                    updatePreview();
                }

                // A failed configuration leaves captureSession unset, so setEffect then only
                // stores the mode.
                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }
            }, handler);
        } catch (CameraAccessException e) {
        }
    }

    /**
     * Repeats the preview request with the chosen effect.
     */
    private void updatePreview() {
        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        previewRequestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, effectMode);
        try {
            // Replaces any earlier repeating request, so an effect change needs no new session.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, handler);
        } catch (CameraAccessException e) {
        }
    }

    /**
     * Rebinds every row so the highlight moves; without a session the mode waits until
     * onConfigured applies it.
     */
    private void setEffect(int mode) {
        effectMode = mode;
        effectList.getAdapter().notifyDataSetChanged();
        if (captureSession != null) {
            updatePreview();
        }
    }

    private void closeCamera() {
        // The session is closed before the device it belongs to.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * One name per effect of the camera; the chosen one is highlighted.
     */
    private class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_effect, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The camera's effect constant, not the row's position, decides both the name and the
            // highlight.
            final int mode = effects[position];
            String[] names = getResources().getStringArray(R.array.editor_camera_effects);
            TextView name = (TextView) holder.itemView;
            // The names array is indexed by the constant's value; a mode past its end shows its
            // number.
            name.setText(mode < names.length ? names[mode] : String.valueOf(mode));
            name.setSelected(mode == effectMode);
            // The listener is bound again on each bind, so a recycled row applies the effect it
            // now shows.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEffect(mode);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until openCamera fills effects.
            return effects.length;
        }
    }
}
