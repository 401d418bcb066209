/*
 * Adds nothing to CustomWebView and only provides the (Context, AttributeSet) constructor that
 * layout inflation uses.
 */
package com.evbevan.lightapp.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带 banner 页面的网页容器
 */
public class MyCustomWebView extends CustomWebView {

	public MyCustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
