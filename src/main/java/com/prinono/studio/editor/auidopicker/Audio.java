package com.prinono.studio.editor.auidopicker;

/**
 * One track of the media store: its file, title, album, artist and duration (ms), and whether the
 * picker is playing it.
 */
public class Audio {

    private String data;
    private String title;
    private String album;
    private String artist;
    private long duration;
    private boolean playing;

    public Audio(String data, String title, String album, String artist, long duration) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
