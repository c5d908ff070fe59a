/*
 * Turns a recording into a short array of lip-shape characters. setFilePath creates the
 * SoundAnalysis reader, and getBasicList reads it frame by frame into parallel energy and
 * zero-crossing lists. calculateKeyPoint slides a five-frame window over those lists to mark onset
 * frames in keyPoint. calculateCharArray classifies each frame as a character, gives every voiced
 * run one dominant character, and packs each 20 frames into 3 entries of lipArray ending with '#'.
 * The calls must come in that order, and the array getters return null until calculateCharArray
 * gets past its length check.
 */
package com.elranor.skyisland.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <b>唇型分析</b>
 */
public class LipAnalysis {

	private String filePath = null; // 录音文件路径
	private SoundAnalysis soundAnalysis = null; // 声音解析器
	// 能量、过零率集合，两者个数一样
	private List<Long> energyList = null;
	private List<Long> zeroList = null;
	// 重要点集合
	private List<Integer> keyPoint = null;

	/**
	 * The five iterators per list start at offsets 0–4 (set by initGroup) and advance together,
	 * forming a sliding five-frame window whose values land in the fields below.
	 */
	private Iterator<Long> energy_one = null;
	private Iterator<Long> energy_two = null;
	private Iterator<Long> energy_three = null;
	private Iterator<Long> energy_four = null;
	private Iterator<Long> energy_five = null;
	private Iterator<Long> zero_one = null;
	private Iterator<Long> zero_two = null;
	private Iterator<Long> zero_three = null;
	private Iterator<Long> zero_four = null;
	private Iterator<Long> zero_five = null;
	// 通过特征值转换得到的字符列表，与特征值列表一一对应
	private char[] returnChar = null;
	private char[] lipArray = null; // 唇型字符数组
	private long[] energyArray = null; // 能量集合的别名
	private int[] zeroArray = null; // 过零率的别名
	private int[] keyArray = null; // 关键点的别名

	private long energy_one_value = 0; // 能量值组第一个的值
	private long energy_two_value = 0; // 能量值组第二个的值
	private long energy_three_value = 0; // 能量值组第三个的值
	private long energy_four_value = 0; // 能量值组第四个的值
	private long energy_five_value = 0; // 能量值组第五个的值

	private long zero_one_value = 0; // 过零率组第一个的值
	private long zero_two_value = 0; // 过零率组第二个的值
	private long zero_three_value = 0; // 过零率组第三个的值
	private long zero_four_value = 0; // 过零率组第四个的值
	private long zero_five_value = 0; // 过零率组第五个的值

	/**
	 * 构造函数
	 */
	public LipAnalysis() {
		energyList = new ArrayList<Long>();
		zeroList = new ArrayList<Long>();
		keyPoint = new ArrayList<Integer>();
	}

	/**
	 * 设置录音文件路径
	 * 
	 * @param filePath
	 *            录音文件路径
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		// A new reader is made on each call; getBasicList must come after this, since
		// soundAnalysis is null until then.
		soundAnalysis = new SoundAnalysis();
		soundAnalysis.setFilePath(this.filePath);
	}

	/**
	 * 基础分析，计算能量集合、过零率集合
	 */
	public void getBasicList() {
		energyList.clear();
		zeroList.clear();
		// One read happens before the loop test and one at the end of each pass, so each analysed
		// chunk adds exactly one entry to each list and the two lists stay the same length.
		soundAnalysis.getSource();
		while (soundAnalysis.isNotEmpty()) {
			soundAnalysis.basicAnalysis();
			energyList.add(new Long(soundAnalysis.getShortEnergy()));
			zeroList.add(new Long(soundAnalysis.getCrossZero()));
			soundAnalysis.getSource();
		}
	}

	/**
	 * 求关键点
	 */
	public void calculateKeyPoint() {
		// 基于五帧
		boolean canTest = true;
		long maxValue = 0;
		keyPoint.clear();
		// Two leading zeros stand for the first two frames, which never sit at the window centre,
		// so keyPoint index n lines up with frame n. With fewer than 5 frames, only these two are
		// added.
		keyPoint.add(new Integer(0)); // 补位帧
		keyPoint.add(new Integer(0));
		if ((energyList.toArray().length < 5) || (zeroList.toArray().length < 5)) {
			return;
		}
		initGroup();
		// The loop runs size − 4 times, so with the two leading and two trailing zeros keyPoint
		// ends as long as energyList; for example, 100 frames give 96 windows plus 4 pads.
		while (hasNextGroup()) {
			// After a key point, detection is disarmed. maxValue tracks the peak centre energy,
			// and testing resumes, in this same pass, once the centre drops more than
			// testThreshold below that peak.
			if (!canTest) {
				if (maxValue <= energy_three_value) {
					maxValue = energy_three_value;
				}
				if ((maxValue - energy_three_value) > Configuration.testThreshold) {
					maxValue = 0;
					canTest = true;
				}
			}
			// A falling centre (frame three above frame four) or a disarmed detector records 0.
			if ((energy_three_value > energy_four_value) || (!canTest)) {
				keyPoint.add(new Integer(0));
			} else {
				// A key point needs three things: the centre above energyLow; either the rise to
				// frame four or the combined rise from both neighbours above energyThreshold; and
				// zero-crossings of frame four or five above zeroThreshold.
				if ((energy_three_value > Configuration.energyLow)
						&& (((energy_four_value - energy_three_value) > Configuration.energyThreshold) || ((energy_two_value
								- energy_three_value + energy_four_value - energy_three_value) > Configuration.energyThreshold))
						&& ((zero_four_value > Configuration.zeroThreshold) || (zero_five_value > Configuration.zeroThreshold))) {
					keyPoint.add(new Integer(1));
					canTest = false;
					// The next skipFrameNumber windows are consumed and recorded as 0.
					if (!skipFrame(Configuration.skipFrameNumber)) {
						// If the data runs out while skipping, the method returns without the
						// trailing pads, so keyPoint ends shorter than energyList.
						return;
					}
				} else {
					keyPoint.add(new Integer(0));
				}
			}
		}
		keyPoint.add(new Integer(0)); // 补位帧
		keyPoint.add(new Integer(0));
	}

	/**
	 * 将特征值转换为字符，存储在returnChar中。
	 */
	public void calculateCharArray() {
		// Fewer than 400 entries in any list leaves all result arrays as they were, which is null
		// on first use.
		if ((zeroList.size() < 400) || (energyList.size() < 400)
				|| (keyPoint.size() < 400)) {
			return;
		}
		int[] signalArray = new int[energyList.size()]; // 是否当作是有声音的数组
		keyArray = new int[keyPoint.size()]; // 关键点的数组
		energyArray = new long[energyList.size()];
		zeroArray = new int[zeroList.size()];
		Iterator<Long> energyIterator = energyList.listIterator();
		Iterator<Long> zeroIterator = zeroList.listIterator();
		Iterator<Integer> keyIterator = keyPoint.listIterator();
		int i = 0;
		while (energyIterator.hasNext()) {
			int signal = 0;
			long energyNow = energyIterator.next();
			energyArray[i] = energyNow;
			// Frames with energy above 300000 count as voiced (1); all others count as silent (0).
			if (energyArray[i] > 300000) { // 能量大于一定值则认为是单词读的
				signal = 1;
			}
			signalArray[i] = signal;
			i++;
		}
		int z = 0;
		while (zeroIterator.hasNext()) {
			zeroArray[z] = zeroIterator.next().intValue();
			z++;
		}
		int k = 0; // 关键点
		while (keyIterator.hasNext()) {
			keyArray[k] = keyIterator.next().intValue();
			k++;
		}
		// returnChar takes keyPoint's length and indexes the energy and zero arrays with the same
		// i, so it relies on keyPoint being no longer than them.
		returnChar = new char[keyPoint.size()];
		int r = returnChar.length;
		for (i = 0; i < r; i++) {
			// Silent frames get '#'. Voiced frames are labelled by zero-crossing count: 21–59
			// gives 'a', 100 or more gives 'f', 20 or less gives 'e', and 60–99 gives '!'.
			int zero = zeroArray[i]; // 得到过零率
			long energy = energyArray[i]; // 得到能量
			int signal = signalArray[i]; // 是否当读音
			// 当作没声音时是#
			if (signal == 0) {
				returnChar[i] = '#';
			}
			// 看过零率是发什么类型的音。
			else if ((zero > 20) && (zero < 60)) {
				returnChar[i] = 'a';
			}else if(zero >= 100){
				returnChar[i] = 'f';
			}else if(zero <= 20){
				returnChar[i] = 'e';
			}else {
				returnChar[i] = '!';
			}
		}
		// 加入考量关键点的算法
		for (i = 0; i < returnChar.length; i++) {
			// The run's first frame is marked as a key point in keyArray. The run [i, j) extends
			// while frames stay voiced and are not key points, so a silent frame or the next key
			// point ends it.
			if (signalArray[i] == 1) {
				keyArray[i] = 1; // 快速字符区的关键点
				int j = i, cha = ' ';
				// 读一字符，就是不同字符直到遇到关键点。
				for (j = i + 1; j < returnChar.length; j++) {
					// 非静音
					if (signalArray[j] > 0) {
						if (keyArray[j] == 0) // 无关键点
							cha = returnChar[j];
						else
							break;
					} // 遇到静音，退出
					else {
						cha = '#';
						break;
					}
				}
				// 读完一个单词分析一个单词
				char[] charList = new char[j - i];
				int[] countList = new int[j - i];
				// The run's distinct characters and their counts are collected in first-seen
				// order.
				int count = 0;
				for (int ii = i; ii < j; ii++) {
					boolean needAddWord = true;
					for (int iii = 0; iii < count; iii++) {
						if (charList[iii] == returnChar[ii]) {
							countList[iii] ++;
							needAddWord = false;
							break;
						}
					}
					if (needAddWord) {
						charList[count] = returnChar[ii];
						countList[count] = 1;
						count++;
					}
				}
				// 排序
				for(int iii = 0; iii < count; iii++){
					for(int iii2 = iii + 1; iii2 < count; iii2++){
						if(countList[iii]<countList[iii2]){
							int  cList = countList[iii2];
							char iChar = charList[iii2];
							countList[iii2] = countList[iii];
							charList[iii2] = charList[iii];
							countList[iii] = cList;
							charList[iii] = iChar;
						}
					}
				}
				// 判断
				if (count == 1) {
					cha = charList[0];
				} else {
					if (charList[0] != '!') {
						cha = charList[0];
					} else {
						cha = charList[1];
					}
				}
				// The word's frames all take its main character.
				for (int ii = i; ii < j; ii++) {
					returnChar[ii] = (char) cha;
				}
				// Resuming after the run means each frame is relabelled at most once.
				i = j - 1;
			}

		}

		// -----------按帧转换成表情数组---------------------
		// 每20个字符为一组，每组分为三帧
		int frameStep = 20;
		// Each full block of 20 frames yields 3 lip entries, from block frames 0–5, 6–12 and
		// 13–19.
		int speakFrame = returnChar.length / frameStep; // 可以安20切
		int speakSi = speakFrame * frameStep;
		int residue = returnChar.length % frameStep;

		int extraFrame = 0; // 是否尾数不满其中多少时在多加一帧
		// Example: 453 frames give 22 blocks and a residue of 13, which adds 2 entries from tail
		// frames 0–5 and 6–12. A residue of 6–12 adds one entry from frames 0–5, and a residue of
		// 5 or less is dropped.
		if (residue > 12) {
			extraFrame = 2;
		} else if (residue > 5) {
			extraFrame = 1;
		}

		// One extra slot holds the closing '#', so 453 frames give 22*3 + 2 + 1 = 69 entries.
		lipArray = new char[speakFrame * 3 + extraFrame + 1]; // 最后一为是结束符。

		for (i = 0; i < speakFrame; i++) {
			lipArray[i * 3] = getMostChar(returnChar[i * frameStep],
					returnChar[i * frameStep + 1], returnChar[i * frameStep + 2],
					returnChar[i * frameStep + 3], returnChar[i * frameStep + 4],
					returnChar[i * frameStep + 5]);
			lipArray[i * 3 + 1] = getMostChar(returnChar[i * frameStep + 6],
					returnChar[i * frameStep + 7], returnChar[i * frameStep + 8],
					returnChar[i * frameStep + 9], returnChar[i * frameStep + 10],
					returnChar[i * frameStep + 11], returnChar[i * frameStep + 12]);
			lipArray[i * 3 + 2] = getMostChar(returnChar[i * frameStep + 13],
					returnChar[i * frameStep + 14],
					returnChar[i * frameStep + 15],
					returnChar[i * frameStep + 16],
					returnChar[i * frameStep + 17],
					returnChar[i * frameStep + 18],
					returnChar[i * frameStep + 19]);
		}

		switch (extraFrame) {
		case 1:
			lipArray[speakFrame * 3] = getMostChar(returnChar[speakSi],
					returnChar[speakSi + 1], returnChar[speakSi + 2],
					returnChar[speakSi + 3], returnChar[speakSi + 4],
					returnChar[speakSi + 5]);
			break;
		case 2:
			lipArray[speakFrame * 3] = getMostChar(returnChar[speakSi],
					returnChar[speakSi + 1], returnChar[speakSi + 2],
					returnChar[speakSi + 3], returnChar[speakSi + 4],
					returnChar[speakSi + 5]);
			lipArray[speakFrame * 3 + 1] = getMostChar(returnChar[speakSi + 6],
					returnChar[speakSi + 7], returnChar[speakSi + 8],
					returnChar[speakSi + 9], returnChar[speakSi + 10],
					returnChar[speakSi + 11], returnChar[speakSi + 12]);
		}
		lipArray[lipArray.length - 1] = '#';
	}

	/**
	 * 获取里面出现最多的字符
	 * 
	 * @param chars
	 * @return
	 */
	private char getMostChar(char... chars) {
		// '!' votes as 'f', so lipArray never holds '!', only 'a', 'e', 'f' or '#'.
		char[] charArray = new char[chars.length];
		for (int i = 0; i < charArray.length; i++) {
			if (chars[i] == '!') {
				charArray[i] = 'f';
			} else {
				charArray[i] = chars[i];
			}
		}
		int count = 0;
		char[] titleArray = new char[chars.length];
		int[] number = new int[chars.length];
		
		for (int i = 0; i < chars.length; i++) {
			boolean needAdd = true;
			for (int j = 0; j < count; j++) {
				if (titleArray[j] == charArray[i]) {
					number[j]++;
					needAdd = false;
					break;
				}
			}
			if (needAdd) {
				titleArray[count] = charArray[i];
				number[count] = 1;
				count++;
			}
		}
		
		// 排序
		for(int i = 0; i < count; i++){
			for(int i2 = i + 1; i2 < count; i2++){
				if(number[i]<number[i2]){
					int  intTemp = number[i2];
					char charTemp = titleArray[i2];
					
					number[i2] = number[i];
					titleArray[i2] = titleArray[i];
					
					number[i] = intTemp;
					titleArray[i] = charTemp;
				}
			}
		}
		
		return titleArray[0];
	}

	/**
	 * <b>初始化五帧组合</b>
	 */
	private void initGroup() {
		// Iterator n starts at index n − 1, so each step of hasNextGroup shifts the whole window
		// by one frame.
		energy_one = energyList.listIterator(0);
		energy_two = energyList.listIterator(1);
		energy_three = energyList.listIterator(2);
		energy_four = energyList.listIterator(3);
		energy_five = energyList.listIterator(4);
		zero_one = zeroList.listIterator(0);
		zero_two = zeroList.listIterator(1);
		zero_three = zeroList.listIterator(2);
		zero_four = zeroList.listIterator(3);
		zero_five = zeroList.listIterator(4);
	}

	/**
	 * 获取关键点集合
	 * 
	 * @return List<Integer> 关键点集合
	 */
	public List<Integer> getKeyPoint() {
		// Returns the live list, which the next calculateKeyPoint call clears and refills.
		return keyPoint;
	}

	/**
	 * 获取能量集合
	 * 
	 * @return List<Long> 能量集合
	 */
	public List<Long> getEnergyList() {
		// Returns the live list, which getBasicList clears and refills.
		return energyList;
	}

	/**
	 * 获取过零率集合
	 * 
	 * @return List<Long> 过零率集合
	 */
	public List<Long> getZeroList() {
		return zeroList;
	}

	/**
	 * <b>判断是否还有五帧组合</b> <br/>
	 * <p>
	 * 简要说明<br/>
	 * 如果有分析数据，返回true，否则为false。
	 * </p>
	 * 
	 * @return true/false 是否还有数据可分析
	 */
	private boolean hasNextGroup() {
		boolean result = false;
		// Only energy_five is checked because it runs out first; the zero iterators rely on
		// zeroList being as long as energyList.
		if (energy_five.hasNext()) {
			energy_one_value = energy_one.next().longValue();
			energy_two_value = energy_two.next().longValue();
			energy_three_value = energy_three.next().longValue();
			energy_four_value = energy_four.next().longValue();
			energy_five_value = energy_five.next().longValue();
			zero_one_value = zero_one.next().longValue();
			zero_two_value = zero_two.next().longValue();
			zero_three_value = zero_three.next().longValue();
			zero_four_value = zero_four.next().longValue();
			zero_five_value = zero_five.next().longValue();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 跳过后面+skipFrameNumber帧不进行解析
	 * 
	 * @param skipFrameNumber
	 *            跳过的帧数
	 * @return true 正常跳过,false 因为录音文件后面没有后面的帧数，跳过失败
	 */
	private boolean skipFrame(int skipFrameNumber) {
		// Each consumed window adds a 0, which keeps keyPoint aligned with the frames. false means
		// the data ran out partway, after zeros were added for the windows already consumed.
		boolean result = false;
		for (int i = 0; i < skipFrameNumber; i++) {
			if (!hasNextGroup()) {
				return result;
			}
			keyPoint.add(new Integer(0)); // 跳过的帧记为非关键点
		}
		return true;
	}

	/**
	 * The array getters return the fields themselves, so a caller's changes show up in this
	 * object.
	 */
	public long[] getEnergyArray() {
		return energyArray;
	}

	public int[] getZeroArray() {
		return zeroArray;
	}

	public int[] getKeyArray() {
		return keyArray;
	}

	public char[] getLipArray() {
		return lipArray;
	}

	public char[] getReturnChar() {
		return returnChar;
	}

}
