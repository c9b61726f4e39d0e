// A stand-in for ExoPlayer 2's RenderersFactory (the decoders a player uses): MediaPlayer (see
// SimpleExoPlayer) picks its own.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
