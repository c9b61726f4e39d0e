// A stand-in for ExoPlayer 2's DecoderCounters: how often the (MediaPlayer-backed) player set a
// decoder up, handed to a video debug listener.
package com.google.android.exoplayer2.decoder;

public class DecoderCounters {

    public int decoderInitCount;
}
