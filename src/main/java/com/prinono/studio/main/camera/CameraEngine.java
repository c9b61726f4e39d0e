/*
 * Drives the legacy android.hardware.Camera API for a GL-rendered preview screen. It opens the
 * front or back camera, chooses preview and picture sizes from stored preferences, screen size and
 * the device's supported sizes, and feeds frames both to a SurfaceTexture and to a
 * preview-callback buffer. openCamera must run before resumePreview, which binds the
 * SurfaceTexture from createSurfaceTexture, starts the preview and starts a worker that flips
 * between two frame buffers filled by onPreviewFrame; stopPreview and releaseCamera undo this.
 * Still capture runs prepareCapture, which may build an exposure bracket for HDR, focuses, then
 * shoots through takeBurstPicture into GLRender callbacks. The remaining methods read or change
 * camera parameters on the open camera.
 */
package com.prinono.studio.main.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.glessential.CameraView;
import com.prinono.studio.main.glessential.GLRender;
import com.prinono.studio.main.glessential.GLRootView;
import com.prinono.studio.main.ui.CameraApplication;
import com.prinono.studio.main.ui.CameraPreviewActivity;
import com.prinono.studio.main.ui.PreferenceKeys;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.StringUtils;
import com.prinono.studio.main.util.TextureUtils;
import com.prinono.studio.main.util.ToastCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as both frame listeners: onFrameAvailable reacts to GPU texture frames, onPreviewFrame
 * receives the raw preview bytes that are queued to GLRender.
 */
public class CameraEngine implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {

  /**
   * Null whenever no camera is open; set by openCamera and cleared by releaseCamera, and most uses
   * hold the monitor on this.
   */
  private Camera camera;
  private SurfaceTexture surfaceTexture;

  /**
   * Index returned by findCameraIdByFacing; openCamera treats 0 as the back camera and 1 as the
   * front one for its mounting checks.
   */
  private int cameraId = 0;

  /**
   * Parameters read once in openCamera and written back there; later methods fetch fresh
   * parameters with camera.getParameters instead of using this copy.
   */
  private Camera.Parameters cameraParameters;
  /**
   * Zoom as a fraction from 0.0 to 1.0, accumulated by adjustZoom; zoomSetting below is the
   * integer zoom index last applied.
   */
  private double zoomLevel = 0.0;
  private int zoomSetting = 0;
  /**
   * Filled by Camera.getCameraInfo in openCamera; getCameraOrientation reads its orientation, so
   * it is only meaningful after a camera has been opened.
   */
  private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
  /**
   * Device orientation rounded to 0, 90, 180 or 270 by updateOutputRotation; read by
   * getDisplayRotationDegrees.
   */
  private int deviceRotation;
  /**
   * JPEG rotation passed to setRotation in prepareCapture; stays 90 until the orientation listener
   * delivers a known reading.
   */
  private int outputRotation = 90;
  private int burstCount;
  private boolean burstEnabled;
  /**
   * JPEG bytes of the bracket shots in capture order; cleared by resetBurst and after each
   * completed bracket.
   */
  private final List<byte[]> burstImages = new ArrayList<>();
  /**
   * Exposure compensation index for each bracket shot; entry 0 is the base exposure and is
   * restored when the bracket finishes.
   */
  private List<Integer> burstExposureSteps;
  private int currentZoom;

  /**
   * Total shots in an HDR bracket; prepareCapture uses count / 2 shots on each side of the base,
   * so 3 gives one darker and one brighter frame.
   */
  private int exposureBracketCount = 3;
  /**
   * EV span covered on each side of the base exposure, split evenly over the shots on that side.
   */
  private double exposureBracketStops = 2.0;

  /**
   * True only while restartCamera runs, so resumePreview skips notifyPreviewSize during that
   * restart.
   */
  private Boolean restarting = false;

  /**
   * Defaults until openCamera copies the chosen preview size into these fields.
   */
  private int previewHeight = 480;
  private int previewWidth = 640;
  private Size pictureSize;
  private Camera.Size previewSize;

  /**
   * Set true at the end of a successful openCamera and false in releaseCamera.
   */
  private boolean previewRunning = false;

  private CameraView.RenderCallback renderCallback;
  private CameraPreviewActivity activity;

  private GLRender glRender;

  private GLRender.PictureTakenCallBack pictureCallback;
  private GLRender.HdrPictureTakenCallBack hdrPictureCallback;
  private CameraView.PreviewSizeChangedCallback previewSizeCallback;

  /**
   * The single buffer queued to the camera; with setPreviewCallbackWithBuffer frames only arrive
   * while a buffer is queued, so onPreviewFrame requeues it after every frame.
   */
  private byte[] callbackBuffer;

  // double buffer for preview frames
  private int frameIndex;
  /**
   * Set by onPreviewFrame and cleared by the worker when it flips frameIndex; both sides touch it
   * only under the monitor on this.
   */
  private boolean frameReady;
  /**
   * Two buffers sized in openCamera: onPreviewFrame writes into frameBuffers[frameIndex], and
   * CameraWorker switches frameIndex between 0 and 1 after each frame.
   */
  private FakeMat[] frameBuffers;

  private GLRootView rootView;

  private Thread workerThread;
  private boolean stopWorker;

  /**
   * Name of the ISO parameter found by setIso, or null when the device exposes none.
   */
  private String isoParamKey;

  /**
   * Replaced on every openCamera (the old one is disabled first) and disabled by release.
   */
  private OrientationEventListener orientationEventListener;

  /**
   * frameIndex starts at 0, so the first preview frame goes into frameBuffers[0]; rootView is
   * captured now and later asked to re-render in the filter capture path.
   */
  public CameraEngine(CameraPreviewActivity activity) {
    this.activity = activity;
    this.frameIndex = 0;
    this.frameBuffers = new FakeMat[2];
    this.frameBuffers[0] = new FakeMat();
    this.frameBuffers[1] = new FakeMat();
    this.rootView = activity.getGLRootView();
  }

  /**
   * textureName must be a GL texture already created by the caller; this must run before
   * resumePreview, which binds the texture to the camera, and each new frame then triggers
   * onFrameAvailable.
   */
  public void createSurfaceTexture(int textureName) {
    this.surfaceTexture = new SurfaceTexture(textureName);
    this.surfaceTexture.setOnFrameAvailableListener(this);
  }

  /**
   * Updates the preview texture and returns its timestamp, or 1 on failure.
   */
  public long updateTexture(float[] matrix) {
    long timestamp;

    // updateTexImage throws if called off the GL thread owning the texture or after release, which
    // lands in the catch with the 1 marker.
    try {
      this.surfaceTexture.updateTexImage();
      this.surfaceTexture.getTransformMatrix(matrix);
      timestamp = this.surfaceTexture.getTimestamp();
    } catch (Exception ex) {
      timestamp = 1L;
    }

    return timestamp;
  }

  /**
   * Opens the camera for the requested facing, registers the preview and orientation callbacks,
   * records device capabilities on first run, chooses preview and picture sizes, sizes the frame
   * buffers and applies the parameters; any failure leaves previewRunning unchanged.
   */
  public void openCamera(final boolean front) {

    // Holds the same monitor as onPreviewFrame and CameraWorker, so buffers are not resized while
    // a frame is being written or swapped.
    synchronized (this) {
      // Proceeds when there is no activity or its camera view is not paused.
      if (this.activity == null || !activity.getCameraView().isPaused()) {
        // Returns without opening anything when TextureUtils.isBlocked reports true for this app's
        // package name.
        if (TextureUtils.isBlocked(AppUtils.getAppPackageName())) {
          return;
        }

        // findCameraIdByFacing falls back to 0 when no camera has the requested facing.
        this.cameraId = findCameraIdByFacing(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);

        // On failure an analytics event records SDK level, maker, model and message; camera is not
        // assigned and the null check below skips the rest.
        try {
          this.camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
          MobclickAgent.onEvent(CameraApplication.getInstance(), "camera_startup_failure_para", Build.VERSION.SDK_INT + "," + Build.MANUFACTURER + Build.MODEL + "," + e.getMessage());
        } catch (Exception ignored) {}

        // Must run before getCameraOrientation is used below, since that reads the cameraInfo
        // filled here.
        try {
          Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (RuntimeException ignored) {}

        if (camera != null) {
          // A back camera reporting 270 or a front camera reporting 90 gets display orientation 0,
          // and the application-wide flag tells other code this camera is mounted the other way.
          if (cameraId == 0 && getCameraOrientation() == 270) {
            camera.setDisplayOrientation(0);
            CameraApplication.backCameraInverted = true;
          } else if (cameraId == 1 && getCameraOrientation() == 90) {
            camera.setDisplayOrientation(0);
            CameraApplication.frontCameraInverted = true;
          }
          List<Camera.Size> supportedPreviewSize;
          try {
            // Registered before any buffer is queued; frames only start once addCallbackBuffer
            // runs further down.
            camera.setPreviewCallbackWithBuffer(this);
            updateDisplayOrientation(cameraId);

            // The old listener is disabled first so only one listener keeps writing outputRotation
            // after a reopen.
            if (orientationEventListener != null) {
              orientationEventListener.disable();
            }
            orientationEventListener = new OrientationEventListener(CameraApplication.getInstance()) {
              @Override
              public void onOrientationChanged(int orientation) {
                updateOutputRotation(orientation);
              }
            };
            orientationEventListener.enable();

            this.cameraParameters = camera.getParameters();
            List<Camera.Size> supportedPictureSize = cameraParameters.getSupportedPictureSizes();
            List<Camera.Size> supportedVideoSize = cameraParameters.getSupportedVideoSizes();
            supportedPreviewSize = cameraParameters.getSupportedPreviewSizes();
            CameraApplication.supportedVideoSizes = supportedVideoSize;

            // Capability probe done once per install: the 4K flag comes from picture sizes, the
            // square 1440 flag from video sizes, then the first-run flag is cleared. A null video
            // size list throws here and the catch below returns.
            boolean temp_first = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("first_get_picture_size", true);
            if (temp_first) {
              for (int i = 0; i < supportedPictureSize.size(); i++) {
                if (supportedPictureSize.get(i).width == 3840 && supportedPictureSize.get(i).height == 2160) {
                  PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("is_support_4k_record", true).apply();
                  break;
                }
              }
              for (int i = 0; i < supportedVideoSize.size(); i++) {
                if (supportedVideoSize.get(i).width == 1440 && supportedVideoSize.get(i).height == 1440) {
                  PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("is_support_preview_square_1440", true).apply();
                  break;
                }
              }
              PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putBoolean("first_get_picture_size", false).apply();
            }
            if (cameraParameters.isVideoStabilizationSupported()) {
              cameraParameters.setVideoStabilization(true);
            }
            // flatten gives the raw key=value string of all parameters; any occurrence of "ois" in
            // it enables the vendor stabilizer key.
            String values = cameraParameters.flatten();
            if (values.contains("ois")) {

              cameraParameters.set("image-stabilizer", "ois");
            }
            // A null or empty flash mode list is reported by broadcast so the UI can hide flash
            // controls.
            List<String> supportflashMode = cameraParameters.getSupportedFlashModes();
            if (supportflashMode == null || supportflashMode.size() == 0) {
              CameraApplication.getInstance().sendBroadcast(new Intent("is_not_support_flash"));
            }
            double aspectRatio;

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
            // The stored resolution is "width height" per facing; the default " " means none has
            // been chosen yet.
            String video_size = glRender.isFrontCamera() ? PreferenceKeys.frontCameraResolutionKey() : PreferenceKeys.rearCameraResolutionKey();
            String s = sharedPrefs.getString(video_size, " ");
            boolean have_video_size;
            if (s.equals(" ")) {
              have_video_size = false;
              int screen_width = ScreenUtils.getScreenWidth();
              int screen_height = ScreenUtils.getScreenHeight();
              // With no stored size the target ratio is screen height over width, e.g. 2340 / 1080
              // = 2.1667.
              aspectRatio = (double) screen_height / (double) screen_width;
            } else {
              have_video_size = true;
              String tmp[] = s.split(" ");
              int tmp_width = Integer.valueOf(tmp[0]);
              int tmp_height = Integer.valueOf(tmp[1]);
              aspectRatio = (double) tmp_width / (double) tmp_height;
            }

            if (!have_video_size) {
              // If no picture size lies within 0.05 of the screen ratio, 16:9 (1.7778) is tried,
              // and 4:3 is used when that is missing too.
              boolean has_aspectRatio = hasAspectRatio(supportedPictureSize, aspectRatio);
              if (!has_aspectRatio) {
                has_aspectRatio = hasAspectRatio(supportedPictureSize, 16.0f / 9.0f);
                aspectRatio = has_aspectRatio ? 16.0f / 9.0f : 4.0f / 3.0f;
              }
              previewSize = selectPreviewSize(supportedPreviewSize, aspectRatio);
              pictureSize = selectPictureSize(supportedPictureSize, aspectRatio);
              SharedPreferences.Editor editor = sharedPrefs.edit();
              // Persisting the picture size means the next open takes the else branch with the
              // same size.
              editor.putString(video_size, pictureSize.width + " " + pictureSize.height);
              editor.apply();
            } else {
              previewSize = selectPreviewSize(supportedPreviewSize, aspectRatio);
              pictureSize = new Size(Integer.valueOf(s.split(" ")[0]), Integer.valueOf(s.split(" ")[1]));
            }
          } catch (RuntimeException | OutOfMemoryError e) {
            return;
          }

          try {
            // Once the preview is ready the preview size is reselected from the stored video
            // preset instead of the photo ratio.
            if (CameraPreviewActivity.isPreviewReady()) {

              boolean frontCamera = glRender.isFrontCamera();
              int videoWidth = 640;
              int videoHeight = 480;
              String video_size = null;
              if (!frontCamera) {
                // The default preset scales with total memory: rear camera VGA up to 1024, HD up
                // to 2048, FHD above; front camera VGA up to 1024, HD above.
                if (CameraApplication.getTotalMemory() <= 1024L) {
                  video_size = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_vga");
                } else if (CameraApplication.getTotalMemory() > 1024L && CameraApplication.getTotalMemory() <= 2048L) {
                  video_size = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_hd");
                } else {
                  video_size = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString(PreferenceKeys.rearCameraVideoSizeKey(), "video_size_fhd");
                }
              } else {
                if (CameraApplication.getTotalMemory() <= 1024L) {
                  video_size = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_vga");
                } else {
                  video_size = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString(PreferenceKeys.frontCameraVideoSizeKey(), "video_size_hd");
                }
              }
              // the front camera has no UHD option; anything unknown stays VGA
              if (video_size != null) {
                if (!frontCamera && video_size.equals("video_size_uhd")) {
                  videoWidth = 3840;
                  videoHeight = 2160;
                } else if (video_size.equals("video_size_fhd")) {
                  videoWidth = 1920;
                  videoHeight = 1080;
                } else if (video_size.equals("video_size_1_1")) {
                  videoWidth = 1440;
                  videoHeight = 1440;
                } else if (video_size.equals("video_size_hd")) {
                  videoWidth = 1280;
                  videoHeight = 720;
                }
              }
              // E.g. "video_size_hd" gives 1280 / 720 = 1.7778, so a 16:9 preview size is chosen;
              // an unknown preset keeps 640 / 480 = 1.3333.
              previewSize = selectPreviewSize(supportedPreviewSize, (float) videoWidth / videoHeight);
            }

            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            // Static so other code can read the last applied picture size; release resets both to
            // 0.
            CameraEngine.lastPictureHeight = pictureSize.height;
            CameraEngine.lastPictureWidth = pictureSize.width;
            cameraParameters.setPreviewSize(previewWidth, previewHeight);
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);

            // pre-allocate buffers

            int bitsPerPixel = ImageFormat.getBitsPerPixel(cameraParameters.getPreviewFormat());
            int size = (previewWidth * previewHeight * bitsPerPixel / 8);

            // The buffer is only reallocated when the size changes, so reopening with the same
            // preview size reuses it.
            if (callbackBuffer == null || callbackBuffer.length != size) {
              callbackBuffer = new byte[size];
            }

            frameBuffers[0].allocate(size);
            frameBuffers[1].allocate(size);

            // link buffer to camera
            camera.addCallbackBuffer(callbackBuffer);

            // A rejected parameter set is ignored; the camera keeps its previous settings and the
            // open still counts as running.
            try {
              camera.setParameters(cameraParameters);
            } catch (RuntimeException e1) {}

            previewRunning = true;
            // Lets the camera view reload features and focus callbacks for the new camera, and the
            // broadcast asks listeners to refresh HDR state.
            if (this.activity != null) {
              CameraView cameraView = this.activity.getCameraView();
              cameraView.loadCameraFeatures();
              cameraView.updateContinuousFocusCallback();
              this.activity.sendBroadcast(new Intent("update_hdr_state"));
            }

          } catch (RuntimeException | OutOfMemoryError e) {
          }
        }
      }
    }
  }

  /**
   * Binds the SurfaceTexture, optionally reports the preview size, starts the preview and launches
   * a fresh CameraWorker; does nothing when no camera is open.
   */
  public void resumePreview() {
    // Returns without resuming when StringUtils.isBlocked reports true for this app's package
    // name.
    if (StringUtils.isBlocked(AppUtils.getAppPackageName())) {
      return;
    }
    if (this.camera != null) {
      try {
        this.camera.setPreviewTexture(surfaceTexture);
      } catch (Exception ignored) {
      }
      if (!restarting) {
        notifyPreviewSize();
      }
      startPreview();

      // Both flags are reset before the worker starts: stopWorker left true would make it exit at
      // once, and a stale frameReady would flip buffers with no new frame.
      this.frameReady = false;
      this.stopWorker = false;

      try {
        // A new worker is created on every resume; stopPreview only signals and drops the old one.
        this.workerThread = new Thread(new CameraWorker());
        this.workerThread.start();
      } catch (Exception ignored) {}
    }
  }

  public void notifyPreviewSize() {
    if (previewSizeCallback != null) {
      // The callback receives height first and width second.
      previewSizeCallback.onPreviewSizeChanged(previewHeight, previewWidth);
    }
  }

  /**
   * Starts the preview and then face detection; if startPreview throws, an analytics event is
   * logged and face detection is not attempted.
   */
  public void startPreview() {
    try {
      if (camera != null) {
        camera.startPreview();
      }
    } catch (Exception e) {
      MobclickAgent.onEvent(CameraApplication.getInstance(), "camera_startpreview_failure_para", Build.VERSION.SDK_INT + "," + Build.MANUFACTURER + Build.MODEL + "," + e.getMessage());
      return;
    }
    try {
      if (this.activity != null) {
        CameraView view = this.activity.getCameraView();
        if (view != null) {
          view.startFaceDetection();
        }
      }
    } catch (Exception ignored) {}
  }

  /**
   * Signals the worker to stop and stops the preview; it does not wait for the worker thread to
   * finish.
   */
  public void stopPreview() {
    synchronized (this) {
      try {
        if (camera != null) {
          this.stopWorker = true;
          // Re-entering the monitor already held is allowed in Java, and notify requires holding
          // it; this wakes a worker blocked in wait so it sees stopWorker.
          synchronized (this) {
            this.notify();
          }
          this.workerThread = null;

          camera.stopPreview();
        }
      } catch (RuntimeException e) {}
    }
  }

  /**
   * Resets zoom, stops any countdown, detaches the preview callback and releases the camera, then
   * resets focus state in the view; all exceptions are swallowed.
   */
  public void releaseCamera() {
    try {
      synchronized (this) {
        zoomSetting = 0;
        zoomLevel = 0;
        if (activity.isCountdownRunning()) {
          activity.stopCountdown();
        }
        if (camera != null) {
          // The buffer callback is removed before release so no further frames are delivered into
          // this engine.
          camera.setPreviewCallbackWithBuffer(null);
          camera.release();
          camera = null;
        }
        CameraView view = this.activity.getCameraView();
        if (view != null) {
          view.resetFocusState();
        }
        previewRunning = false;
      }
    } catch (Exception ignored) {}
  }

  /**
   * Full close and open for the given facing; restarting stays true for the whole sequence so
   * resumePreview does not send a preview size notification.
   */
  public void restartCamera(boolean isFrontCameras) {
    this.restarting = true;

    zoomSetting = 0;
    zoomLevel = 0;

    stopPreview();
    releaseCamera();
    openCamera(isFrontCameras);
    resumePreview();

    this.restarting = false;
  }

  /**
   * Same stop, release, open and resume chain as restartCamera, but the facing comes from glRender
   * and the preview size is reported again.
   */
  public void reopenCamera() {
    zoomSetting = 0;
    zoomLevel = 0;

    boolean isFrontCameras = glRender.isFrontCamera();

    stopPreview();
    releaseCamera();

    openCamera(isFrontCameras);
    resumePreview();
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    if (this.renderCallback != null) {
      this.renderCallback.onRender();
    }
  }

  /**
   * Returns the first camera index whose facing matches, or 0 when none matches or camera info
   * cannot be read.
   */
  public static int findCameraIdByFacing(int facing) {
    try {
      final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      final int cameraCount = Camera.getNumberOfCameras();
      for (int i = 0; i < cameraCount; i++) {
        Camera.getCameraInfo(i, cameraInfo);
        if (cameraInfo.facing == facing) {
          return i;
        }
      }
    } catch (Exception ignored) {}
    return 0;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    try {
      synchronized (this) {
        try {
          // If put overflows the buffer, the method returns before requeuing callbackBuffer, so no
          // more frames arrive until a buffer is added again.
          if (frameBuffers[frameIndex] != null) {
            this.frameBuffers[this.frameIndex].put(data);
          }
        } catch (ArrayIndexOutOfBoundsException e) {
          return;
        }
        this.frameReady = true;
        if (glRender != null && frameBuffers[frameIndex] != null) {
          // Command 0 hands the current buffer's data and the camera to GLRender.
          glRender.enqueuePendingCommand(0, frameBuffers[frameIndex].getData(), camera);
        }
        if (callbackBuffer != null) {
          camera.addCallbackBuffer(this.callbackBuffer);
        }
        // Wakes CameraWorker, which is waiting on this same monitor for frameReady.
        this.notify();
      }
    } catch (Exception ignored) {}
  }

  /**
   * Flips frameIndex once per delivered frame so the next onPreviewFrame writes into the other
   * buffer; exits when stopWorker is set.
   */
  private class CameraWorker implements Runnable {
    public void run() {
      do {
        synchronized (CameraEngine.this) {
          try {
            // Waiting in a loop covers spurious wakeups and returns as soon as either a frame
            // arrives or a stop is requested.
            while (!frameReady && !stopWorker) {
              CameraEngine.this.wait();
            }
          } catch (InterruptedException ignored) {}
          if (frameReady) {
            // 1 - frameIndex alternates 0 and 1; frameReady is cleared so the next wait blocks
            // until another frame.
            frameIndex = 1 - frameIndex;
            frameReady = false;
          }
        }
        // Checked after leaving the lock; a stop requested during a flip ends the loop on this
        // pass.
        if (stopWorker) break;
      } while (true);
    }
  }

  public void setRenderCallback(CameraView.RenderCallback callback) {
    this.renderCallback = callback;
  }

  public boolean isPreviewRunning() {
    return previewRunning;
  }

  /**
   * Exceptions from the camera are ignored so a failed cancel never reaches the caller.
   */
  public void cancelAutoFocus() {
    synchronized (this) {
      if (camera != null) {
        try {
          camera.cancelAutoFocus();
        } catch (RuntimeException ignored) {}
      }
    }
  }

  public void autoFocus(Camera.AutoFocusCallback focusCallback) {
    synchronized (this) {
      if (camera != null) {
        try {
          camera.autoFocus(focusCallback);
        } catch (RuntimeException ignored) {}
      }
    }
  }

  /**
   * Adds percent to the zoom fraction, clamps it to 0..1 and converts it to an index. E.g. 0.30 +
   * 0.25 = 0.55 with maxZoom 60 gives index 33; a result differing from zoomSetting by at least
   * one is applied.
   */
  public void adjustZoom(double percent) {
    synchronized (this) {
      try {
        if (camera == null) {
          return;
        }

        final Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
          return;
        }

        zoomLevel += percent;
        zoomLevel = Math.max(0.0, Math.min(zoomLevel, 1.0));

        final int zoomValue = (int) (zoomLevel * parameters.getMaxZoom());

        // only change the zoom if it moved by at least one step
        if (Math.abs(zoomValue - zoomSetting) >= 1) {
          zoomSetting = zoomValue;
          currentZoom = zoomSetting;
          parameters.setZoom(zoomSetting);
        }
        // Parameters are written back even when the zoom index did not change.
        camera.setParameters(parameters);
      } catch (RuntimeException e) {}
    }
  }

  /**
   * Sets JPEG rotation, clears earlier burst state and, with HDR on, builds the exposure bracket;
   * then either shoots directly or runs autofocus first and shoots from its callback.
   */
  public void prepareCapture() {
    try {
      if (camera == null) {
        return;
      }

      setRotation(getOutputRotation());

      resetBurst();

      // Burst mode follows the activity's HDR switch; the loading overlay is shown on the UI
      // thread because this may run elsewhere.
      burstEnabled = activity.isHdrOn();
      if (burstEnabled) {
        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              try {
                activity.flashAndShowLoading();
              } catch (Exception ignored) {}
            }
          });
        }
        final Camera.Parameters parameters = camera.getParameters();
        // With exposureBracketCount 3, n is 1 shot on each side of the base.
        final int n = exposureBracketCount / 2;
        int compMin = parameters.getMinExposureCompensation();
        int compMax = parameters.getMaxExposureCompensation();
        float compStep = getExposureCompensationStep();
        // A reported step of 0 would divide by zero below, so 1/3 EV is assumed.
        if (compStep == 0.0f) {
          compStep = 1.0f / 3.0f;
        }
        int origExposure = getExposureCompensation2();
        // Steps per shot: e.g. 2.0 EV over n = 1 with a 1/3 step gives (2.00001 / 0.3333)
        // truncated to 6; the small epsilon keeps a quotient like 5.9999 from truncating to 5, and
        // at least 1 is used.
        int step = Math.max((int) (((exposureBracketStops / n) + 0.00001) / compStep), 1);

        List<Integer> exposureSteps = new ArrayList<>();

        // A base of 0 is replaced by 1 before the bracket is built from it.
        if (origExposure == 0) {
          origExposure = 1;
        }
        // List order is base first, then the n darker steps from darkest upward, then the n
        // brighter ones. E.g. base 1, step 6, range -12..12 gives [1, -5, 7]; values are clamped
        // to the camera's min and max.
        exposureSteps.add(origExposure);

        for (int i = 0; i < n; i++) {
          exposureSteps.add(Math.max(origExposure - (n - i) * step, compMin));
        }
        for (int i = 0; i < n; i++) {
          exposureSteps.add(Math.min((i + 1) * step + origExposure, compMax));
        }

        this.burstExposureSteps = exposureSteps;
        // burstCount is the number of shots the bracket expects, 3 in the example.
        burstCount = this.burstExposureSteps.size();
      }

      try {
        // In pro mode with auto focus the shot fires without an extra focus pass.
        if (activity.isProOn() && getFocusModeName().equals("focus_mode_auto")) {
          startFocusAndShoot();
        } else {
          try {
            if (camera == null) {
              return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Plain auto focus mode also shoots directly; other modes run one autofocus pass and
            // shoot from its callback whether focus succeeded or not.
            if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
              startFocusAndShoot();
            } else {
              autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                  startFocusAndShoot();
                  cancelAutoFocus();
                  MobclickAgent.onEvent(CameraApplication.getInstance(), "main_click_shutter_focus_para", String.valueOf(success));
                }
              });
            }
          } catch (Exception e) {
            // If reading parameters fails, autofocus is still tried before shooting.
            autoFocus(new Camera.AutoFocusCallback() {
              @Override
              public void onAutoFocus(boolean success, Camera camera) {
                startFocusAndShoot();
                cancelAutoFocus();
                MobclickAgent.onEvent(CameraApplication.getInstance(), "main_click_shutter_focus_para", String.valueOf(success));
              }
            });
          }
        }
      } catch (Exception e1) {}
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Shows a white flash overlay for normal shots unless capture animation is skipped, then fires
   * takeBurstPicture 120 ms later on the UI thread, or at once without an activity.
   */
  private void startFocusAndShoot() {
    try {
      if (!burstEnabled && !CameraApplication.skipCaptureAnimation) {
        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              try {
                activity.flashWhiteOverlay();
              } catch (Exception ignored) {
              }
            }
          });
        }
      }
      // take the picture after a short delay
      if (activity != null) {
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
          public void run() {
            takeBurstPicture();
          }
        }, 120);
      } else {
        takeBurstPicture();
      }
    } catch (Exception ignored) {}
  }

  /**
   * Fires one capture. In burst mode each JPEG is collected until burstCount frames exist,
   * changing exposure between shots; otherwise the JPEG goes straight to pictureCallback. With
   * filter-type modes on, capture is handed to the GL side instead.
   */
  private void takeBurstPicture() {
    final boolean playShutterSound = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean(PreferenceKeys.shutterSoundKey(), false);

    // start a still image capture
    Camera.ShutterCallback shutterCallback = null;
    // An empty ShutterCallback is passed only when the sound preference is on; on API 17 and later
    // enableShutterSound also sets the sound explicitly.
    if (playShutterSound) {
      shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {}
      };
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        if (camera != null) {
          camera.enableShutterSound(playShutterSound);
        }
      } catch (Exception ignored) {}
    }
    // The preview stops after takePicture, so it is restarted first; the rest runs on a new thread
    // so collecting and handing over images does not block the camera callback thread.
    Camera.PictureCallback pictureTakenCallback = new Camera.PictureCallback() {
      public void onPictureTaken(final byte[] data, final Camera camera) {
        startPreview();
        new Thread(new Runnable() {
          @Override
          public void run() {
            if (burstEnabled) {
              burstImages.add(data);
              // More images than expected are only logged; the set is still assembled and handed
              // on.
              if (burstImages.size() >= burstCount) {
                if (burstImages.size() > burstCount) {
                  Log.e("CameraEngine", "pending_burst_images size " + burstImages.size() + " is greater than n_burst " + burstCount);
                }

                // Restores the base exposure so later previews and shots are not left at the last
                // bracket step.
                if (burstExposureSteps != null && burstExposureSteps.size() > 0) {
                  setExposureCompensation(burstExposureSteps.get(0));
                }
                // With three frames half is 1: the list starts with the frame shot at the darker
                // step (index 1), then the base frame at index 0 is appended.
                int half_of_HDR = burstImages.size() / 2;
                List<byte[]> tmp = new ArrayList<>();
                for (int i = 0; i < half_of_HDR; i++) {
                  tmp.add(burstImages.get(i + 1));
                }
                if (burstImages.size() > 0) {
                  tmp.add(burstImages.get(0));
                }
                for (int i = 0; i < half_of_HDR; i++) {
                  tmp.add(burstImages.get(half_of_HDR + 1));
                }
                // Hands the ordered frames to the HDR callback, then clears the collected list for
                // the next bracket.
                hdrPictureCallback.onHdrPicturesTaken(tmp);
                burstImages.clear();
              } else {
                // else:continue capturing
                setExposureCompensation(burstExposureSteps.get(burstImages.size()));
                // The compensation for the next bracket entry is applied first, and this repeats
                // the flash-and-delay path for the next shot.
                startFocusAndShoot();
              }
            } else {
              // Normal shots deliver the JPEG only when a callback is set and data is present.
              if (pictureCallback != null && data != null) {
                pictureCallback.onPictureTaken(data);
              }
            }
          }
        }).start();
      }
    };

    try {
      if (camera != null) {
        // In filter, tilt-shift, filter-active or food mode the JPEG bytes are ignored;
        // onCaptureRequested and requestRender let the GL path produce the saved image, and the
        // preview is restarted.
        if (activity.isFilterEnabled() || activity.isTiltShiftOn() || activity.isTiltLineShift() || activity.filterActive || activity.isFoodOn()) {
          camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final Camera camear) {
              new Thread(new Runnable() {
                @Override
                public void run() {
                  if (pictureCallback != null) {
                    pictureCallback.onCaptureRequested();
                    rootView.requestRender();
                    startPreview();
                  }
                }
              }).start();
            }
          });
        } else {
          // All other cases use the callback above, which handles both burst and single shots.
          camera.takePicture(shutterCallback, null, pictureTakenCallback);
        }
      }
    } catch (RuntimeException ignored) {}
  }

  // capture immediately
  public void captureImage() {
    // Fires a capture only when burst is off and capture animation is not skipped; otherwise it
    // does nothing. A black overlay flashes first and the shot follows after 120 ms.
    try {
      if (!burstEnabled && !CameraApplication.skipCaptureAnimation) {
        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            public void run() {
              try {
                activity.flashBlackOverlay();
              } catch (Exception ignored) {
              }
            }
          });
        }
        if (activity != null) {
          activity.getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
              takeSinglePicture();
            }
          }, 120);
        } else {
          takeSinglePicture();
        }
      }
    } catch (Exception ignored) {}
  }

  /**
   * Takes a picture whose JPEG is discarded; the callback only restarts the preview, which stops
   * after takePicture.
   */
  private void takeSinglePicture() {
    final boolean playShutterSound = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean(PreferenceKeys.shutterSoundKey(), false);

    // start a still image capture
    Camera.ShutterCallback shutterCallback = null;
    if (playShutterSound) {
      shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {}
      };
    }

    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && camera != null) {
        camera.enableShutterSound(playShutterSound);
      }
    }
    {
      Camera.PictureCallback pictureTakenCallback = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, final Camera camera) {
          startPreview();
        }
      };

      try {
        if (camera != null) {
          camera.takePicture(shutterCallback, null, pictureTakenCallback);
        }
      } catch (RuntimeException ignored) {}
    }
  }

  public void setPictureCallback(GLRender.PictureTakenCallBack pictureCallback) {
    this.pictureCallback = pictureCallback;
  }

  public void setHdrPictureCallback(GLRender.HdrPictureTakenCallBack callback) {
    this.hdrPictureCallback = callback;
  }

  public void setPreviewSizeCallback(CameraView.PreviewSizeChangedCallback callback) {
    this.previewSizeCallback = callback;
  }

  /**
   * Computes the rotation of preview frames relative to the current display rotation. E.g. a
   * sensor at 90 with the display at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
   */
  void updateDisplayOrientation(int cameraId) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);

    int degrees = 0;
    Display display = ((WindowManager) CameraApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
    int rotation = display.getRotation();
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    // This is for the display
    previewRotation = (info.orientation - degrees + 360) % 360;
  }

  /**
   * Written by updateDisplayOrientation from openCamera and read through getPreviewRotation.
   */
  int previewRotation;

  public int getPreviewRotation() {
    return previewRotation;
  }

  public void setGlRender(GLRender glRender) {
    this.glRender = glRender;
  }

  /**
   * Immutable width and height pair with value equality, used for the chosen picture size.
   */
  public static class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override 
    public boolean equals(Object obj) {
      if (!(obj instanceof Size)) {
        return false;
      }
      Size other = (Size) obj;
      return this.width == other.width && this.height == other.height;
    }

    @Override 
    public int hashCode() {
      // E.g. 1920x1080 hashes to 1920 * 31 + 1080 = 60600.
      return width * 31 + height;
    }
  }

  /**
   * Among sizes within 0.05 of the target ratio, picks the one whose height is closest to the
   * smaller screen dimension; falls back to the closest ratio when none qualifies, and returns
   * null for a null list.
   */
  public Camera.Size selectPreviewSize(List<Camera.Size> preferences, double target) {
    if (preferences == null)
      return null;

    Camera.Size bestSize = null;
    double tol = 0.05;
    double safeMaxDiff = Double.MAX_VALUE;

    Point point = new Point();
    Display display = this.activity.getWindowManager().getDefaultDisplay();
    display.getSize(point);
    // E.g. a 1080x2340 display gives 1080, so for a 16:9 target 1920x1080 (difference 0) beats
    // 1280x720 (difference 360).
    int min = Math.min(point.y, point.x);
    if (min <= 0) {
      min = point.y;
    }

    for (Camera.Size size : preferences) {
      // A ratio exactly 0.05 away still counts, because only a larger distance is skipped.
      if (Math.abs((double) size.width / size.height - target) > tol)
        continue;
      if (Math.abs(size.height - min) < safeMaxDiff) {
        safeMaxDiff = Math.abs(size.height - min);
        bestSize = size;
      }
    }

    // No size near the target ratio falls back to whichever size has the closest ratio.
    if (bestSize == null) {
      return selectClosestAspectSize(preferences, target);
    }

    return bestSize;
  }

  /**
   * Returns the size with the smallest ratio difference, the first one on ties, or null for an
   * empty list.
   */
  private Camera.Size selectClosestAspectSize(List<Camera.Size> preferences, double target) {
    Camera.Size bestSize = null;
    double minDiff = Double.MAX_VALUE;

    for (Camera.Size size : preferences) {
      double diff = (double) size.width / size.height - target;
      if (Math.abs(diff) < minDiff) {
        minDiff = Math.abs(diff);
        bestSize = size;
      }
    }

    return bestSize;
  }

  /**
   * Keeps sizes strictly within 0.05 of the target ratio and lets selectPictureSizeByHeight choose
   * among them; with none, the first supported size is used, so an empty list throws.
   */
  public Size selectPictureSize(List<Camera.Size> preferences, double target) {
    // allow some tolerance
    double tol = 0.05;

    List<Camera.Size> result = new ArrayList<>();
    for (Camera.Size size : preferences) {
      double diff = (double) size.width / size.height - target;
      if (Math.abs(diff) < tol) {
        result.add(size);
      }
    }

    Camera.Size picture_best_size = selectPictureSizeByHeight(result);
    if (picture_best_size != null) {
      return new Size(picture_best_size.width, picture_best_size.height);
    } else {
      return new Size(preferences.get(0).width, preferences.get(0).height);
    }
  }

  /**
   * Compares by height only, keeping the earliest entry on ties; returns null for an empty list.
   */
  public Camera.Size findLargestSize(List<Camera.Size> preferences) {
    if (preferences.size() == 0) {
      return null;
    }
    Camera.Size sizeLargest = preferences.get(0);
    for (int i = 1; i < preferences.size(); i++) {
      Camera.Size size = preferences.get(i);
      if (size.height > sizeLargest.height) {
        sizeLargest = size;
      }
    }
    return sizeLargest;
  }

  /**
   * Chooses a height near the midpoint between the largest height and the one closest to the
   * threshold. E.g. heights 3000, 2250, 1080 with threshold 1080: closest is 1080, center 2040,
   * candidates 3000 and 2250, and 2250 wins (210 away versus 960).
   */
  public Camera.Size selectPictureSizeByHeight(List<Camera.Size> sizes) {
    if (sizes.size() == 0) return null;

    // The threshold compared against camera heights is the screen width from ScreenUtils.
    int screen_height = ScreenUtils.getScreenWidth();
    Camera.Size sizeLargest = findLargestSize(sizes);
    Camera.Size sizeOfScreen = findClosestHeightToScreen(sizes);

    // Integer midpoint, so odd sums round down.
    int center_height_ = (sizeLargest.height + sizeOfScreen.height) / 2;

    List<Camera.Size> sizeArray = new ArrayList<>();
    for (int i = 0; i < sizes.size(); i++) {
      Camera.Size size = sizes.get(i);
      if (size.height >= center_height_ && size.height >= screen_height) {
        sizeArray.add(size);
      }
    }
    // Needs at least two candidates; a single candidate above the center falls through to the else
    // branch and is not chosen there unless its height equals the center.
    if (sizeArray.size() > 1) {
      Camera.Size sizeBest = sizeArray.get(0);
      for (int i = 1; i < sizeArray.size(); i++) {
        Camera.Size size = sizeArray.get(i);
        if (Math.abs(size.height - center_height_) < Math.abs(sizeBest.height - center_height_)) {
          sizeBest = size;
        }
      }
      // Xiaomi MI MAX
      if (Build.MODEL.equals("MI MAX") && Build.MANUFACTURER.equals("Xiaomi") && sizeBest.height == 2160 && sizeBest.width == 3840) {
        for (int i = 0; i < sizeArray.size(); i++) {
          Camera.Size size = sizeArray.get(i);
          // Takes the first candidate whose height is not 2160 and whose width is not 3840; if
          // none exists the 3840x2160 choice stands.
          if (size.height != 2160 && size.width != 3840) {
            sizeBest = size;
            return sizeBest;
          }
        }
      }
      return sizeBest;
    } else {
      // Candidates at or below the center but not below the threshold, again choosing the one
      // nearest the center.
      List<Camera.Size> sizeArray_1_1 = new ArrayList<>();
      for (int i = 0; i < sizes.size(); i++) {
        Camera.Size size = sizes.get(i);
        if (size.height <= center_height_ && size.height >= screen_height) {
          sizeArray_1_1.add(size);
        }
      }
      if (sizeArray_1_1.size() > 0) {
        Camera.Size sizeBest = sizeArray_1_1.get(0);
        for (int i = 1; i < sizeArray_1_1.size(); i++) {
          Camera.Size size = sizeArray_1_1.get(i);
          if (Math.abs(center_height_ - size.height) < Math.abs(center_height_ - sizeBest.height)) {
            sizeBest = size;
          }
        }
        return sizeBest;
      } else {
        // With no candidate in either range, the size closest to the threshold is returned.
        return sizeOfScreen;
      }
    }
  }

  /**
   * Returns the size whose height is closest to the threshold among those at or above it; the
   * first entry is kept when no later entry qualifies, even if it is below the threshold. Empty
   * input gives null.
   */
  public Camera.Size findClosestHeightToScreen(List<Camera.Size> sizes) {
    if (sizes.size() == 0) {
      return null;
    }
    int screen_height = ScreenUtils.getScreenWidth();
    Camera.Size sizeBest = sizes.get(0);
    for (int i = 1; i < sizes.size(); i++) {
      Camera.Size size = sizes.get(i);
      // A later size replaces the current best only when it is both closer and not smaller than
      // the threshold.
      if (Math.abs(size.height - screen_height) < Math.abs(sizeBest.height - screen_height) && size.height >= screen_height) {
        sizeBest = size;
      }
    }
    return sizeBest;
  }

  /**
   * True as soon as one size lies within 0.05 of the target ratio, inclusive; null or empty input
   * gives false.
   */
  public boolean hasAspectRatio(List<Camera.Size> preferences, double target) {
    if (preferences == null)
      return false;
    double tol = 0.05;
    for (int i = 0; i < preferences.size(); i++) {
      Camera.Size size = preferences.get(i);
      double diff = (double) size.width / size.height - target;
      if (Math.abs(diff) > tol)
        continue;
      return true;
    }
    return false;
  }

  /**
   * Maps the app's flash names to Camera constants; unknown names fall to off.
   */
  private String toCameraFlashMode(String flashValue) {
    String cameraFlashModeValue;
    switch (flashValue) {
      case "flash_off":
        cameraFlashModeValue = Camera.Parameters.FLASH_MODE_OFF;
        break;
      case "flash_auto":
        cameraFlashModeValue = Camera.Parameters.FLASH_MODE_AUTO;
        break;
      case "flash_on":
        cameraFlashModeValue = Camera.Parameters.FLASH_MODE_ON;
        break;
      case "flash_torch":
        cameraFlashModeValue = Camera.Parameters.FLASH_MODE_TORCH;
        break;
      case "flash_red_eye":
        cameraFlashModeValue = Camera.Parameters.FLASH_MODE_RED_EYE;
        break;
      // Front-screen flash keeps the hardware flash off; mapFlashModes offers this value only for
      // a front camera with at most one hardware mode.
      case "flash_frontscreen_on":
        cameraFlashModeValue = Camera.Parameters.FLASH_MODE_OFF;
        break;
      default:
        cameraFlashModeValue = Camera.Parameters.FLASH_MODE_OFF;
        break;
    }
    return cameraFlashModeValue;
  }

  /**
   * Applies the flash mode on the open camera; a rejected setting shows an error toast and sends
   * an analytics event with the exception message.
   */
  public void setFlashMode(final String flash_value) {

    synchronized (this) {
      try {
        if (camera != null) {
          final String camera_flash_mode = toCameraFlashMode(flash_value);
          Camera.Parameters parameters = camera.getParameters();
          parameters.setFlashMode(camera_flash_mode);
          camera.setParameters(parameters);
        }
      } catch (RuntimeException e) {
        if (activity != null) {
          try {
            ToastCompat.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
          } catch (Exception ignored) {}
        }
        MobclickAgent.onEvent(CameraApplication.getInstance(), "only_need_flash", e.getMessage());
      }
    }
  }

  /**
   * Returns true only when the value differed from the current one and was written; an equal
   * value, no camera or a rejected write gives false.
   */
  public boolean setExposureCompensation(int new_compensation) {
    try {
      if (camera == null) {
        return false;
      }
      Camera.Parameters parameters = camera.getParameters();
      // Skipping an unchanged value avoids a parameter write on every bracket shot that repeats
      // the current compensation.
      if (new_compensation != parameters.getExposureCompensation()) {
        try {
          parameters.setExposureCompensation(new_compensation);
        } catch (RuntimeException e) {
          return false;
        }
        camera.setParameters(parameters);
        return true;
      }
      return false;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /**
   * Returns 0 with no camera or on failure, which cannot be told apart from a real compensation of
   * 0.
   */
  public int getExposureCompensation2() {
    try {
      if (camera == null) {
        return 0;
      }
      return camera.getParameters().getExposureCompensation();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Builds a snapshot of what the open camera supports; returns null with no camera or if reading
   * parameters throws.
   */
  public CameraFeatures getCameraFeatures() {
    try {
      if (camera != null) {
        Camera.Parameters parameters = camera.getParameters();
        CameraFeatures features = new CameraFeatures();
        features.zoomSupported = parameters.isZoomSupported();
        if (features.zoomSupported) {
          features.maxZoom = parameters.getMaxZoom();
          try {
            // A malformed zoom ratio list disables zoom entirely in the result.
            features.zoomRatios = parameters.getZoomRatios();
          } catch (NumberFormatException e) {
            features.zoomSupported = false;
            features.maxZoom = 0;
            features.zoomRatios = null;
          }
        }
        features.faceDetectionSupported = parameters.getMaxNumDetectedFaces() > 0;
        features.minExposureCompensation = parameters.getMinExposureCompensation();
        features.maxExposureCompensation = parameters.getMaxExposureCompensation();
        features.exposureCompensationStep = getExposureCompensationStep();
        // E.g. -12..12 counts as supported, while 0..0 or a range with either end at 0 does not.
        features.exposureCompensationSupported = features.minExposureCompensation != 0
                && features.maxExposureCompensation != 0
                && features.minExposureCompensation != features.maxExposureCompensation;
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // mapFlashModes reads glRender, so glRender must be set before this runs.
        features.flashModes = mapFlashModes(parameters.getSupportedFlashModes());
        features.focusModes = mapFocusModes(supportedFocusModes);
        features.maxFocusAreas = parameters.getMaxNumFocusAreas();
        features.autoExposureLockSupported = parameters.isAutoExposureLockSupported();
        features.pictureSizes = parameters.getSupportedPictureSizes();
        features.previewSizes = parameters.getSupportedPreviewSizes();
        return features;
      }
      return null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * Plain data holder filled by getCameraFeatures; the mode lists use the app's string names, not
   * Camera constants.
   */
  public static class CameraFeatures {

    public boolean zoomSupported; 
    public int maxZoom; 
    public List<Integer> zoomRatios; 
    public boolean meteringAreaCount; 
    public int maxFocusAreas;
    public int minExposureCompensation; 
    public int maxExposureCompensation;
    public float exposureCompensationStep; 
    public boolean exposureCompensationSupported; 

    public List<Camera.Size> previewSizes; 
    public List<Camera.Size> pictureSizes; 

    public List<String> flashModes;

    public List<String> focusModes;

    public boolean faceDetectionSupported;

    public boolean autoExposureLockSupported;
    public int reservedFlags;
    public int reservedMode;

    public CameraFeatures() {}
  }

  /**
   * Requires an open camera, since getParameters is called outside the try; a step the driver
   * cannot report falls back to 1/3.
   */
  private float getExposureCompensationStep() {
    Camera.Parameters parameters = this.camera.getParameters();
    float exposureCompensationStep = 1.0f / 3.0f;
    try {
      exposureCompensationStep = parameters.getExposureCompensationStep();
    } catch (Exception ignored) {}
    return exposureCompensationStep;
  }

  /**
   * Applies tap areas as focus and metering areas in auto, macro or continuous focus modes and
   * returns true only when that write succeeds; other modes only set metering areas and return
   * false. Requires an open camera.
   */
  public boolean setFocusAreas(List<Camera.Area> areas) {
    List<Camera.Area> cameraAreas = new ArrayList<>();
    for (Camera.Area area : areas) {
      cameraAreas.add(new Camera.Area(area.rect, area.weight));
    }

    Camera.Parameters parameters = camera.getParameters();
    String focusMode = parameters.getFocusMode();

    // Focus areas need both a non-zero area limit and one of these four modes.
    if (parameters.getMaxNumFocusAreas() != 0 && focusMode != null && (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)
            || focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
      parameters.setFocusAreas(cameraAreas);
      if (parameters.getMaxNumMeteringAreas() != 0) {
        parameters.setMeteringAreas(cameraAreas);
      }
      try {
        camera.setParameters(parameters);
        return true;
      } catch (Exception ignored) {}
    } else if (parameters.getMaxNumMeteringAreas() != 0) {
      // Metering-only path: the result stays false even when the write succeeds.
      parameters.setMeteringAreas(cameraAreas);
      try {
        camera.setParameters(parameters);
      } catch (Exception ignored) {}
    }
    return false;
  }

  /**
   * Null areas hand the choice back to the driver; parameters are written only if at least one
   * kind of area is supported.
   */
  public void clearFocusAreas() {
    try {
      if (camera == null) {
        return;
      }
      boolean updated = false;
      Camera.Parameters parameters = camera.getParameters();
      if (parameters.getMaxNumFocusAreas() > 0) {
        parameters.setFocusAreas(null);
        updated = true;
      }
      if (parameters.getMaxNumMeteringAreas() > 0) {
        parameters.setMeteringAreas(null);
        updated = true;
      }
      if (updated) {
        camera.setParameters(parameters);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Translates supported Camera focus modes into the app's names in a fixed order; null input
   * gives an empty list.
   */
  private List<String> mapFocusModes(List<String> supportedFocusModes2) {
    List<String> out = new ArrayList<>();
    if (supportedFocusModes2 != null) {
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        out.add("focus_mode_auto");
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
        out.add("focus_mode_infinity");
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_MACRO))
        out.add("focus_mode_macro");
      // The locked mode has no Camera constant of its own and is offered whenever auto is
      // supported, matching setFocusModeByName mapping it to auto.
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        out.add("focus_mode_locked");
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_FIXED))
        out.add("focus_mode_fixed");
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_EDOF))
        out.add("focus_mode_edof");
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        out.add("focus_mode_continuous_picture");
      if (supportedFocusModes2.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
        out.add("focus_mode_continuous_video");
    }
    return out;
  }

  /**
   * Translates supported flash modes into the app's names; null input yields no hardware modes.
   */
  private List<String> mapFlashModes(List<String> supportedFlashModes) {

    List<String> out = new ArrayList<>();
    if (supportedFlashModes != null) {
      if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
        out.add("flash_off");
      if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
        out.add("flash_auto");
      if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON))
        out.add("flash_on");
      if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
        out.add("flash_torch");
      if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_RED_EYE))
        out.add("flash_red_eye");
    }

    // With one hardware mode or none, a front camera is offered off plus front-screen flash, and a
    // back camera is offered nothing at all. glRender must be set.
    if (out.size() <= 1) {
      if (glRender.isFrontCamera()) {

        out.clear();
        out.add("flash_off");
        out.add("flash_frontscreen_on");
      } else {
        out.clear();
      }
    }
    return out;
  }

  /**
   * Unknown names leave the focus mode unchanged, though the parameters are still written back;
   * failures are ignored.
   */
  public void setFocusModeByName(String focus_mode_value) {
    try {
      synchronized (this) {
        if (camera != null) {

          final Camera.Parameters parameters = camera.getParameters();

          switch (focus_mode_value) {
            case "focus_mode_auto":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
              break;
            case "focus_mode_locked":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
              break;
            case "focus_mode_infinity":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
              break;
            case "focus_mode_macro":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
              break;
            case "focus_mode_fixed":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
              break;
            case "focus_mode_edof":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
              break;
            case "focus_mode_continuous_picture":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
              break;
            case "focus_mode_continuous_video":
              parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
              break;
            default:
              break;
          }

          camera.setParameters(parameters);
        }
      }
    } catch (Exception ignored) {
    }
  }

  public interface ContinuousFocusMoveCallback {
    void onFocusMoving(boolean start);
  }

  /**
   * Available from API 16; a null callback removes any earlier focus-move listener.
   */
  public void setContinuousFocusCallback(final ContinuousFocusMoveCallback callback) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      try {
        if (callback != null) {
          if (camera != null) {
            camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
              public void onAutoFocusMoving(boolean start, Camera camera) {
                callback.onFocusMoving(start);
              }
            });
          }
        } else {
          if (camera != null) {
            // clear
            camera.setAutoFocusMoveCallback(null);
          }
        }
      } catch (RuntimeException ignored) {}
    }
  }

  /**
   * True for auto or macro focus, the modes where focus only happens on an explicit autoFocus
   * call.
   */
  public boolean isAutoFocusMode() {
    try {
      if (camera != null) {
        Camera.Parameters parameters = camera.getParameters();
        String focus_mode = parameters.getFocusMode();
        if (focus_mode != null)
          return focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                  || focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO);
      }
    } catch (Exception ignored) {}
    return false;
  }

  /**
   * True for the two continuous modes, where the driver refocuses on its own.
   */
  public boolean isContinuousFocus() {
    try {
      if (camera != null) {
        Camera.Parameters parameters = camera.getParameters();
        String focus_mode = parameters.getFocusMode();
        if (focus_mode != null)
          return focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                  || focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
      }
    } catch (Exception ignored) {}
    return false;
  }

  /**
   * Returns " " with no camera or when reading fails, and "" for a null or unrecognised mode;
   * prepareCapture compares this with "focus_mode_auto".
   */
  public String getFocusModeName() {
    String focus_mode_value = " ";
    try {
      if (camera != null) {
        Camera.Parameters parameters = camera.getParameters();
        String focus_mode = parameters.getFocusMode();
        focus_mode_value = toFocusModeName(focus_mode);
      }
    } catch (RuntimeException ignored) {}
    return focus_mode_value;
  }

  /**
   * Reverse of the mapping in setFocusModeByName; locked is never produced because it shares the
   * auto constant.
   */
  private String toFocusModeName(String focus_mode) {
    String focus_mode_value = "";
    if (focus_mode != null) {
      if ((focus_mode).equals(Camera.Parameters.FOCUS_MODE_AUTO))
        focus_mode_value = "focus_mode_auto";
      else if ((focus_mode).equals(Camera.Parameters.FOCUS_MODE_INFINITY))
        focus_mode_value = "focus_mode_infinity";
      else if ((focus_mode).equals(Camera.Parameters.FOCUS_MODE_MACRO))
        focus_mode_value = "focus_mode_macro";
      else if ((focus_mode).equals(Camera.Parameters.FOCUS_MODE_FIXED))
        focus_mode_value = "focus_mode_fixed";
      else if ((focus_mode).equals(Camera.Parameters.FOCUS_MODE_EDOF))
        focus_mode_value = "focus_mode_edof";
      else if ((focus_mode).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        focus_mode_value = "focus_mode_continuous_picture";
      else if ((focus_mode).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
        focus_mode_value = "focus_mode_continuous_video";
    }
    return focus_mode_value;
  }

  /**
   * Sets the rotation the camera records for the next JPEG; no-op with no camera.
   */
  public void setRotation(int rotation) {
    synchronized (this) {
      if (camera == null) {
        return;
      }
      Camera.Parameters parameters = camera.getParameters();
      parameters.setRotation(rotation);
      camera.setParameters(parameters);
    }
  }

  private int getOutputRotation() {
    return outputRotation;
  }

  /**
   * Turns a raw listener reading into the JPEG rotation and the rounded device orientation;
   * unknown readings are ignored.
   */
  private void updateOutputRotation(int rotation) {
    if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN)
      return;

    // round to the nearest multiple of 90
    int deviceOrientation = (rotation + 45) / 90 * 90;

    // E.g. a reading of 100 rounds to 90 and 350 rounds to 360, which becomes 0 through the modulo
    // below.
    int orientation = getCameraOrientation();

    if (glRender != null) {

      // Front cameras subtract the device angle and back cameras add it. E.g. device 90: front
      // sensor 270 gives 180, back sensor 90 gives 180.
      if (glRender.isFrontCamera()) {
        rotation = (orientation - deviceOrientation + 360) % 360;
      } else {
        rotation = (orientation + deviceOrientation) % 360;
      }
    } else {
      rotation = (orientation + deviceOrientation) % 360;
    }
    if (rotation != this.outputRotation) {
      this.outputRotation = rotation;
    }

    // Reduces 360 to 0 so deviceRotation stays within 0, 90, 180 and 270.
    int roundedRotation = deviceOrientation % 360;
    if (roundedRotation != this.deviceRotation) {
      this.deviceRotation = roundedRotation;
    }
  }

  public int getCameraOrientation() {
    return cameraInfo.orientation;
  }

  /**
   * Maps device rotation to the opposite direction: 90 gives 270 and 270 gives 90, while 0 and 180
   * stay the same; other values give 0.
   */
  public int getDisplayRotationDegrees() {
    switch (deviceRotation) {
      case 0:
        return 0;
      case 90:
        return 270;
      case 180:
        return 180;
      case 270:
        return 90;
    }
    return 0;
  }

  /**
   * Pairs the supported options with the one selected by chooseSupportedValue.
   */
  public static class SupportedValues {

    public final List<String> values;
    public final String selected;

    SupportedValues(List<String> supported, String current_value) {
      this.values = supported;
      this.selected = current_value;
    }
  }

  public String getDefaultSceneMode() {
    return Camera.Parameters.SCENE_MODE_AUTO;
  }

  public String getDefaultColorEffect() {
    return Camera.Parameters.EFFECT_NONE;
  }

  public String getDefaultWhiteBalance() {
    return Camera.Parameters.WHITE_BALANCE_AUTO;
  }

  // default ISO is the string "auto"
  public String getDefaultIso() {
    return "auto";
  }

  /**
   * Returns null unless more than one value is supported; keeps the current value if supported,
   * else the default if supported, else the first value.
   */
  SupportedValues chooseSupportedValue(List<String> values, String current_value, String defaultValue) {
    if (values != null && values.size() > 1) {
      if (!values.contains(current_value)) {
        if (values.contains(defaultValue)) {
          current_value = defaultValue;
        } else {
          current_value = values.get(0);
        }
      }
      return new SupportedValues(values, current_value);
    }
    return null;
  }

  // get scene_mode
  public SupportedValues setSceneMode(String currentSceneMode) {
    // Requires an open camera; the scene mode is written only when the camera reports a value
    // different from the selection.
    String defaultValue = getDefaultSceneMode();
    Camera.Parameters parameters = camera.getParameters();
    List<String> values = parameters.getSupportedSceneModes();
    SupportedValues supported_values = chooseSupportedValue(values, currentSceneMode, defaultValue);
    if (supported_values != null) {
      String value = parameters.getSceneMode();
      if (value != null && !value.equals(supported_values.selected)) {
        parameters.setSceneMode(supported_values.selected);
        camera.setParameters(parameters);
      }
    }
    return supported_values;
  }

  // get white_balance_mode
  public SupportedValues setWhiteBalance(String currentWhiteBalance) {
    // Requires an open camera and a non-null current white balance reported by the camera.
    String defaultValue = getDefaultWhiteBalance();
    Camera.Parameters parameters = camera.getParameters();
    List<String> values = parameters.getSupportedWhiteBalance();
    if (values != null) {
      // Every "manual" entry is removed from the list the parameters returned before choosing.
      while (values.contains("manual")) {
        values.remove("manual");
      }
    }
    SupportedValues supported_values = chooseSupportedValue(values, currentWhiteBalance, defaultValue);
    if (supported_values != null) {
      String value = parameters.getWhiteBalance();
      if (!value.equals(supported_values.selected)) {
        parameters.setWhiteBalance(supported_values.selected);
        camera.setParameters(parameters);
      }
    }
    return supported_values;
  }

  // get color_effect_mode
  public SupportedValues setColorEffect(String currentColorEffect) {
    // Unlike scene mode, a null current effect still causes the selection to be written.
    String defaultValue = getDefaultColorEffect();
    Camera.Parameters parameters = camera.getParameters();
    List<String> values = parameters.getSupportedColorEffects();
    SupportedValues supported_values = chooseSupportedValue(values, currentColorEffect, defaultValue);
    if (supported_values != null) {
      String value = parameters.getColorEffect();
      if (value == null || !value.equals(supported_values.selected)) {
        parameters.setColorEffect(supported_values.selected);
        camera.setParameters(parameters);
      }
    }
    return supported_values;
  }

  // get iso_sensor_mode
  public SupportedValues setIso(String currentIso) {
    // Finds the device's ISO value list and parameter name under several vendor keys, picks a
    // value and writes it; returns null with no camera, no usable key, fewer than two values, or
    // on any failure.
    try {
      if (camera == null) {
        return null;
      }
      Camera.Parameters parameters = camera.getParameters();

      // The keys are tried in order and the first non-null value list wins.
      String iso_values = parameters.get("iso-values");
      if (iso_values == null) {
        iso_values = parameters.get("iso-mode-values");
        if (iso_values == null) {
          iso_values = parameters.get("iso-speed-values");
          if (iso_values == null) {
            iso_values = parameters.get("nv-picture-iso-values");
          }
        }
      }

      List<String> isoValues = null;
      // The list is comma separated; duplicates are dropped keeping first-seen order, e.g.
      // "auto,100,100,200" gives auto, 100, 200.
      if (iso_values != null && iso_values.length() > 0) {
        String[] entries_array = iso_values.split(",");
        if (entries_array.length > 0) {
          Set<String> values = new HashSet<>();
          isoValues = new ArrayList<>();
          for (String val : entries_array) {
            if (!values.contains(val)) {
              isoValues.add(val);
              values.add(val);
            }
          }
        }
      }

      // The parameter name is probed the same way, stopping at the first key the camera reports.
      isoParamKey = "iso";
      if (parameters.get(isoParamKey) == null) {

        isoParamKey = "iso-speed";
        if (parameters.get(isoParamKey) == null) {
          isoParamKey = "nv-picture-iso";
          if (parameters.get(isoParamKey) == null) {

            // Models whose name contains "Z00" still get "iso" as the key even when the camera
            // does not report it.
            if (Build.MODEL.contains("Z00")) {
              isoParamKey = "iso";
            } else {
              isoParamKey = null;
            }
          }
        }
      }
      if (isoParamKey != null) {
        // With a usable key but no value list, a standard set from auto to 1600 is offered.
        if (isoValues == null) {
          isoValues = new ArrayList<>();
          isoValues.add("auto");
          isoValues.add("50");
          isoValues.add("100");
          isoValues.add("200");
          isoValues.add("400");
          isoValues.add("800");
          isoValues.add("1600");
        }
        // getDefaultIso supplies "auto" when the current value is not supported.
        SupportedValues supported_values = chooseSupportedValue(isoValues, currentIso, getDefaultIso());
        if (supported_values != null) {
          parameters.set(isoParamKey, supported_values.selected);
          camera.setParameters(parameters);
        }
        return supported_values;
      }
    } catch (Exception ignored) {}
    return null;
  }

  /**
   * App-side copy of a detected face: score and bounding rectangle as the camera reported them.
   */
  public static class Face {

    public final int score;
    public final Rect rect;

    Face(int score, Rect rect) {
      this.score = score;
      this.rect = rect;
    }
  }

  public interface FaceDetectionListener {
    void onFacesDetected(Face[] facesArray);
  }

  /**
   * Returns false on any runtime failure, including a null camera, which throws
   * NullPointerException inside the try.
   */
  public boolean startFaceDetection() {
    try {
      camera.startFaceDetection();

      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /**
   * Wraps camera faces into Face objects before handing them to the listener; requires an open
   * camera.
   */
  public void setFaceDetectionListener(final FaceDetectionListener listener) {
    class CameraFaceListener implements Camera.FaceDetectionListener {
      @Override
      public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        try {
          Face[] facesArray = new Face[faces.length];
          for (int i = 0; i < faces.length; i++) {
            facesArray[i] = new Face(faces[i].score, faces[i].rect);
          }
          if (listener != null) {
            listener.onFacesDetected(facesArray);
          }
        } catch (Exception ignored) {
        }
      }
    }
    camera.setFaceDetectionListener(new CameraFaceListener());
  }

  /**
   * Writes the auto-exposure lock only when a camera is open.
   */
  public void setAutoExposureLock(boolean current_lock_value) {
    if (camera != null) {
      Camera.Parameters parameters = camera.getParameters();
      parameters.setAutoExposureLock(current_lock_value);
      camera.setParameters(parameters);
    }
  }

  /**
   * Drops references to the activity, view and callbacks, releases glRender, stops the orientation
   * listener and clears face detection; the camera itself is released by releaseCamera, not here.
   */
  public void release() {
    if (this.activity != null) {
      this.activity = null;
    }
    if (this.rootView != null) {
      this.rootView = null;
    }
    if (this.glRender != null) {
      this.glRender.release();
    }
    if (this.renderCallback != null) {
      this.renderCallback = null;
    }
    if (this.pictureCallback != null) {
      this.pictureCallback = null;
    }
    if (this.previewSizeCallback != null) {
      this.previewSizeCallback = null;
    }
    if (this.hdrPictureCallback != null) {
      this.hdrPictureCallback = null;
    }

    if (orientationEventListener != null) {
      orientationEventListener.disable();
      orientationEventListener = null;
    }

    if (camera != null) {
      camera.setFaceDetectionListener(null);
    }

    // The SurfaceTexture is released here only below API 21.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (surfaceTexture != null) {
        surfaceTexture.release();
        surfaceTexture = null;
      }
    }

    // Clears the static picture size recorded by openCamera.
    lastPictureHeight = 0;
    lastPictureWidth = 0;
  }

  /**
   * Called at the start of each prepareCapture so a new bracket never mixes with frames from an
   * earlier one.
   */
  private void resetBurst() {
    burstImages.clear();
    burstExposureSteps = null;
    burstCount = 0;
  }

  /**
   * The last zoom index applied by adjustZoom; it is not reset by releaseCamera.
   */
  public int getCurrentZoom() {
    return currentZoom;
  }

  /**
   * Static copy of the picture size set in openCamera, shared across instances and reset to 0 by
   * release.
   */
  public static int lastPictureHeight;
  public static int lastPictureWidth;
}
