/*
 * Stand-in for the ShareSDK sign-in framework entry point: initSDK does nothing;
 * getPlatform gives a Platform for the given name (see Platform for its behaviour).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
