/*
 * Fetches a URL either into a local file or into memory decoded as a Bitmap, reporting progress
 * through optional callbacks. getTheFileResource and getTheBitmapResource first call priviousStep
 * on the caller's thread, which stores the content length and a buffered stream in fields, then
 * start a worker thread that reads that stream. Each worker reports the length to the start
 * callback, the running byte total after every non-empty read, closes the stream through nextStep,
 * and passes the result to the completion callback. All callbacks run on the worker thread, and
 * setResourceAddress must be called before either get method.
 */
package com.elranor.skyisland.entity;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ResourceDownload {
	private String objectId = null;
	private String resourceAddress = null;
	private String localFilePath = null;
	/**
	 * Content length in bytes. A negative value means unknown, and both workers then read until
	 * end of stream.
	 */
	private int fileLength = 0;
	private Bitmap bitmapResource = null;
	/**
	 * Bytes collected by the bitmap worker, kept after decoding.
	 */
	private byte[] downloadBuffer = null;
	private URL resourceUrl = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private URLConnection connection = null;

	
	private OnStartCallBack onStartCallBack = null;
	private OnProgressCallBack onProgressCallBack = null;
	private OnFileCompleteCallBack onFileCompleteCallBack = null;
	private OnBitmapCompleteCallBack onBitmapCompleteCallBack = null;
	
	public interface OnStartCallBack {
		public void callback(int fileLength);
	}
	
	public interface OnProgressCallBack {
		public void callback(int currentFinishedLength);
	}
	
	public interface OnFileCompleteCallBack {
		public void callback(String filePath);
	}
	
	public interface OnBitmapCompleteCallBack {
		public void callback(Bitmap bitmap);
	}
	

	public void setResourceAddress(String resourceAddress) {
		this.resourceAddress = resourceAddress;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	public String getLocalFilePath() {
		return localFilePath;
	}
	
	public Bitmap getBitmapResource() {
		return bitmapResource;
	}
	
	public void setOnStartCallBack(OnStartCallBack onStartCallBack) {
		this.onStartCallBack = onStartCallBack;
	}

	public void setOnProgressCallBack(OnProgressCallBack onProgressCallBack) {
		this.onProgressCallBack = onProgressCallBack;
	}

	public void setOnFileCompleteCallBack(OnFileCompleteCallBack onFileCompleteCallBack) {
		this.onFileCompleteCallBack = onFileCompleteCallBack;
	}

	public void setOnBitmapCompleteCallBack(OnBitmapCompleteCallBack onBitmapCompleteCallBack) {
		this.onBitmapCompleteCallBack = onBitmapCompleteCallBack;
	}

	/**
	 * Runs on the caller's thread before a worker starts. getContentLength returns -1 when the
	 * server gives no length. A failure is printed and leaves no stream and an unknown length, so
	 * the worker's first read fails and its callback gets null.
	 */
	private void priviousStep() {
		try {
			this.resourceUrl = new URL(resourceAddress);
			this.connection = resourceUrl.openConnection();
			this.fileLength = connection.getContentLength();
			this.inputStream = new BufferedInputStream(connection.getInputStream());
		}catch (Exception oops) {
			oops.printStackTrace();
			this.inputStream = null;
			this.fileLength = -1;
		}
	}
	
	private void nextStep() {
		try {
		this.inputStream.close();	
		}catch (Exception oops) {
			oops.printStackTrace();
		}
	}
	
	/**
	 * Copies the stream to a file under Configuration.downloadPath and stops once fileLength bytes
	 * are written, or at the end of the stream when the length is unknown. After an exception the
	 * completion callback gets null instead of a path.
	 */
	public class GetFileThread extends Thread {
		@Override
		public void run() {
			super.run();

			byte[] tmpBuffer = new byte[4096];
			int pointer = 0;
			
			if (onStartCallBack != null) {
				onStartCallBack.callback(fileLength);
			}
			
			try {
				localFilePath = Configuration.downloadPath + "/" + (new FileNameBuilder().getRandomFileName() + ".wav");
				
				File downloadFile = new File(localFilePath);
				downloadFile.deleteOnExit();
				
				outputStream = new FileOutputStream(downloadFile);
				// With a known length of 10000 and full 4096-byte reads, the loop writes 4096,
				// 4096 and 1808 bytes, then stops at pointer 10000. Reads are not capped at the
				// remaining bytes, so extra bytes in a final chunk are also written.
				while (fileLength < 0 || pointer < fileLength) {
					int count = inputStream.read(tmpBuffer);
					// End of stream with an unknown length is the normal finish.
					if (count < 0 && fileLength < 0) {
						break;
					}
					if (count < 0) {
						// A stream that ends before the announced length counts as a failure, so
						// the catch below clears localFilePath.
						throw new EOFException("Ended after " + pointer + " of " + fileLength + " bytes");
					}
					if (count > 0) {
						outputStream.write(tmpBuffer, 0, count);
						outputStream.flush();
						pointer += count;
						if (onProgressCallBack != null) {
							onProgressCallBack.callback(pointer);
						}
					}
					
				}
				outputStream.close();
			}catch (Exception oops) {
				oops.printStackTrace();
				// Clearing the path makes both the completion callback and getLocalFilePath report
				// the failure.
				localFilePath = null;
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				}catch (Exception closeOops) {
					closeOops.printStackTrace();
				}
			}
			// The input stream is closed whether the copy succeeded or not, before the completion
			// callback fires.
			nextStep();
			
			if (onFileCompleteCallBack != null) {
				onFileCompleteCallBack.callback(localFilePath);
			}
		}
	}
	
	/**
	 * Collects the stream in memory and decodes it as a Bitmap once reading ends. An early end or
	 * an exception keeps whatever bytes were received, and the decode and callback still run.
	 */
	public class GetBitmapThread extends Thread {
		public void run() {
			super.run();
			
			ByteArrayOutputStream received = new ByteArrayOutputStream();

			byte[] tmpBuffer = new byte[4096];
			int pointer = 0;
			
			if (onStartCallBack != null) {
				onStartCallBack.callback(fileLength);
			}

			try {
				while (fileLength < 0 || pointer < fileLength) {
					// Each read is capped at the remaining bytes, so no more than fileLength bytes
					// are kept. With fileLength 5000 and pointer 4096, toRead is min(4096, 904) =
					// 904.
					int toRead = fileLength < 0 ? tmpBuffer.length : Math.min(tmpBuffer.length, fileLength - pointer);
					int count = inputStream.read(tmpBuffer, 0, toRead);
					if (count < 0) {
						break;
					}
					if (count > 0) {
						received.write(tmpBuffer, 0, count);
						pointer += count;
						if (onProgressCallBack != null) {
							onProgressCallBack.callback(pointer);
						}
					}
				}
			}catch (Exception oops) {
				oops.printStackTrace();
			}
			downloadBuffer = received.toByteArray();
			nextStep();
			bitmapResource = (new NetFiles()).getBitmapFromByte(downloadBuffer);
			if (onBitmapCompleteCallBack != null) {
				onBitmapCompleteCallBack.callback(bitmapResource);
			}
		}
	}
	
	/**
	 * Opening the connection blocks the calling thread. Each call opens a new connection and
	 * starts a new worker, and they all share this object's fields.
	 */
	public void getTheFileResource() {
		priviousStep();
		new GetFileThread().start();
	}
	
	public void getTheBitmapResource() {
		priviousStep();
		new GetBitmapThread().start();
	}
}
