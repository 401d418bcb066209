/*
 * Makes a ListView report the full height of all its rows, so an outer scrolling container does
 * the scrolling.
 */
package com.evbevan.lightapp.view.common;

import android.content.Context;
import android.widget.ListView;

/**
 * ListView that measures all its rows, for use inside another scrolling view.
 */
public class FixedListView extends ListView {

	public FixedListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can hold lets the list grow to the sum of
		// its rows. The two mode bits leave 30 bits for the size, hence the shift by 2.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
