// A stand-in for ExoPlayer 2's DefaultExtractorsFactory: MediaPlayer (see SimpleExoPlayer) reads
// the containers itself.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
