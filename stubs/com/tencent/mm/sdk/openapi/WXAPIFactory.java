/*
 * Stand-in for the WeChat SDK factory. The client it gives sees no WeChat app:
 * registerApp and sendReq return false, isWXAppInstalled returns false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	/**
	 * appId is ignored; the WeChat SDK binds its client to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				return false;
			}
		};
	}
}
