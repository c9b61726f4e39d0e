package com.prinono.studio.main.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.camera.s9.camera.R;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.util.ButtonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;

import host.CameraHost;
import host.MediaStoreProvider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the camera's jobs: the device of host.CameraHost made a little fuller (each
 * camera lists picture, preview and video sizes, focus modes, exposure compensation and, at the
 * back, flash modes; the storage has room; H.264 and AAC encoders exist), the launcher started
 * on it, and the hand of the user and of the GL thread: a tap, a press, a drawn frame.
 * <p>
 * Robolectric's camera never focuses and hands an empty JPEG to takePicture: {@link FocusingCamera}
 * ends each focus run and hands over a JPEG of the picture size the app set. Its encoders have no
 * input surface: {@link SurfaceCodec} gives one. The GL surface is never created here, so
 * {@link #frame} runs the renderer's onDrawFrame as GLSurfaceView's thread would (GL itself does
 * nothing here: no pixels are drawn or read back).
 */
public final class CameraJobsDevice {

    /** The device's camera: focus runs end at once and well; a shot gives a JPEG of the picture size. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void autoFocus(final Camera.AutoFocusCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAutoFocus(true, camera);
                }
            });
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff336699);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    /** The device's encoders take their frames from an input surface. */
    @Implements(MediaCodec.class)
    public static class SurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    private final Application app;
    private ActivityController<CameraPreviewActivity> controller;

    public CameraJobsDevice() {
        app = RuntimeEnvironment.getApplication();
        CameraHost.install(app);
        MediaStoreProvider.install();
        // a fresh process (the app's static fields outlive each test here): photo mode, nothing
        // recording, and the shutter's double-tap guard has seen no tap (the test clock restarts)
        ReflectionHelpers.setStaticField(CameraPreviewActivity.class, "isVideoMode", false);
        CameraPreviewActivity.cameraReady = true;
        CameraPreviewActivity.focusLocked = false;
        CameraPreviewActivity.exposureLocked = false;
        CameraApplication.isRecording = false;
        CameraApplication.isRecordStarted = false;
        CameraApplication.isSavingVideo = false;
        ButtonUtils.isFastDoubleClick(View.NO_ID);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                });
        ShadowMediaCodec.addEncoder("video/avc", passThrough);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", passThrough);
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // the full-screen (16:9) size first, then 4:3 and 1:1
            parameters.set("picture-size-values", "1280x720,960x720,720x720");
            parameters.set("preview-size-values", "1280x720,960x720,720x720");
            parameters.set("video-size-values", "1920x1080,1280x720,640x480");
            parameters.set("focus-mode-values", "auto,continuous-picture,continuous-video");
            parameters.set("focus-mode", "continuous-picture");
            parameters.set("min-exposure-compensation", "-6");
            parameters.set("max-exposure-compensation", "6");
            parameters.set("exposure-compensation-step", "0.5");
            parameters.set("auto-exposure-lock-supported", "true");
            if (id == 0) {
                parameters.set("flash-mode-values", "off,auto,on,torch");
                parameters.set("flash-mode", "off");
            }
            camera.release();
        }
    }

    public Application app() {
        return app;
    }

    /** The camera as the launcher starts it. */
    public CameraPreviewActivity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public CameraPreviewActivity start(Intent intent) {
        // the window gets the focus once it shows, as on a device: the cover over the preview lifts
        controller = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().windowFocusChanged(true);
        idle(1000);
        return controller.get();
    }

    /** Ends the screen, as leaving it does; its static state is then reset for the next start. */
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The parameters the app last set on a camera (the shadow camera keeps one set per camera). */
    public static Camera.Parameters parameters(int cameraId) {
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    /** A finger down and up on the view, at its middle, held for the given time. */
    public static void press(View view, long heldMillis) {
        long down = touch(view);
        idle(heldMillis);
        release(view, down);
    }

    public static void tap(View view) {
        press(view, 50);
    }

    /** A tap on the view at this point. */
    public static void tapAt(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger put down on the view (and kept there); its time goes to {@link #release}. */
    public static long touch(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
        return down;
    }

    public static void release(View view, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The drawable resource an image view shows. */
    public static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The user turns beauty off in the beauty panel and taps the preview to close it: the photo is
     * then written from the camera's JPEG. With beauty on it is rendered through GL first, which
     * draws and reads back nothing here.
     */
    public static void beautyOff(CameraPreviewActivity camera) {
        camera.findViewById(R.id.ib_beauty).performClick();
        idle(500);
        camera.findViewById(R.id.skin_level_none).performClick();
        tap(camera.getGLRootView());
        idle(500);
    }

    /** Taps the item of the More panel at this position (0 settings, 4 touch shot, 5 timer, ...). */
    public static void more(CameraPreviewActivity camera, int position) {
        View button = camera.findViewById(R.id.ib_more);
        if (!button.isSelected()) {
            button.performClick();
            idle(300);
        }
        RecyclerView items = (RecyclerView) camera.findViewById(R.id.rv_more);
        items.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 320, items.getMeasuredHeight());
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(300);
    }

    /** One frame of the GL thread: the renderer's queued work runs (GL draws nothing here). */
    public static void frame(CameraPreviewActivity activity) {
        GLRender render = activity.getRender();
        render.onDrawFrame(null);
        idle(50);
    }

    /** The GL surface appears: the renderer sets itself up and opens the camera, as on a device. */
    public static void surface(CameraPreviewActivity activity) {
        GLRender render = activity.getRender();
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 320, 470);
        idle(100);
    }

    /** Draws frames until the condition holds, for at most ten seconds of real time. */
    public static void frameUntil(CameraPreviewActivity activity, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("the camera did not get there");
            }
            frame(activity);
            Thread.sleep(20);
        }
    }

    /** Waits (on the main looper and in real time, for the app's own threads) until it holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("the camera did not get there");
            }
            idle(20);
            Thread.sleep(20);
        }
    }

    /** The screen as it is drawn now (the preview's overlay draws the count-down and the video time). */
    public static Bitmap draw(CameraPreviewActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }
}
