package com.prinono.studio.main.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MP4 file written by a video and an audio encoder (each adds itself when it is made). The
 * file starts only when every encoder has added its track and called start, and it is finished
 * when the last of them calls stop. Encoders call it from their own threads.
 */
public class MediaMuxerWrapper {
    private final MediaMuxer mediaMuxer;
    private int encoderCount;
    private int startedCount;
    private boolean isStarted;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * The video's rotation in degrees (0, 90, 180 or 270) for players; before startRecording.
     */
    public void setOrientationHint(int degrees) {
        mediaMuxer.setOrientationHint(degrees);
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) {
            videoEncoder.prepare();
        }
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
    }

    public void startRecording() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    /**
     * Asks the encoders to finish; the file is complete once both have drained (stop).
     */
    public void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        videoEncoder = null;
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
        audioEncoder = null;
    }

    public void pauseRecording() {
        if (videoEncoder != null) {
            videoEncoder.pauseRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.pauseRecording();
        }
    }

    public void resumeRecording() {
        if (videoEncoder != null) {
            videoEncoder.resumeRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.resumeRecording();
        }
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }

    /**
     * Called by the encoders' constructors: one video and one audio encoder at most.
     */
    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (videoEncoder != null) {
                throw new IllegalArgumentException("the video encoder was already added");
            }
            videoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (audioEncoder != null) {
                throw new IllegalArgumentException("the audio encoder was already added");
            }
            audioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    /**
     * An encoder's track is in; returns whether the file has started, which happens with the
     * last encoder's call. Encoders waiting for it are woken.
     */
    synchronized boolean start() {
        startedCount++;
        if (encoderCount > 0 && startedCount == encoderCount) {
            mediaMuxer.start();
            isStarted = true;
            notifyAll();
        }
        return isStarted;
    }

    /**
     * An encoder has finished; the last one's call writes the end of the file.
     */
    synchronized void stop() {
        startedCount--;
        if (encoderCount > 0 && startedCount <= 0) {
            if (isStarted) {
                mediaMuxer.stop();
            }
            mediaMuxer.release();
            isStarted = false;
        }
    }

    /**
     * Tracks can only be added before the file starts.
     */
    synchronized int addTrack(MediaFormat format) {
        if (isStarted) {
            throw new IllegalStateException("the muxer has already started");
        }
        return mediaMuxer.addTrack(format);
    }

    /**
     * Samples that come before the file has started are dropped.
     */
    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (isStarted) {
            mediaMuxer.writeSampleData(trackIndex, data, info);
        }
    }
}
