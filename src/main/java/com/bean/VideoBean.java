/*
 * Holds the state of one clip through editing and export: its source path or Uri, trim and segment
 * times, codec, MIME and filter choices, and running timestamps and frame counters that processing
 * code updates through public fields. It also reads the source directly. hasAudio queries its
 * metadata once through a retriever, and initVideoExtractor and initAudioExtractor each open a
 * separate MediaExtractor on sourcePath and select the first matching track. sourcePath must be
 * set before any of these calls, findVideoFormat needs the video extractor to exist already, and
 * release frees both extractors at the end. Static fields are shared by every instance.
 */
package com.bean;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

/**
 * 录制视频中的对象
 */
public class VideoBean {
    private boolean isEncoded;//是否要编码
    private String sourcePath;//源视频路径
    private Uri sourceUri;//源视频的 uri 路径
    private boolean isSynced;//音频视频是否同步
    private long startTime;//视频的开始时间
    private long trimEnd;//裁剪视频结束时间
    private long segmentStart;//切片视频开始时间
    private long segmentEnd;//切片视频结束时间

    /**
     * Opens a fresh retriever on sourcePath, reads METADATA_KEY_HAS_AUDIO and releases the
     * retriever in finally, so it is freed even when setDataSource throws, though that exception
     * still leaves the method. Any non-null value counts as audio, so a file whose metadata lacks
     * the key gives false. The answer is also stored in videoDetected.
     */
    public boolean hasAudio() {
        // 加载视频文件，并开始处理
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Holds the has-audio metadata string; null means the key was absent.
        String hasVideoData;
        try {
            retriever.setDataSource(sourcePath);
            // 检查元数据中的音轨标记
            hasVideoData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        } finally {
            // release can itself throw; swallowing that keeps a cleanup failure from replacing the
            // answer or the original exception.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Example: a clip with a sound track gives a non-null string here and yields true; a
        // silent clip gives null and yields false.
        if (hasVideoData != null) {
            videoDetected = true;
        } else {
            videoDetected = false;
        }
        return videoDetected;
    }


    private String videoCodec;//视频编码
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private String logTag = getClass().getName();
    private int videoTrackIndex;//视频轨道
    private int audioTrackIndex;//音频轨道
    private float scale;//压缩的比例
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private float frameRate;//视频帧率
    private MediaSource videoSource;//视频数据
    private MediaSource audioSource;//音频数据
    private Bitmap thumbnail = null;//缩略图
    private int rotation;//旋转
    private long durationUs;//持续时间裁剪
    /**
     * Private and written only by hasAudio, so it records whether audio was found.
     */
    private boolean videoDetected = false;//是否有视频
    private float progress;//进度
    private String outputMime;
    private String encoderName;
    private String outputName = "";

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public MediaExtractor getVideoExtractor() {
        return videoExtractor;
    }

    public void setVideoExtractor(MediaExtractor videoExtractor) {
        this.videoExtractor = videoExtractor;
    }


    /**
     * Each call builds a new extractor on sourcePath and scans tracks in order, stopping at the
     * first whose MIME starts with "video". videoFormat is overwritten on every step. With no
     * video track it therefore ends as the last track's format, while videoTrackIndex keeps its
     * earlier value and no track is selected. Example: tracks [audio/mp4a-latm, video/avc] select
     * index 1.
     */
    public void initVideoExtractor() {
        try {
            videoExtractor = new MediaExtractor();
            // 给extractor设置数据源,视频文件的地址
            videoExtractor.setDataSource(sourcePath);
            for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
                // 根据所以获取到每条通道的MediaFormat
                videoFormat = videoExtractor.getTrackFormat(i);
                // 从MediaFormat取出对应的key，根据指定的key取出对应的值
                String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                Log.d(logTag, "initVideoExtractor: mime = " + i);
                // 找到视频通道处理视频
                if (mime.startsWith("video")) {
                    Log.d(logTag, "initVideoExtractor: i = " + i);
                    Log.d(logTag, "initVideoExtractor: videoExtractor.getTrackCount() = " + videoExtractor.getTrackCount());
                    // 与MediaExtractor关联（宁外一端已经关联MediaFormat了）
                    videoExtractor.selectTrack(i);
                    videoTrackIndex = i;
                    break;
                }
            }
        } catch (Exception e) {
            // On any exception the fallback is track 0 when the source has tracks, and the index is recorded as 0.
            if (videoExtractor.getTrackCount() > 0) {
                videoExtractor.selectTrack(0);
            }
            videoTrackIndex = 0;
        }
    }

    /**
     * Runs the same scan for the first audio track, but the extractor is created outside the try,
     * so it is never null afterwards. Only an IOException from setDataSource is caught. In that
     * case no track is selected and audioTrackIndex keeps its old value. Other exceptions, such as
     * a track lacking a MIME, propagate to the caller.
     */
    public void initAudioExtractor() {
        audioExtractor = new MediaExtractor();
        try {
            // 给extractor设置数据源,视频文件的地址
            audioExtractor.setDataSource(sourcePath);
            for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                // 根据所以获取到每条通道的MediaFormat
                audioFormat = audioExtractor.getTrackFormat(i);
                // 从MediaFormat取出对应的key，根据指定的key取出对应的值
                String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                Log.d(logTag, "initAudioExtractor: mime = " + mime);
                // 找到音频通道处理音频
                if (mime.startsWith("audio")) {
                    // 与MediaExtractor关联（宁外一端已经关联MediaFormat了）
                    audioExtractor.selectTrack(i);
                    audioTrackIndex = i;
                    break;
                }
            }
        } catch (IOException e) {
        }
    }

    private long timeOffset;

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public MediaExtractor getAudioExtractor() {
        return audioExtractor;
    }

    public void setAudioExtractor(MediaExtractor audioExtractor) {
        this.audioExtractor = audioExtractor;
    }

    /**
     * Repeats the video scan on the existing extractor, so initVideoExtractor or setVideoExtractor
     * must run first or this throws on null. It selects the matched track again and returns its
     * format. With no video track it returns the last track's format, and with no tracks it
     * returns whatever videoFormat held before.
     */
    public MediaFormat findVideoFormat() {
        // 找到视频轨道
        for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
            // 根据所以获取到每条通道的MediaFormat
            videoFormat = videoExtractor.getTrackFormat(i);
            // 从MediaFormat取出对应的key，根据指定的key取出对应的值
            String mime = videoFormat.getString(MediaFormat.KEY_MIME);
            Log.d(logTag, "initVideoExtractor: mime = " + i);
            // 找到视频通道处理视频
            if (mime.startsWith("video")) {
                Log.d(logTag, "initVideoExtractor: i = " + i);
                Log.d(logTag, "initVideoExtractor: videoExtractor.getTrackCount() = " + videoExtractor.getTrackCount());
                // 与MediaExtractor关联（宁外一端已经关联MediaFormat了）
                videoExtractor.selectTrack(i);
                videoTrackIndex = i;
                break;
            }
        }
        return videoFormat;
    }

    public void setEncoderName(String encoderName) {
        this.encoderName = encoderName;
    }

    /**
     * Static, so one value is shared by every clip.
     */
    public static String cacheDir;//缓存路径
    public long lastPts;//音频最后的时间参数
    public long nextPts;

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Public counters that processing code reads and writes directly; each new instance starts
     * them at zero.
     */
    public long videoPts = 0;
    public long audioPts = 0;
    public long pendingVideoTs = 0;
    public long pendingAudioTs = 0;
    public long videoFrames = 0;
    public long audioFrames = 0;
    public long droppedFrames = 0;
    public long skippedFrames = 0;
    public int frameIndex = 0;

    // ======================== Static Sample Rate / Bitrate Tables ========================
    public static int[] sampleRates = {48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
    /**
     * Each table is in descending order, so index 0 holds the largest entry. The arrays are public
     * and not final, so any code can change them for all instances.
     */
    public static int[] mpegBitrates = {320, 256, 224, 192, 160, 128, 112, 96, 80, 64, 56, 48, 40, 32};
    public static int[] mpeg2Bitrates = {160, 144, 128, 112, 96, 80, 64, 56, 48, 40, 32, 24, 16, 8};
    public static int[] aacBitrates = {64, 56, 48, 40, 32, 24, 16, 8};

    public long getSeekPosition() {
        return seekPosition;
    }

    public void setSeekPosition(long seekPosition) {
        this.seekPosition = seekPosition;
    }

    /**
     * Both start at 0 and change only through their setters.
     */
    private long lastPosition = 0;
    private long seekPosition = 0;

    /**
     * Static, so these are shared across all clips, and nothing in this class resets them between
     * exports.
     */
    public static int counter = 0;
    public static long lastTimestamp = 0;
    public int sampleIndex = 0;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getSegmentStart() {
        return segmentStart;
    }

    public void setSegmentStart(long segmentStart) {
        this.segmentStart = segmentStart;
    }

    public long getSegmentEnd() {
        return segmentEnd;
    }

    public void setSegmentEnd(long segmentEnd) {
        this.segmentEnd = segmentEnd;
    }

    public void setPendingVideoTs(long pendingVideoTs) {
        this.pendingVideoTs = pendingVideoTs;
    }

    public void setPendingAudioTs(long pendingAudioTs) {
        this.pendingAudioTs = pendingAudioTs;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public boolean isSyncedFlag() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    private int channelCount;

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    private String audioCodec;

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setLastPts(long lastPts) {
        this.lastPts = lastPts;
    }

    public void setNextPts(long nextPts) {
        this.nextPts = nextPts;
    }

    public String getOutputMime() {
        return outputMime;
    }

    public void setOutputMime(String outputMime) {
        this.outputMime = outputMime;
    }

    private boolean isPrepared = false;

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public MediaSource getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(MediaSource videoSource) {
        this.videoSource = videoSource;
    }

    public MediaSource getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(MediaSource audioSource) {
        this.audioSource = audioSource;
    }

    public boolean isEncoded() {
        return isEncoded;
    }

    public void setEncoded(boolean encoded) {
        isEncoded = encoded;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    public long getVideoPts() {
        return videoPts;
    }

    public void setVideoPts(long videoPts) {
        this.videoPts = videoPts;
    }

    public long getAudioPts() {
        return audioPts;
    }

    public void setAudioPts(long audioPts) {
        this.audioPts = audioPts;
    }

    /**
     * The editor's clip in hand (its index in the editor's list), the length of the whole edit and
     * the length the sticker timeline spans, in ms; the editor sets them as its clips change.
     */
    public static int currentIndex = 0;
    public static long totalDuration = 0;
    public static long VIDEO_DURATION_MAXIMUM = 0;

    private String audioMime;//画面比例的名字 ("original", "1:1" ...)
    private String clipFilter;//片段的滤镜名
    private float clipFilterValue;//片段滤镜的强度

    public String getAudioMime() {
        return audioMime;
    }

    public void setAudioMime(String audioMime) {
        this.audioMime = audioMime;
    }

    /**
     * The clip's length on the edit's timeline (ms): the trimmed part that plays.
     */
    public long getClipDuration() {
        // Reads the same field as getStartTime, so both return whatever setStartTime stored.
        return startTime;
    }

    public String getClipFilter() {
        return clipFilter;
    }

    public float getClipFilterValue() {
        return clipFilterValue;
    }

    /**
     * Sets name and strength together, so they always change as a pair.
     */
    public void setClipFilter(String clipFilter, float clipFilterValue) {
        this.clipFilter = clipFilter;
        this.clipFilterValue = clipFilterValue;
    }

    /**
     * Lets go of the extractors an export opened on the clip.
     */
    public void release() {
        // Each extractor is released only if present and then set to null, so a second call does
        // nothing. Until an init method runs again, getters return null and findVideoFormat
        // throws.
        if (videoExtractor != null) {
            videoExtractor.release();
            videoExtractor = null;
        }
        if (audioExtractor != null) {
            audioExtractor.release();
            audioExtractor = null;
        }
    }
}
