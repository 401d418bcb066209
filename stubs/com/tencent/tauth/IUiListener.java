/*
 * Stand-in for the Tencent (QQ) open SDK: the listener told the outcome of Tencent.login.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
