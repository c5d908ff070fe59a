/*
 * Manages the app's audio files on external storage: writing a WAV recording, reading one back in
 * playback-sized chunks, saving and loading raw PCM sample arrays, and deleting files. Recording
 * needs the order fileOutputInit, then any number of writToFile calls, then closeOutputFile, which
 * patches the size fields of the header first written with zeros. The running byte count and the
 * single output stream are shared across those calls, so one instance records one file at a time.
 * Reading likewise keeps one input stream open across readFromFile calls until closeInputFile.
 */
package com.elranor.skyisland.entity;

import android.util.Log;

import com.elranor.skyisland.util.ArrayListTransformations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileOperations {

    /**
     * Bytes of PCM data written since fileOutputInit; it becomes the data size in the header.
     */
    private int count = 0;

    private FileInputStream inputStream = null;
    private FileOutputStream outputStream = null;

    private String fileOutputPath = null;
    private String fileInputPath = null;
    private File outputFile = null;


    /**
     * Creates the speech and download directories if they are missing; failures are only printed.
     */
    public FileOperations(){
        File music = new File(Configuration.musicPath);
        try {
            if(!music.isDirectory()){
                music.mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        File download = new File(Configuration.downloadPath);

        try{
            if(!download.isDirectory()){
                download.mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts a new recording at a fresh timestamped .wav path and resets the byte count. The
     * header gets zero sizes as placeholders; the byte rate 32000 is 16000 samples per second
     * times one channel times 2 bytes per sample.
     */
    public void fileOutputInit(){

        count = 0;

        fileOutputPath = new FileNameBuilder().getVoiceFilePath();

        try {
            outputFile = new File(fileOutputPath);

            outputStream = new FileOutputStream(outputFile);

            writeWavHeader(outputStream, 0, 0,Configuration.sampleRate, 1, 32000L);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getFileOutputPath(){
        return fileOutputPath;
    }

    /**
     * Appends raw PCM bytes after the header and flushes each time. Errors, including a call
     * before fileOutputInit has opened a stream, are printed and swallowed, and the count then
     * stays as it was.
     */
    public void writToFile(byte[] PCMsource){

        try {
            outputStream.write(PCMsource);
            outputStream.flush();
            count = count + PCMsource.length;
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Closes the stream before reopening the file with RandomAccessFile to overwrite the two size
     * fields little-endian. Example: 32000 data bytes put 32000 at offset 40 and 32036, the data
     * plus the 36 header bytes after the RIFF size field, at offset 4.
     */
    public void closeOutputFile(){

        try {
            outputStream.close();

            int totalAudioLen = count;
            int totalDataLen = count + 36;

            RandomAccessFile raf = new RandomAccessFile(outputFile, "rw");

            raf.seek(4);
            raf.write(new byte[]{(byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff),
                    (byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff)});

            raf.seek(40);
            raf.write(new byte[]{(byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff),
                    (byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff)});

            raf.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A new path takes effect only after closeInputFile, since readFromFile opens a file only when
     * no stream exists.
     */
    public void setFileInputPath(String inputPath){
        this.fileInputPath = inputPath;
    }

    public String getFileInputPath(){
        return fileInputPath;
    }

    /**
     * Opens the file on the first call and skips the 44-byte WAV header, then returns up to
     * minBufferOnAudioTrack bytes per call, fewer near the end. Returns null when nothing remains
     * or on any error, which callers take as the end. The local count here is separate from the
     * field counting written bytes.
     */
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

            if(referenceValue >= Configuration.minBufferOnAudioTrack){
                referenceValue = Configuration.minBufferOnAudioTrack;
            }

            if(referenceValue == 0){
                inbuffer = null;
            }else{
                inbuffer = new byte[referenceValue];

                int count = inputStream.read(inbuffer,0,referenceValue);

                if(count <= 0)
                    inbuffer = null;
            }

        }catch (Exception e){
            e.printStackTrace();
            inbuffer = null;
        }

        return inbuffer;

    }

    /**
     * Clearing the stream lets the next readFromFile reopen the file from the start.
     */
    public void closeInputFile(){

        try{
            inputStream.close();
            inputStream = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Writes the samples as raw bytes with no header to a timestamped .pcm file and returns its
     * path, or null if the directory cannot be made, an existing same-named file cannot be
     * deleted, or writing fails.
     */
    public String savePcmFile(short[] shortArrays){

        File pcmDirectory = new File(Configuration.musicPath);

        if(!pcmDirectory.exists()){

            if(!pcmDirectory.mkdirs()){
                Log.e("","fail to create");
                return null;
            }

        }
        // Unlike FileNameBuilder there is no counter, so two saves in one millisecond get the same
        // name and the second replaces the first.
        String filePath = Configuration.musicPath+"/"+new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())+".pcm";
        File file = new File(filePath);
        if(file.exists()){
            if(!file.delete()){
                Log.e("delete","fail to delete");
                return null;
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            ArrayListTransformations transformations = new ArrayListTransformations();
            byte[] temp = transformations.shortArratToByteArray(shortArrays);
            out.write(temp);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return filePath;
    }

    /**
     * Returns null if the file is missing or reading throws. The whole file is read with one read
     * call into an array sized from its length, then converted to samples.
     */
    public short[] openPcmFile(String pcmFilePath){

        File file = new File(pcmFilePath);

        short[] shortArrays = null;

        if (file.exists()) {
            byte[] byteArrays = new byte[(int) file.length()];
            FileInputStream in;
            try {
                in = new FileInputStream(file);
                in.read(byteArrays);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return shortArrays;
            }
            ArrayListTransformations transformations = new ArrayListTransformations();
            shortArrays = transformations.byteArrayToShortArray(byteArrays);
            return shortArrays;
        }

        return shortArrays;
    }

    public void deleteFile(String path){

        try {
            File file = new File(path);

            if(file.exists()){
                file.delete();
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Lays out the standard 44-byte PCM WAV header with every multi-byte field little-endian; only
     * the low byte of channels is written.
     */
    private void writeWavHeader(FileOutputStream out, int totalAudioLen,
                                int totalDataLen, int longSampleRate, int channels, long byteRate)
            throws IOException {

        byte[] header = new byte[] {
                'R', 'I', 'F', 'F',
                (byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff),
                (byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff),
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',
                16, 0, 0, 0, // fmt块长度
                1, 0, // PCM
                (byte) channels, 0,
                (byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff),
                (byte) ((longSampleRate >> 16) & 0xff), (byte) ((longSampleRate >> 24) & 0xff),
                (byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
                (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff),
                (byte) (channels * 16 / 8), 0, // block align
                16, 0, // 每个样本16位
                'd', 'a', 't', 'a',
                (byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff),
                (byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff)
        };

        out.write(header, 0, 44);

    }

    /**
     * Only files that exist at call time are registered with File.deleteOnExit. An exception on
     * one path ends the loop, leaving later paths unregistered.
     */
    public void deleteWhenExit(String... pathLists){
        try{
            for(String path:pathLists){
                File file = new File(path);

                if(file.exists()){
                    file.deleteOnExit();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes each existing path at once, ignoring whether delete succeeds; an exception ends the
     * loop for the remaining paths.
     */
    public void deleteFileNow(String... pathLists){
        try{
            for(String path:pathLists){
                File file = new File(path);

                if(file.exists()){
                    file.delete();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
