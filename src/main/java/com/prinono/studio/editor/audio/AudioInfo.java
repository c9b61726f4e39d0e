/*
 * Holds one audio clip's state on an editing timeline: its source file, the trimmed range inside
 * that file (startTime to endTime), where the clip sits on the timeline, and the player that plays
 * it. updateRange is the only method with logic. It rewrites the trimmed range, derives the clip
 * length from it, then derives the timeline end, capped at the video length. Last, it asks the
 * attached ExoAudioPlayer to clip playback to the same range. A player must be set with setPlayer
 * before updateRange is called, because updateRange calls it directly.
 */
package com.prinono.studio.editor.audio;

import android.graphics.Bitmap;

public class AudioInfo {
    private Bitmap thumbnail;
    private long timestamp;
    //音頻原始片段時長
    private long clipDuration;
    //音頻在時間軸上的開始位置
    private int timelineStart;
    //音頻在時間軸上的結束位置
    private int timelineEnd;

    /**
     * Timeline end before it is capped to the video length; it differs from timelineEnd only when
     * the clip would run past the end of the video.
     */
    private int rawTimelineEnd;

    private int trackIndex;

    private String filePath;

    private String title;

    private String artist;

    private int startTime = 0;

    private int endTime;

    private float speed = 1.0f;

    public ExoAudioPlayer getPlayer() {
        return player;
    }

    public boolean isLooping() {
        return isLooping;
    }

    public boolean getLooping() {
        return isLooping;
    }

    public void setLooping(boolean looping) {
        isLooping = looping;
    }

    private boolean isLooping;

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    private long playbackPosition = 0;

    /**
     * Worked example: timelineStart 2000, range 1000 to 6000 and videoDuration 5000 give
     * clipDuration 5000. Since 2000 + 5000 >= 5000, timelineEnd becomes 5000 while rawTimelineEnd
     * is 7000.
     */
    public void updateRange(int startTimeInUrl, int endTimeInUrl, long videoDuration) {
        startTime = startTimeInUrl;
        endTime = endTimeInUrl;
        clipDuration = endTime - startTime;
        if (timelineStart + clipDuration >= videoDuration) {
            timelineEnd = (int) videoDuration;
        } else {
            timelineEnd = (int) (timelineStart + clipDuration);
        }
        rawTimelineEnd = (int) (timelineStart + clipDuration);
        // Rebuilds the player's clipped source for the same range, so the audio that plays matches
        // the stored range.
        player.clipAudio(startTimeInUrl, endTimeInUrl);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    //標識這個audio是否被選中
    private boolean selected;

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getClipDuration() {
        return clipDuration;
    }

    public void setClipDuration(long clipDuration) {
        this.clipDuration = clipDuration;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPlayer(ExoAudioPlayer player) {
        this.player = player;
    }

    private ExoAudioPlayer player;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimelineStart() {
        return timelineStart;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimelineStart(int timelineStart) {
        this.timelineStart = timelineStart;
    }

    public int getTimelineEnd() {
        return timelineEnd;
    }

    public void setTimelineEnd(int timelineEnd) {
        this.timelineEnd = timelineEnd;
    }

    public int getRawTimelineEnd() {
        return rawTimelineEnd;
    }

    public void setRawTimelineEnd(int rawTimelineEnd) {
        this.rawTimelineEnd = rawTimelineEnd;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getArtist() {
        return artist;
    }
}
