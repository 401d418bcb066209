/*
 * Stand-in for the WeChat SDK client interface (see WXAPIFactory for the behaviour).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendAuth.Req req);
}
