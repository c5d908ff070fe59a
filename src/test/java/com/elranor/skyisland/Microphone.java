/*
 * Feeds ShadowAudioRecord generated samples and sleeps so that reads never run ahead of 16000
 * samples a second since construction.
 */
package com.elranor.skyisland;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone for ShadowAudioRecord.setSource, shared by the tests that record: 16000 samples a
 * second, paced in real time, a 1 kHz tone, loud for half a second, then still.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    final long start = System.nanoTime();
    long given = 0;

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        // Due time of this batch minus elapsed time, in ms. With 1600 given and 1600 asked, the
        // batch is due at 200 ms, so at 150 ms it sleeps 50.
        long wait = (given + size) * 1000 / 16000 - (System.nanoTime() - start) / 1000000;
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = 0; i < size; i++, given++) {
            // Loud and silent stretches alternate every 8000 samples.
            double loud = (given / 8000) % 2 == 0 ? 8000 : 0;
            data[offset + i] = (short) (loud * Math.sin(2 * Math.PI * 1000 * given / 16000));
        }
        return size;
    }
}
