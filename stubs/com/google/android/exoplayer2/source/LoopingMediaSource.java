// A stand-in for ExoPlayer 2's LoopingMediaSource: another source played over and over.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource implements MediaSource {

    private final MediaSource mediaSource;

    public LoopingMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }
}
