package com.filter.mp4compose.composer;

import android.content.Context;
import android.os.Environment;

import com.bean.AudioInfoBean;
import com.bean.VideoBean;
import com.example.ffmpeg2.FFmpegUtils;
import com.filter.mp4compose.utils.FFmpegCommandUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The export's audio work, done by FFmpeg in DCIM/CoolVideoEditor/tempAudio: each clip's audio is
 * extracted and trimmed, the clips' audio is joined (silence for clips without any) and its volume
 * set, and the music tracks are mixed in. Each step waits for FFmpeg; a step whose input is
 * missing leaves its output unwritten.
 */
class AudioComposerFFmpeg {
    static final String TEMP_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + File.separator + "CoolVideoEditor" + File.separator + "tempAudio";
    /** The clips' audio joined. */
    static String mergedAudioPath = TEMP_DIR + File.separator + "mergedAudio.aac";
    /** The joined audio at the export's volume. */
    static String volumeOriginPath = TEMP_DIR + File.separator + "volumeOrigin.aac";
    /** The joined audio with the music mixed in. */
    static String mergedRemixPath = TEMP_DIR + File.separator + "mergedRemix.aac";
    /** The audio the export merges with its video. */
    static String pendingInput = volumeOriginPath;

    private final Context context;
    private Vector<VideoBean> videoList = new Vector<>();

    AudioComposerFFmpeg(Context context) {
        this.context = context;
    }

    void setVideoList(Vector<VideoBean> videoList) {
        this.videoList = videoList;
    }

    /**
     * The first audio stream of the media file at sourcePath, as AAC.
     */
    void convertAudio(String sourcePath, String outputPath) {
        execute(FFmpegCommandUtils.extractAudio(sourcePath, outputPath), sourcePath);
    }

    /**
     * A clip's audio from startMs up to endMs (its trim).
     */
    void trimAudio(String sourcePath, String outputPath, long startMs, long endMs) {
        execute(FFmpegCommandUtils.cutAudio(sourcePath, outputPath, startMs, endMs), sourcePath);
    }

    /**
     * A music track from startMs up to endMs of its file.
     */
    void cutAudio(String sourcePath, String outputPath, long startMs, long endMs) {
        execute(FFmpegCommandUtils.cutAudio(sourcePath, outputPath, startMs, endMs), sourcePath);
    }

    /**
     * Joins the clips' trimmed audio (the path each clip keeps in getVideoCodec) into
     * mergedAudioPath; a clip without one gets silence as long as the clip (getStartTime, ms).
     */
    void concatAudio() {
        List<String> inputs = new ArrayList<>();
        List<Long> silences = new ArrayList<>();
        for (VideoBean videoBean : videoList) {
            String audio = videoBean.getVideoCodec();
            inputs.add(audio != null && new File(audio).exists() ? audio : null);
            silences.add(videoBean.getStartTime());
        }
        if (!inputs.isEmpty()) {
            FFmpegUtils.getInstance(context).execute(FFmpegCommandUtils.concatAudio(inputs, silences, mergedAudioPath));
        }
    }

    void adjustVolume(String sourcePath, float volume, String outputPath) {
        execute(FFmpegCommandUtils.adjustVolume(sourcePath, volume, outputPath), sourcePath);
    }

    /**
     * Mixes the music tracks (each cut to getMimeType's path) into the audio at basePath, each
     * starting at its timeline start (getBitrate, ms) at its volume, into mergedRemixPath. Without
     * the base audio the tracks are mixed alone.
     */
    void mixAudioList(String basePath, List<AudioInfoBean> audioInfos) {
        List<String> tracks = new ArrayList<>();
        List<Long> delays = new ArrayList<>();
        List<Float> volumes = new ArrayList<>();
        for (AudioInfoBean audioInfo : audioInfos) {
            if (new File(audioInfo.getMimeType()).exists()) {
                tracks.add(audioInfo.getMimeType());
                delays.add((long) audioInfo.getBitrate());
                volumes.add(audioInfo.getVolume());
            }
        }
        String base = new File(basePath).exists() ? basePath : null;
        if (!tracks.isEmpty() || base != null) {
            FFmpegUtils.getInstance(context).execute(FFmpegCommandUtils.mixAudio(base, tracks, delays, volumes, mergedRemixPath));
        }
    }

    private void execute(String[] command, String inputPath) {
        if (inputPath != null && new File(inputPath).exists()) {
            FFmpegUtils.getInstance(context).execute(command);
        }
    }
}
