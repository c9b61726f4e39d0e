/*
 * Wraps one SimpleExoPlayer to play a single audio file, optionally limited to a time range.
 * loadSource builds a progressive media source for the URL and prepares the player with the whole
 * file. clipAudio then stops the player and prepares it again with a ClippingMediaSource over that
 * same source, so loadSource must run before clipAudio. play and pause only toggle
 * play-when-ready, and positions and durations come straight from the player in milliseconds. No
 * method here rebuilds the player after release.
 */
package com.prinono.studio.editor.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoAudioPlayer {
    private String TAG = getClass().getName();
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private MediaSource clippedSource;
    private MediaSource loopingSource;
    private String sourceUrl;
    private Context context;

    /**
     * The player is built here from the context with library defaults, so every other method can
     * call it without a null check.
     */
    public ExoAudioPlayer(Context context) {
        this.context = context;

        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        //LoadControl控制来源媒体的加载
        LoadControl loadControl = new DefaultLoadControl();
        //TrackSelector控制每個Renderer所使用的媒體
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(defaultBandwidthMeter);
        RenderersFactory renderersFactory = new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        //初始化
        player = new SimpleExoPlayer.Builder(context).build();
    }

    /**
     * Remembers the URL and builds the full-file source that clipAudio later wraps.
     */
    public void loadSource(Context context,String url) {
        this.sourceUrl = url;

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exo-demo"));

        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(sourceUrl));
        clippedSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(sourceUrl));
        loopingSource = new LoopingMediaSource(clippedSource);
        // Preparing with the unclipped source means the whole file plays until clipAudio narrows
        // it.
        player.prepare(mediaSource);
    }


    /**
     * 跳至媒体的某个特定时间
     *
     * @param timeMs 毫秒
     */
    public void seekTo(long timeMs) {
        // Seeks inside window 0, the single window of the prepared source; any exception from the
        // player is swallowed, so a failed seek is silent.
        if (player != null) {
            try {
                player.seekTo(0, timeMs);
            } catch (Exception e) {

            }
        }
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    /**
     * Times arrive in milliseconds, but ClippingMediaSource takes microseconds, hence the factor
     * 1000: a range of 1500 to 4000 ms becomes 1,500,000 to 4,000,000 µs. The clip wraps
     * mediaSource, which stays null until loadSource runs.
     */
    public void clipAudio(long startTimeInUrl, long endTimeInUrl) {
        // Stopping first drops the current preparation, so the player can be prepared again with
        // the clipped source.
        player.stop();
        Log.d(TAG, "clipAudio: startTimeInUrl = " + startTimeInUrl);
        Log.d(TAG, "clipAudio: endTimeInUrl = " + endTimeInUrl);
        clippedSource = new ClippingMediaSource(mediaSource, 1000L * startTimeInUrl, 1000L * endTimeInUrl, false, false, false);
        player.prepare(clippedSource);
    }




    /**
     * 开始播放媒体
     */
    public void play() {
        player.setPlayWhenReady(true);
    }


    /**
     * 暂停播放媒体
     */
    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * 释放播放器
     */
    public void release() {
        player.release();
    }


    /**
     * 获取播放器的媒体时长。
     * 获取时长是一个以毫秒为单位的值。
     *
     * @return 时间长度
     */
    public long getDuration() {
        // Returns C.TIME_UNSET from the player while the duration is not yet known.
        return player.getDuration();
    }


    /**
     * 获取当前播放位置
     *
     * @return 当前播放位置
     */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }


    /**
     * 是否正在播放
     *
     * @return 如果正在播放，则为 true，否则为 false
     */
    public boolean isPlaying() {
        // Reports the play-when-ready flag, so it is true after play() even while the player is
        // buffering or has reached the end.
        return player.getPlayWhenReady();
    }

}
