/*
 * Initialises the share SDK, fills a one-key share dialog and shows it. The url serves as both
 * title link and share link, and content is the share text, blanked when StringUtil.isNull holds.
 */
package com.evbevan.lightapp.utils;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShareUtil {

	public static void showShare(Context context, String title, String text,
			String ImagePath, String url, String content) {

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(title);
		// 标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		if (StringUtil.isNull(content)) {
			content = "";
		}
		Log.i("EEE", "content = " + content);
		oks.setText(content);
		// 分享网络图片
		Log.i("CJL", "ImagePath = " + ImagePath);

		oks.setImageUrl(ImagePath);

		// 分享链接
		oks.setUrl(url);
		// 启动分享GUI
		oks.show(context);

	}

}
