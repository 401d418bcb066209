/*
 * Hands out one shared Apache HttpClient configured with timeouts for obtaining a pooled
 * connection, connecting and reading. getHttpClient is synchronized and creates the client lazily
 * on the first call, then returns that same instance afterwards.
 */
package com.evbevan.lightapp.manager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient工具类
 */
public class HttpClientManager {
	/**
	 * 等待获取连接的超时时间
	 */
	public static final int WAIT_TIMEOUT = 1000 * 10;
	/**
	 * 链接超时时间
	 */
	public static final int CONNECT_TIMEOUT = 1000 * 10;
	/**
	 * 读取超时时间
	 */
	public static final int READ_TIMEOUT = 1000 * 10;

	/**
	 * Once created, held for the life of the process.
	 */
	private static DefaultHttpClient client = null;

	public synchronized static HttpClient getHttpClient() {
		return getDefaultHttpClient();

	}

	private static HttpClient getDefaultHttpClient() {
		if (null != client)
			return client;
		// This first client supplies the params object and scheme registry that the final client
		// reuses.
		client = new DefaultHttpClient();
		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = client.getConnectionManager();
		HttpParams params = client.getParams();

		// Values are in milliseconds: 1000 * 10 gives 10,000 ms for each timeout.
		ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);

		// 设置读取超时
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);

		// Replaced by a client backed by a thread-safe pooled connection manager, so concurrent
		// requests can share it.
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				conMgr.getSchemeRegistry()), params);
		return client;

	}

}
