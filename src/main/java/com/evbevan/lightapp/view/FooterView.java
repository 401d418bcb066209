/*
 * Inflates the list footer layout into itself and switches it between idle text, a loading state
 * with spinner, and a hidden state.
 */
package com.evbevan.lightapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;

/**
 * Footer row of the paged lists. It starts as "load more"; setStatus(2) shows the loading state
 * and setStatus(4) (View.INVISIBLE) hides the content while the row keeps its place.
 */
public class FooterView extends LinearLayout {

	private View foot_view_layout;
	private View footer_loading;
	private TextView footview_text;

	public FooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_list_no_connect, this);
		foot_view_layout = findViewById(R.id.foot_view_layout);
		footer_loading = findViewById(R.id.footer_loading);
		footview_text = (TextView) findViewById(R.id.footview_text);
		// The spinner starts hidden, so only the pre-loading text shows until setStatus(2).
		footer_loading.setVisibility(View.GONE);
		footview_text.setText(R.string.label_page_pre_loading);
	}

	/**
	 * Only 2 and 4 are handled, and any other value changes nothing. No status restores the idle
	 * text once loading has been shown.
	 */
	public void setStatus(int status) {
		switch (status) {
		case 2:
			foot_view_layout.setVisibility(View.VISIBLE);
			footer_loading.setVisibility(View.VISIBLE);
			footview_text.setText(R.string.label_page_loading);
			break;
		case 4:
			// Only the outer layout is hidden; the spinner and text keep their state, so a later
			// setStatus(2) shows the loading state again.
			foot_view_layout.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
