// A stand-in for ExoPlayer 2's SimpleExoPlayer (a media player). It hands playback on to
// android.media.MediaPlayer: prepare opens the source's file and prepares it, then the player is
// READY and plays while playWhenReady is set; the end of the media makes it ENDED until the next
// seek. State changes and errors go to the listeners on the thread that made the player. A clipped
// source plays from its start to its end, positions counted from its start; a looping source
// starts again at its end.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.ArrayList;

public class SimpleExoPlayer {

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
                setState(Player.STATE_READY);
                updatePlayback();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(Player.STATE_ENDED);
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
        clipStartMs = 0;
        clipEndMs = -1;
        if (mediaSource instanceof ClippingMediaSource) {
            clipStartMs = ((ClippingMediaSource) mediaSource).getStartUs() / 1000;
            clipEndMs = ((ClippingMediaSource) mediaSource).getEndUs() / 1000;
            mediaSource = ((ClippingMediaSource) mediaSource).getMediaSource();
        }
        mediaPlayer.setLooping(looping && clipEndMs < 0);
        try {
            Uri uri = ((ProgressiveMediaSource) mediaSource).getUri();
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

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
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

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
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
        mediaPlayer.setSurface(surface);
    }

    public void release() {
        handler.removeCallbacks(clipEndCheck);
        prepared = false;
        state = Player.STATE_IDLE;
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
     * While a clipped source plays: at its end, starts it again when looping, else pauses and
     * ends.
     */
    private void checkClipEnd() {
        if (!prepared || !mediaPlayer.isPlaying()) {
            return;
        }
        if (mediaPlayer.getCurrentPosition() >= clipEndMs) {
            if (looping) {
                mediaPlayer.seekTo((int) clipStartMs);
            } else {
                mediaPlayer.pause();
                setState(Player.STATE_ENDED);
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

    private void reportError(ExoPlaybackException error) {
        prepared = false;
        state = Player.STATE_IDLE;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }
}
