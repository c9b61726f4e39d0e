/*
 * Read-only snapshot of a download's progress: bytes read so far, total bytes and whether reading
 * has finished. The done flag is stored boxed but is set only from a primitive boolean.
 */
package com.prinono.studio.editor.util;

public class ProgressModel {

    private long bytesRead;
    private long totalBytes;
    private Boolean isDone;

    public ProgressModel(long bytesRead, long totalBytes, boolean isDone) {
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
        this.isDone = isDone;
    }



    public long getBytesRead() {
        return bytesRead;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Boolean getDone() {
        return isDone;
    }
}
