/*
 * Binds native methods from the MP3RealTimeConversion library, which the static block loads when
 * the class is first initialised.
 */
package com.elranor.skyisland.entity;

public class SoundRealTimeConversion {
	
	static {
		System.loadLibrary("MP3RealTimeConversion");
	}
	public native void setOutputFilePath(String path, int i);
	public native void output(byte[] buffer,int read);
	@Deprecated
	public native String getOutputFilePath(int i);
	public native void closeAll(int i);
}
