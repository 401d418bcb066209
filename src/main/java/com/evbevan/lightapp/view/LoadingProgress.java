/*
 * Builds the loading dialog from its layout under the given theme, and fills in its message if one
 * is given.
 */
package com.evbevan.lightapp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evbevan.lightapp.R;

/**
 * Progress dialog with an optional message; an empty message hides the text.
 */
public class LoadingProgress extends Dialog {

	private TextView progress_text;

	public LoadingProgress(Context context, int themeResId, String info) {
		super(context, themeResId);
		setContentView(R.layout.dialog_loading);
		progress_text = (TextView) findViewById(R.id.progress_text);
		// TextUtils.isEmpty treats null and "" alike, so both hide the text view instead of
		// showing an empty line.
		if (TextUtils.isEmpty(info)) {
			progress_text.setVisibility(View.GONE);
		} else {
			progress_text.setText(info);
		}
	}
}
