/*
 * WebView that installs its own WebViewClient and routes two kinds of events out of it. When a
 * RequestHandler is set, links whose url contains actionType= go to it instead of loading. Page
 * start, finish and error go to the WebViewListener, except the start and finish of data: error
 * pages. Both targets are optional and can be set or replaced at any time, since the client reads
 * the fields at each event.
 */
package com.evbevan.lightapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页容器
 * 页面打开的带 actionType 的链接交给 RequestHandler 处理, 页面的加载状态通知 WebViewListener
 */
public class CustomWebView extends WebView {

	private RequestHandler mRequestHandler;
	private WebViewListener mWebViewListener;

	/**
	 * 页面调用原生界面的处理器
	 */
	public interface RequestHandler {
		void handle(String url);
	}

	/**
	 * 页面加载监听
	 */
	public interface WebViewListener {
		void onStarted(WebView view, String url, Bitmap favicon);

		void onFinished(WebView view, String url);

		void onError(WebView view, String url);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// super is used so that a subclass overriding setWebViewClient still gets this client
		// installed.
		super.setWebViewClient(new CustomWebViewClient());
	}

	public void setRequestHandler(RequestHandler requestHandler) {
		mRequestHandler = requestHandler;
	}

	public void setWebViewListener(WebViewListener webViewListener) {
		mWebViewListener = webViewListener;
	}

	/**
	 * The error page that listeners load with loadData in onError is a data: url. Its start and
	 * finish are not reported, so onFinished does not undo what onError has shown.
	 */
	private boolean isErrorPage(String url) {
		return url != null && url.startsWith("data:");
	}

	protected class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With a handler set, a url carrying an actionType goes to it and the page stays;
			// other links load as usual.
			if (mRequestHandler != null && url.contains("actionType=")) {
				mRequestHandler.handle(url);
				return true;
			}
			// The base method returns false, so the WebView loads the url itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mWebViewListener != null && !isErrorPage(url)) {
				mWebViewListener.onStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mWebViewListener != null && !isErrorPage(url)) {
				mWebViewListener.onFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Unlike start and finish, errors are not filtered by isErrorPage; the listener
			// receives the failing url.
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (mWebViewListener != null) {
				mWebViewListener.onError(view, failingUrl);
			}
		}
	}
}
