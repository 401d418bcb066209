/*
 * Stand-in for the MobTools UIHandler used by ShareSDK callers: delivers a message
 * to its callback on the main thread.
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	private UIHandler() {
	}

	public static void sendMessage(final Message msg, final Handler.Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
	}
}
