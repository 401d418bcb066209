/*
 * Shows a list of titles in which only the row whose position equals the selected position shows
 * its check image. getView reuses rows through a ViewHolder kept in the row's tag. The holder's
 * fill reads the adapter's selected position at bind time, so after setSelectedPosition the mark
 * moves only when rows are bound again, for example after notifyDataSetChanged.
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
import com.evbevan.lightapp.model.entity.ClassifyData;

import java.util.List;

public class ClassifyAdapter<T> extends BaseAdapter {
	//标题列表
	private List<T> mDataList = null;
	//上下文
	private Context mContext;
	//常量：选中位置
	private int selectedPosition = -1;
	/**
	 * 构造方法
	 * @param context：上下文
	 * @param list：标题列表
	 */
	public ClassifyAdapter(Context context, List<T> list) {
		mContext = context;
		mDataList = list;
	}
	/**
	 * 赋值方法
	 * @param list
	 */
	public void setList(List<T> list){
		this.mDataList = list;
	}
	
	/**
	 * 获取标题数量
	 * @return int
	 */
	public int getCount() {
		return mDataList.size();
	}
	/**
	 * 根据索引获取对应位置的标题
	 */
	public T getItem(int position) {
		return mDataList.get(position);
	}
	/**
	 * 获取标题ID
	 * @return
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	/**
	 * 视图显示
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each element must be a ClassifyData whatever T is; any other type throws
		// ClassCastException here.
		final ClassifyData data = (ClassifyData) mDataList.get(position);
		ViewHolder mHolder = null;
		
		if (convertView == null) {
			// 引用分类视图
			convertView = LayoutInflater.from(mContext).inflate(
			R.layout.list_item_classify, null);
			// 实例化分类Holder
			mHolder = new ViewHolder(mContext, convertView, data);
			// 设置
			convertView.setTag(mHolder);
		} else {
			// A recycled row already holds its ViewHolder, so only its content is refilled below.
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 分类适配器内容填入
		mHolder.fill(data, position);
		return convertView;
	}
	/**
	 * 实例化Holder
	 *
	 */
	public class ViewHolder {
		// 分类标题
		private TextView mTitle;
		// 视图图片
		private ImageView mCheckbox;

		public ViewHolder(Context context, View view, ClassifyData data) {
			// 标题
			mTitle = (TextView) view.findViewById(android.R.id.title);
			// 对框
			mCheckbox = (ImageView) view.findViewById(android.R.id.checkbox);
		}

		public void fill(ClassifyData data, int position) {
			// 标题
			mTitle.setText(data.getTitle());
			// 显示
			mCheckbox.setVisibility((getSelectedPosition() == position) ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
