// A stand-in for ExoPlayer 2's ClippingMediaSource: the part startUs..endUs (microseconds) of
// another source. SimpleExoPlayer (the MediaPlayer-backed stand-in) starts at startUs, counts its
// position from there and ends at endUs.
package com.google.android.exoplayer2.source;

public class ClippingMediaSource implements MediaSource {

    private final MediaSource mediaSource;
    private final long startUs;
    private final long endUs;

    public ClippingMediaSource(MediaSource mediaSource, long startUs, long endUs, boolean enableInitialDiscontinuity,
                               boolean allowDynamicClippingUpdates, boolean relativeToDefaultPosition) {
        this.mediaSource = mediaSource;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public long getStartUs() {
        return startUs;
    }

    public long getEndUs() {
        return endUs;
    }
}
