package com.elranor.skyisland.entity;

import android.view.View;

/**
 * <p>该类用于保存缓存的东西</p>
 * 
 */
public class ParametersClass {
	public static Object obj1;
	/**
	 * The record button whose click TipActivity passes on once the first-run tip is closed.
	 */
	public static View recordButton;
}
