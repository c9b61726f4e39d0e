package com.filter.mp4compose.composer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Adds the tracks whose formats have been set to the muxer and writes their samples once it has
 * started. Stopping and releasing the muxer is left to its owner.
 */
class MuxRender {
    private final MediaMuxer muxer;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean started;

    MuxRender(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    void setOutputFormat(SampleType sampleType, MediaFormat format) {
        if (sampleType == SampleType.VIDEO) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
    }

    /**
     * Adds a track for each format set so far.
     */
    void prepare() {
        if (videoFormat != null && videoTrackIndex < 0) {
            videoTrackIndex = muxer.addTrack(videoFormat);
        }
        if (audioFormat != null && audioTrackIndex < 0) {
            audioTrackIndex = muxer.addTrack(audioFormat);
        }
    }

    void start() {
        muxer.start();
        started = true;
    }

    /**
     * Writes info.size bytes from info.offset of buffer; samples before start, or of a type
     * without a track, are dropped.
     */
    void writeSampleData(SampleType sampleType, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        int trackIndex = sampleType == SampleType.VIDEO ? videoTrackIndex : audioTrackIndex;
        if (!started || trackIndex < 0) {
            return;
        }
        buffer.limit(info.offset + info.size);
        buffer.position(info.offset);
        muxer.writeSampleData(trackIndex, buffer, info);
    }

    /**
     * Later samples are dropped.
     */
    void release() {
        started = false;
    }

    enum SampleType {VIDEO, AUDIO}
}
