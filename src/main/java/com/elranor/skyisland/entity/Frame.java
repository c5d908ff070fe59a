/*
 * Reads a WAV file's audio data in fixed 320-byte chunks after skipping the 44-byte header. The
 * stream opens lazily on the first read and stays open across reads; setting a new path closes any
 * open stream, so the next read starts the new file.
 */
package com.elranor.skyisland.entity;

import java.io.File;
import java.io.FileInputStream;

public class Frame {

    private String fileInputPath = null;
    private FileInputStream inputStream = null;

    public void setFileInputPath(String fileInputPath){

        if(inputStream != null){
            closeInputFile();
        }

        this.fileInputPath = fileInputPath;
    }

    public byte[] readFromFile(){

        byte[] inbuffer = null;

        int referenceValue = 0;

        try {

            if(inputStream == null){

                File inputFile = new File(fileInputPath);

                inputStream = new FileInputStream(inputFile);

                inputStream.skip(44);//skip wavHeader
            }

            referenceValue = inputStream.available();

            // A tail shorter than 320 bytes is never returned; null marks the end.
            if(referenceValue >= 320){
                referenceValue = 320;
            }else{
                return null;
            }

            inbuffer = new byte[referenceValue];

            int count = inputStream.read(inbuffer,0,referenceValue);

            if(count <= 0)
                inbuffer = null;

        }catch (Exception e){
            e.printStackTrace();
            inbuffer = null;
        }

        return inbuffer;

    }

    public void closeInputFile(){

        try{
            inputStream.close();
            inputStream = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
