/*
 * Binds static native encode, flush and close methods from the mp3Encoder library, which is loaded
 * when the class first initializes.
 */
package com.obnevio.lame;

public class Mp3Encoder {

    static {
        System.loadLibrary("mp3Encoder");
    }

    public static native int encode(short[] buffer_l, short[] buffer_r,
            int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
