// A stand-in for ExoPlayer 2's DefaultTrackSelector: MediaPlayer (see SimpleExoPlayer) plays the
// default tracks of a file.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector implements TrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
