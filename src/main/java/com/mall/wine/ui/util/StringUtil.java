package com.mall.wine.ui.util;

/**
 * 字符串操作类
 * 
 * 
 */
public class StringUtil {

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNull(String str) {
		// A string of only whitespace also counts as empty.
		return null == str || "".equals(str.trim());
	}
	
	
	/**
	 * 判断StringBuffer是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isStringBufferNull(StringBuffer str) {
		// Unlike isNull, this does not trim, so "  " is not empty.
		return null == str || "".equals(str.toString());
	}
}
