/*
 * Placeholder widget that inflates the widget_empty layout and ignores refresh and remove events;
 * concrete subclasses still have to supply onClick.
 */
package com.evbevan.lightapp.view.home.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evbevan.lightapp.R;

/**
 * <h1>空的控件<h1/>
 */
public abstract class WidgetEmpty extends BaseWidget<TextView> {
	
	public WidgetEmpty(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResID() {
		return R.layout.widget_empty;
	}

	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onRemove(View v) {
		
	}

}
