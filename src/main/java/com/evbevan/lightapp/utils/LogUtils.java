/*
 * Passes info and error messages, with their tag, straight to Android's Log.
 */
package com.evbevan.lightapp.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
