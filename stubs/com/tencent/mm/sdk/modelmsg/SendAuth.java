/*
 * Stand-in for the WeChat SDK sign-in message: only the request with its scope and state.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

	private SendAuth() {
	}

	public static class Req {
		public String scope;
		public String state;
	}
}
