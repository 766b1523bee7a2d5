/*
 * Wraps android.util.Log at info, debug and error level; each call tags its message with
 * "MobileService" plus the class's simple name, for example "MobileServiceHttpUtil", and a null
 * class gives "MobileServiceUnKnown".
 */
package com.mall.wine.ui.util;

import android.util.Log;

/**
 * 日志输出工具类
 */
public class LogUtil {
	private static final boolean isDebug = true;
	public static boolean isDebugEnabled()
	{
		return true;
	}
	public static boolean isNeedLogin = true;
	public static final int OPT_IN_LOG = 0;
	/** 输出正常调试信息*/
	public static final int OPT_OUT_LOG = 1;
	/**
	 * 输出有关信息
	 * 
	 * @param clazz
	 * @param message
	 */
	public static void LogI(Class clazz, String message)
	{
		String tag = (clazz==null?"UnKnown":clazz.getSimpleName());
		// Prepending "" turns a null message into the text "null".
		Log.i("MobileService" + tag, "" + message);
	}

	public static void LogD(Class clazz, String message)
	{
		String tag = (clazz==null?"UnKnown":clazz.getSimpleName());
		Log.d("MobileService" + tag, "" + message);
	}
	
	public static void LogE(Class clazz, String message)
	{
		String tag = (clazz==null?"UnKnown":clazz.getSimpleName());
		Log.e("MobileService" + tag, "" + message);
	}
	
}
