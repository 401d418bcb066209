/*
 * Web view for app content, with JavaScript and MyWebChromeClient enabled. It installs its own
 * client, a CustomWebViewClient subclass, so action links and page events keep flowing to the
 * inherited handler and listener. From whatever client callers pass in, it takes only request
 * interception.
 */
package com.evbevan.lightapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 轻应用内容的网页容器
 */
public class ContentWebView extends CustomWebView {

	/**
	 * The client given to setWebViewClient. It does not replace the page listener: requests are
	 * passed on to it, and page events still reach the WebViewListener.
	 */
	private WebViewClient mWebViewClient;

	public ContentWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// Replaces the client installed by CustomWebView's constructor. super is used because this
		// class's own setWebViewClient only stores the client.
		super.setWebViewClient(new ContentWebViewClient());

		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		setWebChromeClient(new MyWebChromeClient());
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Only shouldInterceptRequest of this client is ever called; none of its other callbacks
		// run.
		mWebViewClient = client;
	}

	/**
	 * 返回上一页
	 *
	 * @return false 已是第一页
	 */
	public boolean gotoBack() {
		if (canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}

	private class ContentWebViewClient extends CustomWebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (mWebViewClient != null) {
				return mWebViewClient.shouldInterceptRequest(view, url);
			}
			return super.shouldInterceptRequest(view, url);
		}
	}
}
