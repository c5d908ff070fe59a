/*
 * Builds unique file names and paths for recordings and downloads. Names are a millisecond
 * timestamp plus a process-wide counter, and the voice paths put them in the speech directory with
 * a .wav or .mp3 extension.
 */
package com.elranor.skyisland.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class FileNameBuilder {

    // Counts every name this run makes, so that names made in one millisecond differ.
    private static final AtomicInteger nameCount = new AtomicInteger();

    public String getRandomFileName(){

        int nameNum = nameCount.getAndIncrement();

        // A new formatter each call, because SimpleDateFormat instances are not safe to share
        // across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        // Example: counter 7 appends 0007 after the 17-digit timestamp; from 10000 on the suffix
        // grows to five digits.
        return dateFormat.format(new Date()).toString()
                +String.format("%04d", nameNum);

    }

    public String getVoicePath(){

        return Configuration.musicPath;
    }

    public String getVoiceFilePath(){

        return new StringBuffer(getVoicePath()).append("/").append(getRandomFileName()).append(".wav").toString();
    }

    public String getMP3FilePath(){

        return new StringBuffer(getVoicePath()).append("/").append(getRandomFileName()).append(".mp3").toString();
    }

    public String getDownloadPath(){
        return Configuration.downloadPath;
    }

    /**
     * The given name is appended as is, with no check for separators.
     */
    public String getDownloadFilePath(String downloadFileName){
        return new StringBuffer(getDownloadPath()).append("/").append(downloadFileName).toString();
    }

}
