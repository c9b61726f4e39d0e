package com.prinono.studio.main.camera;

/**
 * One slot of CameraEngine's preview double buffer: holds the bytes of a preview frame.
 */
public class FakeMat {
    private byte[] data;

    public void allocate(int size) {
        if (data == null || data.length != size) {
            data = new byte[size];
        }
    }

    /**
     * Copies the frame in; a frame larger than the slot throws ArrayIndexOutOfBoundsException.
     */
    public void put(byte[] frame) {
        System.arraycopy(frame, 0, data, 0, frame.length);
    }

    public byte[] getData() {
        return data;
    }
}
