/*
 * Reads audio in blocks from a Frame and turns each block into 16-bit samples. Each call returns
 * the previous block followed by the newest one. setFilePath must be called first. Repeated calls
 * to getSoundSource then walk through the file until it ends.
 */
package com.elranor.skyisland.entity;

public class ObservationWindow {
	
	/** 源文件 */
	private Frame sourceFile = null;
	
	/** 窗口 */
	private short frontSource[] = null;
	
	/** 窗口 */
	private short newSource[] = null;
	
	/** byte数组折叠成short数组 */
	public short[] byteArrayToShortArray(byte[] data) {  
        short []retVal = new short[data.length / 2];  
        
        for (int i = 0; i < retVal.length; i++) { 	  
            // Little-endian: the first byte is the low half. For example bytes 0x34, 0x12 give
            // 0x1234. An odd final byte is dropped by the length / 2 division.
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8); 
        }   
        
        return retVal;  
    }  
	
	/** 设置文件路径 */
	public void setFilePath(String filePath){
		sourceFile = new Frame();
		sourceFile.setFileInputPath(filePath);
	}
	
	/** 获得音源，可以连续调用该方法，返回实时的音频数据 */
	public short[] getSoundSource(){
		byte[] tmpSource = sourceFile.readFromFile();
		
		// Null from the reader means the end of the data: the input is closed and null is
		// returned.
		if (tmpSource == null){
			sourceFile.closeInputFile();
			
			return null;
		}
		
		// On the very first call the block is only stored and a second block is read, so the first
		// result already holds two blocks. Each later result shares one block with the result
		// before it.
		if (frontSource == null && newSource == null){
			newSource = byteArrayToShortArray(tmpSource);
			
			return getSoundSource();
		}
		
		frontSource = newSource;
		newSource = byteArrayToShortArray(tmpSource);
		
		short[] returnSource = new short[frontSource.length+newSource.length];
		
		System.arraycopy(frontSource, 0, returnSource, 0, frontSource.length); 
		System.arraycopy(newSource, 0, returnSource, frontSource.length, newSource.length);
		
		return returnSource;
	}
	

}
