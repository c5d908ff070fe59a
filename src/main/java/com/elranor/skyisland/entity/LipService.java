/*
 * Runs a LipAnalysis over an audio file and keeps its results in one shared instance, turning the
 * mouth-shape characters into numeric codes from 0 to 3. Callers then read one code by position,
 * the whole array, or a comma-separated text form. setlipRealArray rebuilds the array from that
 * text, so getLipString and setlipRealArray turn the codes into text and back.
 */
package com.elranor.skyisland.entity;

public class LipService {
	/**
	 * 实例
	 */
	private static LipService lipService = null;
	
	/**
	 * 节拍数组
	 */
	private int keyPointArray[] = null;
	
	/**
	 * 口型数组
	 */
	private char lipArray[] = null;
	
	/**
	 * 能量数组
	 */
	private long[] energyArray = null;
	
	/**
	 * 口型实际数组
	 */
	private char[] lipRealArray = null;
	
	/**
	 * 私有化构造函数
	 */
	private LipService(){}
	
	/**
	 * 获得实例对象
	 */
	public static LipService getInstance(){
		// The first call creates the instance and later calls return the same one, so every caller
		// reads and overwrites the same arrays.
		if (lipService == null){
			lipService = new LipService();
		}
		return lipService;
	}
	
	/**
	 * 获得口型数组
	 */
	public void getLipArray(String musicPath){
		LipAnalysis lipAnalysis = new LipAnalysis();
		lipAnalysis.setFilePath(musicPath);
		lipAnalysis.getBasicList();
		lipAnalysis.calculateKeyPoint();
		lipAnalysis.calculateCharArray();
		lipArray = lipAnalysis.getReturnChar();
		keyPointArray = lipAnalysis.getKeyArray();
		energyArray = lipAnalysis.getEnergyArray();
		lipRealArray = lipAnalysis.getLipArray();
		
		// Codes are assigned only when there are at least 60 entries; a shorter array keeps the
		// characters as they came from the analysis. For example 'a' becomes 3, 'e' 2, 'f' 1, and
		// '#' or any other character 0.
		if(lipRealArray!=null&&lipRealArray.length>=60){
			for (int i=0;i<lipRealArray.length;i++){
				if (lipRealArray[i]=='#'){
					lipRealArray[i] = 0;
				} 
				else if (lipRealArray[i]=='a'){
					lipRealArray[i] = 3;
				} 
				else if (lipRealArray[i]=='e'){
					lipRealArray[i] = 2;
				} 
				else if (lipRealArray[i]=='f'){
					lipRealArray[i] = 1;
				} 
				else {
					lipRealArray[i] = 0;
				} 
			}
		}
	}
	
	/**
	 * 得到口型数据
	 */
	public int getLipRealArray(int location){
		// A negative or too large position, or no data yet, returns 0, which looks the same as a
		// stored code of 0.
		if (location>=0&&lipRealArray!=null&&location<lipRealArray.length){
			return lipRealArray[location];
		}
		else {
			return 0;
		}
	}
	
	/**
	 * 得到口型数组
	 */
	public char[] getLipRealArray(){
		return lipRealArray;
	}
	
	/**
	 * 输出口型数据
	 */
	public String getLipString(){
		// No data, or an empty array, gives "".
		if (lipRealArray == null || lipRealArray.length == 0){
			return "";
		}
		StringBuilder lipString = new StringBuilder();
		for(char item:lipRealArray){
			// Each entry is written as its number, so codes 3, 0, 1 build "3,0,1,".
			lipString.append(""+(int)item);
			lipString.append(',');
		}
		// Drops the trailing comma, so "3,0,1," becomes "3,0,1".
		lipString.setLength(lipString.length()-1);
		return lipString.toString();
	}
	
	/**
	 * 设置口型数据
	 */
	public void setlipRealArray(String lipString){
		if (lipString != null && !lipString.equals("")){
			try{
				String[] stringList = lipString.split(",");
				// The old array is replaced before parsing, so an entry that fails, as in "3,x,1",
				// prints the exception and leaves 3 followed by zeros. Null or "" keeps the
				// previous array, and split drops trailing empty entries, so "3,0," gives two
				// codes.
				lipRealArray = new char[stringList.length];
				for (int i=0;i<lipRealArray.length;i++){
					lipRealArray[i] = (char)Integer.parseInt(stringList[i]);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
