// A stand-in for ExoPlayer 2's AdaptiveTrackSelection: only its Factory, which the track selector
// takes; MediaPlayer (see SimpleExoPlayer) plays local files, so nothing adapts.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {

    public static class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
