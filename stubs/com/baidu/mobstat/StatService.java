/*
 * Stand-in for the Baidu Mobstat analytics SDK (StatService).
 * Here it only writes each page and event it is given to android.util.Log;
 * nothing is collected or sent anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.WebView;

public class StatService {

	private static final String TAG = "StatService";

	private StatService() {
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + nameOf(context));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + nameOf(context));
	}

	public static void onResume(Fragment fragment) {
		Log.i(TAG, "onResume " + nameOf(fragment));
	}

	public static void onPause(Fragment fragment) {
		Log.i(TAG, "onPause " + nameOf(fragment));
	}

	public static void onPageStart(Context context, String pageName) {
		Log.i(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Log.i(TAG, "onPageEnd " + pageName);
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.i(TAG, "onEvent " + eventId + " label=" + label + " count=" + count);
	}

	/** The analytics page bridge is not provided by this stand-in; nothing is added to the WebView. */
	public static void bindJSInterface(Context context, WebView webView) {
	}

	private static String nameOf(Object o) {
		return o == null ? "null" : o.getClass().getName();
	}
}
