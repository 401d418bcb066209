/*
 * Keeps at most one LoadingProgress on screen, in a static field shared by all callers.
 */
package com.evbevan.lightapp.view;

import android.content.Context;

import com.evbevan.lightapp.R;

/**
 * One progress dialog at a time, held statically so it can be dismissed without a reference.
 */
public class DialogUtil {

	private static LoadingProgress progressDialog;

	public static void showProgressDialog(Context context, String msg) {
		// Closing the previous dialog first means repeated calls never stack dialogs or lose the
		// handle to an open one.
		dismissProgressDialog();
		progressDialog = new LoadingProgress(context, R.style.MyDialog, msg);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a second dismiss call do nothing.
			progressDialog = null;
		}
	}
}
