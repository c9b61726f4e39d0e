// A stand-in for ExoPlayer 2's DefaultLoadControl: MediaPlayer (see SimpleExoPlayer) buffers on its
// own, so there is nothing to set.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
