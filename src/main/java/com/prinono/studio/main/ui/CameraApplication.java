package com.prinono.studio.main.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;

import com.app.init.Initializer;
import com.base.common.PhotoEditApplication;

import java.util.List;

/**
 * The program's start: the base library's application (ConfigUtils) and the camera's shared state.
 */
public class CameraApplication extends PhotoEditApplication {

    public static CameraApplication instance;

    // camera state shared by the camera's screens and its GL renderer
    public static boolean backCameraInverted;
    public static boolean frontCameraInverted;
    public static boolean beautyActive;
    public static boolean effectActive;
    public static boolean effectEnabled;
    public static boolean detectionBlocked;
    public static boolean faceDetected;
    public static boolean faceNotRequired;
    public static boolean frontFillLightOn;
    public static boolean frontFlashEnabled;
    public static boolean frontFlashOn;
    public static boolean isFrontFlashOn;
    public static boolean fullScreenEffect;
    public static boolean isBurstShooting;
    public static boolean isLiteMode;
    public static boolean isRecordStarted;
    public static boolean isRecording;
    public static boolean isSavingVideo;
    public static boolean isScenesEffectOn;
    public static boolean sceneEffectOn;
    public static boolean scenesEffectApplied;
    public static boolean scenesEffectOn;
    public static boolean longPressMode;
    public static boolean previewActive;
    public static boolean skipCaptureAnimation;
    public static boolean timedCapture;
    public static boolean timedRecording;
    public static long maxResolution;
    public static List<Camera.Size> supportedVideoSizes;
    /** What the camera's gates (StorageUtils, StringUtils, ButtonUtils) check: the package name. */
    public static String appKey;
    public static String appState;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appKey = getPackageName();
        Initializer.init(this);
    }

    public static CameraApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The device's total memory in MB; the camera picks its default photo and video sizes by it.
     */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024 * 1024);
    }
}
