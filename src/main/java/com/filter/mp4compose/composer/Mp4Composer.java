/*
 * Composes the given videos into one MP4 on a background thread. The builder-style setters gather
 * filters, stickers, audio, clip, crop and size settings, and start() hands composeVideo to a
 * pool. composeVideo first builds an AVC encoder with an input surface. It scans hardware encoders
 * and resizes the frame to each one's limits, and falls back to the default encoder if none works.
 * It then scales stickers and animations to the final output size and runs
 * Mp4ComposerEngine.compose with every setting. outputResolution, bitrate and bitrateRange are
 * mutable state rewritten step by step during encoder setup, so setContainerSize and both filter
 * lists must be set before start, and setVideoRatio must come before setOverlayAssetPath.
 */
package com.filter.mp4compose.composer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.bean.AudioInfoBean;
import com.bean.VideoBean;
import com.filter.more.animationFilter.AnimationFilter;
import com.filter.more.bean.StickerRenderBean;
import com.filter.more.filter.GlAdjustmentFilterList;
import com.filter.more.filter.GlFilter;
import com.filter.more.stickerfilter.StickerFilter;
import com.filter.mp4compose.FillMode;
import com.filter.mp4compose.FillModeCustomItem;
import com.umeng.analytics.MobclickAgent;
import com.util.egl.GlFilterList;
import com.util.egl.GlFilterPeriod;
import com.util.egl.Resolution;
import com.util.egl.VertexRotationUtil.Rotation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each instance runs one composition: the worker shuts the pool down when it finishes, and a
 * shut-down ThreadPoolExecutor with CallerRunsPolicy discards later tasks, so a second start()
 * does nothing.
 */
public class Mp4Composer {
    /**
     * Static, so the count of failed compose attempts is shared by every Mp4Composer in the
     * process; here it is only incremented and logged, including the failure that triggers the
     * color-format retry.
     */
    public static int failureCount;
    private String audioPath;
    private float audioVolume;
    private long clipEndTime;
    private long clipStartTime;
    private int containerHeight;
    private int containerWidth;
    private Context context;
    private float cropBottom = 0.0f;
    private int cropHeight;
    private float cropLeft = 1.0f;
    private float cropRight = 1.0f;
    private float cropTop = 0.0f;
    private int cropWidth;
    private final String outputPath;
    private List<StickerRenderBean> stickers;
    private String label = "";
    private Listener listener;
    private Vector<VideoBean> videos;
    private int sourceType;
    private String sourceName;
    private static final String TAG = "Mp4Composer";
    private boolean keepAudio;
    /**
     * Length in pixels of the output's shorter side before encoder alignment; configureEncoder
     * scales the longer side from it.
     */
    private int targetSize;
    private boolean hasAudio;
    private float scaleFactor;

    /**
     * Negative means derive from the output size; configureEncoder fills it via calculateBitrate,
     * and the capability fitting later recomputes and clamps it again.
     */
    private int bitrate = -1;
    private int frameRate = 30;
    private Rotation rotation = Rotation.NORMAL;
    /**
     * Rebuilt in configureEncoder, then shrunk and realigned in place while encoders are probed;
     * the final value is what compose and applyStickerFilters see.
     */
    private Resolution outputResolution;
    private boolean mirrorX = false;
    private boolean mirrorY = false;
    private boolean overwriteOutput;
    private String overlayAssetPath;
    private Bitmap overlayBitmap;
    private GlFilter baseFilter;
    private GlFilterList filterList1;
    private GlFilterList filterList2;
    private GlFilterList filterList3;
    private GlFilterList filterList4;
    private GlFilterList filterList5;
    private GlFilterList stickerFilters;
    private GlFilterList animationFilters;
    public GlAdjustmentFilterList adjustmentFilters;
    private FillMode fillMode;
    private FillModeCustomItem fillModeItem;
    private List<AudioInfoBean> audioTracks;
    private int playbackSpeed;
    /**
     * containerWidth / containerHeight, set in configureEncoder and reused by the resizing helpers
     * to keep the frame's shape when one side changes.
     */
    private float aspectRatio;
    private float volumeScale;
    private ThreadPoolExecutor executor;
    private Mp4ComposerEngine engine;
    /**
     * Bitrate limits of the last codec whose capabilities were read; null until
     * findHardwareEncoder runs, so configureEncoder's clamp only uses it on a retried compose.
     */
    private Range<Integer> bitrateRange;
    /**
     * Starts as the surface input format; composeVideo switches it once to YUV420 flexible for a
     * retry, and the capability-fitted formats take their color format from here, while the
     * fallback formats always use the surface value.
     */
    private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    /**
     * Created by whichever encoder gets configured and passed to the engine as the target for
     * rendered frames.
     */
    private Surface inputSurface;
    private int orientation;
    private int videoRatioMode;
    private int videoRatioValue;

    /**
     * Defaults are speed 1, volume scale 1, CUSTOM fill mode, audio not kept, a 1080-pixel short
     * side and scale factor 1; the container size still has to come from setContainerSize.
     */
    public Mp4Composer(Vector<VideoBean> videos, String outputPath, Context context, int sourceType, String sourceName) {
        this.playbackSpeed = 1;
        this.volumeScale = 1.0f;
        this.fillMode = FillMode.CUSTOM;
        this.keepAudio = false;
        this.targetSize = 1080;
        this.scaleFactor = 1.0f;
        this.hasAudio = false;
        this.overwriteOutput = false;
        this.outputPath = outputPath;
        this.videos = videos;
        this.context = context;
        this.sourceType = sourceType;
        this.sourceName = sourceName;
    }

    /**
     * Same as startInBackground; returns at once while the work continues on a pool thread.
     */
    public Mp4Composer start() {
        startInBackground();
        return this;
    }

    public Mp4Composer setFilterList1(GlFilterList filterList) {
        this.filterList1 = filterList;
        return this;
    }

    public Mp4Composer setFilterList2(GlFilterList filterList) {
        this.filterList2 = filterList;
        return this;
    }

    public Mp4Composer setFilterList3(GlFilterList filterList) {
        this.filterList3 = filterList;
        return this;
    }

    public Mp4Composer setFilterList4(GlFilterList filterList) {
        this.filterList4 = filterList;
        return this;
    }

    public Mp4Composer setFilterList5(GlFilterList filterList) {
        this.filterList5 = filterList;
        return this;
    }

    public Mp4Composer setStickerFilters(GlFilterList filterList) {
        this.stickerFilters = filterList;
        return this;
    }

    public Mp4Composer setAnimationFilters(GlFilterList filterList) {
        this.animationFilters = filterList;
        return this;
    }

    public Mp4Composer setAdjustmentFilters(GlAdjustmentFilterList filterList) {
        this.adjustmentFilters = filterList;
        return this;
    }

    /**
     * The bitmap is decoded only if videoRatioMode is already 2, so setVideoRatio must be called
     * first; otherwise only the path is stored and overlayBitmap keeps its previous value.
     */
    public Mp4Composer setOverlayAssetPath(String str) {
        this.overlayAssetPath = str;
        if (this.videoRatioMode == 2) {
            this.overlayBitmap = loadOverlayBitmap(this.context, str);
        }
        return this;
    }

    public Mp4Composer setAudioTracks(List<AudioInfoBean> list) {
        this.audioTracks = list;
        return this;
    }

    /**
     * Both values go unchanged to the engine.
     */
    public Mp4Composer setClipRange(long startTime, long endTime) {
        this.clipStartTime = startTime;
        this.clipEndTime = endTime;
        return this;
    }

    public Mp4Composer setKeepAudio(boolean keep) {
        this.keepAudio = keep;
        return this;
    }

    public Mp4Composer setFrameRate(int rate) {
        this.frameRate = rate;
        return this;
    }

    public Mp4Composer setTargetSize(int size) {
        this.targetSize = size;
        return this;
    }

    /**
     * Passed straight to the engine; the defaults are left 1, top 0, right 1, bottom 0.
     */
    public Mp4Composer setCrop(float left, float top, float right, float bottom) {
        this.cropLeft = left;
        this.cropTop = top;
        this.cropRight = right;
        this.cropBottom = bottom;
        return this;
    }

    /**
     * Callbacks are not posted to any particular thread; onFailed runs on the pool thread that ran
     * the compose.
     */
    public Mp4Composer setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Created lazily. With an unbounded LinkedBlockingQueue the pool never grows past its five
     * core threads, and CallerRunsPolicy runs a rejected task in the caller only while the pool is
     * still open.
     */
    private ThreadPoolExecutor getExecutor() {
        if (this.executor == null) {
            this.executor = new ThreadPoolExecutor(5, 10, 1, TimeUnit.MINUTES, new LinkedBlockingQueue(), new ThreadPoolExecutor.CallerRunsPolicy());
        }
        return this.executor;
    }

    public Mp4Composer startInBackground() {
        // The single task composes and then shuts the pool down; any retry happens inside
        // composeVideo on this same thread.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Mp4Composer.this.composeVideo();
                Mp4Composer.this.getExecutor().shutdown();
            }
        });
        return this;
    }

    /**
     * The steps run in this order: set up progress callbacks, clear the output file, build the
     * encoder (which fixes outputResolution), scale stickers and animations to that size, then run
     * the engine synchronously. If the engine throws while the pool is still open, a first failure
     * at the surface format triggers one recursive retry with YUV420 flexible. A failure at any
     * other format is sent to analytics and the listener, which ends the run.
     */
    private void composeVideo() {
        this.engine = new Mp4ComposerEngine();
        // Forwards engine progress and completion to whichever listener is set when each event
        // fires.
        this.engine.setProgressCallback(new Mp4ComposerEngine.ProgressCallback() {
            @Override
            public void onProgress(double d) {
                if (Mp4Composer.this.listener != null) {
                    Mp4Composer.this.listener.onProgress(d);
                }
            }

            @Override
            public void onComplete() {
                if (Mp4Composer.this.listener != null) {
                    Mp4Composer.this.listener.onCompleted();
                }
            }
        });
        // The constructor sets overwriteOutput to false, so an existing file at outputPath is
        // deleted before a new one is written.
        if (!this.overwriteOutput) {
            File file = new File(this.outputPath);
            if (file.exists()) {
                file.delete();
            }
        }
        this.engine.setContext(this.context.getApplicationContext());
        // Must run before the two apply calls, because they read outputResolution, which this step
        // sets and then shrinks to what the encoder accepts.
        MediaCodec encoder = configureEncoder();
        // Both loops dereference stickerFilters and animationFilters without a null check, so both
        // lists must be set before start.
        applyStickerFilters();
        applyAnimationFilters();
        try {
            Log.d(TAG, "initAndStartEngine: count = " + failureCount);
            // Blocks this worker thread until the engine finishes or throws; the fields are handed
            // over by position, so their order must match the engine's parameter list.
            this.engine.compose(encoder, this.inputSurface, this.outputPath, this.videos, this.outputResolution, this.overlayAssetPath, this.overlayBitmap, this.baseFilter, this.filterList1, this.filterList2, this.filterList3, this.filterList4, this.filterList5, this.stickerFilters, this.animationFilters, this.adjustmentFilters, this.audioTracks, this.bitrate, this.frameRate, this.keepAudio, this.fillMode, this.fillModeItem, this.playbackSpeed, this.mirrorX, this.mirrorY, this.clipStartTime, this.clipEndTime, this.cropLeft, this.cropTop, this.cropRight, this.cropBottom, this.sourceType, this.sourceName, this.aspectRatio, this.audioVolume, this.stickers, this.orientation, this.videoRatioMode, this.videoRatioValue, this.scaleFactor);
        } catch (Exception e) {
            // A pool already shut down here means cancel() was called, so no retry is started.
            if (getExecutor().isShutdown()) {
                return;
            }
            // Counted before the branch, so a run that fails, retries and fails again adds two.
            failureCount++;
            // The value compared is the surface format the field starts with, so only the first
            // failure takes the retry path below; once colorFormat is YUV420 flexible, a failure
            // ends here.
            if (this.colorFormat != 2130708361) {
                MobclickAgent.onEvent(this.context, "new_save_video_p:", "err");
                Log.d(TAG, "Mp4Composer_savingError: e : " + e);
                MobclickAgent.reportError(this.context, e);
                MobclickAgent.onEvent(this.context, "video_save_fail_p:", Build.MANUFACTURER + "_" + Build.MODEL);
                MobclickAgent.onEvent(this.context, "video_save_fail_message_p", Build.MODEL + ":" + e.getMessage());
                if (this.listener != null) {
                    this.listener.onFailed(e);
                }
                // Shutting down here makes the task's own shutdown afterwards a no-op.
                getExecutor().shutdown();
                return;
            }
            // Retry once with the flexible YUV color format before reporting the failure.
            this.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
            Log.d(TAG, "initAndStartEngine: 2");
            // The recursive call builds a new engine and encoder, but state from the first attempt
            // carries over: bitrate is no longer negative, so it is not rederived, and
            // bitrateRange is now set, so configureEncoder's clamp applies.
            composeVideo();
        }
    }

    /**
     * Computes the output size from the container's shape and targetSize and derives a bitrate. On
     * API 21+ it then tries every hardware AVC encoder, falling back to the platform's default AVC
     * encoder with 16-aligned sides. The chosen codec is configured for encoding, its input
     * surface is stored in inputSurface, and outputResolution is left at the size that was
     * configured.
     */
    private MediaCodec configureEncoder() {
        // A plain GlFilter is supplied when none was set, so the engine always receives a base
        // filter.
        if (this.baseFilter == null) {
            this.baseFilter = new GlFilter();
        }
        // Turns 0, negative values and 1 into 1; values of 2 and up pass through.
        if (this.playbackSpeed < 2) {
            this.playbackSpeed = 1;
        }
        this.outputResolution = new Resolution();
        // An odd crop height minus 3 becomes even, for example 721 becomes 718.
        if (this.cropHeight % 2 != 0) {
            this.cropHeight -= 3;
        }
        // The integer sizes are cast to float first, so 720 / 1280 gives 0.5625 rather than 0.
        this.aspectRatio = ((float) this.containerWidth) / ((float) this.containerHeight);
        // Landscape: the height is targetSize and the width is scaled by the long/short ratio, so
        // a 1280x720 container with targetSize 1080 gives 1920x1080.
        if (this.aspectRatio > 1.0f) {
            float max = ((float) Math.max(this.containerWidth, this.containerHeight)) / ((float) Math.min(this.containerWidth, this.containerHeight));
            int longSide = (int) ((float) this.targetSize * max);
            this.outputResolution.setWidth(longSide);
            this.outputResolution.setHeight(this.targetSize);
        } else if (this.aspectRatio < 1.0f) {
            float max = ((float) Math.max(this.containerWidth, this.containerHeight)) / ((float) Math.min(this.containerWidth, this.containerHeight));
            int longSide = (int) (max * ((float) this.targetSize));
            this.outputResolution.setWidth(this.targetSize);
            this.outputResolution.setHeight(longSide);
        } else if (this.aspectRatio == 1.0f) {
            this.outputResolution.setWidth(this.targetSize);
            this.outputResolution.setHeight(this.targetSize);
        }
        // Happens only while bitrate still holds -1; on a retry the earlier value is kept here.
        if (this.bitrate < 0) {
            this.bitrate = calculateBitrate(this.outputResolution.getWidth(), this.outputResolution.getHeight());
        }
        MediaCodec mediaCodec = null;

        // findHardwareEncoder uses MediaCodecList's REGULAR_CODECS listing, available from API 21,
        // so older devices go straight to the fallback.
        if (Build.VERSION.SDK_INT >= 21) {
            // bitrateRange is known only after an earlier probe, so this clamp does nothing on the
            // first compose. A rate above the upper limit drops to 80% of it, and one below the
            // lower limit is raised to it.
            if (this.bitrateRange != null) {
                if (this.bitrate > this.bitrateRange.getUpper().intValue()) {
                    this.bitrate = (int) (((float) this.bitrateRange.getUpper().intValue()) * 0.8f);
                } else if (this.bitrate < this.bitrateRange.getLower().intValue()) {
                    this.bitrate = this.bitrateRange.getLower().intValue();
                }
            }
            mediaCodec = findHardwareEncoder();
        }
        // Reached below API 21 or when no listed encoder could be configured; the default AVC
        // encoder is tried with the surface color format whatever colorFormat holds.
        if (mediaCodec == null) {
            try {
                MediaFormat baseFormat = buildBaseFormat();
                mediaCodec = MediaCodec.createEncoderByType(baseFormat.getString(MediaFormat.KEY_MIME));
                // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE; the input surface must be created
                // after configure and before the codec is started.
                mediaCodec.configure(baseFormat, null, null, 1);
                this.inputSurface = mediaCodec.createInputSurface();
            } catch (Exception e) {
                // Releases the failed codec before building a second one with the same 16-aligned
                // format.
                if (mediaCodec != null) {
                    mediaCodec.release();
                }
                // Sides are already multiples of 16 after buildBaseFormat, so this realignment
                // changes nothing. Exceptions from this attempt are caught and discarded, and the
                // method returns whatever the mediaCodec variable then holds.
                try {
                    int alignedWidth = this.outputResolution.getWidth() / 16;
                    this.outputResolution.setWidth(alignedWidth * 16);
                    int alignedHeight = this.outputResolution.getHeight() / 16;
                    this.outputResolution.setHeight(alignedHeight * 16);
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.outputResolution.getWidth(), this.outputResolution.getHeight());
                    format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 2130708361);
                    mediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
                    try {
                        mediaCodec.configure(format, null, null, 1);
                        this.inputSurface = mediaCodec.createInputSurface();
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return mediaCodec;
    }

    /**
     * Rounds each side down to a multiple of 16 (1080 becomes 1072, 1920 stays 1920) and builds an
     * AVC format with one key frame per second and the surface color format.
     */
    private MediaFormat buildBaseFormat() {
        int alignedWidth = this.outputResolution.getWidth() / 16;
        this.outputResolution.setWidth(alignedWidth * 16);
        int alignedHeight = this.outputResolution.getHeight() / 16;
        this.outputResolution.setHeight(alignedHeight * 16);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, this.outputResolution.getWidth(), this.outputResolution.getHeight());
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 2130708361);
        return format;
    }

    /**
     * Turns a codec color-format code into a readable name for the logs, with the number appended:
     * 21 gives "COLOR_FormatYUV420SemiPlanar(21)", and codes not listed give "???(n)".
     */
    private String describeColorFormat(int i) {
        String str;
        if (i == 2130706688) {
            str = "COLOR_TI_FormatYUV420PackedSemiPlanar";
        } else if (i == 2130708361) {
            str = "COLOR_FormatSurface";
        } else if (i == 2135033992) {
            str = "COLOR_FormatYUV420Flexible";
        } else if (i != 2141391872) {
            // The small codes 1 to 43 are matched here; the four large codes are tested in the if
            // chain around this switch.
            switch (i) {
                case 1:
                    str = "COLOR_FormatMonochrome";
                    break;
                case 2:
                    str = "COLOR_Format8bitRGB332";
                    break;
                case 3:
                    str = "COLOR_Format12bitRGB444";
                    break;
                case 4:
                    str = "COLOR_Format16bitARGB4444";
                    break;
                case 5:
                    str = "COLOR_Format16bitARGB1555";
                    break;
                case 6:
                    str = "COLOR_Format16bitRGB565";
                    break;
                case 7:
                    str = "COLOR_Format16bitBGR565";
                    break;
                case 8:
                    str = "COLOR_Format18bitRGB666";
                    break;
                case 9:
                    str = "COLOR_Format18bitARGB1665";
                    break;
                case 10:
                    str = "COLOR_Format19bitARGB1666";
                    break;
                case 11:
                    str = "COLOR_Format24bitRGB888";
                    break;
                case 12:
                    str = "COLOR_Format24bitBGR888";
                    break;
                case 13:
                    str = "COLOR_Format24bitARGB1887";
                    break;
                case 14:
                    str = "COLOR_Format25bitARGB1888";
                    break;
                case 15:
                    str = "COLOR_Format32bitBGRA8888";
                    break;
                case 16:
                    str = "COLOR_Format32bitARGB8888";
                    break;
                case 17:
                    str = "COLOR_FormatYUV411Planar";
                    break;
                case 18:
                    str = "COLOR_FormatYUV411PackedPlanar";
                    break;
                case 19:
                    str = "COLOR_FormatYUV420Planar";
                    break;
                case 20:
                    str = "COLOR_FormatYUV420PackedPlanar";
                    break;
                case 21:
                    str = "COLOR_FormatYUV420SemiPlanar";
                    break;
                case 22:
                    str = "COLOR_FormatYUV422Planar";
                    break;
                case 23:
                    str = "COLOR_FormatYUV422PackedPlanar";
                    break;
                case 24:
                    str = "COLOR_FormatYUV422SemiPlanar";
                    break;
                case 25:
                    str = "COLOR_FormatYCbYCr";
                    break;
                case 26:
                    str = "COLOR_FormatYCrYCb";
                    break;
                case 27:
                    str = "COLOR_FormatCbYCrY";
                    break;
                case 28:
                    str = "COLOR_FormatCrYCbY";
                    break;
                case 29:
                    str = "COLOR_FormatYUV444Interleaved";
                    break;
                case 30:
                    str = "COLOR_FormatRawBayer8bit";
                    break;
                case 31:
                    str = "COLOR_FormatRawBayer10bit";
                    break;
                case 32:
                    str = "COLOR_FormatRawBayer8bitcompressed";
                    break;
                case 33:
                    str = "COLOR_FormatL2";
                    break;
                case 34:
                    str = "COLOR_FormatL4";
                    break;
                case 35:
                    str = "COLOR_FormatL8";
                    break;
                case 36:
                    str = "COLOR_FormatL16";
                    break;
                case 37:
                    str = "COLOR_FormatL24";
                    break;
                case 38:
                    str = "COLOR_FormatL32";
                    break;
                case 39:
                    str = "COLOR_FormatYUV420PackedSemiPlanar";
                    break;
                case 40:
                    str = "COLOR_FormatYUV422PackedSemiPlanar";
                    break;
                case 41:
                    str = "COLOR_Format18BitBGR666";
                    break;
                case 42:
                    str = "COLOR_Format24BitARGB6666";
                    break;
                case 43:
                    str = "COLOR_Format24BitABGR6666";
                    break;
                default:
                    str = "???";
                    break;
            }
        } else {
            str = "COLOR_QCOM_FormatYUV420SemiPlanar";
        }
        return str + "(" + i + ")";
    }

    /**
     * Walks every regular codec, skipping those without AVC support and the decoders. For each
     * encoder it restores the starting size, builds a format fitted to the codec's size and
     * bitrate limits, and shrinks it until the codec accepts it. It returns the first codec that
     * configures and yields an input surface, or null if none does.
     */
    private MediaCodec findHardwareEncoder() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();

        // Saved once so each codec starts from the same size, because the fitting and shrinking
        // below rewrite outputResolution in place.
        int w = outputResolution.getWidth();
        int h = outputResolution.getHeight();

        for (MediaCodecInfo mediaCodecInfo : codecInfos) {
            outputResolution.setWidth(w);
            outputResolution.setHeight(h);

            MediaCodecInfo.CodecCapabilities codecCapabilities;
            try {
                // Codecs that do not handle AVC throw IllegalArgumentException here and are
                // skipped; this query runs before the encoder test, so decoders are queried too.
                codecCapabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }
            int perfect = 0;
            // Logs each color format the encoder advertises.
            for (int index = 0; index < codecCapabilities.colorFormats.length; index++) {
                int format = codecCapabilities.colorFormats[index];
                Log.d(TAG, "configEncoder " +
                        "Color format : " + describeColorFormat(format));
                switch (format) {
                    case 19:
                    case 20:
                    case 21:
                    case 39:
                    case 2130706688:
                        if (perfect == 0) {
                            perfect = format;
                        }
                }
            }
            Log.d(TAG, "configEncoder: 1 height = " + outputResolution.getHeight());
            // Also overwrites bitrateRange and bitrate from this codec's capabilities, on top of
            // resizing outputResolution.
            MediaFormat encoderFormat = buildFormatForCapabilities(codecCapabilities);
            Log.d(TAG, "configEncoder: 2 height = " + outputResolution.getHeight());
            int count = 0;

            // Shrink the frame until the encoder accepts it, giving up after 400 steps.
            try {
                // Each pass lowers the height by one alignment step, so at most 401 shrinks run;
                // when the limit is hit, the last format is still tried below.
                while (!codecCapabilities.isFormatSupported(encoderFormat) && count <= 400) {
                    Log.d(TAG, "configEncoder: count = " + count);
                    encoderFormat = shrinkFormatForCapabilities(codecCapabilities, count);
                    count++;
                }
            } catch (Exception e) {
                // If isFormatSupported throws, the loop checks only width and height instead;
                // count keeps its value, so both loops share one shrink budget.
                MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                while (!videoCapabilities.isSizeSupported(outputResolution.getWidth(), outputResolution.getHeight()) && count <= 400) {
                    encoderFormat = shrinkFormatForCapabilities(codecCapabilities, count);
                    count++;
                }
            }

            Log.d(TAG, "configEncoder: 3 height = " + outputResolution.getHeight());
            MediaCodec mediaCodec;
            try {
                // A codec that cannot be created is skipped, and the next one starts again from
                // the saved size.
                mediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
                encoderFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                Log.i(TAG, "configEncoder: KEY_COLOR_FORMAT= " + encoderFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT));
                Log.i(TAG, "configEncoder: MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible = " + MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                Log.i(TAG, "configEncoder: info.getName()1 = " + mediaCodecInfo.getName());
            } catch (Exception e) {
                Log.i(TAG, "configEncoder: e = " + e);
                continue;
            }
            try {
                // If configure or createInputSurface fails, the codec is released and the loop
                // moves on; on success inputSurface is set and outputResolution holds the size
                // just configured.
                mediaCodec.configure(encoderFormat, null, null, 1);
                inputSurface = mediaCodec.createInputSurface();
                Log.i(TAG, "configEncoder: info.getName()2 = " + mediaCodecInfo.getName());
                return mediaCodec;
            } catch (Exception ignored) {
                Log.i(TAG, "configEncoder: ignored1 = " + ignored);
                mediaCodec.release();
            }
        }

        Log.d(TAG, "configEncoder: null");
        return null;
    }

    /**
     * Returns an AVC format sized to fit the codec. If the long side lies outside the codec's
     * supported range, it is set to that range's upper bound and the other side is derived through
     * aspectRatio; both sides are then rounded down to the codec's alignment. The bitrate is
     * recomputed for the new size and clamped to the codec's range, and colorFormat is used as the
     * input format.
     */
    private MediaFormat buildFormatForCapabilities(MediaCodecInfo.CodecCapabilities codecCapabilities) {
        // These alignments of 2 apply only when no capabilities are passed.
        int alignwidth = 2;
        int alignheight = 2;
        if (codecCapabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            this.bitrateRange = videoCapabilities.getBitrateRange();
            alignwidth = videoCapabilities.getWidthAlignment();
            alignheight = videoCapabilities.getHeightAlignment();
            Log.i(TAG, "compose BitrateRange = " + videoCapabilities.getBitrateRange());
            Log.i(TAG, "compose getSupportedFrameRates = " + videoCapabilities.getSupportedFrameRates());
            Log.i(TAG, "compose SupportedHeights = " + videoCapabilities.getSupportedHeights());
            Log.i(TAG, "compose SupportedWidths = " + videoCapabilities.getSupportedWidths());
            Log.i(TAG, "compose HeightAlignment = " + videoCapabilities.getHeightAlignment());
            Log.i(TAG, "compose Width Alignment = " + videoCapabilities.getWidthAlignment());
            Log.i(TAG, "compose width = " + outputResolution.getWidth());
            Log.i(TAG, "compose height = " + outputResolution.getHeight());

            // Portrait frames check heights, and landscape or square frames check widths; for
            // example, heights supported up to 1280 with ratio 0.5625 turn 1080x1920 into
            // 720x1280.
            if (outputResolution.getHeight() > outputResolution.getWidth()) {
                if (!videoCapabilities.getSupportedHeights().contains(Integer.valueOf(outputResolution.getHeight()))) {
                    outputResolution.setHeight(videoCapabilities.getSupportedHeights().getUpper().intValue());
                    outputResolution.setWidth((int) (((float) outputResolution.getHeight()) * aspectRatio));
                }
            } else if (outputResolution.getHeight() <= outputResolution.getWidth() && !videoCapabilities.getSupportedWidths().contains(Integer.valueOf(outputResolution.getWidth()))) {
                outputResolution.setWidth(videoCapabilities.getSupportedWidths().getUpper().intValue());
                outputResolution.setHeight((int) (((float) outputResolution.getWidth()) / aspectRatio));
            }

            this.bitrate = calculateBitrate(outputResolution.getWidth(), outputResolution.getHeight());

            if (this.bitrateRange != null) {
                if (this.bitrate > this.bitrateRange.getUpper().intValue()) {
                    // A rate over the limit becomes 80% of the upper bound, as in
                    // configureEncoder; shrinkFormatForCapabilities uses the full bound instead.
                    this.bitrate = (int) (((float) this.bitrateRange.getUpper().intValue()) * 0.8f);
                } else if (this.bitrate < this.bitrateRange.getLower().intValue()) {
                    this.bitrate = this.bitrateRange.getLower().intValue();
                }
            }
        }

        // Integer division floors, so a width of 1079 with alignment 2 becomes 1078.
        int alignedWidth = outputResolution.getWidth() / alignwidth;
        outputResolution.setWidth(alignedWidth * alignwidth);

        int alignedHeight = outputResolution.getHeight() / alignheight;
        outputResolution.setHeight(alignedHeight * alignheight);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputResolution.getWidth(), outputResolution.getHeight());
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat);
        return format;
    }

    // Reduces the height by one alignment step and derives the width from the aspect ratio.
    private MediaFormat shrinkFormatForCapabilities(MediaCodecInfo.CodecCapabilities codecCapabilities, int step) {
        // Because the width follows the height through aspectRatio, portrait and landscape frames
        // shrink alike. With alignment 16 and ratio 0.5625, 1080x1920 becomes 1904 high, the width
        // becomes (int)(1904 × 0.5625) = 1071, and that is aligned down to 1056.
        if (codecCapabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            this.bitrateRange = videoCapabilities.getBitrateRange();
            int widthAlignment = videoCapabilities.getWidthAlignment();
            int heightAlignment = videoCapabilities.getHeightAlignment();
            outputResolution.setHeight(outputResolution.getHeight() - heightAlignment);
            outputResolution.setWidth((int) (((float) outputResolution.getHeight()) * aspectRatio));
            int alignedWidth = outputResolution.getWidth() / widthAlignment;
            outputResolution.setWidth(alignedWidth * widthAlignment);
            int alignedHeight = outputResolution.getHeight() / heightAlignment;
            outputResolution.setHeight(alignedHeight * heightAlignment);

            // The bitrate follows the smaller size; here an excess is cut to the full upper bound
            // rather than 80% of it.
            bitrate = calculateBitrate(outputResolution.getWidth(), outputResolution.getHeight());
            if (this.bitrateRange != null) {
                if (this.bitrate > this.bitrateRange.getUpper().intValue()) {
                    this.bitrate = this.bitrateRange.getUpper().intValue();
                } else if (this.bitrate < this.bitrateRange.getLower().intValue()) {
                    this.bitrate = this.bitrateRange.getLower().intValue();
                }
            }
            Log.i(TAG, "compose bitrate2 = " + this.bitrate);
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputResolution.getWidth(), outputResolution.getHeight());
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, this.colorFormat);
        return format;
    }

    /**
     * Rescales each sticker's rectangle from container pixels to output pixels and tells the
     * filter the container size; entries that are not StickerFilter are left alone. For example,
     * with a 720-wide container and 1080-wide output, a left edge at 100 becomes 150, with results
     * truncated to int. This must run after configureEncoder has fixed outputResolution, and each
     * call scales the current rectangles again.
     */
    public void applyStickerFilters() {
        for (int i = 0; i < this.stickerFilters.getPeriods().size(); i++) {
            if (((GlFilterPeriod) this.stickerFilters.getPeriods().get(i)).getFilter() instanceof StickerFilter) {
                StickerFilter stickerFilter = (StickerFilter) ((GlFilterPeriod) this.stickerFilters.getPeriods().get(i)).getFilter();
                stickerFilter.setBitmapWidth(this.containerWidth);
                stickerFilter.setBitmapHeight(this.containerHeight);
                int rectLeft = (int) (((float) stickerFilter.getRectLeft()) * (((float) this.outputResolution.getWidth()) / ((float) this.containerWidth)));
                int rectRight = (int) (((float) stickerFilter.getRectRight()) * (((float) this.outputResolution.getWidth()) / ((float) this.containerWidth)));
                stickerFilter.setRect(rectLeft,
                        (int) (((float) stickerFilter.getRectTop()) * (((float) this.outputResolution.getHeight()) / ((float) this.containerHeight))),
                        rectRight,
                        (int) (((float) stickerFilter.getRectBottom()) * (((float) this.outputResolution.getHeight()) / ((float) this.containerHeight))));
            }
        }
    }

    /**
     * Gives every AnimationFilter the container size; other filter types are skipped, and no
     * output size is passed.
     */
    public void applyAnimationFilters() {
        for (int i = 0; i < this.animationFilters.getPeriods().size(); i++) {
            if (((GlFilterPeriod) this.animationFilters.getPeriods().get(i)).getFilter() instanceof AnimationFilter) {
                AnimationFilter animationFilter = (AnimationFilter) ((GlFilterPeriod) this.animationFilters.getPeriods().get(i)).getFilter();
                animationFilter.setContainerWidth(this.containerWidth);
                animationFilter.setContainerHeight(this.containerHeight);
            }
        }
    }

    /**
     * shutdownNow interrupts the running compose and marks the pool shut down, which
     * composeVideo's catch checks so that it skips the retry and the failure reporting. The engine
     * may still be null if cancel comes before the worker has begun; calling cancel before start
     * creates a pool only to shut it down.
     */
    public void cancel() {
        getExecutor().shutdownNow();
        Log.d(TAG, "cancel: engine = " + this.engine);
        if (this.engine != null) {
            this.engine.release();
        }
    }

    public Mp4Composer setOrientation(int i) {
        this.orientation = i;
        return this;
    }

    /**
     * Mode 2 makes a later setOverlayAssetPath decode the overlay bitmap; both values also go to
     * the engine.
     */
    public Mp4Composer setVideoRatio(int mode, int value) {
        this.videoRatioMode = mode;
        this.videoRatioValue = value;
        Log.d(TAG, "mVideoRatioMode:  = " + this.videoRatioValue);
        return this;
    }

    /**
     * Passed unchanged to the engine as its last argument.
     */
    public Mp4Composer setScaleFactor(float factor) {
        this.scaleFactor = factor;
        return this;
    }

    /**
     * Width × height × 24, so 1920x1080 gives 49,766,400. The product is computed in double, and
     * the narrowing cast turns any result above Integer.MAX_VALUE into that value.
     */
    private int calculateBitrate(int width, int height) {
        int intValue = (int) (width * 12d * height * 2);
        Log.i(TAG, "bitrate=" + intValue);
        return intValue;
    }

    /**
     * The volume is passed to compose as audioVolume.
     */
    public Mp4Composer setAudio(String str, float volume) {
        this.audioPath = str;
        this.audioVolume = volume;
        return this;
    }

    /**
     * An odd height stored here is made even by configureEncoder.
     */
    public Mp4Composer setCropSize(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
        return this;
    }

    /**
     * Must be called before start: the container's shape sets the output aspect ratio, and its
     * size is the coordinate space that stickers are scaled from.
     */
    public Mp4Composer setContainerSize(int width, int height) {
        this.containerHeight = height;
        this.containerWidth = width;
        Log.d(TAG, "mpcontainerWidthAndHeight: height = " + height);
        Log.d(TAG, "mpcontainerWidthAndHeight: width = " + width);
        return this;
    }

    public Mp4Composer setStickers(List<StickerRenderBean> list) {
        this.stickers = list;
        return this;
    }

    /**
     * onCompleted and onProgress are relayed from the engine's callback; onFailed is called only
     * once no retry is left, that is, after a failure at a non-surface color format.
     */
    public interface Listener {
        void onCompleted();

        void onFailed(Exception exc);

        void onProgress(double d);
    }

    /**
     * Decodes an asset at half its width and height (inSampleSize 2, a quarter of the pixels); if
     * the asset cannot be opened, the IOException is swallowed and null is returned.
     */
    public static Bitmap loadOverlayBitmap(Context context, String str) {
        Bitmap bitmap = null;
        AssetManager assets = context.getResources().getAssets();
        try {
            InputStream open = assets.open(str);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(open, null, options);
            open.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
}
