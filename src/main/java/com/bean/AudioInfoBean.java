/*
 * Carries the descriptive and technical facts of one audio stream, plus a playback position, as
 * plain fields behind getters and setters. Nothing here checks or derives a value, so units and
 * ranges are whatever the filling code uses.
 */
package com.bean;

/**
 * 音频基本信息
 */
public class AudioInfoBean {
    private int frameCount;//帧数
    /**
     * Kept as a long so large durations don't overflow an int; the unit is whatever the caller of
     * setDuration uses.
     */
    private long duration;//音频总时长
    private String album;	//专辑
    private String title;//音频的标题
    private String artist;//音频的艺术家（演唱者）
    private int sampleRate;//音频的采样率
    private int bitrate;//音频的比特率
    private int channelCount;//声道数
    /**
     * Left at 0.0 until setVolume runs; no range is enforced.
     */
    private float volume;//音量
    private String mimeType;//音频文件的 MIME 类型
    /**
     * Starts at 0, so a fresh bean reports the start position until setPosition is called.
     */
    private int position = 0;//音频位置

    public int getPosition() {
        return position;
    }

    /**
     * Accepts any int, including negatives; nothing checks it against frameCount or duration.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public long getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }


    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
