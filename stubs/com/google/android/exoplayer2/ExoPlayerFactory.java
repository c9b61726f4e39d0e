// A stand-in for ExoPlayer 2's ExoPlayerFactory: makes a SimpleExoPlayer (the MediaPlayer-backed
// stand-in).
package com.google.android.exoplayer2;

import android.content.Context;

public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer(context);
    }
}
