/*
 * Stand-in for the ShareSDK Sina Weibo platform: only its name, used with ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	private SinaWeibo() {
	}
}
