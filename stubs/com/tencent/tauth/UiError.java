/*
 * Stand-in for the Tencent (QQ) open SDK: the error handed to IUiListener.onError.
 */
package com.tencent.tauth;

/**
 * No errorCode, errorMessage or errorDetail fields here, unlike the QQ SDK's UiError.
 */
public class UiError {
}
