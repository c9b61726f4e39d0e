// A stand-in for ExoPlayer 2's Timeline: the windows (one per source of a concatenation, one for a
// single source) that SimpleExoPlayer (the MediaPlayer-backed stand-in) plays one after another.
package com.google.android.exoplayer2;

public class Timeline {

    public static final Timeline EMPTY = new Timeline(0);

    private final int windowCount;

    public Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }

    public int getWindowCount() {
        return windowCount;
    }

    /** Each window here is one period. */
    public int getPeriodCount() {
        return windowCount;
    }
}
