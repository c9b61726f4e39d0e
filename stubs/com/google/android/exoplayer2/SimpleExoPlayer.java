// A stand-in for ExoPlayer 2's SimpleExoPlayer (a media player). It hands playback on to
// android.media.MediaPlayer: prepare opens the source's file and prepares it, then the player is
// READY and plays while playWhenReady is set; the end of the media makes it ENDED until the next
// seek. State changes and errors go to the listeners on the thread that made the player. A clipped
// source plays from its start to its end, positions counted from its start; a looping source
// starts again at its end. A concatenation plays its sources one after another, each a window of
// the timeline: at the end of one the next is opened (a period transition), positions count from
// the start of the current window.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler handler = new Handler();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
    private int state = Player.STATE_IDLE;
    private boolean prepared;
    private boolean playWhenReady;
    private long pendingSeek = -1;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private long clipStartMs;
    private long clipEndMs = -1;
    private boolean looping;
    private float volume = 1f;
    private Surface surface;
    private ConcatenatingMediaSource concatenation;
    private MediaSource single;
    /** The source of the window opened last. */
    private MediaSource openedSource;
    private int windowIndex;
    private VideoRendererEventListener videoDebugListener;
    private final DecoderCounters decoderCounters = new DecoderCounters();
    private final Runnable clipEndCheck = new Runnable() {
        @Override
        public void run() {
            checkClipEnd();
        }
    };

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek >= 0 || clipStartMs > 0) {
                    mediaPlayer.seekTo((int) (clipStartMs + Math.max(pendingSeek, 0)));
                    pendingSeek = -1;
                }
                if (videoDebugListener != null) {
                    decoderCounters.decoderInitCount++;
                    videoDebugListener.onVideoEnabled(decoderCounters);
                    videoDebugListener.onRenderedFirstFrame(surface);
                }
                setState(Player.STATE_READY);
                updatePlayback();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                windowEnded();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
                return true;
            }
        });
    }

    public void prepare(MediaSource mediaSource) {
        looping = mediaSource instanceof LoopingMediaSource;
        if (looping) {
            mediaSource = ((LoopingMediaSource) mediaSource).getMediaSource();
        }
        if (concatenation != null) {
            concatenation.setListener(null);
        }
        concatenation = null;
        single = mediaSource;
        if (mediaSource instanceof ConcatenatingMediaSource) {
            concatenation = (ConcatenatingMediaSource) mediaSource;
            concatenation.setListener(new ConcatenatingMediaSource.Listener() {
                @Override
                public void onSourcesChanged(int from, int to) {
                    sourcesChanged(from, to);
                }
            });
        }
        windowIndex = 0;
        notifyTimeline();
        // a seek made before prepare is kept
        openWindow(0, pendingSeek);
    }

    /** Opens window index of the timeline and prepares it; playback starts at positionMs (or 0). */
    private void openWindow(int index, long positionMs) {
        handler.removeCallbacks(clipEndCheck);
        prepared = false;
        pendingSeek = positionMs;
        windowIndex = index;
        MediaSource source = concatenation != null ? concatenation.getMediaSource(index) : single;
        openedSource = source;
        clipStartMs = 0;
        clipEndMs = -1;
        if (source instanceof ClippingMediaSource) {
            clipStartMs = ((ClippingMediaSource) source).getStartUs() / 1000;
            clipEndMs = ((ClippingMediaSource) source).getEndUs() / 1000;
            source = ((ClippingMediaSource) source).getMediaSource();
        }
        mediaPlayer.reset();
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(looping && clipEndMs < 0 && concatenation == null);
        try {
            Uri uri = ((ProgressiveMediaSource) source).getUri();
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                mediaPlayer.setDataSource(uri.getPath());
            } else {
                mediaPlayer.setDataSource(context, uri);
            }
            setState(Player.STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (final Exception e) {
            // reported later, like every other error, so that listeners added after prepare hear it
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(new ExoPlaybackException("Cannot open the media", e));
                }
            });
        }
    }

    private int windowCount() {
        return concatenation != null ? concatenation.getSize() : single != null ? 1 : 0;
    }

    /** The current window ended: the next one plays, or the first again when looping, else ENDED. */
    private void windowEnded() {
        if (windowIndex + 1 < windowCount()) {
            openWindow(windowIndex + 1, 0);
            notifyDiscontinuity(Player.DISCONTINUITY_REASON_PERIOD_TRANSITION);
        } else if (looping && concatenation != null && windowCount() > 0) {
            openWindow(0, 0);
            notifyDiscontinuity(Player.DISCONTINUITY_REASON_PERIOD_TRANSITION);
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            setState(Player.STATE_ENDED);
        }
    }

    /**
     * The concatenation changed: the current window keeps playing where it now stands; one taken
     * away (or replaced) gives way to the window now in its place.
     */
    private void sourcesChanged(int from, int to) {
        if (from == windowIndex) {
            windowIndex = to >= 0 ? to : Math.min(windowIndex, Math.max(windowCount() - 1, 0));
        } else if (to >= 0 && from < windowIndex && to >= windowIndex) {
            windowIndex--;
        } else if (to >= 0 && from > windowIndex && to <= windowIndex) {
            windowIndex++;
        } else if (to < 0 && from >= 0 && from < windowIndex) {
            windowIndex--;
        }
        for (int i = 0; i < windowCount(); i++) {
            if (concatenation.getMediaSource(i) == openedSource) {
                windowIndex = i;
            }
        }
        if (windowCount() > 0 && concatenation.getMediaSource(windowIndex) != openedSource) {
            openWindow(windowIndex, 0);
        }
        notifyTimeline();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        updatePlayback();
        if (changed) {
            notifyState();
        }
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex != this.windowIndex && windowIndex >= 0 && windowIndex < windowCount()) {
            openWindow(windowIndex, positionMs);
            notifyDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
            return;
        }
        seekTo(positionMs);
    }

    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeek = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) (clipStartMs + positionMs));
        if (state == Player.STATE_ENDED) {
            setState(Player.STATE_READY);
        }
        updatePlayback();
    }

    public long getCurrentPosition() {
        return prepared ? Math.max(mediaPlayer.getCurrentPosition() - clipStartMs, 0) : Math.max(pendingSeek, 0);
    }

    public long getDuration() {
        if (!prepared) {
            return 0;
        }
        return (clipEndMs >= 0 ? Math.min(clipEndMs, mediaPlayer.getDuration()) : mediaPlayer.getDuration()) - clipStartMs;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public Timeline getCurrentTimeline() {
        return new Timeline(windowCount());
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public int getCurrentPeriodIndex() {
        return windowIndex;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Stops playback and forgets the source; prepare starts again.
     */
    public void stop() {
        handler.removeCallbacks(clipEndCheck);
        prepared = false;
        pendingSeek = -1;
        mediaPlayer.reset();
        setState(Player.STATE_IDLE);
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        if (prepared && mediaPlayer.isPlaying()) {
            applySpeed();
        }
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        mediaPlayer.setSurface(surface);
    }

    public void release() {
        handler.removeCallbacks(clipEndCheck);
        prepared = false;
        state = Player.STATE_IDLE;
        if (concatenation != null) {
            concatenation.setListener(null);
        }
        mediaPlayer.release();
    }

    /**
     * Plays while playWhenReady is set and the media is READY, else pauses. The speed is applied
     * only once playing, because MediaPlayer starts playback when given a speed.
     */
    private void updatePlayback() {
        if (!prepared) {
            return;
        }
        if (playWhenReady && state == Player.STATE_READY) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                applySpeed();
            }
            if (clipEndMs >= 0) {
                handler.removeCallbacks(clipEndCheck);
                handler.postDelayed(clipEndCheck, 20);
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * While a clipped source plays: at its end, starts it again when looping alone, else the
     * window ends.
     */
    private void checkClipEnd() {
        if (!prepared || !mediaPlayer.isPlaying()) {
            return;
        }
        if (mediaPlayer.getCurrentPosition() >= clipEndMs) {
            if (looping && concatenation == null) {
                mediaPlayer.seekTo((int) clipStartMs);
            } else {
                windowEnded();
                return;
            }
        }
        handler.postDelayed(clipEndCheck, 20);
    }

    private void applySpeed() {
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed));
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyTimeline() {
        Timeline timeline = getCurrentTimeline();
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onTimelineChanged(timeline, null, 0);
        }
    }

    private void notifyDiscontinuity(int reason) {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPositionDiscontinuity(reason);
        }
    }

    private void reportError(ExoPlaybackException error) {
        prepared = false;
        state = Player.STATE_IDLE;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }
}
