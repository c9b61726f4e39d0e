/*
 * Runs the camera preview on the GL thread and turns its frames and captured pictures into saved
 * photos and videos. Each frame goes from the camera's OES texture through rootGroup (the OES
 * filter, the effectGroup chain, then passGroup, whose GLTextureSaver keeps the frame). It then
 * passes through the GPUImage filter group into fbo, which is drawn to the screen and is what
 * preview captures read back. Setters add, replace or remove effectGroup filters while groupNames
 * keeps their names at the same indices. Other threads hand work to the GL thread through
 * frameCommands, drained before drawing, and afterDrawCommands, drained after it. Captured bytes
 * and HDR bursts are decoded, rotated from EXIF, overlaid, optionally re-filtered on the GPU,
 * saved and added to the media store.
 */
package com.prinono.studio.main.glessential;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.camera.s9.camera.R;
import com.umeng.analytics.MobclickAgent;
import com.prinono.studio.main.camera.CameraEngine;
import com.prinono.studio.main.camera.IWorkerCallback;
import com.prinono.studio.main.codec.MediaAudioEncoder;
import com.prinono.studio.main.codec.MediaEncoder;
import com.prinono.studio.main.codec.MediaMuxerWrapper;
import com.prinono.studio.main.codec.MediaVideoEncoder;
import com.util.egl.VertexRotationUtil.Rotation;
import com.prinono.studio.main.encoder.gles.EGLFilterDispatcher;
import com.prinono.studio.main.encoder.gles.GLTextureSaver;
import com.prinono.studio.main.filter.base.AbsFilter;
import com.prinono.studio.main.filter.base.FBO;
import com.prinono.studio.main.filter.base.FilterGroup;
import com.prinono.studio.main.filter.base.OESFilter;
import com.prinono.studio.main.filter.base.OrthoFilter;
import com.prinono.studio.main.filter.base.PassThroughFilter;
import com.prinono.studio.main.filter.base.Rotate2DFilter;
import com.prinono.studio.main.filter.beautify.BeautifyFilterA1;
import com.prinono.studio.main.filter.beautify.BeautifyFilterA2;
import com.prinono.studio.main.filter.beautify.BeautifyFilterA3;
import com.prinono.studio.main.filter.beautify.BeautifyFilterA4;
import com.prinono.studio.main.filter.beautify.BeautifyFilterA5;
import com.prinono.studio.main.filter.beautify.ToneFilter;
import com.prinono.studio.main.filter.effect.mx.VignetteFilter;
import com.prinono.studio.main.filter.helper.FilterFactory;
import com.prinono.studio.main.filter.helper.FilterResourceHelper;
import com.prinono.studio.main.filter.helper.FilterType;
import com.prinono.studio.main.filter.lut.LutFilter;
import com.prinono.studio.main.filter.wb.WhiteBalanceFilter;
import com.prinono.studio.main.filter.zb.LineBlur;
import com.prinono.studio.main.filter.zb.ZoomBlur;
import com.prinono.studio.main.hdr.HDRProcessor;
import com.prinono.studio.main.hdr.HDRProcessorException;
import com.prinono.studio.main.shader.IFaceDetector;
import com.prinono.studio.main.shader.detect.FaceDetector;
import com.prinono.studio.main.shader.openglfilter.detector.DirectionDetector;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilter;
import com.prinono.studio.main.shader.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.prinono.studio.main.shader.openglfilter.gpuimage.draw.OpenGlUtils;
import com.prinono.studio.main.shader.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.prinono.studio.main.shader.sdk.utils.ObjectCache;
import com.prinono.studio.main.share.ConfigUtils;
import com.prinono.studio.main.sticker.StickerItem;
import com.prinono.studio.main.sticker.StickerView;
import com.prinono.studio.main.ui.CameraApplication;
import com.prinono.studio.main.ui.CameraPreviewActivity;
import com.prinono.studio.main.ui.PreferenceKeys;
import com.prinono.studio.main.ui.TextFormatter;
import com.prinono.studio.main.util.BitmapUtils;
import com.prinono.studio.main.util.FileUtils;
import com.prinono.studio.main.util.PlaneTextureRotationUtils;
import com.prinono.studio.main.util.ScreenUtils;
import com.prinono.studio.main.util.ToastCompat;
import com.prinono.studio.testeffect.effect.GPUImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the GLSurfaceView renderer callbacks, the MediaRecorder error and info listeners and
 * the face detector callback. The renderer callbacks run on the GL thread, while the picture
 * callbacks registered in the constructor hand GL work over through postRunnable or queueEvent.
 */
public class GLRender implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, GLSurfaceView.Renderer,
        IFaceDetector.FaceDetectorListener {
    private static final String TAG = "GLRender";
    /**
     * Full-screen quad in clip space as x,y pairs ordered top-left, bottom-left, top-right,
     * bottom-right. updateTransform copies it into vertexBuffer unchanged for CENTER_CROP and
     * divides it by the fit ratios for other scale types.
     */
    static final float[] vertexCoords = new float[]{
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,
    };
    /**
     * Texture drawn instead of the OES texture when drawing from the OES texture throws in
     * onDrawFrame; switchCamera resets it to 0.
     */
    int textureId;
    IFaceDetector faceDetector;
    FileUtils.FileSavedCallback savedCallback;
    Rotation rotation;
    boolean flipHorizontal;
    boolean flipVertical;
    DirectionDetector directionDetector;
    GLSurfaceView glSurfaceView;
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Camera preview size. It starts at 1 so the divisions in updateTransform stay finite before
     * processPreviewFrame reads the real size from the camera parameters.
     */
    int cameraWidth = 1;
    int cameraHeight = 1;
    /**
     * Size of the camera image fitted over the view, computed by updateTransform and passed to the
     * face detector; it stays -1 until the first computation.
     */
    int outputWidth = -1;
    int outputHeight = -1;
    /**
     * CENTER_CROP crops the texture coordinates so the image fills the view; any other value
     * shrinks the quad instead, as updateTransform shows.
     */
    GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    Camera camera = null;
    private float blurCenterX, blurCenterY, zoomBlurSize, lineBlurSize;
    private int surfaceWidth, surfaceHeight;
    private MediaVideoEncoder videoEncoder;
    private FBO fbo;
    private MediaRecorder mediaRecorder;
    private Bitmap snapshotBitmap;
    private File savedFile;
    private MediaMuxerWrapper muxerWrapper;
    private String outputPath;
    Point previewSize;
    /**
     * Monitor guarding faceDetector, which is created, used and released from different call
     * paths: frame processing, drawing and the release methods.
     */
    final Object detectorLock = new Object();
    /**
     * Number of faces the detector reported on the last detection. It is only updated while face
     * detection is enabled, but is passed to gpuFilterGroup with faceLandmarks on every frame.
     */
    int faceCount = 0;
    int frameRate = 30;
    long recordStartTime = -1;
    long recordedDuration = 0;
    private int beautifyLevel = 0;
    private int toneLevel = 0;
    private final Rect textBounds = new Rect();
    private ZoomBlur zoomBlurFilter = null;
    private LineBlur lineBlurFilter = null;
    private float vignetteStrength = 0.6f;
    /**
     * Recycles CmdItem objects for both command queues. drainCommands clears data and extra before
     * handing each item back, so a pooled item never keeps a reference to the runnable or filter
     * it carried.
     */
    ObjectCache<CmdItem> cmdPool = new ObjectCache<CmdItem>(20) {
        @Override
        public CmdItem create() {
            return new CmdItem();
        }
    };
    /**
     * Current colour filter type. onPictureTaken reads it to decide whether the GPU path is
     * needed, and processPhotoCapture reads it to rebuild the filter for the photo; NONE means no
     * filter.
     */
    private FilterType filterType = FilterType.NONE;
    /**
     * LUT path from the last setLutFilter call, used by processPhotoCapture when
     * FilterResourceHelper counts filterType as a LUT type.
     */
    private String lutPath = "";
    private boolean previewVisible = true;
    /**
     * Names stored in groupNames to mark which effectGroup slot belongs to which feature; a name's
     * index in groupNames is the index of its filter in effectGroup.
     */
    private String beautyGroupKey = "group_beauty";
    private String filterGroupKey = "group_filter";
    private String vignetteGroupKey = "group_vignette ";
    /**
     * setZoomBlurEnabled and setLineBlurEnabled both use this one key, so the two blurs share a
     * slot and enabling one replaces the other.
     */
    private String tiltShiftGroupKey = "group_tilt_shift";
    private String lineTiltShiftGroupKey = "group_line_tilt_shift";
    private String toneGroupKey = "group_tone";
    private String whiteBalanceGroupKey = "group_white_balance";
    /**
     * make sure {@link #groupNames} and {@link #effectGroup} match
     */
    private List<String> groupNames = new ArrayList<String>();
    /**
     * Connects the encoder lifecycle to the GL thread. When the video encoder is prepared,
     * setVideoEncoder starts it rendering from the saved texture. onStopped passes null, and
     * setVideoEncoder's runnable acts only on a non-null encoder. Both methods ignore audio
     * encoders.
     */
    private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                setVideoEncoder((MediaVideoEncoder) encoder);
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                setVideoEncoder((MediaVideoEncoder) null);
        }
    };
    private Random random = new Random();
    /**
     * Seven watermark drawables. applyWatermark indexes them with random.nextInt(7), so the array
     * length and that bound must change together.
     */
    private int[] watermarkResIds = new int[]{R.drawable.watermark_1, R.drawable.watermark_2,
            R.drawable.watermark_3, R.drawable.watermark_4,
            R.drawable.watermark_5, R.drawable.watermark_6,
            R.drawable.watermark_7};
    /**
     * The constructor casts context to CameraPreviewActivity, so a context of any other type
     * throws there. cameraActivity is null only when the constructor got a null context or after
     * release; the null checks on it then skip UI work.
     */
    private Context context;
    private CameraEngine cameraEngine;
    private CameraPreviewActivity cameraActivity;
    /**
     * Top-level chain drawn every frame: oesFilter, then effectGroup, then passGroup. Its
     * runOnDraw queue is also how switchCamera, setVideoEncoder and runOnFilterThread reach the
     * drawing thread.
     */
    private FilterGroup rootGroup;
    private FilterGroup passGroup; // 直通组，主要作用是作纹理缓存
    private OESFilter oesFilter;
    private Rotate2DFilter rotate2DFilter; // 旋转变换
    private OrthoFilter orthoFilter; // 预览变换
    private FilterGroup effectGroup; // 特效滤镜组
    private WhiteBalanceFilter whiteBalanceFilter;
    /**
     * Last filter of passGroup. It keeps the effect-chain output as the frame texture that
     * gpuFilterGroup draws from. It also receives fbo's texture as its output texture, which
     * setVideoEncoder hands to the encoder.
     */
    private GLTextureSaver textureSaver;
    private HDRProcessor hdrProcessor;
    /**
     * Vertical flip (y scaled by -1) used by flipBitmap.
     */
    private Matrix flipMatrix;
    private PassThroughFilter passThroughFilter;
    /**
     * Read from the default-camera preference in the constructor and toggled by switchCamera. It
     * decides which camera opens, the flips passed to setRotationDegrees, the encoder's mirroring
     * and whether captures get mirrored.
     */
    private boolean frontCamera;

    /**
     * Builds the filter graph, registers the picture and HDR callbacks with the camera engine, and
     * allocates the vertex, texture and landmark buffers. The filters are only created here;
     * rootGroup's init runs later in onSurfaceCreated.
     */
    public GLRender(Context context, final CameraEngine cameraEngine) {
        super();
        this.context = context;
        this.cameraEngine = cameraEngine;
        this.cameraActivity = (CameraPreviewActivity) context;
        rootGroup = new FilterGroup();
        passGroup = new FilterGroup();

        oesFilter = new OESFilter(context);
        rotate2DFilter = new Rotate2DFilter(context);
        rootGroup.addFilter(oesFilter);
        orthoFilter = new OrthoFilter(context);
        effectGroup = new FilterGroup();
        // The NONE filter sits at effectGroup index 0, paired with "none" in groupNames. Nothing
        // removes it, so the chain keeps at least one filter even with every feature off.
        effectGroup.addFilter(FilterFactory.createFilter(FilterType.NONE, context));
        groupNames.add("none");
        whiteBalanceFilter = new WhiteBalanceFilter(context);
        // passGroup starts with a PassThroughFilter at index 0 and textureSaver at index 1;
        // addEffectFilter replaces filters by these indices.
        passGroup.addFilter(new PassThroughFilter(CameraApplication.getInstance()));
        textureSaver = new GLTextureSaver(CameraApplication.getInstance());
        passGroup.addFilter(textureSaver);
        rootGroup.addFilter(effectGroup);
        rootGroup.addFilter(passGroup);
        if (cameraActivity != null) {
            hdrProcessor = new HDRProcessor(cameraActivity);
        } else {
            hdrProcessor = new HDRProcessor(CameraApplication.getInstance());
        }
        flipMatrix = new Matrix();
        flipMatrix.postScale(1, -1);
        passThroughFilter = new PassThroughFilter(context);
        /**
         * 拍照回调
         */
        cameraEngine.setPictureCallback(new PictureTakenCallBack() {
            @Override
            public void onPictureTaken(final byte[] bytes) {
                try {
                    if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean(PreferenceKeys.getEffectCaptureKey(), false)) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                captureFilteredPhoto();
                            }
                        });
                    } else if (!CameraApplication.isLiteMode && cameraActivity.isPreviewCaptureEnabled()) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                captureRawPhoto();
                            }
                        });
                    } else if (cameraActivity != null) {
                        cameraActivity.setGalleryBlinking(true);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cameraActivity);
                        // Holds the mirror preference (default true); together with frontCamera it
                        // decides mirroring below.
                        boolean dateDataList1 = sharedPreferences.getBoolean(PreferenceKeys.getMirrorKey(),
                                true);
                        // A chosen colour filter or a non-zero beauty level means the photo must
                        // go through processPhotoCapture's GPU passes.
                        boolean beautifyProcess = filterType != FilterType.NONE || beautifyLevel != 0;

                        Bitmap bitmap = null;

                        // True when stickers are placed, as reported by the activity;
                        // applyStickers then draws them.
                        boolean isDateStampEnabled = cameraActivity.hasStickers();
                        String prefDateFormat = sharedPreferences.getString(
                                PreferenceKeys.getStampDateFormatKey(), "preference_stamp_dateformat_none");
                        String prefTimeFormat = sharedPreferences.getString(
                                PreferenceKeys.getStampTimeFormatKey(), "preference_stamp_timeformat_none");
                        // A date or time stamp is needed when either format preference differs
                        // from its "none" value.
                        boolean needDateStamp = !prefDateFormat.equals("preference_stamp_dateformat_none") ||
                                !prefTimeFormat.equals("preference_stamp_timeformat_none");
                        File exifTempFile = null;
                        // Writes the bytes to a temp file for mirroring, stickers or GPU
                        // processing, because applyExifRotation reads orientation from a file
                        // below API 24. An IOException is swallowed, so saving continues, possibly
                        // without EXIF rotation on those versions.
                        if (dateDataList1 || isDateStampEnabled || beautifyProcess) {
                            try {
                                exifTempFile = File.createTempFile("scamera_exif", "");
                                FileOutputStream fileOutputStream = new FileOutputStream(exifTempFile);
                                try {
                                    fileOutputStream.write(bytes);
                                } finally {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                            }
                        }

                        if (frontCamera && dateDataList1) {
                            bitmap = mirrorBitmap(bytes, null, exifTempFile);
                        }

                        // Each overlay step decodes the bytes only when bitmap is still null. The
                        // first step that runs decodes and EXIF-rotates once, and later steps draw
                        // on its bitmap. The order is mirror, stickers, date stamp, watermark.
                        if (isDateStampEnabled) {
                            bitmap = applyStickers(bytes, bitmap, exifTempFile);
                        }
                        //add date stamp if needed
                        if (needDateStamp) {
                            bitmap = applyDateStamp(bytes, bitmap, exifTempFile, new Date());
                        }

                        if (sharedPreferences.getBoolean(PreferenceKeys.getWatermarkKey(), false)) {
                            bitmap = applyWatermark(bytes, bitmap, exifTempFile, needDateStamp);
                        }

                        // Without beauty, colour filter, vignette or tone, the photo is saved
                        // right away on this thread. saveImage writes the overlaid bitmap, or the
                        // original bytes when no overlay ran. Otherwise processPhotoCapture must
                        // run on the GL thread, so it is queued with queueEvent. The temp file is
                        // deleted only after processPhotoCapture, since it may still read EXIF
                        // from it.
                        if (!beautifyProcess && !cameraActivity.isVignetteOn() && !hasToneFilter()) {
                            saveImage(bytes, bitmap);
                            if (exifTempFile != null) exifTempFile.delete();
                        } else {
                            final Bitmap watermarkBitmap = bitmap;
                            final File exifFile = exifTempFile;

                            cameraActivity.getGLRootView().queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    processPhotoCapture(bytes, watermarkBitmap, exifFile);
                                    if (exifFile != null) exifFile.delete();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    if (cameraActivity != null) cameraActivity.setGalleryBlinking(false);
                } catch (OutOfMemoryError e) {
                    if (cameraActivity != null) cameraActivity.setGalleryBlinking(false);
                }
            }

            @Override
            public void onCaptureRequested() {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        captureFilteredPhoto();
                    }
                });
            }
        });

        /**
         * HDR处理
         */
        cameraEngine.setHdrPictureCallback(new HdrPictureTakenCallBack() {
            @Override
            public void onHdrPicturesTaken(List<byte[]> list) {
                try {
                    if (cameraActivity != null) {
                        cameraActivity.setGalleryBlinking(true);
                    }
                    SharedPreferences sharedPreferences = cameraActivity != null
                            ? PreferenceManager.getDefaultSharedPreferences(cameraActivity) : PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
                    boolean dateDataList1 = sharedPreferences.getBoolean(PreferenceKeys.getMirrorKey(),
                            true);
                    File exifTempFile = null;
                    // Only the first exposure's bytes go to the temp file; its EXIF orientation is
                    // applied to the merged result.
                    if (dateDataList1) {
                        try {
                            exifTempFile = File.createTempFile("scamera_exif", "");
                            FileOutputStream fileOutputStream = new FileOutputStream(exifTempFile);
                            try {
                                if (list.size() > 0) {
                                    fileOutputStream.write(list.get(0));
                                }
                            } finally {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }
                        } catch (IOException e) {
                            if (cameraActivity != null) {
                                cameraActivity.setGalleryBlinking(false);
                                cameraActivity.hideLoading();
                            }
                        }
                    }
                    // Index of the middle exposure, which is decoded mutable while the rest are
                    // immutable: 3 frames give (3-1)/2 = 1, 5 give 2, and a single frame gives 0.
                    int middle_index = (list.size() - 1) / 2;
                    List<Bitmap> img_bitmaps = decodeBitmapsParallel(list, middle_index);
                    if (img_bitmaps == null) {
                        // decodeBitmapsParallel() should have recycled any bitmaps if necessary
                        if (exifTempFile != null) exifTempFile.delete();
                        return;
                    }
                    try {
                        // processHDR runs only from API 21; on older versions the decoded bitmaps
                        // are not merged, and the first one is saved as it is.
                        if (Build.VERSION.SDK_INT >= 21) {
                            hdrProcessor.processHDR(img_bitmaps, true, null, true, null, 0.5f, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
                        } else {
                            Log.e(TAG, "shouldn't have offered HDR as an option if not on Android 5");
                        }
                    } catch (HDRProcessorException e) {
                        Log.e(TAG, "HDRProcessorException from processHDR: " + e.getCode());
                        if (e.getCode() == 1) {
                            Log.e(TAG, "UNEQUAL_SIZES");
                            img_bitmaps.clear();
                            if (cameraActivity != null) {
                                cameraActivity.setGalleryBlinking(false);
                                cameraActivity.hideLoading();
                            }
                        } else {
                            if (cameraActivity != null) {
                                cameraActivity.setGalleryBlinking(false);
                                cameraActivity.hideLoading();
                            }
                        }
                    } catch (RSRuntimeException e) {
                        if (cameraActivity != null) {
                            cameraActivity.setGalleryBlinking(false);
                            cameraActivity.hideLoading();
                        }
                    }

                    // the HDR result is written into the first bitmap of the list
                    if (img_bitmaps.size() > 0) {
                        Bitmap hdrBitmap = img_bitmaps.get(0);
                        try {
                            // Without an activity there is no storage helper, so the merged photo
                            // is dropped.
                            if (cameraActivity == null) {
                                return;
                            }
                            savedFile = cameraActivity.getStorageUtils().createFile(FileUtils.getImageFileName());
                        } catch (IOException ioe) {
                            if (cameraActivity != null) {
                                cameraActivity.setGalleryBlinking(false);
                                cameraActivity.hideLoading();
                            }
                            return;
                        } catch (Exception ioe) {
                            if (cameraActivity != null) {
                                cameraActivity.setGalleryBlinking(false);
                                cameraActivity.hideLoading();
                            }
                            return;
                        }
                        //保存图片
                        IWorkerCallback iWorkerCallback = new IWorkerCallback() {
                            @Override
                            public void onError(Exception e) {

                            }
                        };
                        byte[] bytes = list.get(0);
                        // EXIF rotation comes from the first exposure's bytes on API 24+, or from
                        // the temp file before that. The temp file is deleted right after, because
                        // the later steps get non-null bitmaps and never read it.
                        Bitmap mirrorDateStampBitmap = applyExifRotation(hdrBitmap, bytes, exifTempFile);
                        if (exifTempFile != null) exifTempFile.delete();

                        // Here the flag means a date or time format is chosen, the same test as
                        // needDateStamp in onPictureTaken.
                        boolean isDateStampEnabled = sharedPreferences.getString(
                                PreferenceKeys.getStampDateFormatKey(),
                                "preference_stamp_dateformat_none").equals(
                                "preference_stamp_dateformat_none") == false ||
                                sharedPreferences.getString(
                                        PreferenceKeys.getStampTimeFormatKey(),
                                        "preference_stamp_timeformat_none").equals("preference_stamp_timeformat_none") == false;
                        if (frontCamera && dateDataList1) {
                            mirrorDateStampBitmap = mirrorBitmap(null, mirrorDateStampBitmap, exifTempFile);
                        }
                        if (isDateStampEnabled) {
                            mirrorDateStampBitmap = applyDateStamp(null, mirrorDateStampBitmap, exifTempFile, new Date());
                        }

                        Bitmap savedBitmap = mirrorDateStampBitmap;
                        if (sharedPreferences.getBoolean(PreferenceKeys.getWatermarkKey(), false)) {
                            savedBitmap = applyWatermark(null, mirrorDateStampBitmap, exifTempFile, isDateStampEnabled);
                        }
                        BitmapUtils.saveBitmap(savedBitmap, savedFile.getAbsolutePath(), iWorkerCallback);
                        scanMediaFile(savedFile);
                        // The thumbnail is scaled to 100 pixels wide, keeping its aspect: a
                        // 4000x3000 result gets scale 0.025 and becomes 100x75.
                        float scale = 100f / savedBitmap.getWidth();
                        Matrix m = new Matrix();
                        m.postScale(scale, scale);
                        Bitmap photoBitmap = Bitmap.createBitmap(savedBitmap, 0, 0,
                                savedBitmap.getWidth(), savedBitmap.getHeight(), m, true);
                        // display the thumbnail
                        onPhotoSaved(savedFile.getAbsolutePath(), photoBitmap);
                        if (cameraActivity != null) {
                            cameraActivity.setGalleryBlinking(false);
                            cameraActivity.hideLoading();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    if (cameraActivity != null) {
                        cameraActivity.setGalleryBlinking(false);
                        cameraActivity.hideLoading();
                    }
                } catch (Exception e) {
                    if (cameraActivity != null) {
                        cameraActivity.setGalleryBlinking(false);
                        cameraActivity.hideLoading();
                    }
                }
            }

        });
        // determine whether front or back camera
        frontCamera = !(PreferenceManager.getDefaultSharedPreferences(
                CameraApplication.getInstance()).getString(PreferenceKeys
                .defaultCameraKey(), "default_rear_camera").equals("default_rear_camera"));

        // Initial GPUImage group; addGpuFilter replaces it on the GL thread through a
        // SET_GPUFILTER command.
        gpuFilterGroup = new GPUImageFilterGroup();

        frameCommands = new LinkedList<CmdItem>();
        afterDrawCommands = new LinkedList<CmdItem>();
        // Direct buffers in native byte order, as GL vertex attribute pointers need; 8 floats take
        // 32 bytes. textureBuffer is sized from TEXTURE_COORDS. updateTransform writes 8 floats
        // into it and swallows a BufferOverflowException if that is too small.
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);
        textureBuffer = ByteBuffer.allocateDirect(PlaneTextureRotationUtils
                .TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Fills both buffers once. With no view size yet, the values are provisional, and
        // onSurfaceChanged recomputes them.
        setRotationAndFlip(Rotation.NORMAL, false, false);
        // Five faces of 106 points each, allocated once. The array is passed to the detector each
        // frame to fill and then to gpuFilterGroup, so no per-frame allocation is needed.
        faceLandmarks = new PointF[5][106];
        for (PointF[] plist : faceLandmarks) {
            for (int i = 0; i < plist.length; i++) {
                plist[i] = new PointF(0, 0);
            }
        }
    }

    public void setDirectionDetector(DirectionDetector directionDetector) {
        this.directionDetector = directionDetector;
    }

    /**
     * Queues a filter swap to run at the start of the next frame. drainCommands casts the object
     * to GPUImageFilterGroupBase, so it must be a group.
     */
    public void addGpuFilter(GPUImageFilter gpuFilter) {
        enqueuePendingCommand(CmdItem.SET_GPUFILTER, gpuFilter, null);
    }

    @Override
    public void onFacesDetected() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Sets the rotation of the displayed image.
     *
     * @param rotation new rotation
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        updateTransform();
    }

    /**
     * Recomputes the texture crop and the fitted output size from the view size, camera size and
     * rotation. Example: view 1080x2160, camera 1920x1080, ROTATION_90. The view is treated as
     * 2160x1080, ratio1 = 2160/1920 = 1.125 and ratio2 = 1080/1080 = 1. The camera scales by 1.125
     * to 2160x1215, giving ratioWidth 1 and ratioHeight 1.125.
     */
    private void updateTransform() {
        try {
            float imageWidth, imageHeight;
            float ratioWidth, ratioHeight;
            float[] textureCords;
            float[] cube;

            // For 90 and 270 degrees the view's sides are swapped, so they compare with the
            // camera's unrotated sides.
            if (this.rotation == Rotation.ROTATION_270
                    || this.rotation == Rotation.ROTATION_90) {
                imageWidth = this.viewHeight;
                imageHeight = this.viewWidth;
            } else {
                imageWidth = this.viewWidth;
                imageHeight = this.viewHeight;
            }

            float ratio1 = imageWidth / this.cameraWidth;
            float ratio2 = imageHeight / this.cameraHeight;
            // The larger ratio makes the scaled camera image cover the whole view on both axes, so
            // one axis overflows and is cropped.
            float ratioMax = Math.max(ratio1, ratio2);
            int imageWidthNew = Math.round(this.cameraWidth * ratioMax);
            int imageHeightNew = Math.round(this.cameraHeight * ratioMax);

            ratioWidth = imageWidthNew / imageWidth;
            ratioHeight = imageHeightNew / imageHeight;

            cube = vertexCoords;
            textureCords = PlaneTextureRotationUtils.getRotation(this.rotation, this.flipHorizontal, this.flipVertical);

            // The crop distance per edge is (1 - 1/ratio)/2. With ratioHeight 1.125 that is (1 -
            // 0.889)/2 = 0.056, so vertical texture coordinates 0 and 1 become 0.056 and 0.944
            // through invertIfNonZero. ratioWidth 1 leaves the horizontal ones at 0 and 1.
            if (this.scaleType == GPUImage.ScaleType.CENTER_CROP) {
                float distHorizontal = (1 - 1f / ratioWidth) / 2;
                float distVertical = (1 - 1f / ratioHeight) / 2;
                textureCords = new float[]{
                        invertIfNonZero(textureCords[0], distHorizontal), invertIfNonZero(textureCords[1], distVertical),
                        invertIfNonZero(textureCords[2], distHorizontal), invertIfNonZero(textureCords[3], distVertical),
                        invertIfNonZero(textureCords[4], distHorizontal), invertIfNonZero(textureCords[5], distVertical),
                        invertIfNonZero(textureCords[6], distHorizontal), invertIfNonZero(textureCords[7], distVertical),
                };
            } else {
                // Other scale types keep the full texture and shrink the quad instead; x
                // components are divided by ratioHeight and y components by ratioWidth.
                cube = new float[]{
                        vertexCoords[0] / ratioHeight, vertexCoords[1] / ratioWidth,
                        vertexCoords[2] / ratioHeight, vertexCoords[3] / ratioWidth,
                        vertexCoords[4] / ratioHeight, vertexCoords[5] / ratioWidth,
                        vertexCoords[6] / ratioHeight, vertexCoords[7] / ratioWidth,
                };
            }

            // Each buffer is cleared, filled and rewound to position 0, since GL reads from the
            // current position.
            vertexBuffer.clear();
            vertexBuffer.put(cube).position(0);
            textureBuffer.clear();
            textureBuffer.put(textureCords).position(0);

            float preview_width, preview_height;

            float preview_ratio;

            // The output size fits the rotated camera image to the view. Continuing the example,
            // the rotated preview is 1080x1920. The view ratio 2160/1080 = 2.0 exceeds 1920/1080 =
            // 1.78, so outputHeight = 2160 and outputWidth = 1080*2160/1920 = 1215.
            if (this.rotation == Rotation.ROTATION_270
                    || this.rotation == Rotation.ROTATION_90) {
                preview_width = this.cameraHeight;
                preview_height = this.cameraWidth;
            } else {
                preview_width = this.cameraWidth;
                preview_height = this.cameraHeight;
            }

            preview_ratio = 1.0f * this.viewHeight / this.viewWidth;
            float ratio3 = 1.0f * preview_height / preview_width;
            if (preview_ratio > ratio3) {
                outputHeight = this.viewHeight;
                outputWidth = (int) (1.0f * preview_width * outputHeight / preview_height);
            } else {
                outputWidth = this.viewWidth;
                outputHeight = (int) (1.0f * preview_height * outputWidth / preview_width);
            }
        } catch (BufferOverflowException ignore) {

        }
    }

    /**
     * Sets the rotation and flip of the displayed image.
     *
     * @param rotation   new rotation
     * @param horizontal true for horizontal flip
     * @param vertical   true for vertical flip
     */
    public void setRotationAndFlip(final Rotation rotation, final boolean horizontal, final boolean vertical) {
        // The flips must be stored before setRotation, which reads them through updateTransform.
        this.flipHorizontal = horizontal;
        this.flipVertical = vertical;
        setRotation(rotation);
    }

    /**
     * Per-frame pipeline on the GL thread, in an order later steps depend on. Queued frame
     * commands run first, so filter swaps take effect in this frame. The camera image is then
     * updated and drawn through rootGroup, the encoder is signalled and faces are detected.
     * gpuFilterGroup then draws the saved frame into fbo, which is shown on screen. Last,
     * after-draw commands run, so captures read a finished fbo. Any exception is swallowed, and
     * the rest of that frame is skipped.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {

        /**
         * draw the frame
         */
        try {
            // drain the pending frame command queue
            drainCommands(frameCommands);
            // Lets the engine update the camera texture and the transform matrix array owned by
            // oesFilter, before rootGroup draws with them.
            cameraEngine.updateTexture(oesFilter.getTransformMatrix());

            if (rootGroup != null && oesFilter != null) {

                // If drawing from the OES texture throws, the transform is copied into
                // rotate2DFilter's matrix, and the chain is drawn from textureId instead.
                try {
                    rootGroup.drawFrame(oesFilter.getOESTexture().getTextureId());
                } catch (RuntimeException runtimeException) {
                    System.arraycopy(oesFilter.getTransformMatrix(), 0, rotate2DFilter.getMatrix(), 0, oesFilter.getTransformMatrix().length);
                    if (rootGroup != null) {
                        rootGroup.drawFrame(textureId);
                    }
                }
            }
            // Signals the active encoder once per frame; videoEncoder is set on the drawing thread
            // by setVideoEncoder.
            if (videoEncoder != null) videoEncoder.finishEncoding();
            // Detection runs under detectorLock, so release cannot free the detector mid-call.
            // When detection is off, the last count and landmarks stay in place and are still
            // passed to gpuFilterGroup.
            if (cameraActivity != null && cameraActivity.isFaceDetectionEnabled() == true) {
                synchronized (detectorLock) {
                    faceCount = faceDetector.detectFaces(faceLandmarks, outputWidth, outputHeight, viewWidth, viewHeight);
                }
            }
            gpuFilterGroup.setFaces(faceCount, faceLandmarks, viewWidth, viewHeight);
            // Only this pass uses vertexBuffer and textureBuffer, so the crop and rotation from
            // updateTransform apply here, drawing textureSaver's frame into fbo.
            gpuFilterGroup.draw(textureSaver.getFrameTexture(), fbo.getFrameBufferId(), vertexBuffer, textureBuffer);
            fbo.unbind();

            // fbo's texture, holding the final filtered frame, is registered with textureSaver and
            // drawn to the screen at surface size.
            textureSaver.setOutputTexture(fbo.getTextureId());
            passThroughFilter.setOutputSize(surfaceWidth, surfaceHeight);
            passThroughFilter.drawFrame(fbo.getTextureId());

            // draw other events
            drainCommands(afterDrawCommands);

        } catch (Exception e) {

        }
    }

    /**
     * One queued command. type selects the action in drainCommands, data carries the byte frame,
     * filter group or runnable, and extra carries the Camera for frame commands. Any type value
     * not handled in drainCommands' switch makes it throw.
     */
    static class CmdItem {
        static final int PROCESS_CAMERA_FRAME = 0;
        static final int SET_GPUFILTER = 2;
        static final int CALL_RUNNABLE_LATER = 5;
        static final int CALL_RUNNABLE = 6;
        int type;
        Object data;
        Object extra;
    }

    /**
     * Adds to afterDrawCommands under its lock, since callers run on other threads while the GL
     * thread drains the same queue.
     */
    void enqueueCommand(int type, Object data, Object extra) {
        CmdItem item = cmdPool.obtain();
        item.type = type;
        item.data = data;
        item.extra = extra;
        synchronized (afterDrawCommands) {
            afterDrawCommands.add(item);
        }
    }

    /**
     * Runs the runnable on the GL thread after the next frame has been drawn, from
     * afterDrawCommands.
     */
    public void postRunnable(Runnable runnable) {
        enqueueCommand(CmdItem.CALL_RUNNABLE, runnable, null);
    }

    /**
     * The runnable goes to frameCommands, so it runs at the start of the next onDrawFrame, before
     * drawing and before any postRunnable item.
     */
    public void postRunnableLater(Runnable runnable) {
        enqueuePendingCommand(CmdItem.CALL_RUNNABLE_LATER, runnable, null);
    }

    /**
     * Returns the EGL context current on the calling thread, so it is the renderer's context only
     * on the GL thread; setVideoEncoder calls it from a runOnDraw runnable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private EGLContext getCurrentEglContext() {
        return EGL14.eglGetCurrentContext();
    }

    /**
     * Recreates GL state for a new surface. It initializes the filter chains, restarts the camera
     * onto oesFilter's texture and sets the rotation from the engine's preview rotation. When the
     * screen is locked it returns before any of this, leaving the filters uninitialized and the
     * camera as it was.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig egl) {
        if (ScreenUtils.isScreenLocked(AppUtils.getAppPackageName())) {
            return;
        }

        if (rootGroup != null) rootGroup.init();
        if (passThroughFilter != null) passThroughFilter.init();

        // A running preview is stopped and released first, so the camera reopens onto the surface
        // texture created just below from oesFilter's texture id.
        if (cameraEngine.isPreviewRunning()) {
            cameraEngine.stopPreview();
            cameraEngine.releaseCamera();
        }
        cameraEngine.createSurfaceTexture(oesFilter.getOESTexture().getTextureId());
        cameraEngine.openCamera(frontCamera);
        cameraEngine.resumePreview();
        // The rear camera passes flipVertical true and the front camera passes false.
        // applyRotation then swaps them, so the rear ends with a horizontal flip and the front
        // with a vertical one.
        if (!frontCamera)
            setRotationDegrees(cameraEngine.getPreviewRotation(), frontCamera, true);
        else
            setRotationDegrees(cameraEngine.getPreviewRotation(), frontCamera, false);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int Width, int Height) {
        surfaceWidth = Width;
        surfaceHeight = Height;
        GLES20.glViewport(0, 0, Width, Height);
        rootGroup.setOutputSize(Width, Height);
        fbo = FBO.newInstance().create(surfaceWidth, surfaceHeight);

        viewWidth = Width;
        viewHeight = Height;
        if (gpuFilterGroup != null) {
            gpuFilterGroup.onOutputSizeChanged(Width, Height);
        }
        updateTransform();
    }

    /**
     * Stops and releases only a running preview; pauseCamera below releases without stopping.
     */
    public void closeCamera() {
        if (cameraEngine.isPreviewRunning()) {
            cameraEngine.stopPreview();
            cameraEngine.releaseCamera();
        }
    }

    /**
     * Reopens the current camera with a fresh preview and rotation, then broadcasts
     * show_camera_preview. Unlike onSurfaceCreated, it creates no new surface texture.
     */
    public void startCameraPreview() {
        if (cameraEngine.isPreviewRunning()) {
            cameraEngine.stopPreview();
            cameraEngine.releaseCamera();
        }
        cameraEngine.openCamera(frontCamera);
        cameraEngine.resumePreview();

        if (!frontCamera)
            setRotationDegrees(cameraEngine.getPreviewRotation(), frontCamera, true);
        else
            setRotationDegrees(cameraEngine.getPreviewRotation(), frontCamera, false);

        this.previewVisible = false;
        CameraApplication.getInstance().sendBroadcast(new Intent("show_camera_preview"));
    }

    public void pauseCamera() {
        if (cameraEngine.isPreviewRunning()) {
            cameraEngine.releaseCamera();
        }
    }

    /**
     * Deferred to rootGroup's draw-time queue, so frontCamera, the camera and the rotation change
     * together on the drawing thread; textureId is reset to 0 for the new camera.
     */
    public void switchCamera() {
        rootGroup.runOnDraw(new Runnable() {
            @Override
            public void run() {
                frontCamera = !frontCamera;
                textureId = 0;
                cameraEngine.restartCamera(frontCamera);
                if (!frontCamera)
                    setRotationDegrees(cameraEngine.getPreviewRotation(), frontCamera, true);
                else
                    setRotationDegrees(cameraEngine.getPreviewRotation(), frontCamera, false);
            }
        });
    }

    /**
     * A null type is ignored. NONE removes the filter slot. Any other type replaces the slot in
     * place, keeping its position in the chain, or appends it at the end on first use. Chain order
     * is therefore the order in which features were first enabled: enabling beauty and then a
     * filter gives [none, beauty, filter].
     */
    public void setFilterType(FilterType filterType) {
        if (filterType == null) return;
        this.filterType = filterType;

        if (filterType == FilterType.NONE) {
            int oldIndex = groupNames.indexOf(filterGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        } else {
            int oldIndex = groupNames.indexOf(filterGroupKey);
            if (oldIndex != -1) {
                AbsFilter newFilter = FilterFactory.createFilter(filterType, context);
                effectGroup.replaceFilter(newFilter, oldIndex);
            } else {
                groupNames.add(filterGroupKey);
                AbsFilter newFilter = FilterFactory.createFilter(filterType, context);
                effectGroup.addFilter(newFilter);
            }
        }
    }

    /**
     * Uses the same slot as setFilterType, so a LUT and a factory filter replace each other. lut
     * is stored in lutPath for processPhotoCapture, which builds a LutFilter again for LUT types.
     * The LutFilter made here is discarded when the type is NONE.
     */
    public void setLutFilter(String lut, FilterType filterType) {
        if (filterType == null) return;
        this.filterType = filterType;
        this.lutPath = lut;

        LutFilter newFilter = new LutFilter(context, lut);
        if (filterType == FilterType.NONE) {
            int oldIndex = groupNames.indexOf(filterGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        } else {
            int oldIndex = groupNames.indexOf(filterGroupKey);
            if (oldIndex != -1) {
                effectGroup.replaceFilter(newFilter, oldIndex);
            } else {
                groupNames.add(filterGroupKey);
                effectGroup.addFilter(newFilter);
            }
        }
    }

    /**
     * Level 0 removes the beauty slot; levels 1 to 5 select BeautifyFilterA1 to A5, replacing the
     * slot or appending it. The level is also stored for onPictureTaken's routing and for
     * processPhotoCapture, which builds its own beauty filter from it. The context argument, not
     * the field, builds the filters.
     */
    public void setBeautifyLevel(Context context, int beautifyLevel) {
        this.beautifyLevel = beautifyLevel;

        if (beautifyLevel == 0) {
            int oldIndex = groupNames.indexOf(beautyGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        } else {
            int oldIndex = groupNames.indexOf(beautyGroupKey);

            if (oldIndex != -1) {
                switch (beautifyLevel) {
                    case 1:
                        effectGroup.replaceFilter(new BeautifyFilterA1(context), oldIndex);
                        break;
                    case 2:
                        effectGroup.replaceFilter(new BeautifyFilterA2(context), oldIndex);
                        break;
                    case 3:
                        effectGroup.replaceFilter(new BeautifyFilterA3(context), oldIndex);
                        break;
                    case 4:
                        effectGroup.replaceFilter(new BeautifyFilterA4(context), oldIndex);
                        break;
                    case 5:
                        effectGroup.replaceFilter(new BeautifyFilterA5(context), oldIndex);
                        break;
                    default:
                        break;
                }
            } else {
                groupNames.add(beautyGroupKey);
                switch (beautifyLevel) {
                    case 1:
                        effectGroup.addFilter(new BeautifyFilterA1(context));
                        break;
                    case 2:
                        effectGroup.addFilter(new BeautifyFilterA2(context));
                        break;
                    case 3:
                        effectGroup.addFilter(new BeautifyFilterA3(context));
                        break;
                    case 4:
                        effectGroup.addFilter(new BeautifyFilterA4(context));
                        break;
                    case 5:
                        effectGroup.addFilter(new BeautifyFilterA5(context));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Level 0 removes the tone slot. Levels 1 to 5 set a new ToneFilter to strengths 0.2 to 0.6 in
     * steps of 0.1, so level 3 gives 0.4. processPhotoCapture maps the same levels to 0.2, 0.3,
     * 0.45, 0.6 and 0.7 for photos.
     */
    public void setToneLevel(int toneLevel) {
        ToneFilter toneFilter = new ToneFilter(context);
        this.toneLevel = toneLevel;

        if (toneLevel == 0) {
            int oldIndex = groupNames.indexOf(toneGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        } else {

            int oldIndex = groupNames.indexOf(toneGroupKey);
            if (oldIndex != -1) {
                switch (toneLevel) {
                    case 1:
                        toneFilter.setLevel(0.2f);
                        effectGroup.replaceFilter(toneFilter, oldIndex);
                        break;
                    case 2:
                        toneFilter.setLevel(0.3f);
                        effectGroup.replaceFilter(toneFilter, oldIndex);
                        break;
                    case 3:
                        toneFilter.setLevel(0.4f);
                        effectGroup.replaceFilter(toneFilter, oldIndex);
                        break;
                    case 4:
                        toneFilter.setLevel(0.5f);
                        effectGroup.replaceFilter(toneFilter, oldIndex);
                        break;
                    case 5:
                        toneFilter.setLevel(0.6f);
                        effectGroup.replaceFilter(toneFilter, oldIndex);
                        break;
                    default:
                        break;
                }
            } else {
                groupNames.add(toneGroupKey);
                switch (toneLevel) {
                    case 1:
                        toneFilter.setLevel(0.2f);
                        effectGroup.addFilter(toneFilter);
                        break;
                    case 2:
                        toneFilter.setLevel(0.3f);
                        effectGroup.addFilter(toneFilter);
                        break;
                    case 3:
                        toneFilter.setLevel(0.4f);
                        effectGroup.addFilter(toneFilter);
                        break;
                    case 4:
                        toneFilter.setLevel(0.5f);
                        effectGroup.addFilter(toneFilter);
                        break;
                    case 5:
                        toneFilter.setLevel(0.6f);
                        effectGroup.addFilter(toneFilter);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Tells onPictureTaken whether the photo needs the GPU path, and tells processPhotoCapture
     * whether to add a tone pass.
     */
    public boolean hasToneFilter() {
        return toneLevel != 0;
    }

    /**
     * Each enable puts a newly created vignette filter in the slot, replacing any old one;
     * setVignetteStrength is what sets a strength on the slot's filter.
     */
    public void setVignetteEnabled(boolean enabled) {
        if (enabled) {
            int oldIndex = groupNames.indexOf(vignetteGroupKey);
            if (oldIndex != -1) {
                effectGroup.replaceFilter(FilterFactory.createFilter(FilterType.VIGNETTE_FILTER, context), oldIndex);
            } else {
                groupNames.add(vignetteGroupKey);
                effectGroup.addFilter(FilterFactory.createFilter(FilterType.VIGNETTE_FILTER, context));
            }
        } else {
            int oldIndex = groupNames.indexOf(vignetteGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        }
    }

    /**
     * One ZoomBlur instance is kept and reused. Each enable resets it to the centre (0.5, 0.5)
     * with size 0.4 in normalized units. It shares the tilt-shift slot with the line blur.
     */
    public void setZoomBlurEnabled(boolean enabled) {
        if (enabled) {
            if (zoomBlurFilter == null) {
                zoomBlurFilter = new ZoomBlur(CameraApplication.getInstance());
            }
            this.blurCenterX = 0.5f;
            this.blurCenterY = 0.5f;
            this.zoomBlurSize = 0.4f;

            zoomBlurFilter.setCenter(blurCenterX, blurCenterY);
            zoomBlurFilter.setBlurSize(zoomBlurSize);

            int oldIndex = groupNames.indexOf(tiltShiftGroupKey);
            if (oldIndex != -1) {
                effectGroup.replaceFilter(zoomBlurFilter, oldIndex);
            } else {
                groupNames.add(tiltShiftGroupKey);
                effectGroup.addFilter(zoomBlurFilter);
            }
        } else {
            int oldIndex = groupNames.indexOf(tiltShiftGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        }
    }

    public void setLineBlurEnabled(boolean enabled) {
        if (enabled) {
            if (lineBlurFilter == null) {
                lineBlurFilter = new LineBlur(CameraApplication.getInstance());
            }
            this.blurCenterX = 0.5f;
            this.blurCenterY = 0.5f;
            this.lineBlurSize = 0.4f;

            lineBlurFilter.setCenter(blurCenterX, blurCenterY);
            lineBlurFilter.setBlurSize(lineBlurSize);

            int oldIndex = groupNames.indexOf(tiltShiftGroupKey);
            if (oldIndex != -1) {
                effectGroup.replaceFilter(lineBlurFilter, oldIndex);
            } else {
                groupNames.add(tiltShiftGroupKey);
                effectGroup.addFilter(lineBlurFilter);
            }
        } else {
            int oldIndex = groupNames.indexOf(tiltShiftGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        }
    }

    /**
     * Converts a touch in surface pixels to normalized units, flipping y since texture coordinates
     * grow upward. On a 1080x1920 surface, x=540, y=480, size=270 give centre (0.5, 1 - 0.25 =
     * 0.75) and size 270/1080 = 0.25. zoomBlurFilter exists only after setZoomBlurEnabled(true).
     */
    public void setZoomBlurParams(float x, float y, float size) {
        float blurSize = size / this.surfaceWidth;

        float centerX = x / this.surfaceWidth;
        float centerY = y / this.surfaceHeight;

        this.blurCenterX = centerX;
        this.blurCenterY = 1.0f - centerY;
        this.zoomBlurSize = blurSize;

        zoomBlurFilter.setCenter(blurCenterX, blurCenterY);
        zoomBlurFilter.setBlurSize(zoomBlurSize);
    }

    /**
     * Same conversion as setZoomBlurParams, except that size is divided by the surface height: on
     * a 1080x1920 surface, size 480 becomes 0.25. lineBlurFilter exists only after
     * setLineBlurEnabled(true).
     */
    public void setLineBlurParams(float x, float y, float size) {
        float blurSize = size / this.surfaceHeight;
        float centerX = x / this.surfaceWidth;
        float centerY = y / this.surfaceHeight;

        this.blurCenterX = centerX;
        this.blurCenterY = 1.0f - centerY;
        this.lineBlurSize = blurSize;

        lineBlurFilter.setCenter(blurCenterX, blurCenterY);
        lineBlurFilter.setBlurSize(lineBlurSize);
    }

    /**
     * Builds a new vignette filter with the given strength and swaps it in only if the vignette
     * slot exists. The strength is stored either way, and processPhotoCapture applies it to
     * photos.
     */
    public void setVignetteStrength(float strength) {
        VignetteFilter filter = (VignetteFilter) FilterFactory.createFilter(FilterType.VIGNETTE_FILTER, context);
        filter.setStrength(strength);
        this.vignetteStrength = strength;

        int oldIndex = groupNames.indexOf(vignetteGroupKey);
        if (oldIndex != -1) {
            effectGroup.replaceFilter(filter, oldIndex);
        }
    }

    /**
     * The same WhiteBalanceFilter instance is reused, so a strength set through
     * setWhiteBalanceStrength survives disabling and re-enabling.
     */
    public void setWhiteBalanceEnabled(boolean enabled) {
        if (enabled) {
            int oldIndex = groupNames.indexOf(whiteBalanceGroupKey);
            if (oldIndex != -1) {
                effectGroup.replaceFilter(whiteBalanceFilter, oldIndex);
            } else {
                groupNames.add(whiteBalanceGroupKey);
                effectGroup.addFilter(whiteBalanceFilter);
            }
        } else {
            int oldIndex = groupNames.indexOf(whiteBalanceGroupKey);
            if (oldIndex != -1) {
                groupNames.remove(oldIndex);
                effectGroup.removeFilter(oldIndex);
            }
        }
    }

    /**
     * Acts on the shared instance directly, whether or not it is in the chain.
     */
    public void setWhiteBalanceStrength(float strength) {
        whiteBalanceFilter.setStrength(strength);
    }

    /**
     * Replaces a passGroup filter by index. The constructor puts a PassThroughFilter at 0 and
     * textureSaver at 1, and onDrawFrame reads frames from textureSaver. A null filter is ignored.
     */
    public void addEffectFilter(AbsFilter filter, int index) {
        if (filter == null) return;
        passGroup.replaceFilter(filter, index);
    }

    /**
     * Picks the output path, then, only when an activity is present, creates the muxer with the
     * device orientation as its hint. It constructs the video and audio encoders on the muxer,
     * then prepares and starts it. Encoder preparation reaches setVideoEncoder through
     * encoderListener. Without an activity nothing is recorded. Failures are only logged as
     * analytics events.
     */
    public void startRecording() {
        try {
            if (cameraActivity != null) {
                outputPath = cameraActivity.getStorageUtils().getSaveFolder().getAbsolutePath() +
                        FileUtils.getVideoFileName();
            } else if (ConfigUtils.isXiaomiDevice()) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator +
                        "Camera" + FileUtils.getVideoFileName();

            } else {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator +
                        "CoolVideoEditor" + FileUtils.getVideoFileName();
            }

            // start the muxer and the encoders
            if (cameraActivity != null) {
                cameraActivity.onRecordingStart();
                // get the rotation of the device that we need for orientation hint
                int rotation = cameraActivity.getMainUi().getOrientation();
                muxerWrapper = new MediaMuxerWrapper(outputPath);
                muxerWrapper.setOrientationHint(rotation);
                new MediaVideoEncoder(muxerWrapper, encoderListener, frontCamera);
                new MediaAudioEncoder(muxerWrapper, encoderListener);
                muxerWrapper.prepare();
                muxerWrapper.startRecording();
                if (CameraApplication.isLiteMode == false) {
                    CameraApplication.getInstance().sendBroadcast(new Intent("enable_pause_record_video"));
                }

            }
        } catch (IOException e) {
            MobclickAgent.onEvent(cameraActivity, "mediaRecorder_start_para", "IOException");
        } catch (RuntimeException e) {
            MobclickAgent.onEvent(cameraActivity, "mediaRecorder_start_para", "RuntimeException");

        } catch (Exception e) {
            MobclickAgent.onEvent(cameraActivity, "mediaRecorder_start_para", "Exception");
        }
    }

    public void pauseRecording() {
        if (muxerWrapper != null) {
            muxerWrapper.pauseRecording();
        }
    }

    public void resumeRecording() {
        if (muxerWrapper != null) {
            muxerWrapper.resumeRecording();
        }
    }

    /**
     * Reports the result through savedCallback. It passes the output path after the muxer stops,
     * or null when there was no muxer or stopping threw. In the failure cases the partial file is
     * deleted, a toast is shown and an analytics event is recorded. The blink started here is
     * cleared in this method only on those failure paths.
     */
    public void stopRecording() {
        if (cameraActivity != null) {
            cameraActivity.setGalleryBlinking(true);
        }
        if (cameraActivity != null) {
            try {
                cameraActivity.onRecordingStop();
                if (muxerWrapper != null) {
                    muxerWrapper.stopRecording();
                    if (savedCallback != null) savedCallback.onFileSaved(outputPath);
                } else {
                    // muxer == null
                    if (savedCallback != null) savedCallback.onFileSaved(null);
                    if (cameraActivity != null) cameraActivity.setGalleryBlinking(false);
                    deleteFile(outputPath);
                    try {
                        ToastCompat.makeText(cameraActivity, cameraActivity.getResources().getString
                                (R.string.failed_to_save_video), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    MobclickAgent.onEvent(cameraActivity, "mediaRecorder_stop_para", "MediaMuxer_Null");
                }
            } catch (Exception e) {
                // muxer.stop() 发生错误时
                if (savedCallback != null) savedCallback.onFileSaved(null);
                if (cameraActivity != null) cameraActivity.setGalleryBlinking(false);
                deleteFile(outputPath);
                try {
                    ToastCompat.makeText(cameraActivity, cameraActivity.getResources().getString
                            (R.string.failed_to_save_video), Toast.LENGTH_SHORT).show();
                } catch (Exception error) {
                }
                MobclickAgent.onEvent(cameraActivity, "mediaRecorder_stop_para", "MediaMuxer_Exception");

            }
        }
    }

    /**
     * Null-safe; deletes the file only if it exists.
     */
    private void deleteFile(String path) {
        if (path != null) {
            File videoFile = new File(path);
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
    }

    /**
     * Resets and releases the failing recorder, ignoring any exception either call throws.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }

    /**
     * Runs on the drawing thread, so getCurrentEglContext returns the renderer's context. That
     * context and textureSaver's output texture are passed to startRendering. Only then is
     * videoEncoder set, after which onDrawFrame signals it every frame. A null encoder does
     * nothing.
     */
    public void setVideoEncoder(final MediaVideoEncoder encoder) {
        rootGroup.runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (encoder != null) {
                    encoder.getRenderHandler().setFilterDispatcher(new EGLFilterDispatcher(context));
                    encoder.startRendering(getCurrentEglContext(), textureSaver.getOutputTexture());
                    videoEncoder = encoder;
                }
            }
        });
    }

    public void setSavedCallback(FileUtils.FileSavedCallback savedCallback) {
        this.savedCallback = savedCallback;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Adds to frameCommands, which is drained at the start of each frame and by
     * processPhotoCapture. It is locked because callers are on other threads.
     */
    public void enqueuePendingCommand(int type, Object data, Object extra) {
        CmdItem item = cmdPool.obtain();
        item.type = type;
        item.data = data;
        item.extra = extra;
        synchronized (frameCommands) {
            frameCommands.add(item);
        }
    }

    /**
     * Releases and drops the detector under detectorLock, so detection calls already holding the
     * lock finish first; startFaceDetection can create a new one afterwards.
     */
    public void releaseFaceDetector() {
        synchronized (detectorLock) {
            if (faceDetector != null) {
                faceDetector.release();
                faceDetector = null;
            }
        }
    }

    public void releaseDetector() {
        releaseFaceDetector();
    }

    /**
     * applies filters via GPUImage pipeline
     */
    GPUImageFilterGroupBase gpuFilterGroup;
    /**
     * Commands run before drawing each frame; each queue is also its own lock.
     */
    final Queue<CmdItem> frameCommands;
    /**
     * Commands run after drawing each frame, which is where postRunnable captures land.
     */
    final Queue<CmdItem> afterDrawCommands;
    /**
     * Quad vertices and texture coordinates written by updateTransform and read by
     * gpuFilterGroup.draw in onDrawFrame.
     */
    final FloatBuffer vertexBuffer;
    final FloatBuffer textureBuffer;
    PointF[][] faceLandmarks;

    /**
     * Must run on the GL thread. It destroys the old group's program and framebuffers, then
     * initializes the new group, makes its program current and sizes it to the view. The draw
     * listener does nothing.
     */
    void setGpuFilterGroup(GPUImageFilterGroupBase gpuImageFilterGroup) {
        GPUImageFilter old = gpuFilterGroup;
        this.gpuFilterGroup = gpuImageFilterGroup;
        if (old != null) {
            old.destroy();
            old.destroyFramebuffers();
        }
        gpuFilterGroup.init();
        GLES20.glUseProgram(gpuFilterGroup.getProgram());
        gpuFilterGroup.onOutputSizeChanged(viewWidth, viewHeight);

        gpuFilterGroup.setFilterDrawListener(new GPUImageFilterGroupBase.IFilterDrawListener() {
            @Override
            public void onDraw(int texture, int fbo) {
            }
        });
    }

    /**
     * Runs every queued command in order while holding the queue's lock, so enqueuers wait until
     * the queue is empty. A command that enqueues on the same queue is run in the same pass, since
     * the lock is reentrant and the loop runs until the queue is empty. If a command throws, the
     * exception leaves the loop, that item is not recycled, and later items wait for the next
     * drain.
     */
    void drainCommands(Queue<CmdItem> queue) {
        synchronized (queue) {

            while (!queue.isEmpty()) {
                CmdItem item = queue.poll();
                switch (item.type) {
                    case CmdItem.PROCESS_CAMERA_FRAME:
                        processPreviewFrame((byte[]) item.data, (Camera) item.extra);
                        break;
                    case CmdItem.SET_GPUFILTER:
                        setGpuFilterGroup((GPUImageFilterGroupBase) item.data);
                        break;
                    case CmdItem.CALL_RUNNABLE_LATER:
                        // we call this now
                    case CmdItem.CALL_RUNNABLE:
                        ((Runnable) item.data).run();
                        break;
                    default:
                        throw new RuntimeException("can't find command");
                }
                // 回收
                item.extra = null;
                item.data = null;
                // The fields are cleared first, so a pooled item holds no frame, filter or
                // runnable while idle.
                cmdPool.recycle(item);
            }
        }
    }

    /**
     * Feeds one preview frame to the face detector. Camera parameters are read only when a
     * different Camera object arrives, and a failure there clears camera and skips the frame. When
     * the preview size changes, cameraWidth and cameraHeight follow, the transform is recomputed
     * and start3 is called on the detector before detection.
     */
    void processPreviewFrame(byte[] data, Camera camera) {
        if (camera == null)
            return;
        try {
            if (this.camera != camera) {
                this.camera = camera;
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewSize = new Point(size.width, size.height);
            }
        } catch (Exception e) {
            this.camera = null;
            return;
        }


        if (cameraWidth != previewSize.x || cameraHeight != previewSize.y) {
            cameraWidth = previewSize.x;
            cameraHeight = previewSize.y;
            updateTransform();
            if (cameraActivity != null && cameraActivity.isFaceDetectionEnabled() == true) {
                synchronized (detectorLock) {
                    if (faceDetector != null) {
                        faceDetector.start3();
                    }
                }
            }
        }
        if (cameraActivity != null && cameraActivity.isFaceDetectionEnabled() == true) {
            synchronized (detectorLock) {
                if (faceDetector != null) {
                    // detect gets the raw frame with its size, the current rotation, the vertical
                    // flip and the device orientation from directionDetector, which must be set
                    // before detection is enabled.
                    faceDetector.detect(previewSize.x, previewSize.y, rotation, flipVertical, data, directionDetector
                            .getOrientation());
                }
            }
        }
    }

    /**
     * Creates and initializes the detector once; a second call returns while one exists.
     */
    public void startFaceDetection() {
        synchronized (detectorLock) {
            if (faceDetector != null) {
                // already started
                return;
            }
            faceDetector = new FaceDetector(this);
            faceDetector.init(CameraApplication.getInstance());
        }
    }

    public void pauseFaceDetection() {
        synchronized (detectorLock) {
            if (faceDetector != null) {
                faceDetector.start3();
            }
        }
    }

    /**
     * Maps 90, 180 and 270 to rotations; any other value, such as 0, 45 or 360, gives NORMAL.
     */
    public void setRotationDegrees(int degrees, boolean flipHorizontal, boolean flipVertical) {
        Rotation rotation = Rotation.NORMAL;
        switch (degrees) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
        }
        applyRotation(rotation, flipHorizontal, flipVertical);
    }

    /**
     * Swaps the two flips before storing them: the horizontal argument becomes the vertical flip
     * and the vertical argument becomes the horizontal flip.
     */
    public void applyRotation(final Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        boolean flipHorizontalValue = flipVertical;
        boolean flipVerticalValue = flipHorizontal;
        setRotationAndFlip(rotation, flipHorizontalValue, flipVerticalValue);
    }

    public void setFaceDetectorMode(int maxFaces) {
        synchronized (detectorLock) {
            if (faceDetector != null) {
                faceDetector.setMaxFaces(maxFaces);
            }
        }
    }

    // use the original data to generate the bitmap, and then mirror it
    private Bitmap mirrorBitmap(byte[] data, Bitmap bitmap, File saveFile) {
        if (bitmap == null) {
            bitmap = decodeBitmap(data, false);
            if (bitmap != null) {
                bitmap = applyExifRotation(bitmap, data, saveFile);
            }
        }

        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            Bitmap mirrored_bitmap = Bitmap.createBitmap(bitmap,
                    0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            if (mirrored_bitmap != bitmap) {
                bitmap.recycle();
                return mirrored_bitmap;
            }
        }
        return bitmap;
    }

    /**
     * Shows the thumbnail on the UI thread and, when another app asked for the photo, returns it
     * and finishes the activity. A landscape bitmap, wider than tall, is logged as an analytics
     * event. A null bitmap skips everything.
     */
    public void onPhotoSaved(String fileName, Bitmap bitmap) {
        if (bitmap != null) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                MobclickAgent.onEvent(CameraApplication.getInstance(), "capture_lanscape");
            }
            if (cameraActivity != null) {
                final Bitmap bitmapFinal = bitmap;
                cameraActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraActivity != null) {
                            cameraActivity.showGalleryBitmap(bitmapFinal);
                        }
                    }
                });

                SharedPreferences sharedPreferences = PreferenceManager.
                        getDefaultSharedPreferences(cameraActivity);
                // Third-party request. With EXTRA_OUTPUT, the given bitmap is written there as
                // JPEG at quality 100, which is why callers pass the full photo when this flag is
                // set. Without it, the saved file path goes back as the result's data. The flag is
                // cleared afterwards, and on any failure the activity is finished with the flag
                // cleared.
                if (sharedPreferences.getBoolean("deal_with_third_party_camera_photo", false)) {
                    try {
                        Bundle extras = cameraActivity.getIntent().getExtras();
                        if (extras != null) {
                            Uri target = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                            OutputStream outputStream = cameraActivity.getContentResolver().
                                    openOutputStream(target);
                            if (outputStream != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.close();
                            }
                            cameraActivity.setResult(Activity.RESULT_OK);
                            cameraActivity.finish();
                        } else {
                            Uri uri = Uri.parse(fileName);
                            Intent intent = new Intent();
                            intent.setData(uri);
                            cameraActivity.setResult(Activity.RESULT_OK, intent);
                            cameraActivity.finish();
                        }
                        PreferenceManager.getDefaultSharedPreferences(cameraActivity)
                                .edit().putBoolean("deal_with_third_party_camera_photo", false)
                                .apply();

                    } catch (Exception e) {
                        try {
                            PreferenceManager.getDefaultSharedPreferences(cameraActivity)
                                    .edit().putBoolean("deal_with_third_party_camera_photo", false)
                                    .apply();
                            cameraActivity.finish();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a rotated copy and does not recycle the input; a null bitmap gives null.
     */
    public Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return null;
    }

    //Display in gallery view
    public void scanMediaFile(File file) {
        try {
            insertImageIntoMediaStore(CameraApplication.getInstance(), file.getAbsolutePath());
        } catch (Exception e) {
            Intent intents = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intents.setData(Uri.fromFile(file));
            if (cameraActivity != null) {

                cameraActivity.sendBroadcast(intents);
            } else {
                CameraApplication.getInstance().sendBroadcast(intents);
            }
        }
    }

    /**
     * The MIME type comes from the extension and defaults to jpeg when there is none: "a.png"
     * gives image/png. A MediaScanner is then started for the same path. An empty path or a null
     * context does nothing.
     */
    public static void insertImageIntoMediaStore(Context context, String path) {
        if (TextUtils.isEmpty(path) || context == null) {
            return;
        }

        ContentValues values = new ContentValues(2);
        String ext = FileUtils.getFileExtension(path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (TextUtils.isEmpty(ext) ? "jpeg" : ext));
        values.put(MediaStore.Images.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        new MediaScanner(context, path);
    }

    /**
     * Writes the overlaid bitmap when one is given, otherwise the camera bytes unchanged. The
     * thumbnail is decoded with inSampleSize 16, so 4000x3000 comes out near 250x187 (for a
     * third-party caller at full size, as onPhotoSaved writes it to the caller's EXTRA_OUTPUT).
     */
    public void saveImage(byte[] data, Bitmap bitmap) {
        try {
            if (cameraActivity == null) {
                return;
            }
            savedFile = cameraActivity.getStorageUtils().createFile(FileUtils.getImageFileName());
        } catch (IOException ioe) {
            return;
        } catch (Exception ioe) {
            return;
        }
        IWorkerCallback iWorkerCallback = new IWorkerCallback() {
            @Override
            public void onError(Exception e) {

            }
        };
        // The overlaid bitmap wins when present; otherwise the untouched camera bytes, with their
        // EXIF, are written.
        if (bitmap != null) {
            BitmapUtils.saveBitmap(bitmap, savedFile.getAbsolutePath(), iWorkerCallback);
        } else {
            BitmapUtils.saveBytes(data, savedFile.getAbsolutePath(), iWorkerCallback);
        }
        scanMediaFile(savedFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = false;
        if (android.os.Build.VERSION.SDK_INT <= 19) {
            options.inPurgeable = true;
        }
        //不同采样率生成图像 (a third-party caller gets the photo itself in its EXTRA_OUTPUT)
        options.inSampleSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
                .getBoolean("deal_with_third_party_camera_photo", false) ? 1 : 16;
        // With an overlay bitmap, the thumbnail is decoded from a quality-60 JPEG of that bitmap
        // instead of the camera bytes, so it shows the overlays.
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
            data = bytes.toByteArray();
        }
        Bitmap bitmap16 = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // EXIF rotation for the thumbnail reads these bytes on API 24+ and the just-written file
        // below that.
        bitmap16 = applyExifRotation(bitmap16, data, savedFile);
        onPhotoSaved(savedFile.getAbsolutePath(), bitmap16);
        if (cameraActivity != null) {
            cameraActivity.setGalleryBlinking(false);
        } else {
            CameraApplication.getInstance().sendBroadcast(new Intent("close_gallery_animation"));
        }
    }

    /**
     * 保存照片
     */
    public void processPhotoCapture(byte[] bytes, Bitmap bitmap, File file) {
        Bitmap photo = null;
        try {

            drainCommands(frameCommands);

            // The bytes are decoded mutable and EXIF-rotated only when no overlay bitmap was
            // passed; a decode failure shows a toast and ends the capture.
            if (bitmap == null) {
                bitmap = decodeBitmap(bytes, true);
                if (bitmap == null && cameraActivity != null) {
                    try {
                        ToastCompat.makeText(cameraActivity,
                                cameraActivity.getResources().getString(R.string.failed_to_take_picture),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
                if (bitmap != null)
                    bitmap = applyExifRotation(bitmap, bytes, file);
            }
            photo = bitmap;
            if (photo == null) {
                return;
            }

            int width = photo.getWidth(), height = photo.getHeight();

            // The photo becomes a GL texture at its own size, so a 4000x3000 photo needs four
            // 4000x3000 FBOs alive at once before they are deleted.
            int photoTextureId = OpenGlUtils.loadTexture(photo, -1, false);
            FBO wbFbo = FBO.newInstance().create(width, height);

            AbsFilter lookupFilter;
            // A LUT filter type rebuilds a LutFilter from lutPath; other types, NONE included,
            // come from FilterFactory.
            if (FilterResourceHelper.isLutFilter(filterType)) {
                lookupFilter = new LutFilter(cameraActivity, lutPath);
            } else {
                lookupFilter = FilterFactory.createFilter(this.filterType, cameraActivity);
            }

            AbsFilter beautifyFilter;
            switch (this.beautifyLevel) {
                case 0:
                    beautifyFilter = FilterFactory.createFilter(FilterType.NONE, cameraActivity);
                    break;
                case 1:
                    beautifyFilter = new BeautifyFilterA1(context);
                    break;
                case 2:
                    beautifyFilter = new BeautifyFilterA2(context);
                    break;
                case 3:
                    beautifyFilter = new BeautifyFilterA3(context);
                    break;
                case 4:
                    beautifyFilter = new BeautifyFilterA4(context);
                    break;
                case 5:
                    beautifyFilter = new BeautifyFilterA5(context);
                    break;
                default:
                    beautifyFilter = FilterFactory.createFilter(FilterType.NONE, cameraActivity);
                    break;
            }

            AbsFilter vignetteReputationFilter;
            if (cameraActivity != null) {
                if (cameraActivity.isVignetteOn()) {
                    vignetteReputationFilter = FilterFactory.createFilter(FilterType.VIGNETTE_FILTER, cameraActivity);
                    if (vignetteReputationFilter instanceof VignetteFilter) {
                        ((VignetteFilter) vignetteReputationFilter).setStrength(this.vignetteStrength);
                    }
                } else {
                    vignetteReputationFilter = FilterFactory.createFilter(FilterType.NONE, cameraActivity);
                }
            } else {
                vignetteReputationFilter = FilterFactory.createFilter(FilterType.NONE, cameraActivity);
            }

            // Photo tone strength per level: 1 gives 0.2, 2 gives 0.3, 3 gives 0.45, 4 gives 0.6,
            // 5 gives 0.7, and anything else gives 0.1.
            AbsFilter toneReputationFilter;
            if (this.hasToneFilter()) {
                toneReputationFilter = new ToneFilter(cameraActivity);
                float toneValve = 0.1f;
                switch (toneLevel) {
                    case 1:
                        toneValve = 0.2f;
                        break;
                    case 2:
                        toneValve = 0.3f;
                        break;
                    case 3:
                        toneValve = 0.45f;
                        break;
                    case 4:
                        toneValve = 0.6f;
                        break;
                    case 5:
                        toneValve = 0.7f;
                        break;
                    default:
                        toneValve = 0.1f;
                        break;
                }
                ((ToneFilter) toneReputationFilter).setLevel(toneValve);
            } else {
                toneReputationFilter = FilterFactory.createFilter(FilterType.NONE, cameraActivity);
            }


            //1.美颜
            beautifyFilter.init();
            // Each pass binds its FBO, sets the photo size and draws the previous pass's texture:
            // photo to beauty, beauty to filter, filter to vignette, vignette to tone.
            wbFbo.bind();
            beautifyFilter.setOutputSize(width, height);
            beautifyFilter.drawFrame(photoTextureId);
            wbFbo.unbind();
            int wbTextureId = wbFbo.getTextureId();

            //2.滤镜
            FBO filterFbo = FBO.newInstance().create(width, height);
            lookupFilter.init();
            filterFbo.bind();
            lookupFilter.setOutputSize(width, height);
            lookupFilter.drawFrame(wbTextureId);
            filterFbo.unbind();
            int textureIdFiltered = filterFbo.getTextureId();

            //3.渐晕
            FBO vignetteFbo = FBO.newInstance().create(width, height);
            vignetteReputationFilter.init();
            vignetteFbo.bind();
            vignetteReputationFilter.setOutputSize(width, height);
            vignetteReputationFilter.drawFrame(textureIdFiltered);
            vignetteFbo.unbind();
            int textureIdVignetted = vignetteFbo.getTextureId();

            //4.高光/阴影
            FBO toneFbo = FBO.newInstance().create(width, height);
            // toneFbo stays bound, so glReadPixels below reads the final pass.
            toneReputationFilter.init();
            toneFbo.bind();
            toneReputationFilter.setOutputSize(width, height);
            toneReputationFilter.drawFrame(textureIdVignetted);


            // The read-back holds one int per pixel: 4000x3000 is 12,000,000 ints, about 48 MB, on
            // top of the bitmaps.
            IntBuffer buffer = IntBuffer.allocate(width * height);
            GLES20.glReadPixels(0, 0, width,
                    height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    buffer);
            int[] resultArray = buffer.array();
            // Every GL object from this attempt is deleted before the result is checked, so a
            // retry starts from scratch.
            GLES20.glDeleteTextures(1, new int[]{photoTextureId}, 0);
            deleteFboAndTexture(wbFbo);
            deleteFboAndTexture(filterFbo);
            deleteFboAndTexture(vignetteFbo);
            deleteFboAndTexture(toneFbo);
            // an empty read-back means the photo was too large to render; retry with a scaled-down copy
            if (resultArray[0] == 0 && resultArray[resultArray.length - 1] == 0
                    && resultArray[resultArray.length / 2] == 0) {
                // Retry scale is the engine's picture size height for the same aspect ratio
                // divided by the short side. For 4000x3000 (ratio 1.33, short side 3000), a chosen
                // height of 1500 gives 0.5 and a 2000x1500 retry. A height near 3000 gives about
                // 1.0, which is replaced by screen width / 3000, e.g. 1080/3000 = 0.36. A scale
                // above 1 gives up with a toast.
                double photoHorizontalRatio = width > height ? ((double) width) / ((double) height) : ((double) height) / ((double) width);
                float shortSide = (float) Math.min(width, height);
                CameraEngine.CameraFeatures cameraFeatures = cameraEngine.getCameraFeatures();
                if (cameraFeatures == null) {
                    try {
                        if (cameraActivity != null) {
                            cameraActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastCompat.makeText(cameraActivity,
                                                cameraActivity.getResources().getString(R.string.failed_to_take_picture),
                                                Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                float scale = cameraEngine.selectPictureSize(cameraFeatures.pictureSizes, photoHorizontalRatio).height / shortSide;
                if (Math.abs(scale - 1.0f) < 0.01f) {
                    if (cameraActivity != null) {
                        scale = ScreenUtils.getScreenWidth() / shortSide;
                    }
                } else if (scale > 1.0f) {
                    if (cameraActivity != null) {
                        cameraActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ToastCompat.makeText(cameraActivity,
                                            cameraActivity.getResources().getString(R.string.failed_to_take_picture),
                                            Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    return;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // The scaled copy is passed as bitmap with no bytes or file, so the retry skips
                // decoding and EXIF and repeats the four passes.
                processPhotoCapture(null, Bitmap.createBitmap(photo, 0, 0,
                        width, height, matrix, true), null);
                return;
            } else {
                // The RGBA read-back is copied into an ARGB_8888 bitmap, whose in-memory byte
                // order is RGBA.
                photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                photo.copyPixelsFromBuffer(IntBuffer.wrap(resultArray));
            }

            // The photo is saved only when an activity is present, since the storage helper comes
            // from it.
            if (cameraActivity != null) {
                try {
                    savedFile = cameraActivity.getStorageUtils().createFile(FileUtils.getImageFileName());
                } catch (IOException ioe) {
                    return;
                } catch (Exception e) {
                    return;
                }
                IWorkerCallback iWorkerCallback = new IWorkerCallback() {
                    @Override
                    public void onError(Exception e) {

                    }
                };
                BitmapUtils.saveBitmap(photo, savedFile.getAbsolutePath(), iWorkerCallback);
                scanMediaFile(savedFile);


                // reduced-resolution copy for the thumbnail
                Bitmap final_bitmap = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() / 16),
                        Math.round(photo.getHeight() / 16), true);

                // A third-party caller gets the full photo, because onPhotoSaved writes its bitmap
                // to the caller's output.
                if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
                        .getBoolean("deal_with_third_party_camera_photo", false)) {
                    onPhotoSaved(savedFile.getAbsolutePath(), photo);
                } else {
                    onPhotoSaved(savedFile.getAbsolutePath(), final_bitmap);
                }
                if (cameraActivity != null) {
                    cameraActivity.setGalleryBlinking(false);
                } else {
                    CameraApplication.getInstance().sendBroadcast(new Intent("close_gallery_animation"));
                }
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {
            if (cameraActivity != null) {
                cameraActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastCompat.makeText(cameraActivity,
                                    cameraActivity.getResources().getString(R.string.failed_to_take_picture),
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Grab a single photo in live preview mode.
     */
    public void captureFilteredPhoto() {
        try {
            if (cameraActivity != null) {
                cameraActivity.setGalleryBlinking(true);
            }
            fbo.bind();
            IntBuffer buffer = IntBuffer.allocate(viewWidth * viewHeight);
            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20
                    .GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap
                    .Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(buffer.array()));
            fbo.unbind();

            if (bmp != null) {

                // Rotated by the display rotation, then stretched to the last picture size with
                // sides swapped by device orientation. With lastPictureWidth 4000 and
                // lastPictureHeight 3000, orientation 0 or 180 gives 3000x4000, and 90 or 270
                // gives 4000x3000. Other orientations skip scaling, and an out-of-memory error
                // keeps the unscaled bitmap.
                bmp = rotateBitmap(cameraEngine.getDisplayRotationDegrees(), bmp);
                try {
                    int deviceRotation = cameraActivity.getMainUi().getOrientation();
                    switch (deviceRotation) {
                        case 0:
                        case 180:
                            bmp = Bitmap.createScaledBitmap(bmp,
                                    CameraEngine.lastPictureHeight, CameraEngine.lastPictureWidth, true);
                            break;
                        case 90:
                        case 270:
                            bmp = Bitmap.createScaledBitmap(bmp,
                                    CameraEngine.lastPictureWidth, CameraEngine.lastPictureHeight, true);
                            break;
                    }
                } catch (OutOfMemoryError e) {
                    /**
                     * 内存不足放弃处理了操作，直接上交bmp对象
                     */
                    MobclickAgent.onEvent(CameraApplication.getInstance(), "take_effect_bitmap_error");
                }
                if (cameraActivity != null) {
                    try {
                        savedFile = cameraActivity.getStorageUtils().createFile(FileUtils.getImageFileName());
                    } catch (IOException ioe) {
                        return;
                    } catch (Exception e) {
                        return;
                    }
                    IWorkerCallback iWorkerCallback = new IWorkerCallback() {
                        @Override
                        public void onError(Exception e) {

                        }
                    };
                    //GLES20 imgs must be reversed source img vertically
                    Matrix matrix = new Matrix();
                    matrix.postScale(1, -1);
                    Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                    SharedPreferences sharedPreferences;
                    if (cameraActivity != null) {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cameraActivity);
                    } else {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
                    }
                    boolean dateDataList = sharedPreferences.getBoolean(PreferenceKeys.getMirrorKey(),
                            true);
                    String prefDateFormat = sharedPreferences.getString(
                            PreferenceKeys.getStampDateFormatKey(), "preference_stamp_dateformat_none");
                    String prefTimeFormat = sharedPreferences.getString(
                            PreferenceKeys.getStampTimeFormatKey(), "preference_stamp_timeformat_none");
                    boolean needDateStamp = !prefDateFormat.equals("preference_stamp_dateformat_none") ||
                            !prefTimeFormat.equals("preference_stamp_timeformat_none");
                    // Mirrors front-camera captures only when the mirror preference is off, then
                    // applies stickers, date stamp and watermark in the same order as
                    // onPictureTaken.
                    if (frontCamera && !dateDataList) {
                        result = mirrorBitmap(null, result, null);
                    }

                    if (cameraActivity != null && cameraActivity.hasStickers()) {
                        result = applyStickers(null, result, null);

                    }

                    if (needDateStamp) {
                        result = applyDateStamp(null, result, null, new Date());
                    }
                    if (sharedPreferences.getBoolean(PreferenceKeys.getWatermarkKey(), false)) {
                        result = applyWatermark(null, result, null, needDateStamp);
                    }

                    BitmapUtils.saveBitmap(result, savedFile.getAbsolutePath(), iWorkerCallback);
                    scanMediaFile(savedFile);
                    Bitmap final_bitmap = Bitmap.createScaledBitmap(result, Math.round(result.getWidth() / 16),
                            Math.round(result.getHeight() / 16), true);

                    // A third-party caller gets the full result; otherwise onPhotoSaved gets the
                    // 1/16-size thumbnail.
                    onPhotoSaved(savedFile.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(CameraApplication
                            .getInstance()).getBoolean("deal_with_third_party_camera_photo", false) ? result : final_bitmap);
                    if (cameraActivity != null) {
                        cameraActivity.setGalleryBlinking(false);
                    } else {
                        CameraApplication.getInstance().sendBroadcast(new Intent("close_gallery_animation"));
                    }

                }
            }
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Grab a single raw photo in live preview mode.
     */
    public void captureRawPhoto() {
        try {
            fbo.bind();
            IntBuffer buffer = IntBuffer.allocate(viewWidth * viewHeight);
            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20
                    .GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap
                    .Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(buffer.array()));
            fbo.unbind();

            if (bmp != null) {
                bmp = rotateBitmap(cameraEngine.getDisplayRotationDegrees(), bmp);
                if (cameraActivity != null) {
                    try {
                        savedFile = cameraActivity.getStorageUtils().createFile(FileUtils.getImageFileName());
                    } catch (IOException ioe) {
                        return;
                    } catch (Exception e) {
                        return;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(1, -1);
                    Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    SharedPreferences sharedPreferences;
                    if (cameraActivity != null) {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cameraActivity);
                    } else {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
                    }
                    boolean dateDataList = sharedPreferences.getBoolean(PreferenceKeys.getMirrorKey(),
                            true);
                    String prefDateFormat = sharedPreferences.getString(
                            PreferenceKeys.getStampDateFormatKey(), "preference_stamp_dateformat_none");
                    String prefTimeFormat = sharedPreferences.getString(
                            PreferenceKeys.getStampTimeFormatKey(), "preference_stamp_timeformat_none");
                    boolean needDateStamp = !prefDateFormat.equals("preference_stamp_dateformat_none") ||
                            !prefTimeFormat.equals("preference_stamp_timeformat_none");
                    if (frontCamera && !dateDataList) {
                        result = mirrorBitmap(null, result, null);
                    }
                    if (cameraActivity != null && cameraActivity.hasStickers()) {
                        result = applyStickers(null, result, null);
                    }

                    if (needDateStamp) {
                        result = applyDateStamp(null, result, null, new Date());
                    }
                    BitmapUtils.saveBitmap(sharedPreferences.getBoolean(PreferenceKeys.getWatermarkKey(), false)
                            ? applyWatermark(null, result, null, needDateStamp) : result,
                            savedFile.getAbsolutePath(), null);
                    scanMediaFile(savedFile);
                }
            }
        } catch (OutOfMemoryError e) {

        }
    }

    public int getFaceCount() {
        return faceCount;
    }

    /**
     * Drops references to the activity, context, filter group, recorder, muxer, encoder, HDR
     * processor, pass-through filter and callback. Only the MediaRecorder is released; no GL
     * object or camera is freed here. Afterwards the null checks on cameraActivity skip UI work in
     * the callbacks.
     */
    public void release() {
        /** 释放cameraActivity引用避免内存泄露 **/
        if (cameraActivity != null) {
            cameraActivity = null;
        }
        if (context != null) {
            context = null;
        }
        if (gpuFilterGroup != null) {
            gpuFilterGroup = null;
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception e) {

            }
            mediaRecorder = null;
        }
        if (muxerWrapper != null) {
            muxerWrapper = null;
        }
        if (videoEncoder != null) {
            videoEncoder = null;
        }
        if (hdrProcessor != null) {
            hdrProcessor = null;
        }

        if (passThroughFilter != null) {
            passThroughFilter = null;
        }
        if (savedCallback != null) {
            savedCallback = null;
        }

    }

    /**
     * Draws the on-screen stickers onto a copy of the photo. The bytes are decoded mutable and
     * EXIF-rotated if no bitmap is given. On a portrait device (orientation 0), a landscape bitmap
     * is first turned 90 degrees clockwise.
     */
    private Bitmap applyStickers(byte[] data, Bitmap bitmap, File savedFile) {
        if (bitmap == null) {
            bitmap = decodeBitmap(data, true);
            if (bitmap == null && cameraActivity != null) {
                try {
                    ToastCompat.makeText(cameraActivity,
                            cameraActivity.getResources().getString(R.string.failed_to_sticker_image),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
            if (bitmap != null)
                bitmap = applyExifRotation(bitmap, data, savedFile);
        }
        if (bitmap != null && cameraActivity != null) {
            int deviceRotation = cameraActivity.getMainUi().getOrientation();
            if (deviceRotation == 0 && bitmap.getWidth() > bitmap.getHeight()) {
                // rotate to get correct orientation
                Matrix m = new Matrix();
                m.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }

            WindowManager wm = (WindowManager) cameraActivity.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Stickers go onto a new bitmap of the same size and config, so the input itself can
            // be immutable.
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0, 0, null);

            StickerView stickerView = (StickerView) cameraActivity.findViewById(R.id.sticker_view);
            LinkedHashMap<Integer, StickerItem> bank = stickerView.getBank();
            int stickerViewHeight = stickerView.getHeight();
            int stickerViewWidth = stickerView.getWidth();
            for (int k : bank.keySet()) {
                StickerItem item = bank.get(k);
                RectF rect = item.getDisplayRect();
                //矫正贴纸放大倍数和坐标
                float left = rect.left, right = rect.right, top = rect.top, bottom = rect.bottom;
                // Each sticker's display matrix is mapped from screen to photo: rotated about its
                // centre by the device orientation, scaled by the photo size over the screen
                // width, and shifted. For a portrait photo 3000 pixels wide on a 1080-pixel-wide
                // screen, the scale is 3000/1080 = 2.78.
                float scale = 1;
                float dx = 0, dy = 0;
                float cx = rect.centerX(), cy = rect.centerY();
                switch (deviceRotation) {
                    case 0:
                        scale = ((float) bitmap.getWidth()) / metrics.widthPixels;
                        dx = 0;
                        dy = 0;
                        break;
                    case 90:
                        scale = ((float) bitmap.getHeight()) / metrics.widthPixels;
                        item.matrix.postRotate(90, cx, cy);
                        dx = (stickerViewHeight - bottom - left) * scale; //简易计算
                        dy = (left - top) * scale; //简易计算
                        break;
                    case 180:
                        scale = ((float) bitmap.getWidth()) / metrics.widthPixels;
                        dx = (stickerViewWidth - right - left) * scale; //简易计算
                        item.matrix.postRotate(180, cx, cy);
                        dy = (stickerViewHeight - bottom - top) * scale; //简易计算
                        break;
                    case 270:
                        scale = ((float) bitmap.getHeight()) / metrics.widthPixels;
                        item.matrix.postRotate(-90, cx, cy);
                        dy = (stickerViewWidth - right - top) * scale; //简易计算
                        dx = (top - left) * scale; //简易计算
                        break;
                }
                item.matrix.postScale(scale, scale);
                item.matrix.postTranslate(dx, dy);

                // The changes are undone in reverse order (translate, scale, rotate), so
                // item.matrix, which the StickerView still uses, returns to its on-screen value up
                // to rounding.
                canvas.drawBitmap(item.bitmap, item.matrix, null);

                item.matrix.postTranslate(-1 * dx, -1 * dy);
                item.matrix.postScale(1 / scale, 1 / scale);
                switch (deviceRotation) {
                    case 90:
                        item.matrix.postRotate(-90, cx, cy);
                        break;
                    case 180:
                        item.matrix.postRotate(-180, cx, cy);
                        break;
                    case 270:
                        item.matrix.postRotate(90, cx, cy);
                        break;
                }

            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bitmap = result;
        }
        return bitmap;
    }

    /**
     * Decodes the whole byte array; a failure is logged and returns null, which each caller
     * handles with a toast or by skipping.
     */
    private Bitmap decodeBitmap(byte[] data, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;

        if (android.os.Build.VERSION.SDK_INT <= 19) {
            options.inPurgeable = true; // deprecated and ignored from API Level 21
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            Log.e(TAG, "failed to decode bitmap");
        }
        return bitmap;
    }

    /**
     * 解码图像
     */
    private List<Bitmap> decodeBitmapsParallel(List<byte[]> datas, int main_image) {
        BitmapFactory.Options mainOptions = new BitmapFactory.Options();
        mainOptions.inMutable = true;

        BitmapFactory.Options backgroundOptions = new BitmapFactory.Options();
        backgroundOptions.inMutable = false;

        if (android.os.Build.VERSION.SDK_INT <= 19) {
            // deprecated and ignored from API Level 21
            mainOptions.inPurgeable = true;
            backgroundOptions.inPurgeable = true;
        }

        LoadBitmapThread[] threads = new LoadBitmapThread[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            threads[i] = new LoadBitmapThread(i == main_image ? mainOptions : backgroundOptions, datas.get(i));
        }

        for (int i = 0; i < datas.size(); i++) {
            threads[i].start();
        }
        boolean success = true;
        try {
            for (int i = 0; i < datas.size(); i++) {
                threads[i].join();
            }
        } catch (InterruptedException e) {
            success = false;
        }

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (int i = 0; i < datas.size() && success; i++) {
            Bitmap bitmap = threads[i].bitmap;
            if (bitmap == null) { // should only occur if error in decoding
                Log.e(TAG, "failed to decode bitmap in thread: " + i);
                success = false;
            }
            bitmaps.add(bitmap);
        }

        if (!success) {
            for (int i = 0; i < datas.size(); i++) {
                if (threads[i].bitmap != null && !threads[i].bitmap.isRecycled()) {
                    threads[i].bitmap.recycle();
                    threads[i].bitmap = null;
                }
            }
            bitmaps.clear();
            return null;
        }
        return bitmaps;
    }

    /**
     * Decoding thread. An out-of-memory error leaves bitmap null, which decodeBitmapsParallel
     * treats as failure. bitmap is read after join, which makes the write visible to the joining
     * thread.
     */
    private static class LoadBitmapThread extends Thread {
        final BitmapFactory.Options options;
        final byte[] data;
        Bitmap bitmap;

        LoadBitmapThread(BitmapFactory.Options options, byte[] data) {
            this.options = options;
            this.data = data;
        }

        @Override
        public void run() {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError outOfMemoryError) {
                return;
            }
        }
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * Rotates by the EXIF orientation tag. API 24+ reads the tag from the bytes; older versions
     * need the file and return the bitmap unchanged without one. Only 90, 180 and 270 rotate;
     * flips and other values leave the bitmap alone. When a new bitmap is made, the old one is
     * recycled. An IOException or a missing class leaves the bitmap unrotated.
     */
    private Bitmap applyExifRotation(Bitmap bitmap, byte[] bytes, File file) {
        int exif_orientation_degrees = 0;
        boolean has_exif_orientation = false;
        InputStream inputStream = null;
        try {
            ExifInterface exif;
            if (Build.VERSION.SDK_INT >= 24) {
                inputStream = new ByteArrayInputStream(bytes);
                exif = new ExifInterface(inputStream);
            } else {
                if (file == null)
                    return bitmap;
                exif = new ExifInterface(file.getAbsolutePath());
            }

            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exif_orientation_degrees = 90;
                    has_exif_orientation = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exif_orientation_degrees = 180;
                    has_exif_orientation = true;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exif_orientation_degrees = 270;
                    has_exif_orientation = true;
                    break;
                default:
                    // leave exif_orientation_degrees at 0
                    break;
            }
            if (has_exif_orientation) {
                Matrix m = new Matrix();
                m.postRotate(exif_orientation_degrees);
                Bitmap rotated_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (rotated_bitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated_bitmap;
                }
            }
        } catch (IOException e) {

        } catch (NoClassDefFoundError exception) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return bitmap;
    }

    /**
     * Returns a vertically flipped copy; the input is kept.
     */
    public Bitmap flipBitmap(Bitmap bitmap) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                flipMatrix, true);
    }

    /**
     * 保存时间日期戳
     */
    private Bitmap applyDateStamp(byte[] bytes, Bitmap bitmap, File saveFile, Date date) {
        SharedPreferences sharedPreferences;
        if (cameraActivity != null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cameraActivity);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
        }
        if (bitmap == null) {
            bitmap = decodeBitmap(bytes, true);
            if (bitmap == null && cameraActivity != null) {
                try {
                    ToastCompat.makeText(cameraActivity,
                            cameraActivity.getResources().getString(R.string.failed_to_stamp),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            if (bitmap != null)
                bitmap = applyExifRotation(bitmap, bytes, saveFile);
        }
        if (bitmap != null) {
            String pref_stamp_dateformat = sharedPreferences.getString(PreferenceKeys.getStampDateFormatKey(), "preference_stamp_dateformat_none");
            String pref_stamp_timeformat = sharedPreferences.getString(PreferenceKeys.getStampTimeFormatKey(), "preference_stamp_timeformat_none");
            int width, height;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // scale the text by the smaller of width and height, so it suits both portrait and landscape photos
            int min_size_width_height = width < height ? width : height;

            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.RIGHT);

            p.setColor(0xAAFFFFFF);
            float scale_density = min_size_width_height / 288.0f;
            int text_size_time = (int) (12 * scale_density + 0.5f); // convert dps to pixels
            p.setTextSize(text_size_time);
            int offset_x = (int) (8 * scale_density + 0.5f); // convert dps to pixels
            int offset_y = height - offset_x;

            p.setTextAlign(Paint.Align.RIGHT);
            String date_stamp_final = TextFormatter.formatDate(pref_stamp_dateformat, date);
            String time_stamp_final = TextFormatter.formatTime(pref_stamp_timeformat, date);

            // Date and time are joined by one space; if both formatted strings are empty, nothing
            // is drawn.
            if (date_stamp_final.length() > 0 || time_stamp_final.length() > 0) {
                String date_string = "";
                if (date_stamp_final.length() > 0) {
                    date_string += date_stamp_final;
                }
                if (time_stamp_final.length() > 0) {
                    if (date_string.length() > 0)
                        date_string += " ";
                    date_string += time_stamp_final;
                }
                drawTextWithBackground(canvas, p, date_string, 0xAAFFFFFF, Color.BLACK,
                        width - offset_x, offset_y, Alignment.ALIGNMENT_BOTTOM, null, false);
            }
        }
        return bitmap;
    }

    /*
     * 保存水印
     */
    private Bitmap applyWatermark(byte[] bytes, Bitmap bitmap, File saveFile, boolean hasDate) {
        if (bitmap == null) {
            bitmap = decodeBitmap(bytes, true);
            if (bitmap == null && cameraActivity != null) {
                try {
                    ToastCompat.makeText(cameraActivity,
                            cameraActivity.getResources().getString(R.string.failed_to_add_watermark),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            if (bitmap != null)
                bitmap = applyExifRotation(bitmap, bytes, saveFile);
        }
        if (bitmap != null) {
            int width, height;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int min_size_width_height = width < height ? width : height;
            float scale_density = min_size_width_height / 288.0f;
            int text_size_time = (int) (12 * scale_density + 0.5f); // convert dps to pixels
            int offset_x = (int) (8 * scale_density + 0.5f);
            int waterType = random.nextInt(7);
            int waterMark = watermarkResIds[waterType];
            Bitmap watermark_tmp = BitmapFactory.decodeResource(CameraApplication.getInstance().getResources(),
                    waterMark);
            Bitmap watermark = Bitmap.createScaledBitmap(watermark_tmp, text_size_time * 4, text_size_time * 4, true);
            Canvas canvas = new Canvas(bitmap);
            boolean needLocationStamp = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
                    .getBoolean(PreferenceKeys.getLocationStampKey(), false);
            if (hasDate && needLocationStamp) {
                //if date or location stamp is about to be drawn offset with additional text_size
                int offset_y = text_size_time * 2;
                RectF rectF = new RectF(canvas.getWidth() - watermark.getWidth() - offset_x,
                        canvas.getHeight() - watermark.getHeight() - offset_y - ConvertUtils.dp2px(14),
                        canvas.getWidth() - offset_x,
                        canvas.getHeight() - offset_y - ConvertUtils.dp2px(14));
                canvas.drawBitmap(watermark, null, rectF, null);
            } else if (!hasDate && !needLocationStamp) {
                //if there is no text to be drawn save watermark to the bottom right corner
                RectF rectF = new RectF(canvas.getWidth() - watermark.getWidth() - ConvertUtils.dp2px(10), canvas.getHeight() - watermark.getHeight(), canvas.getWidth() - ConvertUtils.dp2px(10), canvas.getHeight());
                canvas.drawBitmap(watermark, null, rectF, null);
            } else {
                int offset_y = text_size_time;
                RectF rectF = new RectF(canvas.getWidth() - watermark.getWidth() - offset_x, canvas.getHeight() - watermark.getHeight() - offset_y - ConvertUtils.dp2px(10), canvas.getWidth() - offset_x, canvas.getHeight() - offset_y - ConvertUtils.dp2px(10));
                canvas.drawBitmap(watermark, null, rectF, null);
            }
        }
        return bitmap;
    }

    /**
     * textBounds 用来画矩形的数据
     */
    public void drawTextWithBackground(Canvas canvas, Paint paint, String text, int text_color,
                                       int background_color, int x, int y, Alignment align_x, String second_text, boolean place_at_bottom) {
        float scale = 0f;
        if (cameraActivity != null)
            scale = cameraActivity.getResources().getDisplayMetrics().density;
        else
            scale = CameraApplication.getInstance().getResources().getDisplayMetrics().density;
        int border_width = (int) (2 * scale + 0.5f); // convert dps to pixels
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(background_color);
        int alpha = 64;
        paint.setAlpha(alpha);

        int second_text_height = 0;
        if (second_text != null) {
            paint.getTextBounds(second_text, 0, second_text.length(), textBounds);
            second_text_height = textBounds.bottom - textBounds.top;
        }
        // Bounds are measured relative to the baseline origin, then moved left by the text width
        // for RIGHT alignment (by half for CENTER), because drawText places the text's right edge
        // or centre at x.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        if (second_text != null) {
            // we'd like the background rectangle to be large enough for both strings of text
            textBounds.bottom = textBounds.top + second_text_height;
        }

        int left_adjust = border_width;
        if (paint.getTextAlign() == Paint.Align.RIGHT || paint.getTextAlign() == Paint.Align.CENTER) {
            float text_width = paint.measureText(text);
            if (paint.getTextAlign() == Paint.Align.CENTER)
                text_width /= 2.0f;
            textBounds.left -= text_width;
            textBounds.right -= text_width;
        }

        textBounds.left += x - left_adjust;
        textBounds.right += x + left_adjust;
        int lift_y = -textBounds.top + border_width - 1;
        // Vertical placement: TOP puts the box top at y - 1 and moves the baseline down by lift_y,
        // so the text hangs below y. CENTRE splits that shift. BOTTOM, used for the date stamp,
        // keeps y as the baseline and pads the box by the border.
        if (align_x == Alignment.ALIGNMENT_TOP) {
            int height = textBounds.bottom - textBounds.top + 2 * border_width;
            textBounds.top = y - 1;
            textBounds.bottom = textBounds.top + height;
            y += lift_y;
        } else if (align_x == Alignment.ALIGNMENT_CENTRE) {
            int height = textBounds.bottom - textBounds.top + 2 * border_width;
            int original_top = textBounds.top;

            textBounds.top = (int) (0.5 * ((y - 1) + (textBounds.top + y - border_width)));

            textBounds.bottom = textBounds.top + height;
            y += (int) (0.5 * (double) lift_y);
        } else {
            textBounds.top += y - border_width;
            textBounds.bottom += y + border_width;
        }

        canvas.drawRect(textBounds, paint);
        paint.setColor(text_color);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Allocates the bitmap that captureSnapshot fills. Call it before captureSnapshot and again
     * after the view size changes, since the read-back size is viewWidth x viewHeight.
     */
    public void allocateSnapshot() {
        snapshotBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap
                .Config.ARGB_8888);
    }

    /**
     * On the GL thread, reads fbo into the same preallocated bitmap each time, so callers receive
     * one shared object that later calls overwrite. No vertical flip is applied.
     */
    public Bitmap captureSnapshot() {
        fbo.bind();
        IntBuffer buffer = IntBuffer.allocate(viewWidth * viewHeight);
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20
                .GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        snapshotBitmap.copyPixelsFromBuffer(IntBuffer.wrap(buffer.array()));
        fbo.unbind();
        return snapshotBitmap;
    }

    public enum Alignment {
        ALIGNMENT_TOP,
        ALIGNMENT_CENTRE,
        ALIGNMENT_BOTTOM
    }

    /**
     * Hands the runnable to rootGroup's own draw-time queue, separate from frameCommands and
     * afterDrawCommands.
     */
    public void runOnFilterThread(Runnable runnable) {
        rootGroup.runOnDraw(runnable);
    }

    /**
     * Crop helper for texture coordinates: a coordinate of 0 becomes value and any other becomes 1
     * - value, pulling both edges inward by value, e.g. 0 to 0.056 and 1 to 0.944.
     */
    private float invertIfNonZero(float flag, float value) {
        return flag != 0 ? 1 - value : value;
    }

    /**
     * Deletes the FBO's framebuffer and texture on the GL thread; the shown code does not use the
     * FBO object afterwards.
     */
    private void deleteFboAndTexture(FBO target) {
        GLES20.glDeleteFramebuffers(1, new int[]{target.getFrameBufferId()}, 0);
        GLES20.glDeleteTextures(1, new int[]{target.getTextureId()}, 0);
    }

    /**
     * Camera engine callbacks. onPictureTaken delivers the encoded picture with its EXIF, which
     * BitmapFactory decodes; onCaptureRequested asks for a capture without bytes.
     */
    public interface PictureTakenCallBack {


        void onPictureTaken(byte[] bytes);

        void onCaptureRequested();
    }

    /**
     * Delivers a burst of encoded exposures; the first one's EXIF orients the merged result.
     */
    public interface HdrPictureTakenCallBack {

        void onHdrPicturesTaken(List<byte[]> list);
    }

    /**
     * Connects to the media scanner on construction, scans path once connected and disconnects
     * when the scan completes; the connection keeps this object as its client until then.
     */
    public static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private Context context;
        private String path;
        private MediaScannerConnection msc;

        public MediaScanner(Context context, String path) {
            this.context = context;
            this.path = path;

            msc = new MediaScannerConnection(context, this);
            msc.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            msc.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            msc.disconnect();
        }
    }

}
