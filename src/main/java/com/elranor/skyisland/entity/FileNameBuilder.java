package com.elranor.skyisland.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FileNameBuilder {

    public String getRandomFileName(){

        Random random = new Random();
        int randomNum = random.nextInt(10000);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        return dateFormat.format(new Date()).toString()
                +String.format("%04d", randomNum);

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

    public String getDownloadFilePath(String downloadFileName){
        return new StringBuffer(getDownloadPath()).append("/").append(downloadFileName).toString();
    }

}
