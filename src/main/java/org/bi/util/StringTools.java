/*
 * Provides small string checks and joining helpers.
 */
package org.bi.util;

/**
 * 字符串工具类
 * 
 */
public class StringTools {

	/**
	 * null或空串（不去空格）为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace is not trimmed, so " " counts as not empty.
		return null == str || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 数组转为逗号分隔的字符串，作为一个SQL参数使用，如 {"A","B"} 为 "A,B"
	 */
	public static String arryToStr(String[] arry) {
		// Both a null array and an empty array give "".
		if (null == arry) {
			return "";
		}
		return String.join(",", arry);
	}
}
