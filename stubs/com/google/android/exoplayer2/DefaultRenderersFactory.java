// A stand-in for ExoPlayer 2's DefaultRenderersFactory: MediaPlayer (see SimpleExoPlayer) picks its
// own decoders, so it only keeps the mode it is given.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    private int extensionRendererMode;

    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setExtensionRendererMode(int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
        return this;
    }
}
