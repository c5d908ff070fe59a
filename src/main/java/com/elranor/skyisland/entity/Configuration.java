/*
 * Collects app-wide constants: the effect identifiers, storage paths under external storage, and
 * recording and playback parameters for 16 kHz mono 16-bit PCM. The minimum buffer sizes are
 * computed once from these parameters by the Android audio classes when the class first
 * initializes.
 */
package com.elranor.skyisland.entity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;

public class Configuration {

    /**
     * Each effect's value matches its declaration position starting at 0, so appending keeps
     * existing values but reordering would not.
     */
    public enum AvailableFx{
        Basic(0),
        PitchShift(1),
        Roboto(2),
        Whisper(3),
        Freqverb(4),
        LowPitchShift(5),
        Female(6),
        ;
        private int value;
        private AvailableFx(int value) {

            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }


    //local env
    public final static String localPath = Environment.getExternalStorageDirectory() + "/skyisland";
    public final static String musicPath = localPath + "/speech";
    public final static String downloadPath = localPath+"/download";
    /**
     * Unlike the other paths, assetsPath already ends with a slash, so callers append names
     * without one.
     */
    public final static String assetsPath = localPath + "/.assets/";

    public static final String applicationId = "";
    public static final String clientKey = "";

    //sound params
    public static final int sampleRate = 16000;
    public static final int channelIn = AudioFormat.CHANNEL_IN_MONO;
    public static final int channelOut = AudioFormat.CHANNEL_OUT_MONO;
    public static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * getMinBufferSize can return a negative error code when the device rejects the given rate,
     * channel mask or format.
     */
    public static final int minBufferOnAudioRecord = AudioRecord.getMinBufferSize(sampleRate,channelIn,audioFormat);
    public static final int minBufferOnAudioTrack = AudioTrack.getMinBufferSize(sampleRate,channelOut,audioFormat);

    //thresholds:
    public static final int skipFrameNumber = 4;
    public static final int eachCount = 25;

    public static final int energyThreshold = 30000;
    public static final int testThreshold = 150000;
    public static final int zeroThreshold = 3;
    public static final int energyLow = 10000;


}
