package com.elranor.skyisland.entity;

/**
 * <p>该类用于保存缓存的东西</p>
 * 
 */
public class ParametersClass {
	/**
	 * Untyped global slots. Writer and reader must agree on what is stored and cast it back.
	 */
	public static Object obj1;
	public static Object obj2;
}
