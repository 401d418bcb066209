/*
 * Adapter that shows each ClassifyData of the list as a grid cell with its title and its logo,
 * loaded through the shared ImageLoader. Cells are recycled through a ViewHolder stored as the
 * view's tag. Tapping a cell opens ClassifyItemActivity with the whole ClassifyData as the
 * Classify extra.
 */
package com.evbevan.lightapp.controller.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.view.home.ClassifyItemActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发现页的分类网格, 点击分类打开该分类的应用列表
 */
public class DiscoveryAdapter extends BaseAdapter {

	private Context context;
	/** The fragment refills this same list and calls notifyDataSetChanged. */
	private List<ClassifyData> list;

	public DiscoveryAdapter(Context context, List<ClassifyData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClassifyData getItem(int position) {
		return list.get(position);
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
			// Inflated without a parent. The holder's views are looked up once here and reused on
			// every later bind of this view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classify, null);
			holder.item = convertView.findViewById(R.id.item);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassifyData data = getItem(position);
		holder.name.setText(data.getTitle());
		ImageLoader.getInstance().displayImage(data.getLogoUrl(), holder.imgView);
		// The grid has no item listener, so each cell opens its category itself.
		holder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClassifyItemActivity.class);
				intent.putExtra("Classify", data);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		View item;
		TextView name;
		ImageView imgView;
	}
}
