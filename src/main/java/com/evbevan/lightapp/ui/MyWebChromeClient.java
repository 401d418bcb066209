package com.evbevan.lightapp.ui;

import android.webkit.WebChromeClient;

/**
 * 网页的 WebChromeClient, 使页面的 alert/confirm 等对话框可以显示
 */
public class MyWebChromeClient extends WebChromeClient {
}
