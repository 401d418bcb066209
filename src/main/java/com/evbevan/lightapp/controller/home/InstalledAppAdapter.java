/*
 * Lists installed applications from the given list, each row showing the app's icon drawable and
 * name. The drawable is set directly, so nothing is loaded while binding. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.evbevan.lightapp.controller.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.InstalledApp;

import java.util.List;

/**
 * 本机已安装应用列表, 匹配结果返回前显示
 */
public class InstalledAppAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference; the count and the rows follow whatever this list holds when the view next
	 * asks.
	 */
	private List<InstalledApp> app_list;

	public InstalledAppAdapter(Context context, List<InstalledApp> app_list) {
		this.context = context;
		this.app_list = app_list;
	}

	@Override
	public int getCount() {
		return app_list.size();
	}

	@Override
	public InstalledApp getItem(int position) {
		return app_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_installed_list, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			// The tag was set when this row was first inflated, so the cast always finds a holder.
			holder = (ViewHolder) convertView.getTag();
		}
		InstalledApp app = getItem(position);
		holder.image.setImageDrawable(app.getIcon());
		holder.name.setText(app.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
	}
}
