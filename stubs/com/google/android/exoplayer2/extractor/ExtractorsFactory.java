// A stand-in for ExoPlayer 2's ExtractorsFactory (container parsers): MediaPlayer (see
// SimpleExoPlayer) reads the containers itself.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
