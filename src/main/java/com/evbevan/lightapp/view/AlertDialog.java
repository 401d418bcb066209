/*
 * Dialog that shows a message, an optional icon fetched by URL, and three buttons whose labels and
 * click listeners the caller sets. The layout is inflated and its views are looked up in the
 * constructor, so every setter works on a dialog that has not been shown yet.
 */
package com.evbevan.lightapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlertDialog extends Dialog{
	private ImageView icon_view;
	private TextView title_view;
	private Button confirm;
	private Button cancel;
	private Button refuse;

	/**
	 * Binding the views here rather than in onCreate lets callers set text and listeners before
	 * show() is called.
	 */
	public AlertDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_alert_add_shortcut);
		icon_view = (ImageView)findViewById(R.id.icon_view);
		title_view = (TextView)findViewById(R.id.text_tip);
		refuse = (Button)findViewById(R.id.refuse);
		cancel = (Button)findViewById(R.id.cancel);
		confirm = (Button)findViewById(R.id.confirm);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	public void setConfirmListener(View.OnClickListener onClickListener){
		confirm.setOnClickListener(onClickListener);
	}
	
	/**
	 * Despite its name, this wires the button with id cancel, while setCancelListener wires the
	 * one with id refuse.
	 */
	public void setIgnoreListener(View.OnClickListener onClickListener){
		cancel.setOnClickListener(onClickListener);
	}
	
	public void setCancelListener(View.OnClickListener onClickListener){
		refuse.setOnClickListener(onClickListener);
	}
	
	public void setMsg(String msg){
		title_view.setText(msg);
	}
	
	/**
	 * A null or empty URL leaves the icon view untouched, so it keeps whatever the layout shows.
	 */
	public void setIcon(String icon_url){
		if(!TextUtils.isEmpty(icon_url))
			ImageLoader.getInstance().displayImage(icon_url, icon_view);
	}
	
	public void setConfirmText(String confirmStr){
		confirm.setText(confirmStr);
	}
	
	public void setIgnoreText(String ignoreStr){
		cancel.setText(ignoreStr);
	}
	
	public void setCancelText(String cancelStr){
		refuse.setText(cancelStr);
	}
}
