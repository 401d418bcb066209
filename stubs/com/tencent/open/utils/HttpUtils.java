/*
 * Stand-in for the Tencent (QQ) open SDK HTTP helper: only the two exception types
 * that Tencent.request declares and callers catch.
 */
package com.tencent.open.utils;

public class HttpUtils {

	public static class NetworkUnavailableException extends Exception {
	}

	public static class HttpStatusException extends Exception {
	}
}
