/*
 * Stand-in for the bitcode holder that the RenderScript compiler generates from create_mtb.rs; neither
 * that source nor the compiler is here, so the bitcode is empty (the stand-in engine runs none).
 */
package com.camera.s9.camera;

public class create_mtbBitCode {

    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
