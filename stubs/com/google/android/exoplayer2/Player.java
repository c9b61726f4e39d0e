// A stand-in for ExoPlayer 2's Player (a media player): the playback states, the calls the
// editor's controls make on a player and the listener that SimpleExoPlayer (the MediaPlayer-backed
// stand-in) reports to.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Playback moved on from one window (clip) of a concatenation to the next. */
    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    long getCurrentPosition();

    long getDuration();

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    int getCurrentPeriodIndex();

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }
    }

    /** A listener that overrides only what it needs. */
    abstract class DefaultEventListener implements EventListener {
    }
}
