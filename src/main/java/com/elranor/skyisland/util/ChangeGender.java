/*
 * Loads the changegender native library and declares one static native method over 16-bit sample
 * buffers.
 */
package com.elranor.skyisland.util;

public class ChangeGender {

	static {
		System.loadLibrary("changegender");
	}
	
	public native static short[] Java_com_elranor_skyisland_util_ChangeGender_processShort(short[] buffer,int length,int sampleRate,int position);
	
}
