// A stand-in for ExoPlayer 2's ConcatenatingMediaSource: sources played one after another, each
// one window of the timeline. SimpleExoPlayer (the MediaPlayer-backed stand-in) plays them in
// order; adding, removing and moving sources changes what it plays next.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConcatenatingMediaSource implements MediaSource {

    /** Told after each change, with the window that moved from one index to another (or -1). */
    public interface Listener {
        void onSourcesChanged(int from, int to);
    }

    private final List<MediaSource> sources = new ArrayList<>();
    private Listener listener;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources.addAll(Arrays.asList(sources));
    }

    public synchronized void addMediaSource(MediaSource source) {
        sources.add(source);
        changed(-1, -1);
    }

    public synchronized void addMediaSource(int index, MediaSource source) {
        sources.add(index, source);
        changed(-1, -1);
    }

    public synchronized void removeMediaSource(int index) {
        sources.remove(index);
        changed(index, -1);
    }

    public synchronized void moveMediaSource(int from, int to) {
        sources.add(to, sources.remove(from));
        changed(from, to);
    }

    /** Moves a source, then runs actionOnCompletion on the handler's thread. */
    public void moveMediaSource(int from, int to, Handler handler, Runnable actionOnCompletion) {
        moveMediaSource(from, to);
        if (actionOnCompletion != null) {
            handler.post(actionOnCompletion);
        }
    }

    public synchronized void clear() {
        sources.clear();
        changed(-1, -1);
    }

    public synchronized int getSize() {
        return sources.size();
    }

    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void changed(int from, int to) {
        if (listener != null) {
            listener.onSourcesChanged(from, to);
        }
    }
}
