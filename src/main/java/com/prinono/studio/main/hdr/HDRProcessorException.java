/*
 * An exception for a failed picture merge, carrying a numeric code that callers read back with
 * getCode.
 */
package com.prinono.studio.main.hdr;

public class HDRProcessorException extends Exception {
    /** No pictures were given. */
    public static final int INVALID_N_IMAGES = 0;
    /** The pictures differ in size. */
    public static final int UNEQUAL_SIZES = 1;

    private final int code;

    public HDRProcessorException(int code) {
        // Any code other than UNEQUAL_SIZES gets the no-pictures message.
        super(code == UNEQUAL_SIZES ? "the pictures differ in size" : "no pictures to merge");
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
