package com.prinono.studio.main.feedback;

/**
 * One message of the feedback chat: type 0 is the user's own, 1 a reply; time as shown
 * ("yyyy-MM-dd HH:mm:ss"), timestamp in ms (replies); read is false for a reply not yet seen.
 */
public class MessageInfo {
    private String content;
    private String time;
    private long timestamp;
    private int type;
    private boolean read;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
