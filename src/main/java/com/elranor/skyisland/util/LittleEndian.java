/*
 * Loads the soundeffect native library and declares three native methods, one of them static.
 */
package com.elranor.skyisland.util;

public class LittleEndian {

    static {
        System.loadLibrary("soundeffect");
    }

    public native static void setSideShort(short[] side);

    public native byte[] processShort(short[] buffer, int length, int fx);

    public native void processFile(int format);
}
