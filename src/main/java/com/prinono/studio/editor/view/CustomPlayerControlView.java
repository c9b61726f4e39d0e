/*
 * Drives a seek bar, elapsed and total time labels and a play/pause button for an ExoPlayer that
 * plays a list of clips back to back, and turns the player's per-window position into one position
 * across all clips. updateProgress is the core: while the player is neither idle nor ended it
 * reschedules itself every 20 ms through progressRunnable, recomputes the total length from clip
 * durations, enforces the trim and transition-preview bounds, and pushes the overall position to
 * the seek bar, the fragments and the listener. Seeks run the other way through seekToPosition,
 * which maps an overall position back to a window index and an offset. ComponentListener connects
 * player state changes, seek bar moves and renderer events to these methods and keeps the
 * background audio player in step. updateProgress uses player, videoBeanList and
 * progressUpdateListener without null checks, so they need setting before playback events arrive.
 */
package com.prinono.studio.editor.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.utils.PackageCheckUtils;
import com.bean.VideoBean;
import com.blankj.utilcode.util.AppUtils;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.prinono.studio.editor.R;
import com.prinono.studio.editor.VideoEditActivity;
import com.prinono.studio.editor.adapter.RecyclerAdapter;
import com.prinono.studio.editor.audio.SingleBGAudioPlayer;
import com.prinono.studio.editor.fragment.ArtFxFragment;
import com.prinono.studio.editor.fragment.AudioManagerFragment;
import com.prinono.studio.editor.fragment.ClipFragment;
import com.prinono.studio.editor.fragment.FxFragment;
import com.prinono.studio.editor.fragment.StickerEditFragment;
import com.prinono.studio.editor.util.LongToTimeUtils;

import java.util.Vector;

public class CustomPlayerControlView extends RelativeLayout {

    /**
     * Overall playback position in ms across all clips, written by each updateProgress tick;
     * static, so every instance shares it.
     */
    public static long totalCurrentPosition;
    /**
     * Index of the clip last detected by updateProgress; static, so setCurrentVideoIndex writes
     * the shared value through the instance.
     */
    public static int currentVideoIndex;

    private Context context;
    private AudioManagerFragment audioManagerFragment;
    private RecyclerAdapter sectionAdapter;
    private SimpleExoPlayer player;
    private StickerEditFragment stickerEditFragment;
    private ComponentListener componentListener;
    private Vector<VideoBean> videoBeanList;
    public ProgressUpdateListener progressUpdateListener;
    private ConcatenatingMediaSource mediaSource;

    private SeekBar timeBar;
    private RelativeLayout seekBarLayout;
    private TextView progressText;
    private TextView durationText;
    private ImageView playButton;
    private ClipFragment clipFragment;
    private FxFragment fxFragment;
    private ArtFxFragment artFxFragment;

    /**
     * Trim bounds in ms within the player's current window, compared against
     * player.getCurrentPosition(); -1 means unset.
     */
    public long trimStartTime = -1, trimEndTime = -1;
    /**
     * lastSeekWindowIndex is the window targeted by the previous seekToPosition, and a different
     * target window takes the delayed seek path; endIndex is the last clip whose end marks the
     * transition being previewed.
     */
    public int lastSeekWindowIndex = 0, endIndex;
    public boolean isPreviewTransition, firstFrameRendered = false;
    public SingleBGAudioPlayer bgAudioPlayer;

    /**
     * Exceptions are swallowed so a scheduled tick cannot crash the app, but a throw also skips
     * the repost at the end of updateProgress, which stops the loop until something calls
     * updateProgress again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateProgress();
            } catch (Exception e) {

            }
        }
    };

    private boolean updateEnabled = true;
    private String tag = getClass().getName();
    private boolean initialized = true;
    /**
     * Bounds of the transition preview window in overall ms, recomputed by updateProgress and read
     * by the play button handler.
     */
    long previewEndPosition = 0, previewStartPosition = 0;

    /**
     * The other two constructors chain here, so the listener, the background audio player and the
     * inflated child views exist in every instance.
     */
    public CustomPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        componentListener = new ComponentListener();
        bgAudioPlayer = new SingleBGAudioPlayer();
        initViews();
    }

    public void setStickerEditFragment(StickerEditFragment stickerEditFragment) {
        this.stickerEditFragment = stickerEditFragment;
    }

    public void setAudioManagerFragment(AudioManagerFragment audioManagerFragment) {
        this.audioManagerFragment = audioManagerFragment;
    }

    public void setClipFragment(ClipFragment clipFragment) {
        this.clipFragment = clipFragment;
    }

    public void setFxFragment(FxFragment fxFragment) {
        this.fxFragment = fxFragment;
    }

    public void setArtFxFragment(ArtFxFragment artFxFragment) {
        this.artFxFragment = artFxFragment;
    }

    public CustomPlayerControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CustomPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Inflates the controller layout directly into this view and caches its children; setListeners
     * must run after this because it uses timeBar and playButton.
     */
    private void initViews() {
        LayoutInflater.from(context)
                .inflate(R.layout.view_video_controller, this, true);
        seekBarLayout = findViewById(R.id.ll_seekbar);
        timeBar = findViewById(R.id.timebar);
        progressText = findViewById(R.id.progress_tv);
        durationText = findViewById(R.id.duration_tv);
        playButton = findViewById(R.id.player_play);
        setListeners();
    }

    /**
     * The pause icon shows only while playback would actually advance: playWhenReady is set and
     * the state is BUFFERING or READY rather than IDLE or ENDED.
     */
    private void updatePlayButton() {
        if (player != null) {
            int state = player.getPlaybackState();
            if (state != Player.STATE_ENDED && state != Player.STATE_IDLE && player.getPlayWhenReady()) {
                playButton.setImageResource(R.drawable.ic_pause);
            } else {
                playButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    private void setListeners() {
        timeBar.setOnSeekBarChangeListener(componentListener);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored unless PackageCheckUtils.verify accepts the app's package
                // name.
                if (PackageCheckUtils.verify(AppUtils.getAppPackageName())) {
                    // Pausing also pauses the fragment's audio players and the background audio;
                    // resuming restarts only the background audio.
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                        if (audioManagerFragment!=null){
                            audioManagerFragment.pauseAllAudioPlayers();
                        }
                        bgAudioPlayer.pause();
                    } else {
                        player.setPlayWhenReady(true);
                        bgAudioPlayer.start();
                    }
                    // At the end of the timeline the activity delays its preview by 300 ms, and
                    // after 30 ms playback restarts from window 0 at 10 ms.
                    if (player.getPlaybackState() == Player.STATE_ENDED) {
                        ((VideoEditActivity) getActivity(CustomPlayerControlView.this)).delayPreview(300);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                player.seekTo(0, 10);
                                player.setPlayWhenReady(true);
                            }
                        }, 30);
                    } else {
                        // During a transition preview, a play press past the preview end is undone
                        // so playback stays paused.
                        if (isPreviewTransition && getTotalCurrentPosition() >= previewEndPosition) {
                            player.setPlayWhenReady(false);
                        }
                    }
                    // Restarts the progress loop, which stops once playback ends or goes idle.
                    updateProgress();
                }
            }
        });
    }

    /**
     * Stores the source and prepares the player with it, also registering componentListener for
     * renderer events; any exception is swallowed and the call does nothing when no player is set.
     */
    public void setConcatenatingMediaSource(ConcatenatingMediaSource mediaSource) {
        try {
            this.mediaSource = mediaSource;
            if (player != null) {
                player.addListener(componentListener);
                player.setVideoDebugListener(componentListener);
                player.prepare(this.mediaSource);
            }
        } catch (Exception e) {
        }
    }

    public SeekBar getTimeBar() {
        return timeBar;
    }

    /**
     * Moves componentListener from the old player to the new one and does nothing if the same
     * player is passed; renderer events are only hooked up later, in setConcatenatingMediaSource.
     */
    public void setPlayer(final SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
    }

    public void setSectionAdapter(RecyclerAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
    }

    public void setCurrentVideoIndex(int index) {
        this.currentVideoIndex = index;
    }

    public void setVideoBeanList(Vector<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Maps an overall position to a clip window by subtracting clip durations until the rest fits
     * one clip. With durations 3000, 5000, 2000 and positionMs 6500: 6500 ≥ 3000 leaves 3500, and
     * 3500 < 5000 gives window 1, offset 3500. With 12000: 9000, then 4000, and at the last window
     * 4000 ≥ 2000, so it clamps to window 2, offset 2000. If the list runs out before a break,
     * windowIndex ends equal to the list size.
     */
    public void seekToPosition(long positionMs) {
        Log.d(tag, "seekToPosition: positionMs = " + positionMs);
        int windowIndex;
        Timeline timeline = player.getCurrentTimeline();
        // The background audio follows the whole timeline, so it takes the overall position before
        // it is split per clip.
        bgAudioPlayer.seekTo(positionMs);

        if (!timeline.isEmpty()) {
            int windowCount = timeline.getPeriodCount();
            for (windowIndex = 0; windowIndex < videoBeanList.size(); windowIndex++) {
                long durationMs = videoBeanList.get(windowIndex).getClipDuration();
                if (positionMs < durationMs) {
                    break;
                } else if (windowIndex == windowCount - 1) {
                    // Seeking past the end of the last window should seek to the end of the timeline.
                    positionMs = durationMs;
                    break;
                }
                positionMs -= durationMs;
            }

        } else {
            windowIndex = player.getCurrentWindowIndex();
        }
        Log.d(tag, "seekToPosition: positionMs2 = " + positionMs);
        // A seek inside the same window runs at once; a seek into another window first asks the
        // activity to delay its preview by 300 ms and then runs after a 5 ms delay.
        if (windowIndex == lastSeekWindowIndex) {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
            player.seekTo(windowIndex, positionMs);
        } else {
            Log.d(tag, "seekToPosition: windowIndex = " + windowIndex);
            Log.d(tag, "seekToPosition: lastSeekWindowIndex = " + lastSeekWindowIndex);
            ((VideoEditActivity) getActivity(this)).delayPreview(300);
            final int finalWindowIndex = windowIndex;
            final long finalPositionMs = positionMs;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                    }
                    player.seekTo(finalWindowIndex, finalPositionMs);
                }
            }, 5);
        }
        // Recorded even when the seek is deferred, so the next call compares against the window it
        // will land in.
        lastSeekWindowIndex = windowIndex;
    }

    /**
     * Seeks inside the current window without converting the position, which suits the
     * window-relative trim bounds; the background audio gets the same raw value.
     */
    public void seekPlayerTo(long position) {
        Timeline timeline = player.getCurrentTimeline();
        bgAudioPlayer.seekTo(position);
        player.seekTo(position);
    }

    /**
     * Sums all clip durations into the static VideoBean.lastTimestamp, which becomes the seek bar
     * maximum and the point where updateProgress pauses playback.
     */
    private void reCalculateTotalDuration() {
        VideoBean.lastTimestamp = 0;
        for (int i = 0; i < videoBeanList.size(); i++) {
            VideoBean.lastTimestamp += videoBeanList.get(i).getClipDuration();
        }
        Log.d(tag, "reCalculateTotalDuration: = " + VideoBean.lastTimestamp);
    }

    /**
     * The total is cast to int for the seek bar's maximum.
     */
    public void refreshDuration() {
        reCalculateTotalDuration();
        timeBar.setMax((int) VideoBean.lastTimestamp);
        durationText.setText(LongToTimeUtils.formatTime(VideoBean.lastTimestamp));
    }

    /**
     * Cancels any pending tick first, so calls from click handlers and state changes never leave
     * two loops running at once.
     */
    public void updateProgress() {
        removeCallbacks(progressRunnable);
        // Pauses once the position reported by the player reaches the summed length of all clips.
        if (player.getCurrentPosition() >= VideoBean.lastTimestamp) {
            player.setPlayWhenReady(false);
        }

        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Work and rescheduling happen only while playing states apply and clips exist; returning
        // without reposting ends the loop.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED && videoBeanList.size() > 0) {
            refreshDuration();
            int windowIndex = player.getCurrentPeriodIndex();

            Timeline timeline = player.getCurrentTimeline();
            Log.d(tag, "updateProgress: mCurrentVideoIndex = " + currentVideoIndex);
            // When the period changes to a valid clip index, that clip's filter is applied and the
            // activity is told about the clip change. With a single-window timeline but several
            // clips, the filter is taken from clip VideoBean.counter and no clip change is
            // reported. The section list refreshes on every such change, filtered or not.
            if (currentVideoIndex != windowIndex && windowIndex < videoBeanList.size() && windowIndex >= 0) {
                currentVideoIndex = windowIndex;
                if (videoBeanList.get(currentVideoIndex).getClipFilter() != null) {
                    if (timeline.getWindowCount() <= 1 && videoBeanList.size() > 1) {
                        ((VideoEditActivity) getActivity(this)).applyClipFilter(videoBeanList.get(VideoBean.counter).getClipFilter(), videoBeanList.get(VideoBean.counter).getClipFilterValue(), videoBeanList.get(VideoBean.counter));
                    } else {
                        ((VideoEditActivity) getActivity(this)).applyClipFilter(videoBeanList.get(windowIndex).getClipFilter(), videoBeanList.get(windowIndex).getClipFilterValue(), videoBeanList.get(windowIndex));
                        ((VideoEditActivity) getActivity(this)).onClipChanged(videoBeanList.get(windowIndex), totalCurrentPosition);
                    }

                }
                sectionAdapter.notifyDataSetChanged();
            }

            // Offset of the current window is the sum of the preceding clip durations; for window
            // 2 with durations 3000 and 5000 it is 8000.
            long currentPosition = 0;
            if (timeline != null) {
                for (int i = 0; i < windowIndex; i++) {
                    currentPosition += videoBeanList.get(i).getClipDuration();
                }
            }

            // When either bound is set, any in-clip position outside [trimStartTime, trimEndTime)
            // seeks back to trimStartTime; an unset end sets no upper bound.
            if (trimStartTime != -1 || trimEndTime != -1) {
                if (trimEndTime != -1 && player.getCurrentPosition() >= trimEndTime) {
                    seekPlayerTo(trimStartTime);
                } else if (player.getCurrentPosition() < trimStartTime) {
                    seekPlayerTo(trimStartTime);
                }
            }
            Log.d(tag, "updateProgress: player.getCurrentPosition() = " + player.getCurrentPosition());
            // Both bounds start at the end of clip endIndex, the transition point; the end is then
            // pushed 1500 ms later and the start 400 ms earlier. With durations 3000, 5000 and
            // endIndex 0 the preview runs from 2600 to 4500. An out-of-range endIndex throws, is
            // caught, and is clamped to the last clip. The checks below read totalCurrentPosition
            // from the previous tick, because this tick's value is only set afterwards.
            if (isPreviewTransition) {
                previewEndPosition = 0;
                previewStartPosition = 0;
                for (int i = 0; i <= endIndex; i++) {
                    try {
                        previewEndPosition += videoBeanList.get(i).getClipDuration();
                        previewStartPosition += videoBeanList.get(i).getClipDuration();
                    } catch (Exception e) {
                        endIndex = videoBeanList.size() - 1;
                        break;
                    }
                }
                previewEndPosition += 1500;
                previewStartPosition -= 400;
                if (totalCurrentPosition > previewEndPosition) {
                    ((VideoEditActivity) getActivity(this)).delayPreview(300);
                    player.setPlayWhenReady(false);

                } else if (totalCurrentPosition < previewStartPosition) {
                    ((VideoEditActivity) getActivity(this)).delayPreview(300);
                    seekToPosition(previewStartPosition);
                    player.setPlayWhenReady(true);
                }
            }

            // Overall position is the window offset plus the position within the window; the clip
            // fragment also gets the within-window position for its split marker.
            totalCurrentPosition = currentPosition + player.getCurrentPosition();
            Log.d(tag, "updateProgress: player.getCurrentPosition() = " + player.getCurrentPosition());
            timeBar.setProgress((int) totalCurrentPosition);
            if (clipFragment != null) {
                clipFragment.updateProgress((int) totalCurrentPosition);
                clipFragment.updateSplitProgress((int) player.getCurrentPosition());
            }

            if (fxFragment != null) {
                fxFragment.setIndicatorPosition((int) totalCurrentPosition);
            }

            if (artFxFragment != null) {
                artFxFragment.updateSplitProgress((int) totalCurrentPosition);
            }
            progressUpdateListener.onPositionChanged(totalCurrentPosition);

            // Next tick in 20 ms, which gives roughly 50 UI updates per second while playing.
            postDelayed(progressRunnable, 20);
        }

    }

    public void setIsPreviewTransition(boolean isPreviewTransition) {
        this.isPreviewTransition = isPreviewTransition;
    }

    public long getTotalCurrentPosition() {
        return totalCurrentPosition;
    }

    /**
     * Returns the seek bar's progress, an overall position in ms, rather than the player's
     * position within its window.
     */
    public int getCurrentPosition() {
        return timeBar.getProgress();
    }

    public void setProgressUpdateListener(ProgressUpdateListener progressUpdateListener) {
        this.progressUpdateListener = progressUpdateListener;
    }

    /**
     * Same sum as reCalculateTotalDuration, returned as an int without updating
     * VideoBean.lastTimestamp.
     */
    public int getTotalDuration() {
        int total = 0;
        for (int i = 0; i < videoBeanList.size(); i++) {
            total += videoBeanList.get(i).getClipDuration();
        }
        return total;
    }

    /**
     * One object serves as the player event listener, the video renderer debug listener and the
     * seek bar listener; most renderer callbacks only log.
     */
    public final class ComponentListener extends Player.DefaultEventListener implements OnClickListener, SeekBar.OnSeekBarChangeListener, VideoRendererEventListener {

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            Log.d("RenderEvent", "onVideoDecoderInitialized: decoderName = " + decoderName);
        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            Log.d("RenderEvent", "onDroppedFrames: count = " + count);
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Log.d("RenderEvent", "onRenderedFirstFrame");
            firstFrameRendered = true;
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            Log.d("RenderEvent", "onVideoInputFormatChanged format = " + format);
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {
            Log.d("RenderEvent", "onVideoDisabled decoderInitCount = " + counters.decoderInitCount);
        }

        @Override
        public void onVideoEnabled(DecoderCounters counters) {
            Log.d("RenderEvent", "onVideoEnabled decoderInitCount = " + counters.decoderInitCount);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d("RenderEvent", "onVideoSizeChanged");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Fires for user drags and for setProgress calls from updateProgress alike; only user
         * changes seek the player (on every drag step, and again on release), while the label and
         * fragments update in both cases along with whether the change came from the user and
         * whether playback was on.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean isPlayWhenReady = player.getPlayWhenReady();

            if (fromUser) {
                seekToPosition(progress);
                ((VideoEditActivity) getActivity(CustomPlayerControlView.this)).onUserSeek();
            }

            progressText.setText(LongToTimeUtils.formatTime(progress));
            if (stickerEditFragment != null) {
                stickerEditFragment.seekTo(progress, fromUser, isPlayWhenReady);
            }
            if (audioManagerFragment!=null){
                audioManagerFragment.updateProgress(progress,fromUser,isPlayWhenReady);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekToPosition(seekBar.getProgress());
        }

        /**
         * Every state change refreshes progress, which restarts the loop if playing, then the
         * duration and the button. Background audio starts only in READY with playWhenReady set
         * and pauses when not playing, idle or ended; BUFFERING with playWhenReady set leaves it
         * unchanged.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(tag, "onPlayerStateChanged: playbackState = " + playbackState);
            Log.d(tag, "onPlayerStateChanged: playWhenReady = " + playWhenReady);
            updateProgress();
            refreshDuration();

            updatePlayButton();
            if (playWhenReady && playbackState == Player.STATE_READY) {
                bgAudioPlayer.start();
            } else if (!playWhenReady || playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                bgAudioPlayer.pause();
                if (audioManagerFragment!=null){
                    audioManagerFragment.pauseAllAudioPlayers();
                }
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        /**
         * Refreshes the section list when playback moves on to the next period by itself.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(tag, "onPositionDiscontinuity: totalCurrentPosition = " + totalCurrentPosition);
            if (reason == Player.DISCONTINUITY_REASON_PERIOD_TRANSITION) {
                sectionAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Walks the ContextWrapper chain from the view's context until it reaches an Activity; returns
     * null for a null view or when no Activity is found.
     */
    public static Activity getActivity(View view) {
        if (view != null) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }

    public void hideSeekBar() {
        seekBarLayout.setVisibility(GONE);
    }

    public void showSeekBar() {
        seekBarLayout.setVisibility(VISIBLE);
    }


    public void hidePlayButton() {
        playButton.setVisibility(GONE);
    }

    public void showPlayButton() {
        playButton.setVisibility(VISIBLE);
    }

    /**
     * Both trim values are positions within the current window, matched against
     * player.getCurrentPosition() in updateProgress.
     */
    public void setTrimStartTime(long trimStartTime) {
        this.trimStartTime = trimStartTime;
    }

    public void setTrimEndTime(long trimEndTime) {
        this.trimEndTime = trimEndTime;
    }

    /**
     * Receives the overall position in ms on every progress tick.
     */
    public interface ProgressUpdateListener {
        void onPositionChanged(long position);
    }

}
