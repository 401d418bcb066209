/*
 * Stand-in for the Tencent (QQ) open SDK client. No QQ account is signed in:
 * login() reports onError to its listener, and request() has no service to reach
 * and throws IOException.
 */
package com.tencent.tauth;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.open.utils.HttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/**
	 * scope is ignored; the QQ SDK requests those permissions.
	 */
	public void login(Fragment fragment, String scope, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError());
		}
	}

	public JSONObject request(String url, Bundle params, String httpMethod)
			throws IOException, JSONException, HttpUtils.NetworkUnavailableException,
			HttpUtils.HttpStatusException {
		throw new IOException("No QQ account is signed in");
	}
}
