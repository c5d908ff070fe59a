/*
 * Runs one voice session: it records through a SoundRecorder, plays the result or another file,
 * and converts the chosen file to MP3. record() starts capture, and the recorder's onComplete
 * stores the WAV path, requests lip data and starts any playback that was waiting. setFX can
 * switch the input to one of the recorder's effect outputs before play() streams it chunk by chunk
 * on a worker thread, and toMp3File() converts it on another thread. Threads share the volatile
 * flags and the current-player fields, and each playback checks that its own player is still
 * current before touching shared state. Most methods use soundRecorder, so record() or needTest()
 * must run first.
 */
package com.elranor.skyisland.entity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.elranor.skyisland.util.ArrayListTransformations;
import com.elranor.skyisland.util.OnCompleteCallback;

import java.util.Date;

public class SoundService {
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this service; that thread must have a Looper or this initializer throws. Messages
     * sent from worker threads are handled there.
     */
    private Hand hand = new Hand();
    /**
     * record() always replaces it, because clear() nulls it first; needTest() reuses any existing
     * recorder.
     */
    private SoundRecorder soundRecorder = null;
    /**
     * A playback loop runs only while this field still holds its own player, so assigning or
     * clearing it ends the running loop after its current chunk.
     */
    private volatile SoundPlayer soundPlayer = null;
    private volatile NotInPcmFormatPlayer mediaPlayer = null;
    private FileOperations fileOperations = null;
    /**
     * Holds the raw recording path after onComplete, or an effect output path after setFX; play()
     * and toMp3FileGo() read from it.
     */
    private String filePath = null;//wav格式文件路径
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Set by a play() worker that found the recording unfinished, so onComplete knows to start
     * playback.
     */
    private volatile Boolean needPlay = false;
    private volatile Boolean isDone = false;
    /**
     * Cleared by stopPlay() or by the end of an MP3 playback; every WAV playback loop tests it
     * before each chunk.
     */
    private volatile Boolean canPlay = false;
    private Handler dialogHandler = null;
    private OnCompleteCallback onCompleteCallback = null;
    private LipService lipService = null;
    private boolean mp3HasDone = false;
    private OnCompleteCallback mp3DoneCallback = null;
    private String mp3FilePath = "";
    /**
     * Cleared only by stopToMp3(), which ends the conversion loop early.
     */
    private boolean doNotStop = true;
    /**
     * Keeps the raw recording path, so toMp3FileGo() can tell that no effect was selected.
     */
    private String filePathBase = null;
    private OnCompleteCallback onRecordInitError = null;

    public SoundService(Handler dialogHandler) {
        this.setDialogHandler(dialogHandler);
        fileOperations = new FileOperations();
    }

    public void setDialogHandler(Handler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    /**
     * Dropping soundPlayer stops any running WAV loop at its next check. canPlay, callbacks,
     * lipService and MP3 state are left unchanged.
     */
    private void clear() {
        soundRecorder = null;
        soundPlayer = null;
        mediaPlayer = null;
        filePath = null;
        startDate = null;
        endDate = null;
        needPlay = false;
        isDone = false;
    }

    /**
     * Each effect maps to its own output file on the recorder, and any unlisted effect falls back
     * to the basic one. Updating fileOperations makes the next play() read the chosen effect.
     */
    public void setFX(Configuration.AvailableFx fxType) {
        switch (fxType) {
            case Basic:
                this.filePath = soundRecorder.basicMp3FileOP.getFileOutputPath();
                break;
            case PitchShift:
                this.filePath = soundRecorder.pitchFileOP.getFileOutputPath();
                break;
            case LowPitchShift:
                this.filePath = soundRecorder.lowPitchFileOP.getFileOutputPath();
                break;
            case Roboto:
                this.filePath = soundRecorder.robotoFileOP.getFileOutputPath();
                break;
            case Whisper:
                this.filePath = soundRecorder.whisperFileOP.getFileOutputPath();
                break;
            case Freqverb:
                this.filePath = soundRecorder.freqverbFileOP.getFileOutputPath();
                break;
            case Female:
                this.filePath = soundRecorder.femaleFileOP.getFileOutputPath();
                break;
            default:
                this.filePath = soundRecorder.basicMp3FileOP.getFileOutputPath();
                break;
        }
        fileOperations.setFileInputPath(filePath);
    }

    /**
     * The test recorder's onComplete only sets isDone and never sets filePath, so play() after a
     * test has no recording path to read.
     */
    public void needTest() {
        if (soundRecorder == null) {
            soundRecorder = new SoundRecorder() {
                @Override
                public short[] hasChange(short[] src) {
                    return src;
                }

                @Override
                public void onComplete() {
                    isDone = true;
                }
            };
        }
        soundRecorder.setIstest(true);
        if (onRecordInitError !=null){
            soundRecorder.setOnRecordInitError(onRecordInitError);
        }
        soundRecorder.start();
    }

    /**
     * clear() resets isDone and needPlay first, so a play() call during this recording waits for
     * onComplete.
     */
    public void record() {
        clear();
        this.startDate = new Date();
        if (soundRecorder == null) {
            soundRecorder = new SoundRecorder() {
                @Override
                public short[] hasChange(short[] primitivePcm) {
                    return primitivePcm;
                }

                @Override
                public void onComplete() {
                    Log.d("sounddata", "complete");
                    // The path is only known once recording completes, so it is set here and not
                    // at start.
                    filePath = soundRecorder.getRecordPath();
                    filePathBase = filePath;
                    fileOperations.setFileInputPath(filePath);
                    lipService = LipService.getInstance();
                    lipService.getLipArray(filePath);
                    // Same lock as the play() worker, so the needPlay check and the isDone update
                    // cannot interleave and playback starts once.
                    synchronized (SoundService.this) {
                        isDone = true;
                        if (needPlay) {
                            play();
                        }
                    }
                }
            };
        }
        if (onRecordInitError !=null){
            soundRecorder.setOnRecordInitError(onRecordInitError);
        }
        soundRecorder.start();
    }

    /**
     * endDate is stamped before stopping, so getTimeLength() measures up to the stop request. Any
     * exception is printed and swallowed, including the one raised when no recorder exists.
     */
    public void stopRecord() {

        try {
            endDate = new Date();
            soundRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getDecibel() {
        return soundRecorder.getDecibel();
    }

    public String getFilePath() {
        return mp3FilePath;
    }

    public String getWavFilePath() {
        return filePath;
    }

    public void deleteOtherFile() {
        soundRecorder.deleteFileNow();
    }

    /**
     * Whole seconds, truncated: a start at 1000 ms and an end at 3700 ms give 2700 / 1000 = 2.
     * This throws if either date is null, for example before stopRecord() or after clear().
     */
    public int getTimeLength() {
        return (int) ((endDate.getTime() - startDate.getTime()) / 1000);
    }

    public void setOnCompleteListener(OnCompleteCallback onCompleteCallback) {
        this.onCompleteCallback = onCompleteCallback;
    }

    /**
     * If the recording is not finished, this only sets needPlay and returns. The recorder's
     * onComplete then calls play() again, or, if it finished meanwhile, this worker does.
     */
    public void play() {
        Log.d("sounddata", "play");
        canPlay = true;
        // Each playback keeps its own player and input, so a later play() or record() that
        // replaces or clears the fields cannot reach a running one; it ends once replaced.
        final SoundPlayer player = new SoundPlayer();
        soundPlayer = player;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("sounddata", "playing1" + filePath);
                if (isDone) {
                    Log.d("sounddata", "playing2" + filePath);
                    final FileOperations input = new FileOperations();
                    input.setFileInputPath(fileOperations.getFileInputPath());
                    // The loop ends when stopPlay() clears canPlay, when another play() or clear()
                    // replaces soundPlayer, or when readFromFile() returns null at end of input.
                    while (canPlay && soundPlayer == player) {
                        byte[] playByte = input.readFromFile();
                        if (playByte == null) {
                            break;
                        }
                        // Each raw byte chunk is converted to 16-bit samples before it is written
                        // to the player.
                        player.play(new ArrayListTransformations().byteArrayToShortArray(playByte));
                    }
                    Log.d("sounddata", "playing" + filePath);
                    // Only a playback that ran to the end and is still current calls stopPlay(),
                    // so a newer playback is never stopped by an older thread.
                    if (canPlay && soundPlayer == player) {
                        stopPlay();
                    }
                    input.closeInputFile();

                    if (soundPlayer == player) {
                        soundPlayer = null;
                    }
                    // Sent on every exit path, so the completion callback also fires after an
                    // early stop.
                    hand.sendEmptyMessage(1);
                } else {
                    // Under the same lock as onComplete, so a play() that meets it finishing is
                    // either left to onComplete or started here, once.
                    synchronized (SoundService.this) {
                        needPlay = !isDone;
                    }
                    // If the recording finished between the first isDone check and the lock,
                    // play() is called again and now takes the isDone branch on a new thread.
                    if (!needPlay) {
                        play();
                    }
                }
            }
        }).start();
    }

    /**
     * Chooses the player by suffix alone: a path ending in "wav" is streamed like play(), and any
     * other path goes to NotInPcmFormatPlayer. A null path throws here, and isDone is not
     * consulted.
     */
    public void play(final String voicePath) {
        Log.w("PLAYVOICEFILE", " START");
        if (voicePath.endsWith("wav")) {
            Log.w("PLAYVOICEFILE", "WAV START");
            canPlay = true;
            final SoundPlayer player = new SoundPlayer();
            soundPlayer = player;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final FileOperations input = new FileOperations();
                    input.setFileInputPath(voicePath);
                    Log.w("PLAYVOICEFILE", " FILE: " + voicePath);
                    while (canPlay && soundPlayer == player) {
                        byte[] playByte = input.readFromFile();
                        if (playByte == null) {
                            break;
                        }
                        player.play(new ArrayListTransformations().byteArrayToShortArray(playByte));
                    }
                    // Same rule as in play(): only the current, unstopped playback stops itself.
                    if (canPlay && soundPlayer == player) {
                        stopPlay();
                    }
                    input.closeInputFile();
                    if (soundPlayer == player) {
                        soundPlayer = null;
                    }
                    hand.sendEmptyMessage(1);
                }
            }).start();
        } else {
            Log.w("PLAYVOICEFILE", "MP3 START");
            canPlay = true;
            final NotInPcmFormatPlayer player = new NotInPcmFormatPlayer();
            // Published before the thread starts, so stopPlay() can reach this player even before
            // it begins playing.
            mediaPlayer = player;
            Log.w("PLAYVOICEFILE", "MP3 INIT");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.setSoundPath(voicePath);
                    Log.w("PLAYVOICEFILE", " FILE: " + voicePath);
                    // On natural completion this clears canPlay, stops the player, releases the
                    // field only if it is still this player, and notifies through hand.
                    player.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            canPlay = false;
                            player.stop();
                            if (mediaPlayer == player) {
                                mediaPlayer = null;
                            }
                            hand.sendEmptyMessage(1);
                        }
                    });
                    player.play();
                    Log.w("PLAYVOICEFILE", "PLAY");
                }
            }).start();
        }


    }

    /**
     * canPlay is cleared first, so WAV loops exit at their next check even if stopping a player
     * throws; exceptions are printed and swallowed.
     */
    public void stopPlay() {
        try {
            canPlay = false;
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllData() {
        clear();
    }

    /**
     * Prefers the MP3 player when one is current. If neither player exists, this throws a
     * NullPointerException.
     */
    public int getSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getSessionId();
        } else {
            return soundPlayer.getSessionId();
        }
    }

    /**
     * Flags are reset before any work, so isMp3Done() reads false until this conversion ends. If
     * recording is still running, the conversion is handed to the recorder's signal callback.
     */
    public void toMp3File() {
        mp3HasDone = false;
        doNotStop = true;
        if (soundRecorder.isRecordDone()) {
            toMp3FileGo();
        } else {
            soundRecorder.setOnStartMp3SignalCallback(new OnCompleteCallback() {
                @Override
                public void callback() {
                    toMp3FileGo();
                }
            });
        }
    }

    private void toMp3FileGo() {
        // When filePath is still the raw recording, meaning no effect was applied, the basic
        // effect output is converted instead.
        if (filePath.equals(filePathBase)) {
            filePath = soundRecorder.basicMp3FileOP.getFileOutputPath();
        }
        mp3FilePath = new FileNameBuilder().getMP3FilePath();
        final SoundRealTimeConversion toMP3File = new SoundRealTimeConversion();
        toMP3File.setOutputFilePath(mp3FilePath, 0);
        // The conversion reads through its own input, so a preview still closing the shared
        // fileOperations input cannot cut or feed it.
        final FileOperations mp3Input = new FileOperations();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mp3Input.setFileInputPath(filePath);
                // After an early stop the partial output is still closed and reported as done,
                // just like a full conversion.
                while (doNotStop) {
                    byte[] playByte = mp3Input.readFromFile();
                    if (playByte == null) {
                        break;
                    }
                    toMP3File.output(playByte, 0);
                }
                toMP3File.closeAll(0);
                // Set before the callback runs, so the callback sees isMp3Done() as true.
                mp3HasDone = true;
                if (mp3DoneCallback != null) {
                    mp3DoneCallback.callback();
                }
                mp3Input.closeInputFile();
                fileOperations.deleteWhenExit(mp3FilePath);
            }
        }).start();
    }

    public boolean isRecordDone() {
        return soundRecorder.isRecordDone();
    }

    public boolean isMp3Done() {
        return mp3HasDone;
    }

    public void setMp3DoneCallback(OnCompleteCallback mp3DoneCallback) {
        this.mp3DoneCallback = mp3DoneCallback;
    }

    public void removeMp3DoneCallback() {
        this.mp3DoneCallback = null;
    }

    /**
     * This and the delegating methods below throw if no recorder has been created yet.
     */
    public void setRecordDone(boolean isRecordDone) {
        this.soundRecorder.setRecordDone(isRecordDone);
    }

    public boolean isCanChange() {
        return this.soundRecorder.isCanChange();
    }

    public void setCanChange(boolean canChange) {
        this.soundRecorder.setCanChange(canChange);
    }

    public void setOnRecordDoneCallback(OnCompleteCallback onRecordDoneCallback) {
        this.soundRecorder.setOnRecordDoneCallback(onRecordDoneCallback);
    }

    public void stopToMp3() {
        doNotStop = false;
    }

    public void stopWriteToFileNow(OnCompleteCallback onCompleteCallback) {
        this.soundRecorder.stopWriteToFileNow(onCompleteCallback);
    }

    public void setOnRecordInitError(OnCompleteCallback onRecordInitError) {
        this.onRecordInitError = onRecordInitError;
    }

    // Notifies the completion listener once playback has finished
    class Hand extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (onCompleteCallback != null) {
                onCompleteCallback.callback();
            }
        }
    }
}
