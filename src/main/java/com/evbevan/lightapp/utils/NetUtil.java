/*
 * Starts HTTP requests by wrapping the URL, parameters and callback in a ServerTask and handing it
 * to ThreadPoolUtil. Both methods return at once.
 */
package com.evbevan.lightapp.utils;

import com.evbevan.lightapp.controller.ServerTask;
import com.evbevan.lightapp.model.entity.CallBack;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求: 请求交给线程池执行, callBack 在线程池的线程中回调
 */
public class NetUtil {

	public static void executeHttpRequest(String url, List<NameValuePair> params, CallBack callBack) {
		// This overload leaves the timeout choice to ServerTask's constructor without a timeout.
		ThreadPoolUtil.executeRunnable(new ServerTask(url, params, callBack));
	}

	/**
	 * timeout 为 -1 时使用默认超时
	 */
	public static void executeHttpRequest(String url, List<NameValuePair> params, int timeout, CallBack callBack) {
		ThreadPoolUtil.executeRunnable(new ServerTask(url, params, timeout, callBack));
	}
}
