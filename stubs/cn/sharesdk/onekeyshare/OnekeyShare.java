/*
 * Stand-in for the ShareSDK OnekeyShare share panel. show(Context) hands the share
 * on to Android's own chooser: an ACTION_SEND text/plain intent carrying the title
 * (EXTRA_SUBJECT and EXTRA_TITLE), the text followed by the URL (EXTRA_TEXT), and
 * the URL, title URL and image URL as extras.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	public static final String EXTRA_URL = "cn.sharesdk.onekeyshare.URL";
	public static final String EXTRA_TITLE_URL = "cn.sharesdk.onekeyshare.TITLE_URL";
	public static final String EXTRA_IMAGE_URL = "cn.sharesdk.onekeyshare.IMAGE_URL";

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_TEXT, joinTextAndUrl());
		send.putExtra(EXTRA_URL, url);
		send.putExtra(EXTRA_TITLE_URL, titleUrl);
		send.putExtra(EXTRA_IMAGE_URL, imageUrl);

		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private String joinTextAndUrl() {
		boolean hasText = text != null && text.length() > 0;
		boolean hasUrl = url != null && url.length() > 0;
		if (hasText && hasUrl) {
			return text + " " + url;
		}
		if (hasUrl) {
			return url;
		}
		return hasText ? text : "";
	}
}
