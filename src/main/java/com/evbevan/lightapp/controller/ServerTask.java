/*
 * Runs one HTTP POST and reports to a CallBack with status 1 for HTTP 200, or 0 for any other
 * status or any exception, along with the response body or the exception text. The four-argument
 * constructor applies one timeout to both the connect and socket phases, and the three-argument
 * one leaves both at -1, so client defaults apply. Parameters are sent as a UTF-8 form body and
 * are also logged as a query-style string.
 */
package com.evbevan.lightapp.controller;

import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServerTask implements Runnable {
	public String url;
	List<NameValuePair> parameters;
	public CallBack callback;
	/**
	 * -1 means unset; run() applies a timeout only when it is 0 or more.
	 */
	int connectTimeout = -1;
	int soTimeout = -1;
	private static final String RESULT = "RESULT";
	private static final String URL = "URL";

	public ServerTask(String url, List<NameValuePair> parameters, int timeout, CallBack callback) {
		super();
		this.url = url;
		this.parameters = parameters;
		this.callback = callback;
		this.connectTimeout  = timeout;
		this.soTimeout = timeout;
	}

	public ServerTask(String url, List<NameValuePair> parameters, CallBack callback) {
		super();
		this.url = url;
		this.parameters = parameters;
		this.callback = callback;
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			if (connectTimeout > -1) {
				client.getParams().setParameter("http.connection.timeout", connectTimeout);
			}
			if (soTimeout > -1) {
				client.getParams().setParameter("http.socket.timeout", soTimeout);
			}
			HttpPost post = new HttpPost();
			post.setURI(new URI(url));
			ShowUrlParam(url,parameters);
			if (parameters != null) {
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
				post.setEntity(httpEntity);
			}
			HttpResponse response = client.execute(post);
			// Lines are appended without separators, so a multi-line body reaches the callback as
			// one string.
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			String result = strBuffer.toString();
			LogUtils.i(RESULT, "result = " + result);
			// The body is read before the status check, so non-200 responses still pass their body
			// to the callback with status 0.
			if (response.getStatusLine().getStatusCode() == 200) {
				// Request Successful
				callBack(1, result);
			} else {
				callBack(0, result);
			}
		} catch (Exception e) {
			// Covers a bad URI, encoding errors and I/O failures alike; the callback gets status 0
			// and e.toString().
			callBack(0, e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A new client is built on every run, so shutting down its connection manager here
			// releases that run's connections.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Passes the status (1 success, 0 failure) and the result to the callback, if any.
	 */
	private void callBack(int status, String result) {
		if (callback != null) {
			callback.execute(status, result);
		}
	}

    /**
     * View URL and parameters
     */
    private void ShowUrlParam(String url, List<NameValuePair> parameters) {
        // This string is for logging only, since the request uses the form entity. "?test=1" opens
        // the query so each pair can be added with "&", and values are not encoded; for example,
        // url U with pair name/x logs "U?test=1&name=x".
        String allUrl = url +"?test=1";
        if (parameters!=null) {
            for (int i = 0; i < parameters.size(); i++) {
                NameValuePair nameValuePair = parameters.get(i);
                allUrl += "&"+nameValuePair.getName()+"="+nameValuePair.getValue();

            }
        }
        LogUtils.i(URL, allUrl);
    }
}
