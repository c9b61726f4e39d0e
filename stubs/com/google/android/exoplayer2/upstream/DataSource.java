// A stand-in for ExoPlayer 2's DataSource: only its Factory type, which media sources take.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
