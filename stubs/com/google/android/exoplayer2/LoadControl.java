// A stand-in for ExoPlayer 2's LoadControl (how much media to buffer): playback is handed on to
// android.media.MediaPlayer, which buffers on its own.
package com.google.android.exoplayer2;

public interface LoadControl {
}
