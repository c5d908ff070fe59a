/*
 * Converts 16-bit samples to byte pairs and back, low byte first. For example, the sample 0x1234
 * becomes the bytes 0x34, 0x12.
 */
package com.elranor.skyisland.util;

/**
 * Converts between 16-bit PCM samples and their little-endian bytes.
 */
public class ArrayListTransformations {

    /**
     * short数组展开成byte数组，低位在前
     */
    public byte[] shortArratToByteArray(short[] data) {
        byte[] retVal = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            retVal[i * 2] = (byte) (data[i] & 0xff);
            retVal[i * 2 + 1] = (byte) ((data[i] >> 8) & 0xff);
        }
        return retVal;
    }

    /**
     * byte数组折叠成short数组，低位在前；末尾多出的单个字节被丢弃
     */
    public short[] byteArrayToShortArray(byte[] data) {
        short[] retVal = new short[data.length / 2];
        for (int i = 0; i < retVal.length; i++) {
            // Both bytes are masked before they are combined, which stops sign extension, and the
            // cast to short restores the sign, so 0xFF, 0xFF gives -1. A 5-byte input gives 2
            // samples.
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
        }
        return retVal;
    }
}
