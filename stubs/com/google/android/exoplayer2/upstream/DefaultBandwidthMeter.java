// A stand-in for ExoPlayer 2's DefaultBandwidthMeter: measures nothing, the adaptive selection it
// feeds is a stand-in too.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
