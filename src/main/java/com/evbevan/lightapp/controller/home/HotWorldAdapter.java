/*
 * Shows each string of the array as a text cell inflated from item_hot_world.
 */
package com.evbevan.lightapp.controller.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbevan.lightapp.R;

/**
 * 搜索页的热词网格. Position i is element i of the array; the grid's item listener relies on it.
 */
public class HotWorldAdapter extends BaseAdapter {

	private Context context;
	private String[] hotWorlds;

	public HotWorldAdapter(Context context, String[] hotWorlds) {
		this.context = context;
		this.hotWorlds = hotWorlds;
	}

	@Override
	public int getCount() {
		// The array is kept by reference, and since an array's length is fixed, the count never
		// changes for this adapter.
		return hotWorlds.length;
	}

	@Override
	public String getItem(int position) {
		return hotWorlds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView keyword;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_world, null);
			keyword = (TextView) convertView.findViewById(R.id.keyword);
			// The tag holds the TextView itself, so a recycled view skips the lookup; with a
			// single field no holder class is needed.
			convertView.setTag(keyword);
		} else {
			keyword = (TextView) convertView.getTag();
		}
		keyword.setText(getItem(position));
		return convertView;
	}
}
