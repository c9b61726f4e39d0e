package com.prinono.studio.main.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.prinono.studio.main.ui.CameraApplication;
import com.prinono.studio.main.ui.PreferenceKeys;
import com.prinono.studio.main.util.ScreenUtils;

import java.io.IOException;

/**
 * Encodes the camera's rendered frames to H.264 through the codec's input surface, drawn by a
 * RenderHandler. The video has the screen's proportions, its long side at most 1280 pixels. A
 * front-camera recording keeps the preview's mirror image unless the front camera's mirror
 * setting is off.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    private static final int MAX_SIDE = 1280;

    private final boolean frontCamera;
    private final RenderHandler renderHandler;
    private Surface surface;
    private int width;
    private int height;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, boolean frontCamera) {
        super(muxer, listener);
        this.frontCamera = frontCamera;
        renderHandler = new RenderHandler(new Runnable() {
            @Override
            public void run() {
                frameAvailableSoon();
            }
        });
    }

    @Override
    void prepare() throws IOException {
        int[] size = videoSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        width = size[0];
        height = size[1];
        trackIndex = -1;
        muxerStarted = isEOS = false;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (0.25f * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = mediaCodec.createInputSurface();
        mediaCodec.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    /**
     * The screen's width and height scaled so that the long side is at most 1280, rounded down to
     * even numbers (what H.264 encoders take).
     */
    static int[] videoSize(int screenWidth, int screenHeight) {
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(screenWidth, screenHeight));
        int w = ((int) (screenWidth * scale)) & ~1;
        int h = ((int) (screenHeight * scale)) & ~1;
        return new int[]{w, h};
    }

    public RenderHandler getRenderHandler() {
        return renderHandler;
    }

    /**
     * On the renderer's GL thread: frames of textureId, in sharedContext, go to the video from
     * now on.
     */
    public void startRendering(EGLContext sharedContext, int textureId) {
        boolean mirror = true;
        if (frontCamera) {
            mirror = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
                    .getBoolean(PreferenceKeys.getMirrorKey(), true);
        }
        renderHandler.start(sharedContext, textureId, surface, width, height, !mirror);
    }

    /**
     * The renderer has drawn a frame: it goes into the video, unless the recording is paused.
     */
    public void finishEncoding() {
        if (isCapturing && !paused) {
            renderHandler.draw();
        }
    }

    @Override
    protected void signalEndOfInputStream() {
        if (mediaCodec != null) {
            mediaCodec.signalEndOfInputStream();
        }
        isEOS = true;
    }

    @Override
    protected void release() {
        renderHandler.release();
        super.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
