// A stand-in for ExoPlayer 2's TrackSelector: MediaPlayer (see SimpleExoPlayer) plays the default
// tracks of a file.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelector {
}
