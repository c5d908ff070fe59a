/*
 * Copies a fixed list of bundled image assets to a local directory, all inside the constructor.
 * For each entry it builds the local path, creates missing parent directories, and copies the
 * asset only when the local file does not exist. The copy streams the asset in 1024-byte chunks. A
 * file already present is never overwritten, so a changed asset does not replace its old local
 * copy.
 */
package com.elranor.skyisland.entity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**<p>	 * 用于将准备好的图片
 * 从Assets目录下
 * 转移
 * 到本地目录下</p>
 * 
 */
public class MoveFile {
	
	/**
	 * Each list entry is appended to this path with no separator, so the path needs to end with
	 * one for the files to land inside it.
	 */
	private final String mPath = Configuration.assetsPath;
	private final Context context;

	/** 图片数组 */
	public static String[] pictureList = {"Anim/BG.png", "Anim/BG2.png", "Anim/dogeBG.png",
		"Anim/countdown/0001.png", "Anim/countdown/0002.png", "Anim/countdown/0003.png",
		"Anim/countdown/0004.png", "Anim/countdown/0005.png", "Anim/countdown/0006.png",
		"Anim/countdown/0007.png", "Anim/countdown/0008.png", "Anim/countdown/0009.png",
		"Anim/countdown/0010.png", "Anim/countdown/0011.png", "Anim/countdown/0012.png",
		"Anim/dogemouth/1.png", "Anim/dogemouth/2.png", "Anim/dogemouth/3.png",
		"Anim/dogemouth/4.png", "Anim/loading/001.png", "Anim/loading/002.png",
		"Anim/loading/003.png", "Anim/loading/004.png", "Anim/loading/005.png",
		"Anim/loading/006.png", "Anim/loading/007.png", "Anim/loading/008.png",
		"Anim/loading/009.png", "Anim/loading/010.png", "Anim/loading/011.png",
		"Anim/loading/012.png"};
	
	public MoveFile(Context context) {
		this.context = context;
		// One try covers the whole loop, so the first copy that throws stops the remaining entries
		// from being copied.
		try {
			for (int i = 0; i < pictureList.length; i++) {
				String localPath = mPath + pictureList[i];
				File currentFile = new File(localPath);
				// A new directory means the file cannot exist yet, so it is copied right away;
				// otherwise the file's own existence decides.
				if (!currentFile.getParentFile().exists()) {
					currentFile.getParentFile().mkdirs();
					saveFile(pictureList[i], currentFile);
					
				} else {
					if (!currentFile.exists()) {
						saveFile(pictureList[i], currentFile);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存文件
	 * @param srcPath 源文件路径
	 * @param dstFile 目标文件路径
	 */
	private void saveFile(String srcPath, File dstFile) throws Exception {
		if (!dstFile.exists()) {
			InputStream in = context.getAssets().open(srcPath);
			OutputStream out = new FileOutputStream(dstFile);

			byte[] buf = new byte[1024];
			int len = 0;
			try {
				// read returns -1 at the end of the stream, which ends the loop. Each pass writes
				// only the len bytes actually read.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
		}
	}
}
