/*
 * Stand-in for the ShareSDK WeChat platform: only its name, used with ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";

	private Wechat() {
	}
}
