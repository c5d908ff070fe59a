/*
 * Records microphone audio and renders it into several effect files at once. start sets up the
 * recorder and output files, then runs two threads. SoundRecord reads blocks, passes each through
 * the subclass's hasChange, writes it to the basic file and queues it. WritFile drains the queue
 * into a ShortBuffer, and doProcess renders each batch of at least THRESHOLD samples through every
 * effect. After recording ends and the queue is empty, or stopWriteToFileNow is called, WritFile
 * renders the remainder, closes the files, waits for canChange and fires the callbacks. In test
 * mode, SoundTest instead hands a short capture to LittleEndian.setSideShort.
 */
package com.elranor.skyisland.entity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.elranor.skyisland.util.ArrayListTransformations;
import com.elranor.skyisland.util.ChangeGender;
import com.elranor.skyisland.util.LittleEndian;
import com.elranor.skyisland.util.OnCompleteCallback;

import java.nio.ShortBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class SoundRecorder {
	private AudioRecord audioRecord = null;
	
	
	/**
	 * Batch size in samples. The buffer holds twice that, and puts start below THRESHOLD, so any
	 * block of up to THRESHOLD samples fits.
	 */
	private final int THRESHOLD = 81920;
	private ShortBuffer sBuffer = ShortBuffer.allocate(THRESHOLD * 2);
	private String recordPath = null;
	
	private LittleEndian lte = null;
	private BlockingQueue<short[]> shortsQueue = new LinkedBlockingQueue<short[]>();
	
	private volatile boolean isRecordDone = false;
	private volatile boolean canChange = false;

	private volatile boolean doNotStop = true;
	
	/**
	 * Rough level of the latest block, set by SoundRecord and read by getDecibel.
	 */
	private int reference = 0;
	private volatile boolean recording = false;
	
	private OnCompleteCallback onRecordDoneCallback = null;
	
	private OnCompleteCallback onStopWriteToFileNowCallback = null;
	
	private OnCompleteCallback onRecordInitError = null;
	
	private OnCompleteCallback onStartMp3SignalCallback = null;
	
	public FileOperations pitchFileOP = null;
	public FileOperations lowPitchFileOP = null;
	public FileOperations robotoFileOP = null;
	public FileOperations whisperFileOP = null;
	public FileOperations basicFileOP = null;
	public FileOperations freqverbFileOP = null;
	public FileOperations femaleFileOP = null;
	public FileOperations basicMp3FileOP = null;
	public FileOperations testFileOP = null;
	String mp3FileName0 = null;
	String mp3FileName1 = null;
	String mp3FileName2 = null;
	String mp3FileName3 = null;
	String mp3FileName4 = null;
	String mp3FileName5 = null;
	String mp3FileName6 = null;

	/**
	 * Samples read so far, and below it the samples rendered so far. Together they decide when a
	 * batch gets POS_END.
	 */
	private volatile Integer totalAudioSize = 0;
	private Integer audioPosition = 0;
	private Integer processdAudioSize = 0;

	public static final int POS_BEGIN = 0;
	public static final int POS_MIDDLE = 1;
	public static final int POS_END = 2;
	
	private boolean istest = false;
	
	public void setOnStartMp3SignalCallback(
			OnCompleteCallback onStartMp3SignalCallback) {
		this.onStartMp3SignalCallback = onStartMp3SignalCallback;
	}
	
	public SoundRecorder() {
		basicFileOP = new FileOperations();
		pitchFileOP = new FileOperations();
		robotoFileOP = new FileOperations();
		whisperFileOP = new FileOperations();
		freqverbFileOP = new FileOperations();
		lowPitchFileOP = new FileOperations();
		femaleFileOP = new FileOperations();
		testFileOP = new FileOperations();
		basicMp3FileOP = new FileOperations();
		lte = new LittleEndian();
		istest = false;
	}
	
	private void init() {
		Log.d("sounddata","init audio record");
		audioRecord = new AudioRecord(	MediaRecorder.AudioSource.MIC, 
										Configuration.sampleRate, 
										AudioFormat.CHANNEL_IN_MONO, 
										AudioFormat.ENCODING_PCM_16BIT, 
										Configuration.minBufferOnAudioRecord);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			if (onRecordInitError != null) {
				onRecordInitError.callback();
			}
		}
		// Test mode skips every output file, so only the recorder is created. recordPath is the
		// basic file's path.
		if (!istest) {
			basicFileOP.fileOutputInit();
			pitchFileOP.fileOutputInit();
			robotoFileOP.fileOutputInit();
			whisperFileOP.fileOutputInit();
			freqverbFileOP.fileOutputInit();
			lowPitchFileOP.fileOutputInit();
			femaleFileOP.fileOutputInit();
			testFileOP.fileOutputInit();
			basicMp3FileOP.fileOutputInit();
			// The first six names are paired with effect outputs by stringTranslation and listed
			// for deletion.
			mp3FileName0 = (new FileNameBuilder()).getMP3FilePath();
			mp3FileName1 = (new FileNameBuilder()).getMP3FilePath();
			mp3FileName2 = (new FileNameBuilder()).getMP3FilePath();
			mp3FileName3 = (new FileNameBuilder()).getMP3FilePath();
			mp3FileName4 = (new FileNameBuilder()).getMP3FilePath();
			mp3FileName5 = (new FileNameBuilder()).getMP3FilePath();
			mp3FileName6 = (new FileNameBuilder()).getMP3FilePath();
			recordPath = basicFileOP.getFileOutputPath();
		}
	}
	
	public String getRecordPath() {
		return recordPath;
	}
	

	public abstract short[] hasChange(short[] src);
	public abstract void onComplete();
	
	/**
	 * The flags and counters are reset first. init runs only when no recorder exists, on the first
	 * start or after stop or SoundTest released it, so each new recording outside test mode gets
	 * fresh output files. canChange starts true, so WritFile waits only if setCanChange(false) is
	 * called.
	 */
	public void start() {
		this.doNotStop = true;
		this.isRecordDone = false;
		this.canChange = true;
		this.totalAudioSize = 0;
		this.processdAudioSize = 0;
		if (audioRecord == null) {
			init();
		}
		recording = true;
		if (audioRecord != null) {
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				// The threads start even when the recorder failed to initialise.
				audioRecord.startRecording();
			}
		}
		if (istest) {
			new SoundTest().start();
		} else {
			new SoundRecord().start();
			new WritFile().start();
		}
	}
	
	/**
	 * recording is cleared even when the recorder failed to initialise. Clearing it ends
	 * SoundRecord and lets WritFile drain the queue.
	 */
	public void stop() {
		recording = false;
		if (audioRecord != null) {
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}
	}
	
	
	private class SoundRecord extends Thread {
		int count = 0;
		/**
		 * Converts the byte buffer size to 16-bit samples, rounding up. For example, 3585 bytes
		 * gives 1793 samples.
		 */
		int bufferSize = (Configuration.minBufferOnAudioRecord + 1) / 2;
		public void run() {
			// stop may null the field at any time; a released recorder only answers reads with
			// an error code.
			AudioRecord record = audioRecord;
			while(recording) {
				short [] tmpShorts = new short[bufferSize];
				count = record.read(tmpShorts, 0, bufferSize);
				// Error codes and reads of zero or one sample are skipped and not counted.
				if (count > 1) { 
					totalAudioSize += count;
					short [] src = new short[count];
					System.arraycopy(tmpShorts, 0, src, 0, count);
					// Averages the absolute values at seven points. With count 1793 these are
					// indices 0, 298, 597, 896, 1194, 1493 and 1792, because the multiplication
					// runs before the integer division.
					reference = (Math.abs(src[0]) + Math.abs(src[(count - 1) * 1 / 6]) + Math.abs(src[(count - 1) * 2 / 6]) + 
							Math.abs(src[(count - 1) * 3 / 6]) + Math.abs(src[(count - 1) * 4 / 6]) + Math.abs(src[(count - 1) * 5 / 6]) + Math.abs(src[count - 1])) / 7; 
					src = hasChange(src);
					// The queue and the basic file both receive hasChange's result, count samples
					// long.
					shortsQueue.add(src);
					basicFileOP.writToFile((new ArrayListTransformations()).shortArratToByteArray(src));
				}
			}
			// Runs only after recording is cleared, so onComplete is called on this thread once
			// the basic file is closed.
			basicFileOP.closeOutputFile();
			onComplete();
		}
	}
	
	private class WritFile extends Thread {
		@Override
		public void run() {
			// poll returns null at once on an empty queue, and processAudio ignores null, so this
			// loop keeps checking until recording ends and the queue is empty, or until doNotStop
			// is cleared.
			while(doNotStop && (recording || !shortsQueue.isEmpty())) {
				processAudio(shortsQueue.poll());
			}
			// Renders the final partial batch. Once every read sample is covered, that batch gets
			// POS_END.
			doProcess();
			// Set before the effect files are closed below.
			isRecordDone = true;
			
			writeMP3FileHeadAndTail();
			deleteFileWhenExit();
			
			try {
				// Holds back the callbacks in 2 ms steps while canChange is false.
				while (!isCanChange()) {
					sleep(2);
				}
			}
			catch (Exception oops) {
				oops.printStackTrace();
			}
			
			if (onRecordDoneCallback != null) {
				onRecordDoneCallback.callback();
			}
			
			if (onStartMp3SignalCallback != null) {
				onStartMp3SignalCallback.callback();
			}
			
			if (onStopWriteToFileNowCallback != null) {
				onStopWriteToFileNowCallback.callback();
			}
		}
	}

	private void processAudio(short [] shortInput) {
		if (shortInput != null) {
			sBuffer.put(shortInput);
			// With blocks of 1793 samples, the 46th block brings the position to 82478 and
			// triggers a batch, since 45 blocks give only 80685.
			if (sBuffer.position() >= THRESHOLD) {
				doProcess();
			}
		}
	}
	/**
	 * Renders the buffered batch with every AvailableFx value. Female goes through ChangeGender
	 * to the female file. The others go through lte.processShort to the file matching their type.
	 * A type with no case is still processed, but its output is dropped.
	 */
	private void doProcess() {
		int length = 0;
		if (sBuffer.position() > 0) {
			length = sBuffer.position();
			short [] tmpShort = new short[length];
			// Rewinds to read the first length samples, and the clear below resets the buffer for
			// the next batch. An empty buffer leaves everything unchanged.
			sBuffer.position(0);
			sBuffer.get(tmpShort, 0, length);
			
			// POS_BEGIN applies to the first batch, POS_MIDDLE to later ones, and POS_END to the
			// batch that brings processed up to total read once recording has stopped. It is
			// decided once before the loop, so every effect sees the same position for a batch
			// even when the reader raises totalAudioSize meanwhile.
			audioPosition = processdAudioSize == 0? POS_BEGIN : POS_MIDDLE;
			// For example, with totalAudioSize 100000, processdAudioSize 82478, a length of 17522
			// and recording cleared, the sum reaches 100000, so the position is POS_END.
			if (!recording && processdAudioSize + length >= totalAudioSize) {
				audioPosition = POS_END;
			}
			
			// Each effect renders the same batch in turn on the WritFile thread, and each effect's
			// time is logged.
			for (Configuration.AvailableFx fxType : Configuration.AvailableFx.values()) {
				if (fxType == Configuration.AvailableFx.Female) {
				long before = System.currentTimeMillis();
				short[] wavOut = ChangeGender.Java_com_elranor_skyisland_util_ChangeGender_processShort(tmpShort, length, Configuration.sampleRate, audioPosition);

				byte[] bytes = (new ArrayListTransformations()).shortArratToByteArray(wavOut);
				long after = System.currentTimeMillis();
				Log.d("timecount","female time" + (after - before));
				femaleFileOP.writToFile(bytes);
			} else {
			long before = System.currentTimeMillis();
			byte[] mp3buffer = lte.processShort(tmpShort, length, fxType.getValue());
			long after = System.currentTimeMillis();
			Log.d("timecount","littleendian time" + (after-before));
			switch (fxType) {
			case Basic:
				basicMp3FileOP.writToFile(mp3buffer);
				break;
			case PitchShift:
				pitchFileOP.writToFile(mp3buffer);
				break;
			case LowPitchShift:
				lowPitchFileOP.writToFile(mp3buffer);
				break;
			case Roboto:
				robotoFileOP.writToFile(mp3buffer);
				break;
			case Whisper:
				whisperFileOP.writToFile(mp3buffer);
				break;
			case Freqverb:
				freqverbFileOP.writToFile(mp3buffer);
				break;
			default:
				break;
				}
			}
		}
			
		processdAudioSize += length;

		sBuffer.clear();
		}
	}
	
	/**
	 * A linear scale: a reference of 2500 gives 25.
	 */
	public int getDecibel() {
		return reference / 100;
	}
	
	
	public boolean isRecordDone() {
		return isRecordDone;
	}

	public void setRecordDone(boolean isRecordDone) {
		this.isRecordDone = isRecordDone;
	}

	public boolean isCanChange() {
		return canChange;
	}

	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}
	
	/**
	 * Closes every effect file, which writes its final lengths into its WAV header. The basic file
	 * is closed by SoundRecord.
	 */
	private void writeMP3FileHeadAndTail() {
		pitchFileOP.closeOutputFile();
		lowPitchFileOP.closeOutputFile();
		robotoFileOP.closeOutputFile();
		whisperFileOP.closeOutputFile();
		freqverbFileOP.closeOutputFile();
		femaleFileOP.closeOutputFile();
		basicMp3FileOP.closeOutputFile();
		testFileOP.closeOutputFile();
	}
	
	/**
	 * Schedules the effect files and the first six MP3 names for removal at exit. The basic
	 * recording at recordPath is not in the list.
	 */
	private void deleteFileWhenExit() {
		(new FileOperations()).deleteWhenExit(	pitchFileOP.getFileOutputPath(),
												robotoFileOP.getFileOutputPath(), 
												whisperFileOP.getFileOutputPath(), 
												freqverbFileOP.getFileOutputPath(), 
												lowPitchFileOP.getFileOutputPath(), 
												testFileOP.getFileOutputPath(),
												basicMp3FileOP.getFileOutputPath(),
												femaleFileOP.getFileOutputPath(),
												mp3FileName0,
												mp3FileName1,
												mp3FileName2,
												mp3FileName3,
												mp3FileName4,
												mp3FileName5
												);
	}
	
	public void deleteFileNow() {
		(new FileOperations()).deleteFileNow(pitchFileOP.getFileOutputPath(),
											robotoFileOP.getFileOutputPath(), 
											whisperFileOP.getFileOutputPath(), 
											freqverbFileOP.getFileOutputPath(), 
											lowPitchFileOP.getFileOutputPath(),
											testFileOP.getFileOutputPath(), 
											basicMp3FileOP.getFileOutputPath(),
											femaleFileOP.getFileOutputPath(), 
											mp3FileName0, mp3FileName1, mp3FileName2, 
											mp3FileName3, mp3FileName4, mp3FileName5
												);
	}
	
	/**
	 * Maps an effect output path to its paired MP3 name by position. The female, test and basicMp3
	 * paths, and any other path, give null. A null argument throws.
	 */
	public String stringTranslation(String original) {
		if (original.equals(basicFileOP.getFileOutputPath())) {
			return mp3FileName0;
		}
		if (original.equals(pitchFileOP.getFileOutputPath())) {
			return mp3FileName1;
		}
		if (original.equals(robotoFileOP.getFileOutputPath())) {
			return mp3FileName2;
		}
		if (original.equals(whisperFileOP.getFileOutputPath())) {
			return mp3FileName3;
		}
		if (original.equals(freqverbFileOP.getFileOutputPath())) {
			return mp3FileName4;
		}
		if (original.equals(lowPitchFileOP.getFileOutputPath())) {
			return mp3FileName5;
		}
		
		return null;
	}
	
	/**
	 * WritFile leaves its loop at the next check and skips what is still queued, but still renders
	 * the buffered samples and closes the files. This callback fires last.
	 */
	public void stopWriteToFileNow(OnCompleteCallback onCompleteCallback) {
		this.onStopWriteToFileNowCallback = onCompleteCallback; 
		this.doNotStop = false;
	}
	
	public void setOnRecordDoneCallback(
			OnCompleteCallback onRecordDoneCallback) {
		this.onRecordDoneCallback = onRecordDoneCallback;
	}
	
	public void setOnRecordInitError(OnCompleteCallback onRecordInitError) {
		this.onRecordInitError = onRecordInitError;
	}
	
	public void setIstest(boolean istest) {
		this.istest = istest;
	}
	
	private class MultiProcess implements Runnable {

		@Override
		public void run() {
			
		}
		
	}

	private class SoundTest extends Thread {
		public void run() {
			int count = 0;
			int bufferSize = (Configuration.minBufferOnAudioRecord + 1) / 2;
			int sampleCount = 0;
			int offset = 0;
			long current = System.currentTimeMillis();
			short [] sideShort = new short[32000];
			AudioRecord record = audioRecord;
			// skip the first samples, then keep up to 32000 samples within 3 seconds
			while(recording && System.currentTimeMillis() - current <= 3 * 1000) {
				short [] tmpShorts = new short[bufferSize];
				count = record.read(tmpShorts, 0, bufferSize);
				// A negative read result is an error code and the block is skipped.
				if (count < 0) {
					continue;
				}
				// Discards the first blocks until 8000 samples have passed, and the block that
				// crosses 8000 is discarded whole. With 1793-sample blocks, five blocks, or 8965
				// samples, are skipped.
				if (sampleCount < 8000) {
					sampleCount += count;
					continue;
				}
				if (offset + count >= 2*Configuration.sampleRate) {
					break;
				}
				System.arraycopy(tmpShorts, 0, sideShort, offset, count);
				offset += count;
				sampleCount += count;
			}
			short [] sidrSrc = new short[offset];
			System.arraycopy(sideShort, 0, sidrSrc, 0, offset);
			LittleEndian.setSideShort(sidrSrc);
			// Releases the recorder here, so stop later finds the field null and the next start
			// runs init again.
			if (audioRecord != null) {
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}
			}
		}
	}
}
