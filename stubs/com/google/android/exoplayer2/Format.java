// A stand-in for ExoPlayer 2's Format: the format of a track, handed to a video debug listener.
package com.google.android.exoplayer2;

public class Format {

    public final String sampleMimeType;

    public Format(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }

    @Override
    public String toString() {
        return "Format(" + sampleMimeType + ")";
    }
}
