// A stand-in for ExoPlayer 2's DefaultDataSourceFactory: reading is left to android.media.MediaPlayer
// in SimpleExoPlayer, so it only keeps what it was made with.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    final Context context;
    final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
