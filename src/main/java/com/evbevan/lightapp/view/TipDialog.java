/*
 * Wraps the tip layout in a themed dialog and exposes its message text and the click listeners of
 * its confirm and cancel buttons. Callers set the listeners before showing the dialog, and dismiss
 * it from within those listeners.
 */
package com.evbevan.lightapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evbevan.lightapp.R;

/**
 * Two-button tip dialog. The buttons do not close it; their listeners decide.
 */
public class TipDialog extends Dialog {
	private TextView text_tip;
	private Button confirm;
	private Button cancel;

	public TipDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_tip);
		text_tip = (TextView) findViewById(R.id.text_tip);
		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
	}

	public void setMsg(String msg) {
		text_tip.setText(msg);
	}

	/**
	 * Each call replaces the previous confirm listener. None is set by default, so a tap does
	 * nothing until one is.
	 */
	public void setConfirmListener(View.OnClickListener onClickListener) {
		confirm.setOnClickListener(onClickListener);
	}

	public void setCancelListener(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}
}
