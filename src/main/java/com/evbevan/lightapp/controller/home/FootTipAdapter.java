/*
 * Lists shortcuts with a logo, a title, a one-line summary and a button that reads "打开" for
 * shortcuts already in the locally stored list and "添加" otherwise. Rows are built in code and
 * reused through a ViewHolder tag. When the footer is enabled, the last position shows the
 * inherited footer view instead of its list entry. Tapping a row or an open button starts
 * ContentActivity with the shortcut. Tapping add runs ShortcutHelper.ActionGetApp; on success the
 * button turns to open and the shortcut joins the cached stored list.
 */
package com.evbevan.lightapp.controller.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.FooterView;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FootTipAdapter extends BaseListAdapter {

	private Context context;
	private List<ShortcutBean> list;
	private int margin;
	
	/**
	 * Loaded once in the constructor and changed only by a successful add here, so later changes
	 * to the stored list are seen only by a new adapter.
	 */
	private List<ShortcutBean> mCurrentShortcutList;

	public FootTipAdapter(Context context, List<ShortcutBean> list) {
		super(context);
		this.context = context;
		this.list = list;
		// 15 dp converted to pixels by StringUtil, used for image margins and button padding, with
		// a third of it as smaller spacing.
		margin = StringUtil.dip2px(context, 15);
		
		mCurrentShortcutList = ShortcutManager.loadShortcutList(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShortcutBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// While the footer is enabled, the last list entry is never drawn as a row; it only
		// reserves the footer's position.
		if (footerViewEnable && position == list.size() - 1) {
			// Created on first need and reused after that. Its width is the screen width from
			// BaseListAdapter, and a click is passed to ml only when one was set.
			if (footerView == null) {
				footerView = new FooterView(parent.getContext());
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(
						screen_width,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (ml != null) {
							ml.onClick(view);
						}
					}
				});
			}
			return footerView;
		}else{
			ViewHolder viewHolder = null;

			// A recycled footer carries no ViewHolder tag, so it is not reused as a row; a new row
			// is built instead.
			if (convertView == null || convertView == footerView) {
				viewHolder = new ViewHolder();
				viewHolder.item_layout = new RelativeLayout(context);
				viewHolder.item_layout.setBackgroundColor(Color.WHITE);
				viewHolder.item_layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				viewHolder.image = new ImageView(context);
				// Ids 1 to 4 let the RelativeLayout rules place the views against each other. The
				// name sits right of the image and is top-aligned with it. The summary sits below
				// the name, is bottom-aligned with the image and stays left of the button, id 4.
				viewHolder.image.setId(1);
				RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(StringUtil.dip2px(context, 50), StringUtil.dip2px(context, 50));
				image_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				image_params.addRule(RelativeLayout.CENTER_VERTICAL);
				image_params.setMargins(margin, margin, margin, margin);
				viewHolder.image.setLayoutParams(image_params);
				viewHolder.item_layout.addView(viewHolder.image);

				viewHolder.label_name= new TextView(context);
				viewHolder.label_name.setId(2);
				viewHolder.label_name.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams label_name_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				label_name_params.addRule(RelativeLayout.RIGHT_OF, 1);
				label_name_params.addRule(RelativeLayout.ALIGN_TOP, 1);
				// margin/3 is integer division, so a 45 px margin gives 15 px below the name.
				label_name_params.setMargins(0, 0, margin, margin/3);
				viewHolder.label_name.setLayoutParams(label_name_params);
				viewHolder.item_layout.addView(viewHolder.label_name);

				viewHolder.label_summary = new TextView(context);
				viewHolder.label_summary.setId(3);
				viewHolder.label_summary.setTextSize(13);
				viewHolder.label_summary.setSingleLine(true);
				viewHolder.label_summary.setEllipsize(TextUtils.TruncateAt.END);
				// ARGB with full alpha, giving a mid grey.
				viewHolder.label_summary.setTextColor(0xff7b7b7b);
				RelativeLayout.LayoutParams label_summary_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				label_summary_params.addRule(RelativeLayout.RIGHT_OF, 1);
				label_summary_params.addRule(RelativeLayout.BELOW, 2);
				label_summary_params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
				label_summary_params.addRule(RelativeLayout.LEFT_OF, 4);
				viewHolder.label_summary.setLayoutParams(label_summary_params);
				viewHolder.item_layout.addView(viewHolder.label_summary);

				viewHolder.btn_add = new Button(context);
				viewHolder.btn_add.setTextSize(12);
				viewHolder.btn_add.setId(4);
				RelativeLayout.LayoutParams btn_add_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				btn_add_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btn_add_params.addRule(RelativeLayout.CENTER_VERTICAL);
				btn_add_params.setMargins(0, 0, margin, 0);
				viewHolder.btn_add.setPadding(margin, margin/3, margin, margin/3);
				viewHolder.btn_add.setLayoutParams(btn_add_params);
				viewHolder.item_layout.addView(viewHolder.btn_add);

				convertView = viewHolder.item_layout;
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A null entry gets no new data or click listener, so a recycled row keeps what it
			// showed before.
			if (list.get(position) != null) {
				viewHolder.setData(position);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ContentActivity.start(context, getItem(position), "ACTION_APP");
					}
				});
			}

			return convertView;
		}
	}

	class ViewHolder {
		RelativeLayout item_layout;
		ImageView image;
		TextView label_name;
		TextView label_summary;
		Button btn_add;

		void setData(int position) {
			label_name.setText(getItem(position).getTitle());
			label_summary.setText(getItem(position).getSummary());
			ImageLoader.getInstance().displayImage(getItem(position).getLogoUrl(), image);
			// Picks the button state by whether the cached stored list contains this shortcut,
			// using ShortcutBean's equality.
			setButton(mCurrentShortcutList.contains(getItem(position)),position);
		}

		void setButton(boolean flag,final int position) {
			if(flag){
				btn_add.setText("打开");
				btn_add.setTextColor(0xff2ad0a0);
				btn_add.setBackgroundResource(R.drawable.btn_selector_stroke);
				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ContentActivity.start(context, getItem(position), "ACTION_APP");
					}
				});
			}else {
				btn_add.setText("添加");
				btn_add.setTextColor(Color.WHITE);
				btn_add.setBackgroundResource(R.drawable.btn_selector_solid);
				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// exec casts the context to Activity, so adding works only when the
						// adapter was built with an Activity context.
						new ShortcutHelper.ActionGetApp(getItem(position), new ShortcutHelper.Callback() {
							@Override
							public void onSuccess(Object object) {
								// Updates the button and the cached list, so this row and later
								// binds show open without reloading the stored list.
								setButton(true, position);
								mCurrentShortcutList.add(getItem(position));
								Toast.makeText(context, "应用[" + list.get(position).getTitle() + "]已成功添加！", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(Object object) {

							}
						}).exec((Activity) context);
					}
				});
			}
		}
	}
}
