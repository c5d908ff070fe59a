/*
 * Converts between Bitmaps, byte arrays, local files and AVFile objects of the AVOS Cloud SDK.
 * Bitmaps are encoded as JPEG into bytes, and bytes are decoded back into Bitmaps. Downloads use
 * getDataInBackground and hand their results to the small callback interfaces, so results arrive
 * later rather than as return values.
 */
package com.elranor.skyisland.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>用于操作网络上的各种资源，包括图片、音频等 </p>
 * 
 */
public class NetFiles {

	/**
	 * 
	 * @param bit
	 *            传入Bitmap
	 * @return 得到Byte数组
	 */
	public byte[] getBitmapByte(Bitmap bit) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Quality 100 is the highest JPEG setting, so the bytes can be large.
		bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// 按照jpeg格式压缩bitmap,压缩质量100%,并写到ByteArrayOutputStream中

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// toByteArray still works after close, because closing a ByteArrayOutputStream has no
		// effect on its buffer.
		return out.toByteArray();
	}

	/**
	 * 
	 * @param temp
	 *            传入Byte数组
	 * @return 得到Bitmap
	 */
	public Bitmap getBitmapFromByte(byte[] temp) {
		if (temp != null) {
			// decodeByteArray returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(temp, 0, temp.length);
		} else {
			return null;
		}
	}

    
	public static AVFile fileToAvFile(String uploadFileName) {
		AVFile avFile = null;

		try {
			// Any exception is printed and null is returned, so callers need to check the result.
			File file = new File(uploadFileName);
			//获取文件名，作为AVFile名
			avFile = AVFile.withFile(file.getName(), file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return avFile;
	}

	interface ReturnStringCallback {
		public abstract void callback(String uriString);
	}

	public void avFileToFile(final AVFile avFileNeedDownload, final ReturnStringCallback returnStringCallback) throws Exception {
		// The callback runs only after the file has been written. If the download fails, only a
		// warning is logged and the callback is never called.
		avFileNeedDownload.getDataInBackground(new GetDataCallback() {
			public void done(byte[] data, AVException e) {
				if (e == null) {
					//得到data的处理。
					
					try {
						// 只取文件名部分，防止路径跳出下载目录
						String returnString = Configuration.downloadPath+"/"+new File(avFileNeedDownload.getName()).getName();
						File localFile = new File(returnString);
						FileOutputStream fos = new FileOutputStream(localFile);
						try {
							fos.write(data);
						} finally {
							fos.close();
						}
						// Passes the full local path of the written file.
						returnStringCallback.callback(returnString);
					}
					catch (Exception err) {
						err.printStackTrace();
					}
					
				} else {
					Log.w(toString(),"avFileToFile");
				}
			}
		});
	}

	/**
	 * 将Bitmap转换为AVFile
	 */
	public static AVFile bitmapToAvFile(Bitmap bit) {
		// The file takes a name from FileNameBuilder and holds the JPEG bytes from getBitmapByte.
		return new AVFile(new FileNameBuilder().getRandomFileName()+".png",new NetFiles().getBitmapByte(bit));
	}

	/**
	 * 把AVfile转换成Bitmap
	 */

	
	interface ReturnBitmapCallback {
		public abstract void callback(Bitmap bit);
	}

	public void AvFileToBitmap(AVFile avFile, final ReturnBitmapCallback returnBitmapCallback) {
		avFile.getDataInBackground(new GetDataCallback() {
			public void done(byte[] data, AVException e) {
				// The exception is not checked: a failed download gives null data, so the callback
				// receives a null Bitmap.
				Bitmap bitmap = getBitmapFromByte(data);
				returnBitmapCallback.callback(bitmap);
			}
		});

	}
}
