/*
 * Re-encodes a list of VideoBean clips into one video track. For the current clip a MediaCodec
 * decoder renders frames to the SurfaceTexture of a DecoderOutputSurface, whose filter chain draws
 * each frame into the encoder's input surface, and encoded buffers are written through MuxRender.
 * Callers construct the object, call setUp once to start the encoder and build the GL chain, then
 * call stepPipeline(index) repeatedly, and finally call release. Decoder configuration shrinks the
 * stream's size until some codec accepts it, and the size helpers all write into the shared
 * decoderResolution.
 */
package com.filter.mp4compose.composer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.bean.VideoBean;
import com.filter.more.filter.GlAdjustmentFilterList;
import com.filter.more.filter.GlFilter;
import com.filter.mp4compose.FillMode;
import com.filter.mp4compose.FillModeCustomItem;
import com.util.egl.DecoderOutputSurface;
import com.util.egl.EncoderSurface;
import com.util.egl.GlFilterList;
import com.util.egl.Resolution;

import java.nio.ByteBuffer;
import java.util.Vector;

class VideoComposer {
    /**
     * Shared by drainDecoder, seekToSample and the write check in drainEncoder, so it always holds
     * the most recent decoder output metadata.
     */
    private final MediaCodec.BufferInfo decoderBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Divisor applied to every extractor sample time before it is queued to the decoder; a value
     * of 2 turns 40000 into 20000.
     */
    private final int timeScale;
    private final MuxRender muxRender;
    private MediaExtractor extractor;
    private int trackIndex;
    public MediaCodec encoder;
    public MediaCodec decoder;
    /**
     * Once set, drainDecoder returns 0 immediately; release also sets it.
     */
    public boolean outputFinished;
    public boolean inputFinished;
    public boolean released;
    /**
     * Holds the name of the last codec that configDecoderV21 tried to configure.
     */
    private String codecName = "";
    private String pendingCodecName = "";
    private boolean encoderStarted;
    private boolean decoderStarted;
    private Surface encoderInputSurface;
    private EncoderSurface encoderSurface;
    private DecoderOutputSurface decoderSurface;

    /**
     * Output-timeline time of the last drawn frame in milliseconds; the end-of-stream padding in
     * drainDecoder continues from it.
     */
    private long lastRenderPtsMs = 0;
    /**
     * Starts at -1 so that the first stepPipeline call, for any index, builds a decoder.
     */
    private int currentBeanIndex = -1;
    /**
     * Passed to drawImage so the overlay filters can see the following clip; it is -1 for the last
     * clip.
     */
    private int nextBeanIndex = -1;

    private Vector<VideoBean> videoBeans;

    /**
     * Mutable working size that alignWidthAndHeightV12, recreateFormatByReduceV21,
     * recreateFormatByReduce and alignTo16 all shrink in place; configDecoderV21 resets it to the
     * source size for each codec candidate.
     */
    Resolution decoderResolution = new Resolution();
    private float videoScale;
    /**
     * BufferInfo of the latest encoder dequeue; the padding loop in drainDecoder moves its
     * presentation time forward.
     */
    private MediaCodec.BufferInfo lastBufferInfo;
    private MediaFormat outputFormat;
    private float targetHeight;
    private float targetWidth;

    private float translateY;
    private float translateX;
    /**
     * Sum of getStartTime() over the clips before the current one, in milliseconds, recomputed for
     * every rendered frame.
     */
    long accumulatedDuration = 0;
    private float targetRatio;
    /**
     * Set when MuxRender is prepared and started, which happens lazily on the first encoder output
     * buffer.
     */
    private boolean muxerStarted = false;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private VideoBean currentBean;
    private long trimStartUs;
    private long trimEndUs;
    private ByteBuffer outputBuffer;

    VideoComposer(
            MediaCodec encoder, Surface encoderInputSurface,
            MediaExtractor extractor, int trackIndex,
            MuxRender muxRender, Vector<VideoBean> videoBeans, int timeScale) {
        this.videoBeans = videoBeans;
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.encoder = encoder;
        this.muxRender = muxRender;
        this.timeScale = timeScale;
        this.encoderInputSurface = encoderInputSurface;
    }

    void setUp(
            GlFilter mvpFilter,
            GlFilterList mainFilterList,
            GlFilterList beautyFilterList,
            GlFilterList colorFilterList,
            GlFilterList effectFilterList,
            GlFilterList transitionFilterList,
            GlFilterList outputFilterList,
            GlFilterList extraFilterList,
            GlAdjustmentFilterList adjustmentFilterList,
            Resolution resolution, FillMode fillMode, FillModeCustomItem fillModeCustomItem, boolean flipHorizontal,
            boolean flipVertical,
            float targetRatio,
            float videoScale, int backgroundColor, int backgroundType, int oesFilterType, String backgroundColorHex, Bitmap decodedOriginBitmap) {

        // The encoder surface is made current before the encoder starts and before the decoder
        // surface and its filters are created and set up below.
        encoderSurface = new EncoderSurface(encoderInputSurface);
        encoderSurface.makeCurrent();

        // The encoder must be started before getOutputBuffers, because MediaCodec only hands out
        // buffers while it is executing.
        encoder.start();
        encoderStarted = true;
        outputBuffers = encoder.getOutputBuffers();
        // The decoder surface owns the SurfaceTexture that every per-clip decoder renders into, so
        // it outlives the decoders that stepPipeline replaces.
        decoderSurface = new DecoderOutputSurface(mvpFilter, mainFilterList);
        decoderSurface.setOutputFilterList(outputFilterList);
        decoderSurface.setExtraFilterList(extraFilterList);
        // The transition list receives the full clip list and is installed as the overlay list.
        transitionFilterList.setVideoBeans(videoBeans);
        Log.d("VComposer", "setUp: transitionFilterList1 = " + transitionFilterList);
        decoderSurface.setOverlayFilterList(transitionFilterList);
        decoderSurface.setBeautyFilterList(beautyFilterList);
        decoderSurface.setColorFilterList(colorFilterList);
        decoderSurface.setEffectFilterList(effectFilterList);
        decoderSurface.setAdjustmentFilterList(adjustmentFilterList);
        decoderSurface.setSourceResolution(resolution);
        // The output resolution is fixed at 540x960, while the source resolution and the filter
        // sizes below come from the resolution argument.
        decoderSurface.setOutputResolution(new Resolution(540, 960));
        decoderSurface.setFillMode(fillMode);
        decoderSurface.setFillModeCustomItem(fillModeCustomItem);
        decoderSurface.setFlipVertical(flipVertical);
        decoderSurface.setFlipHorizontal(flipHorizontal);
        decoderSurface.setup();

        // Filters are resized only after setup, using the encoder resolution.
        decoderSurface.resizeFilters(resolution.getWidth(), resolution.getHeight());

        // Each channel is 0..255 and is divided by 255 below for GL. For example, a colour of
        // 0xFF336699 becomes 0.2, 0.4, 0.6 with alpha 1.
        float r = 1.0f * Color.red(backgroundColor);
        float g = 1.0f * Color.green(backgroundColor);
        float b = 1.0f * Color.blue(backgroundColor);

        decoderSurface.getTestFilter().setBackgroundColor(r / 255f, g / 255f, b / 255f, 1f);
        // The video and texture rectangles start as the whole unit square; handleRatio narrows
        // them for each frame.
        decoderSurface.getTestFilter().setVideoRect(0, 0, 1, 1);
        decoderSurface.getTestFilter().setTextureRect(0, 0, 1, 1);
        decoderSurface.getTestFilter().setBackgroundType(backgroundType);
        decoderSurface.getTestFilter().setOesFilterType(oesFilterType);
        // Only background type 2 uses the decoded bitmap; other types keep the colour set above.
        if (backgroundType == 2) {
            decoderSurface.getTestFilter().setBackgroundBitmap(decodedOriginBitmap);
        }

        // scale measures how far the encoder size departs from targetRatio, and it is 1 when they
        // match. For 1080x1920 with a targetRatio of 0.5625, 1920*0.5625/1080 gives 1.0. For a
        // ratio of 1 it is the short side over the long side. A NaN ratio fails every comparison
        // and yields 0.
        int encoderHeight = resolution.getHeight();
        int encoderWidth = resolution.getWidth();
        float scale;
        if (targetRatio > 1) {
            scale = 1.0f * (encoderWidth) / targetRatio / (encoderHeight);
        } else if (targetRatio == 1) {
            if (encoderWidth >= encoderHeight) {
                scale = 1.0f * (encoderHeight) / encoderWidth;
            } else if (encoderWidth < encoderHeight) {
                scale = 1.0f * (encoderWidth) / encoderHeight;
            } else {
                scale = 0;
            }
        } else if (targetRatio < 1) {
            scale = 1.0f * (encoderHeight) * targetRatio / (encoderWidth);
        } else {
            scale = 0;
        }
        translateY = 0;
        translateX = 0;
        // These values are stored for handleRatio, which drainDecoder calls on every rendered
        // frame.
        this.videoScale = scale;
        this.targetHeight = encoderHeight;
        this.targetWidth = encoderWidth;
        this.targetRatio = targetRatio;

    }

    /**
     * Places the clip inside the output by setting a centred video rectangle, which is the part of
     * the output covered, and a centred texture rectangle, which is the part of the texture
     * sampled, both in 0..1 units around 0.5. The locals translateX and videoScale shadow the
     * fields, so the fields are left unchanged. Rotations 90 and 270 swap the axes used. Any
     * rotation other than 0, 90, 180 or 270 leaves the rectangles as they were. In each branch
     * that computes both values, translateX equals 1/videoScale.
     */
    private void handleRatio(float targetRatio, float videoRatio, float scale, float targetHeight, float targetWidth, int rotation) {
        float translateX;
        float videoScale;
        // A targetRatio of 0 keeps the full-square rectangles set in setUp.
        if (targetRatio == 0) {
            return;
        }
        // Sets the centred video rectangle and texture crop; the axis they act on depends on the rotation.
        if (videoRatio < 1) {
            // Worked case: target 1080x1920, targetRatio 0.5625, scale 1.0 and videoRatio 0.5.
            // This gives videoScale = 1920*0.5/1080 ≈ 0.889 and translateX = 1.125. At rotation 0
            // the video spans x 0.056..0.944 and the texture spans y -0.0625..1.0625.
            if (targetRatio >= videoRatio) {
                if (targetRatio < 1) {
                    videoScale = targetHeight * videoRatio / targetWidth / scale;
                    translateX = targetWidth * scale / videoRatio / targetHeight;
                    if (rotation == 90 || rotation == 270) {
                        decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                        decoderSurface.getTestFilter().setTextureRect(0.5f - translateX / 2f, 0f, 0.5f + translateX / 2f, 1f);
                    }

                    if (rotation == 0 || rotation == 180) {
                        decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                        decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - translateX / 2f, 1f, 0.5f + translateX / 2f);
                    }
                } else if (targetRatio >= 1) {
                    videoScale = targetHeight * scale * videoRatio / targetWidth;
                    translateX = targetWidth / videoRatio / targetHeight / scale;
                    if (rotation == 90 || rotation == 270) {
                        decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                        decoderSurface.getTestFilter().setTextureRect(0.5f - translateX / 2f, 0f, 0.5f + translateX / 2f, 1f);
                    }

                    if (rotation == 0 || rotation == 180) {
                        decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                        decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - translateX / 2f, 1f, 0.5f + translateX / 2f);
                    }
                }

            } else if (targetRatio < videoRatio) {
                videoScale = targetWidth * scale / videoRatio / targetHeight;
                translateX = targetHeight * videoRatio / targetWidth / scale;
                if (rotation == 90 || rotation == 270) {
                    decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                    decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - translateX / 2f, 1f, 0.5f + translateX / 2f);
                }

                if (rotation == 0 || rotation == 180) {
                    decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                    decoderSurface.getTestFilter().setTextureRect(0.5f - translateX / 2f, 0f, 0.5f + translateX / 2f, 1f);
                }
            }
        } else if (videoRatio == 1) {
            if (targetRatio >= 1) {
                videoScale = targetHeight * scale * videoRatio / targetWidth;
                translateX = targetWidth / videoRatio / targetHeight / scale;
                if (rotation == 90 || rotation == 270) {
                    decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                    decoderSurface.getTestFilter().setTextureRect(0.5f - translateX / 2f, 0f, 0.5f + translateX / 2f, 1f);
                }

                if (rotation == 0 || rotation == 180) {
                    decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                    decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - translateX / 2f, 1f, 0.5f + translateX / 2f);
                }

            } else if (targetRatio < 1) {
                // Square clip with a narrow target. A single value serves as both the video span
                // and the texture span.
                videoScale = targetWidth * scale / targetHeight;
                Log.d("VComposer", "handleRatio: scale = " + scale);
                Log.d("VComposer", "handleRatio: videoScale = " + videoScale);
                if (rotation == 90 || rotation == 270) {
                    decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                    decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                }

                if (rotation == 0 || rotation == 180) {
                    decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                    decoderSurface.getTestFilter().setTextureRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                }

            }
        } else if (videoRatio > 1) {
            if (targetRatio > 1) {
                videoScale = targetHeight * scale * videoRatio / targetWidth;
                translateX = targetWidth / videoRatio / targetHeight / scale;
                if (rotation == 90 || rotation == 270) {
                    decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                    decoderSurface.getTestFilter().setTextureRect(0.5f - translateX / 2f, 0f, 0.5f + translateX / 2f, 1f);
                }

                if (rotation == 0 || rotation == 180) {
                    decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                    decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - translateX / 2f, 1f, 0.5f + translateX / 2f);
                }
            } else if (targetRatio < 1) {
                videoScale = targetWidth * scale / videoRatio / targetHeight;
                translateX = targetHeight * videoRatio / targetWidth / scale;
                if (rotation == 90 || rotation == 270) {
                    decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                    decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - translateX / 2f, 1f, 0.5f + translateX / 2f);
                }

                if (rotation == 0 || rotation == 180) {
                    decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                    decoderSurface.getTestFilter().setTextureRect(0.5f - translateX / 2f, 0f, 0.5f + translateX / 2f, 1f);
                }
            } else if (targetRatio == 1) {
                // Wide clip in a square target. The texture span uses videoRatio itself rather
                // than a reciprocal of videoScale.
                videoScale = targetWidth / videoRatio / targetHeight / scale;
                if (rotation == 90 || rotation == 270) {
                    decoderSurface.getTestFilter().setVideoRect(0.5f - videoScale / 2f, 0f, 0.5f + videoScale / 2f, 1f);
                    decoderSurface.getTestFilter().setTextureRect(0f, 0.5f - videoRatio / 2f, 1f, 0.5f + videoRatio / 2f);
                }

                if (rotation == 0 || rotation == 180) {
                    decoderSurface.getTestFilter().setVideoRect(0f, 0.5f - videoScale / 2f, 1f, 0.5f + videoScale / 2f);
                    decoderSurface.getTestFilter().setTextureRect(0.5f - videoRatio / 2f, 0f, 0.5f + videoRatio / 2f, 1f);
                }
            }
        }
    }

    /**
     * Advances the clip at videoBeanIndex by one round. It feeds the decoder every input it will
     * take, then drains decoder output, and each drained frame also pulls at most one encoded
     * buffer. It returns true if any step made progress.
     */
    @TargetApi(21)
    boolean stepPipeline(int videoBeanIndex) {
        boolean busy = false;
        // A change of index tears down the previous decoder and builds one for the new clip. This
        // block does not clear inputFinished or outputFinished; while either is set, the matching
        // drain returns 0 straight away.
        if (currentBeanIndex != videoBeanIndex) {
            currentBeanIndex = videoBeanIndex;
            VideoBean videoBean = videoBeans.get(videoBeanIndex);
            videoBean.initVideoExtractor();
            videoBean.initAudioExtractor();
            currentBean = videoBean;
            // If there is no following clip, -1 is passed to the overlay drawing.
            if (videoBeanIndex + 1 < videoBeans.size()) {
                nextBeanIndex = videoBeanIndex + 1;
            } else {
                nextBeanIndex = -1;
            }

            // Stop and release errors are swallowed so that switching clips still proceeds.
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                }
                decoder = null;
            }

            // The extractor comes from the bean after initVideoExtractor has run above.
            extractor = videoBeans.get(currentBeanIndex).getVideoExtractor();
            MediaFormat inputFormat = videoBeans.get(currentBeanIndex).findVideoFormat();
            // Each attempt wraps the same SurfaceTexture in a new Surface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                decoder = configDecoderV21(inputFormat, new Surface(decoderSurface.getSurfaceTexture()));
            } else {
                decoder = configDecoder(inputFormat, new Surface(decoderSurface.getSurfaceTexture()));
            }
            // This is the last resort when both configure paths give null. The stream's own format
            // is used unchanged, and any failure here is rethrown as IllegalStateException.
            if (decoder == null) {
                try {
                    decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
                    decoder.configure(inputFormat, new Surface(decoderSurface.getSurfaceTexture()), null, 0);
                } catch (Exception e) {
                    Log.d("VComposer", "stepPipeline: exception = " + e);
                    throw new IllegalStateException(e);
                }
                Log.d("VComposer", "stepPipeline: decoder configure finish ");
            }

            // The decoder must be started before getInputBuffers and before the seek, because
            // seekToSample may dequeue output from it.
            decoder.start();
            decoderStarted = true;
            inputBuffers = decoder.getInputBuffers();
            // getSeekPosition is in milliseconds and is scaled to microseconds for MediaExtractor.
            // The return value is not used.
            seekToSample(videoBeans.get(currentBeanIndex).getSeekPosition() * 1000L, extractor);
        }

        // drainExtractor returns 2 for each queued sample and 0 when it cannot queue, so this loop
        // fills every free input buffer.
        while (drainExtractor() != 0) {
            busy = true;
        }

        // Status 1 means a format or buffers change, which is retried at once. Status 2 means a
        // frame was handled and 0 means nothing was ready, and either of those ends the loop.
        int status;
        do {
            Log.d("VComposer", "stepPipeline: videoBeanIndex = " + videoBeanIndex);
            status = drainDecoder(videoBeanIndex);
            if (status != 0) {
                busy = true;
            }
        } while (status == 1);
        return busy;
    }

    /**
     * Tries each non-encoder codec that reports capabilities for the mime type. The format is
     * first scaled down for the codec and then reduced until the codec reports it supported. If
     * configure fails, the codec is retried at 0.5, 0.3 and 0.1 of the original size. It returns
     * the first configured codec, or null. The same MediaFormat object is mutated throughout, so
     * the changes carry over from one candidate to the next.
     */
    private MediaCodec configDecoderV21(MediaFormat format, Surface surface) {
        if (format == null || surface == null) {
            return null;
        }
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        Log.d("VComposer", "configDecoderV21: width = " + width);
        Log.d("VComposer", "configDecoderV21: height = " + height);
        String mime = format.getString(MediaFormat.KEY_MIME);

        // REGULAR_CODECS lists only codecs suitable for normal use, not tunneled or secure-only
        // variants.
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        if (mime.startsWith("video/")) {
            if (format.containsKey(MediaFormat.KEY_WIDTH)
                    && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                // use mpx-dar to store desired aspect ratio
                float darX = (float) format.getInteger(MediaFormat.KEY_WIDTH);
                // For example, 1920x1080 stores 1.777… under this key.
                float darY = (float) format.getInteger(MediaFormat.KEY_HEIGHT);
                float dar = darX / darY;
                format.setFloat("mpx-dar", dar);
            }
        }

        for (int i = 0; i < codecInfos.length; ++i) {
            MediaCodecInfo codecInfo = codecInfos[i];
            MediaCodecInfo.CodecCapabilities codecCapabilities;
            // getCapabilitiesForType throws for codecs that do not handle this mime type, and
            // those codecs are skipped.
            try {
                codecCapabilities = codecInfo.getCapabilitiesForType(mime);
                Log.d("VComposer", "configDecoderV21: info.getName = " + codecInfo.getName());
            } catch (Exception e) {
                continue;
            }

            if (codecInfo.isEncoder()) {
                Log.d("VComposer", "configDecoderV21: 2");
                continue;
            }

            MediaFormat deliveredFormat;
            MediaCodecInfo decoderInfo;
            MediaCodecInfo.CodecCapabilities decoderCapabilities;
            // Each candidate starts again from the source size, because the helpers below shrink
            // decoderResolution in place.
            decoderResolution.setWidth(width);
            decoderResolution.setHeight(height);
            codecCapabilities.getVideoCapabilities();
            // This returns the same format object, now with a reduced and aligned size, a clamped
            // bitrate and the codec's first supported type.
            deliveredFormat = alignWidthAndHeightV12(format, codecCapabilities, codecInfo, decoderResolution);

            decoderInfo = codecInfo;
            decoderCapabilities = codecCapabilities;
            // Shrink the format until the decoder supports it
            int attempts = 0;
            boolean reduceFailed = false;
            while (true) {
                try {
                    // The support check runs before each reduction, so at most 1001 reductions
                    // occur. Any exception, including one from the reducer, stops the loop and
                    // switches to the fallback below.
                    if (codecCapabilities.isFormatSupported(deliveredFormat) || attempts > 1000) {
                        break;
                    }
                    deliveredFormat = recreateFormatByReduceV21(deliveredFormat, codecCapabilities, codecInfo, decoderResolution, targetRatio);
                    attempts++;
                } catch (Exception e) {
                    reduceFailed = true;
                    break;
                }
            }

            // Fall back to shrinking by the supported size only
            if (reduceFailed) {
                // The fallback shares the attempts counter, so it only iterates while attempts is
                // at most 400. If the first loop failed after 500 attempts, this loop does not run
                // at all.
                Log.d("VComposer", "configDecoderV21: while2");
                MediaCodecInfo.VideoCapabilities capabilities = decoderCapabilities.getVideoCapabilities();

                for (; !capabilities.isSizeSupported(
                        decoderResolution.getWidth(), decoderResolution.getHeight()) && attempts <= 400; attempts++) {
                    deliveredFormat = recreateFormatByReduceV21(deliveredFormat, decoderCapabilities, decoderInfo, decoderResolution, targetRatio);
                }
            }

            MediaCodec mediaCodec = null;
            try {
                // On success the codec is returned configured but not started, and stepPipeline
                // starts it.
                mediaCodec = MediaCodec.createByCodecName(decoderInfo.getName());
                codecName = decoderInfo.getName();
                deliveredFormat.getInteger(MediaFormat.KEY_WIDTH);

                Log.d("VComposer", "configDecoderV21: format.getInteger(MediaFormat.KEY_WIDTH); = " + deliveredFormat.getInteger(MediaFormat.KEY_WIDTH));
                Log.d("VComposer", "configDecoderV21: format.getInteger(MediaFormat.KEY_HEIGHT); = " + deliveredFormat.getInteger(MediaFormat.KEY_HEIGHT));
                Log.d("VComposer", "configDecoderV21: configure");
                mediaCodec.configure(deliveredFormat, surface, null, 0);
                return mediaCodec;
            } catch (Exception e) {
                Log.d("VComposer", "configDecoderV21: configure exception1 " + e);
            }
            // A codec that was created but failed to configure is released before the next try, so
            // no instance is left holding resources.
            if (mediaCodec != null) {
                mediaCodec.release();
            }

            try {
                // The retry sizes are fractions of the original stream size, not of the reduced
                // size. For 1920x1080 this gives 960x540.
                deliveredFormat.setInteger(MediaFormat.KEY_WIDTH, (int) (width * 0.5));
                deliveredFormat.setInteger(MediaFormat.KEY_HEIGHT, (int) (height * 0.5));
                mediaCodec = MediaCodec.createByCodecName(decoderInfo.getName());
                mediaCodec.configure(deliveredFormat, surface, null, 0);
                return mediaCodec;
            } catch (Exception e) {
                Log.d("VComposer", "configDecoderV21: configure exception2 " + e);
            }
            if (mediaCodec != null) {
                mediaCodec.release();
            }

            try {
                deliveredFormat.setInteger(MediaFormat.KEY_WIDTH, (int) (width * 0.3));
                deliveredFormat.setInteger(MediaFormat.KEY_HEIGHT, (int) (height * 0.3));
                mediaCodec = MediaCodec.createByCodecName(decoderInfo.getName());
                mediaCodec.configure(deliveredFormat, surface, null, 0);
                return mediaCodec;
            } catch (Exception e) {
                Log.d("VComposer", "configDecoderV21: configure exception3 " + e);
            }
            if (mediaCodec != null) {
                mediaCodec.release();
            }

            try {
                deliveredFormat.setInteger(MediaFormat.KEY_WIDTH, (int) (width * 0.1));
                deliveredFormat.setInteger(MediaFormat.KEY_HEIGHT, (int) (height * 0.1));
                mediaCodec = MediaCodec.createByCodecName(decoderInfo.getName());
                mediaCodec.configure(deliveredFormat, surface, null, 0);
                return mediaCodec;
            } catch (Exception e) {
            }
            if (mediaCodec != null) {
                mediaCodec.release();
            }
        }
        return null;
    }

    /**
     * Path for API levels below 21, where no capability query is made. It aligns the size to 16
     * and then creates a decoder by type and configures it, shrinking the height by 2 on each
     * failure for up to 400 tries. If every try fails, the loop ends and null is returned, and
     * stepPipeline then falls back to the unmodified format.
     */
    private MediaCodec configDecoder(MediaFormat format, Surface surface) {
        if (format == null || surface == null) {
            return null;
        }
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        format.getString(MediaFormat.KEY_MIME);

        decoderResolution.setWidth(width);
        decoderResolution.setHeight(height);

        MediaCodec mediaCodec = null;
        // For example, 1920x1080 becomes 1920x1072.
        MediaFormat deliveredFormat = alignTo16(format, decoderResolution);
        for (int j = 0; j < 400; ++j) {
            try {
                Log.d("VComposer", "configDecoder: configure ");
                mediaCodec = MediaCodec.createDecoderByType(deliveredFormat.getString(MediaFormat.KEY_MIME));
                mediaCodec.configure(deliveredFormat, surface, null, 0);
                break;
            } catch (Exception e) {
                if (mediaCodec != null) {
                    mediaCodec.release();
                    mediaCodec = null;
                }
                Log.d("VComposer", "configDecoder: e " + e + " toString: " + e.toString());
                // The format is reduced only after a failure, so the first try uses the 16-aligned
                // size.
                deliveredFormat = recreateFormatByReduce(deliveredFormat, decoderResolution, targetRatio);
                if (j >= 400) {
                    throw new RuntimeException(e);
                }
            }
        }

        return mediaCodec;
    }

    /**
     * Makes one shrink step that fits the codec. The long side is first clamped to the codec's
     * supported upper bound. Then the height drops by one height alignment, the width is rebuilt
     * as height*targetRatio, and both are rounded down to their alignments. For example, 1080x1920
     * with alignment 2 and ratio 0.5625 becomes 1078x1918. A targetRatio of 0 makes the width 0.
     */
    private MediaFormat recreateFormatByReduceV21(MediaFormat format, MediaCodecInfo.CodecCapabilities codecCapabilities, final MediaCodecInfo codecInfo, final Resolution resolution, float targetRatio) {
        if (codecCapabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
            int widthAlignment = videoCapabilities.getWidthAlignment();
            int heightAlignment = videoCapabilities.getHeightAlignment();
            // Portrait sizes are clamped by height and landscape or square sizes by width. The
            // other side follows targetRatio rather than the clip's own aspect.
            if (resolution.getHeight() > resolution.getWidth()) {
                if (!videoCapabilities.getSupportedHeights().contains(resolution.getHeight())) {
                    resolution.setHeight(videoCapabilities.getSupportedHeights().getUpper());
                    resolution.setWidth((int) (resolution.getHeight() * targetRatio));
                }
            } else if (resolution.getHeight() <= resolution.getWidth()) {
                if (!videoCapabilities.getSupportedWidths().contains(resolution.getWidth())) {
                    resolution.setWidth(videoCapabilities.getSupportedWidths().getUpper());
                    resolution.setHeight((int) (resolution.getWidth() / targetRatio));
                }
            }
            resolution.setHeight(resolution.getHeight() - heightAlignment);
            resolution.setWidth((int) (resolution.getHeight() * targetRatio));
            resolution.setWidth(resolution.getWidth() / widthAlignment * widthAlignment);
            resolution.setHeight(resolution.getHeight() / heightAlignment * heightAlignment);


            // Bitrates over the codec maximum become 75% of that maximum, and those under the
            // minimum are raised to it.
            int bitrate = estimateBitrate(resolution.getWidth(), resolution.getHeight());
            if (bitrateRange != null) {
                if (bitrate > bitrateRange.getUpper()) {
                    bitrate = (int) (bitrateRange.getUpper() * 0.75f);
                } else if (bitrate < bitrateRange.getLower()) {
                    bitrate = (int) (bitrateRange.getLower());
                }
            }

            Log.d("VComposer", "configDecoderV21: recreateFormatByReduceV21: decoderResolution.height = " + resolution.getHeight());
            Log.d("VComposer", "configDecoderV21: recreateFormatByReduceV21: decoderResolution.width = " + resolution.getWidth());
            Log.d("VComposer", "configDecoderV21: recreateFormatByReduceV21: bitrate = " + bitrate);

            format.setInteger(MediaFormat.KEY_HEIGHT, resolution.getHeight());
            format.setInteger(MediaFormat.KEY_WIDTH, resolution.getWidth());
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            // The mime type is replaced with the codec's first listed supported type.
            String type = codecInfo.getSupportedTypes()[0];
            format.setString(MediaFormat.KEY_MIME, type);
        }

        return format;
    }

    /**
     * Makes the first size guess for a codec candidate. Sources whose short side is from 1080 up
     * to but not including 2160 are scaled by 0.4, and those at 2160 or above by 0.2. The result
     * is rounded down to the codec's alignment. Both 1920x1080 and 3840x2160 become 768x432, with
     * a bitrate of 3981312.
     */
    private MediaFormat alignWidthAndHeightV12(MediaFormat format, MediaCodecInfo.CodecCapabilities codecCapabilities, final MediaCodecInfo codecInfo, final Resolution resolution) {
        if (codecCapabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
            int widthAlignment = videoCapabilities.getWidthAlignment();
            int heightAlignment = videoCapabilities.getHeightAlignment();

            int i = Math.min(resolution.getWidth(), resolution.getHeight());
            Log.d("VComposer", "alignWidthAndHeightV12: decoderResolution.width() = " + resolution.getWidth());
            Log.d("VComposer", "alignWidthAndHeightV12: decoderResolution.height() = " + resolution.getHeight());

            if (i >= 1080 && i < 2160) {
                resolution.setWidth((int) (resolution.getWidth() * 0.4));
                resolution.setHeight((int) (resolution.getHeight() * 0.4));
            } else if (i >= 2160) {
                resolution.setWidth((int) (resolution.getWidth() * 0.2f));
                resolution.setHeight((int) (resolution.getHeight() * 0.2f));
            }
            // Integer division rounds down, so the aligned size never exceeds the scaled size.
            resolution.setWidth(resolution.getWidth() / widthAlignment * widthAlignment);
            resolution.setHeight(resolution.getHeight() / heightAlignment * heightAlignment);

            int bitrate = estimateBitrate(resolution.getWidth(), resolution.getHeight());
            if (bitrateRange != null) {
                if (bitrate > bitrateRange.getUpper()) {
                    bitrate = (int) (bitrateRange.getUpper() * 0.75f);
                } else if (bitrate < bitrateRange.getLower()) {
                    bitrate = (int) (bitrateRange.getLower());
                }
            }

            Log.d("VComposer", "configDecoderV21: alignWidthAndHeightV12: widthAligment = " + widthAlignment);
            Log.d("VComposer", "configDecoderV21: alignWidthAndHeightV12: heightAligment = " + heightAlignment);

            format.setInteger(MediaFormat.KEY_HEIGHT, resolution.getHeight());
            format.setInteger(MediaFormat.KEY_WIDTH, resolution.getWidth());
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            Log.d("VComposer", "configDecoderV21: bitrate = " + bitrate);
            String type = codecInfo.getSupportedTypes()[0];
            format.setString(MediaFormat.KEY_MIME, type);
        }

        return format;
    }

    /**
     * Makes one shrink step without capability data. It removes 2 from the height, rebuilds the
     * width from targetRatio and rounds both down to even numbers. For example, a height of 720
     * with ratio 0.5625 gives 402x718.
     */
    private MediaFormat recreateFormatByReduce(MediaFormat format, final Resolution outResolution, float targetRatio) {
        outResolution.setHeight(outResolution.getHeight() - 2);
        outResolution.setWidth((int) (outResolution.getHeight() * targetRatio));
        outResolution.setWidth(outResolution.getWidth() / 2 * 2);
        outResolution.setHeight(outResolution.getHeight() / 2 * 2);
        int bitrate = estimateBitrate(outResolution.getWidth(), outResolution.getHeight());

        Log.d("VComposer", "recreateFormatByReduce: height = " + outResolution.getHeight());
        Log.d("VComposer", "recreateFormatByReduce: width = " + outResolution.getWidth());
        Log.i("VComposer", "compose bitrate2 = " + bitrate);

        format.setInteger(MediaFormat.KEY_HEIGHT, outResolution.getHeight());
        format.setInteger(MediaFormat.KEY_WIDTH, outResolution.getWidth());
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        return format;
    }

    /**
     * Rounds both sides down to multiples of 16 and sets a matching bitrate. For 1920x1080 this
     * gives 1920x1072 and 24698880.
     */
    private MediaFormat alignTo16(MediaFormat format, final Resolution outResolution) {
        outResolution.setWidth(outResolution.getWidth() / 16 * 16);
        outResolution.setHeight(outResolution.getHeight() / 16 * 16);
        int bitrate = estimateBitrate(outResolution.getWidth(), outResolution.getHeight());

        int widthAligment = 16;
        int heightAligment = 16;
        Log.d("VComposer", "configDecoderV21: alignWidthAndHeightV12: widthAligment = " + widthAligment);
        Log.d("VComposer", "configDecoderV21: alignWidthAndHeightV12: heightAligment = " + heightAligment);

        format.setInteger(MediaFormat.KEY_HEIGHT, outResolution.getHeight());
        format.setInteger(MediaFormat.KEY_WIDTH, outResolution.getWidth());
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        return format;
    }

    /**
     * Estimates 12 bits per pixel, so 1280x720 gives 11059200. The product is computed as a
     * double, so a result beyond the int range narrows to Integer.MAX_VALUE instead of wrapping.
     */
    private int estimateBitrate(int width, int height) {
        int bitrate = (int) (12.0d * width * height);

        Log.i("VComposer", "bitrate=" + bitrate);
        return bitrate;
    }


    /**
     * Seeks to the sync sample at or before the target. It returns the target when the sample
     * lands exactly on it, and otherwise returns 0. When getSampleTime reports -1 because no
     * sample is available, input is fed and decoder output is dropped unrendered until a sample
     * time appears.
     */
    private long seekToSample(long seekPositionUs, MediaExtractor extractor) {
        extractor.seekTo(seekPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // An exact hit needs no further work, because rendering starts from this sample.
        if (extractor.getSampleTime() == seekPositionUs) {
            return seekPositionUs;
        }

        extractor.seekTo(seekPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Output is released with render false, so these frames never reach the SurfaceTexture or
        // the encoder.
        while (extractor.getSampleTime() < 0) {
            drainExtractor();
            int bufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfo, 0);
            if (bufferIndex >= 0) {
                decoder.releaseOutputBuffer(bufferIndex, false);
            }
        }

        Log.d("VComposer", "exact fastseek match:       " + extractor.getSampleTime());
        return 0;
    }

    boolean isOutputFinished() {
        return outputFinished;
    }

    /**
     * Releases the muxer first, then the GL surfaces, then the decoder, and stops the encoder only
     * if setUp started it. Codec stop and release errors are swallowed. All three flags are set
     * afterwards, so later drains return 0.
     */
    void release() {
        muxRender.release();
        if (decoderSurface != null) {
            decoderSurface.release();
            decoderSurface.setReleased(true);
        }
        Log.d("VComposer", "release1: ");
        if (encoderSurface != null) {
            Log.d("VComposer", "release1: encoderSurface");
            encoderSurface.release();
            encoderSurface = null;
        }

        if (decoder != null) {
            try {
                if (decoderStarted) {
                    Log.d("VComposer", "release1: decoder ");
                }
                decoder.stop();
                decoder.release();
                decoder = null;
            } catch (Exception e) {
            }
        }
        if (encoder != null && encoderStarted) {
            try {
                encoder.stop();
                encoder.release();
            } catch (Exception e) {
            }
        }
        outputFinished = true;
        released = true;
        inputFinished = true;
    }

    /**
     * Queues at most one compressed sample. It returns 2 after queuing a sample and 0 when input
     * is finished or no input buffer is free, including when dequeue throws. At the end of the
     * track it queues an empty end-of-stream buffer, sets inputFinished and also returns 0.
     */
    private int drainExtractor() {
        if (inputFinished) {
            return 0;
        }

        int trackIndex = extractor.getSampleTrackIndex();
        int result = -1;
        try {
            result = decoder.dequeueInputBuffer(0);
        } catch (Exception e) {
        }
        if (result < 0) {
            return 0;
        }


        // getSampleTrackIndex gives -1 when the extractor has no more samples, which is how the
        // end of the clip is detected.
        if (trackIndex < 0) {
            inputFinished = true;
            decoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return 0;
        }

        int sampleSize = extractor.readSampleData(inputBuffers[result], 0);
        boolean keyFrame = (extractor.getSampleFlags()
                & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        long sampleTime = extractor.getSampleTime();
        try {
            // Sync samples keep the sync flag so the decoder can start on them. Queue errors are
            // ignored, and the extractor still advances past the sample.
            decoder.queueInputBuffer(result, 0, sampleSize, sampleTime / timeScale,
                    keyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
        } catch (Exception e) {
        }
        Log.d("VComposer", "drainExtractor: 3 sampleTime = " + sampleTime);


        extractor.advance();
        return 2;
    }

    /**
     * Handles one decoder output event. It returns 1 for a format or buffers change, which the
     * caller retries at once, 0 when nothing is ready or output is finished, and 2 after a buffer
     * has been processed. Each processed buffer may render one frame through the GL chain and then
     * pulls one encoder buffer.
     */
    private int drainDecoder(int videoBeanIndex) {
        if (outputFinished) {
            return 0;
        }

        Log.d("VComposer", "drainDecoder: bufferInfo.pts = " + decoderBufferInfo.presentationTimeUs);
        // A zero timeout makes this a poll, so the pipeline never blocks waiting for a frame.
        int index = decoder.dequeueOutputBuffer(decoderBufferInfo, 0);
        switch (index) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                return 1;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return 0;
        }

        // At end of stream, a gap of more than 200 ms between the last frame and the clip's
        // segment end is filled with redrawn frames.
        if ((decoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // Pad the rest of the segment with frames every 30 ms
            if (videoBeans.get(videoBeanIndex).getSegmentEnd() - lastRenderPtsMs > 200) {
                int tempDuration = (int) (videoBeans.get(videoBeanIndex).getSegmentEnd() - lastRenderPtsMs);
                // The number of frames is the gap divided by 30, using integer division. For a
                // segment end of 5000 and a last frame at 4700, the 300 ms gap gives 10 frames at
                // 4730 through 5000.
                for (int step = 0; step < tempDuration / 30; step++) {
                    lastRenderPtsMs += 30;
                    decoderSurface.drawImage(lastRenderPtsMs, videoBeans, nextBeanIndex);
                    // Milliseconds are multiplied by 1000000 here, the same unit as the
                    // microseconds-times-1000 value used for decoded frames below.
                    encoderSurface.setPresentationTime(lastRenderPtsMs * 1000000);
                    encoderSurface.swapBuffers();
                    if (lastBufferInfo != null) {
                        lastBufferInfo.presentationTimeUs = lastRenderPtsMs * 1000;
                    }
                }
            }
            // The size is zeroed so that the code below does not render this end-of-stream buffer.
            outputFinished = true;
            decoderBufferInfo.size = 0;
        }

        // Output whose time reaches the bean's getDurationUs() multiplied by 1000 is dropped
        // unrendered and ends the clip.
        if (decoderBufferInfo.presentationTimeUs >= videoBeans.get(videoBeanIndex).getDurationUs() * 1000L) {
            decoder.releaseOutputBuffer(index, false);
            outputFinished = true;
            return 0;
        }

        boolean doRender = (decoderBufferInfo.size > 0);

        // Releasing with render true sends the frame to the SurfaceTexture, which awaitNewImage
        // below waits for.
        decoder.releaseOutputBuffer(index, true);
        if (doRender && decoderSurface != null && encoderSurface != null) {
            // Offset of this clip on the output timeline
            accumulatedDuration = 0;

            for (int i = 0; i < videoBeanIndex; i++) {
                accumulatedDuration = accumulatedDuration + videoBeans.get(i).getStartTime();
            }

            handleRatio(targetRatio, videoBeans.get(videoBeanIndex).getProgress(), videoScale, targetHeight, targetWidth, videoBeans.get(videoBeanIndex).getRotation());
            // Output time in milliseconds is the decoder time plus the offset of earlier clips,
            // minus this clip's seek point. For example, a decoder time of 2000000 µs, an offset
            // of 5000 ms and a seek of 1000 ms give 6000.
            lastRenderPtsMs = (decoderBufferInfo.presentationTimeUs + accumulatedDuration * 1000 - (videoBeans.get(videoBeanIndex).getSeekPosition() * 1000L)) / 1000;
            Log.d("VComposer", "drainDecoder: PTS_FOR_RENDER = " + lastRenderPtsMs);
            // The frame is latched, drawn, stamped and swapped in that order, so the stamped time
            // belongs to this frame.
            decoderSurface.awaitNewImage(0);
            Log.d("VComposer", "drainDecoder: awaitNewImageForSaving = " + videoBeanIndex);
            decoderSurface.drawImage(lastRenderPtsMs, videoBeans, nextBeanIndex);
            Log.d("VComposer", "drainDecoder: drawImageForSaving = " + videoBeanIndex);
            encoderSurface.setPresentationTime((decoderBufferInfo.presentationTimeUs + accumulatedDuration * 1000 - (videoBeans.get(videoBeanIndex).getSeekPosition() * 1000L)) * 1000);
            Log.d("VComposer", "drainDecoder: setPresentationTime = " + videoBeanIndex);
            encoderSurface.swapBuffers();
            Log.d("VComposer", "drainDecoder: swapBuffers = " + videoBeanIndex);
        }
        Log.d("VComposer", "drainDecoder: videoBeanIndex = " + videoBeanIndex);

        // One encoder buffer is pulled per decoded buffer. For later clips the argument adds the
        // first bean's getStartTime in microseconds.
        if (videoBeanIndex == 0) {
            Log.d("VComposer", "drainDecoder: bufferInfo.presentationTimeUs = " + decoderBufferInfo.presentationTimeUs);
            drainEncoder(decoderBufferInfo.presentationTimeUs);
        } else {
            drainEncoder(decoderBufferInfo.presentationTimeUs + videoBeans.get(0).getStartTime() * 1000L);
        }

        return 2;
    }

    /**
     * Takes at most one encoder output buffer per call. Any exception from the codec or muxer is
     * rethrown as a RuntimeException.
     */
    public void drainEncoder(long presentationTimeUs) {
        // A fresh BufferInfo is used for each call and is kept in lastBufferInfo.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            Log.d("VComposer", "drainEncoder2: before = " + bufferInfo.presentationTimeUs);
            int inputIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
            lastBufferInfo = bufferInfo;
            Log.d("VComposer", "drainEncoder2: info.pts = " + bufferInfo.presentationTimeUs);
            // The encoder may report its format only once, and it is handed to MuxRender before
            // any sample is written.
            if (inputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (outputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                outputFormat = encoder.getOutputFormat();
                muxRender.setOutputFormat(MuxRender.SampleType.VIDEO, outputFormat);
                Log.d("VComposer", "drainEncoder2: INFO_OUTPUT_FORMAT_CHANGED = " + MediaCodec.INFO_OUTPUT_FORMAT_CHANGED);
            }

            if (inputIndex >= 0) {
                Log.d("VComposer", "drainEncoder2: inputIndex = " + inputIndex);
                ByteBuffer buffer = encoder.getOutputBuffers()[inputIndex];
                // Codec-config buffers are given a size of 0, so no bytes from them are written as
                // a video sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }

                // The muxer starts on the first real output buffer, after the format-change event
                // has already given MuxRender the track format.
                if (!muxerStarted) {
                    muxRender.prepare();
                    muxRender.start();
                    muxerStarted = true;
                }

                // This check reads the decoder's shared BufferInfo, not the encoder's, so any
                // decoder buffer with a non-negative time lets the write go through.
                if (decoderBufferInfo.size > 0 || decoderBufferInfo.offset > 0 || decoderBufferInfo.presentationTimeUs >= 0
                        ) {
                    Log.d("VComposer", "drainEncoder2: pts = " + bufferInfo.presentationTimeUs);

                    outputBuffer = buffer;
                    muxRender.writeSampleData(MuxRender.SampleType.VIDEO, outputBuffer, bufferInfo);
                }
                // Every dequeued buffer is returned to the encoder, whether or not it was written;
                // render is false because encoder output has no surface.
                encoder.releaseOutputBuffer(inputIndex, false);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the two bounds in trimStartUs and trimEndUs as given.
     */
    public void setTrimRange(long startTimeUs, long endTimeUs) {
        this.trimStartUs = startTimeUs;
        this.trimEndUs = endTimeUs;
    }
}
