// A stand-in for ExoPlayer 2's PlaybackParameters: the playback speed handed to SimpleExoPlayer.
package com.google.android.exoplayer2;

public class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
