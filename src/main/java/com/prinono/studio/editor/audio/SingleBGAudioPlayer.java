/*
 * Plays one background audio file through an Android MediaPlayer and maps a timeline position onto
 * it as if the file repeated end to end. setSource must succeed before start does anything. It
 * also records the file length that seekTo uses to choose the repeat and the offset inside it.
 * reset clears the prepared flag, so setSource has to run again before start plays.
 */
package com.prinono.studio.editor.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.IOException;

public class SingleBGAudioPlayer {
    private String tag = getClass().getName();
    private Context context;
    /**
     * Index of the repeat of the file that the last seek landed in.
     */
    private int currentSection;
    private DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private LoadControl loadControl = new DefaultLoadControl();
    private AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
    private RenderersFactory renderersFactory = new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    private DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * 保存音频原有时长
     */
    private long sectionDuration;

    private long positionInSection;

    private boolean prepared;

    /**
     * Prepares synchronously on the calling thread; on an IOException the flag stays false, so
     * start() does nothing.
     */
    public void setSource(String sourceUrl) {
        try {
            mediaPlayer.setDataSource(sourceUrl);
            mediaPlayer.prepare();
            sectionDuration = mediaPlayer.getDuration();
            prepared = true;
        } catch (IOException e) {
            prepared = false;
            Log.e(tag, "setSource: unable to prepare " + sourceUrl, e);
        }
    }

    /**
     * Example: with a 30000 ms file, seeking to 75000 gives section 2 and offset 75000 - 60000 =
     * 15000. Nothing happens while the length is 0, which also avoids a division by zero before
     * setSource succeeds.
     */
    public void seekTo(long timeMs) {
        if (sectionDuration > 0) {
            currentSection = (int) (timeMs / sectionDuration);
            Log.d(tag, "seekTo: currentAudioSection = " + currentSection);
            positionInSection = timeMs - currentSection * sectionDuration;
            if (mediaPlayer != null) {
                // The closest-frame seek mode exists only from API 26; older versions use the int
                // overload with its default seek behavior.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(positionInSection, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mediaPlayer.seekTo((int) positionInSection);
                }
            }
        }
    }


    /**
     * 設置是否循環播放
     */
    public void setLooping(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }


    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void reset(){
        prepared = false;
        mediaPlayer.reset();
    }

}
