/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here in a form
 * the support-library build can use: playback is handed on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.source;

/** A source of media for the player. */
public interface MediaSource {
}
