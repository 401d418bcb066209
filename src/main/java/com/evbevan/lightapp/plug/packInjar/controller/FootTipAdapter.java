/*
 * Shows shortcut entries in the same code-built rows as the plain app list, but extends
 * BaseListAdapter so the last position can be replaced by a footer tip. getView branches first on
 * position. When footerViewEnable is set and the position is the list's last index, it returns a
 * single lazily created FooterView whose clicks are forwarded to the inherited ml listener. Every
 * other position builds or reuses an icon, title, summary and button row. Button state comes from
 * a shortcut list loaded at construction, which is updated after a successful add or a row tap.
 */
package com.evbevan.lightapp.plug.packInjar.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.controller.home.BaseListAdapter;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.FooterView;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FootTipAdapter extends BaseListAdapter {

	private Context context;
	private int margin;
	/**
	 * mCurrentShortcutList decides between open and add buttons, and grows on successful adds and
	 * on row taps.
	 */
	private List<ShortcutManager.ShortcutBean> list,mCurrentShortcutList;

	public FootTipAdapter (Context context, List<ShortcutManager.ShortcutBean> list){
		super(context);
		this.context = context;
		this.list = list;
		margin = StringUtil.dip2px(context, 15);
		mCurrentShortcutList = ShortcutManager.loadShortcutList(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShortcutManager.ShortcutBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//最后一条显示底部提示条
		if (!footerViewEnable || position!=list.size()-1){
			// The footer view carries no ViewHolder tag, so a recycled footer is never reused as a
			// row; a fresh row is built instead.
			if(convertView == null || (convertView != null && convertView == footerView)){
				holder = new ViewHolder();
				holder.item_layout = new RelativeLayout(context);
				holder.item_layout.setBackgroundColor(0xffffffff);
				holder.item_layout.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                /*
                 * image
                 */
				holder.image = new ImageView(context);
				// Ids 1 to 4 (icon, title, summary, button) are the anchors the layout rules below
				// name.
				holder.image.setId(1);
				RelativeLayout.LayoutParams  image_params = new RelativeLayout.LayoutParams(
						StringUtil.dip2px(context, 50),StringUtil.dip2px(context, 50));
				image_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				image_params.addRule(RelativeLayout.CENTER_VERTICAL);
				image_params.setMargins(margin, margin, margin, margin);
				holder.image.setLayoutParams(image_params);
				holder.item_layout.addView(holder.image);
                /*
                 * name
                 */
				holder.label_name = new TextView(context);
				holder.label_name.setId(2);
				holder.label_name.setTextColor(0xff000000);
				RelativeLayout.LayoutParams  label_name_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				label_name_params.addRule(RelativeLayout.RIGHT_OF,1);
				label_name_params.addRule(RelativeLayout.ALIGN_TOP,1);
				label_name_params.setMargins(0, 0,margin,margin/3);
				holder.label_name.setLayoutParams(label_name_params);
				holder.item_layout.addView(holder.label_name);
                /*
                 * summary
                 */
				holder.label_summary = new TextView(context);
				holder.label_summary.setId(3);
				holder.label_summary.setTextSize(13);
				holder.label_summary.setSingleLine(true);
				holder.label_summary.setEllipsize(TextUtils.TruncateAt.END);
				holder.label_summary.setTextColor(0xff7b7b7b);
				RelativeLayout.LayoutParams  label_summary_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				label_summary_params.addRule(RelativeLayout.RIGHT_OF,1);
				label_summary_params.addRule(RelativeLayout.BELOW,2);
				label_summary_params.addRule(RelativeLayout.ALIGN_BOTTOM,1);
				// The summary is held between the icon, the title and the button (id 4), so its
				// single line ellipsizes before reaching the button.
				label_summary_params.addRule(RelativeLayout.LEFT_OF,4);
				holder.label_summary.setLayoutParams(label_summary_params);
				holder.item_layout.addView(holder.label_summary);
                /*
				 * button
                 */
				holder.btn_add = new Button(context);
				holder.btn_add.setTextSize(12);
				holder.btn_add.setId(4);
				RelativeLayout.LayoutParams  btn_add_params = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				btn_add_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btn_add_params.addRule(RelativeLayout.CENTER_VERTICAL);
				btn_add_params.setMargins(0, 0,margin,0);
				holder.btn_add.setPadding(margin,margin/3,margin,margin/3);
				holder.btn_add.setLayoutParams(btn_add_params);
				holder.item_layout.addView(holder.btn_add);
				convertView = holder.item_layout;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		}else {
			// One FooterView is kept in the inherited field and returned for the footer position
			// on every call. It is sized to screen_width and created with the parent's context.
			if(footerView == null)
			{
				footerView = new FooterView(parent.getContext());
				footerView.setLayoutParams(new AbsListView.LayoutParams(screen_width, AbsListView.LayoutParams.WRAP_CONTENT));
				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ml may be unset, so the click is passed on only when a listener exists.
						if(ml != null)
						{
							ml.onClick(v);
						}
					}
				});
			}
			return footerView;
		}

		// A null entry skips binding, leaving whatever the reused or new row already shows.
		if(list.get(position)!=null){
			holder.setData(position);
            // Each bind sets a fresh listener for the current position. Tapping opens the entry
            // and also appends it to mCurrentShortcutList.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContentActivity.start(context, getItem(position), "ACTION_APP");
					mCurrentShortcutList.add(getItem(position));
				}
			});
		}
		return convertView;
	}

	class ViewHolder{
		RelativeLayout item_layout;
		ImageView image;
		TextView label_name;
		TextView label_summary;
		Button btn_add;

		void setData(final int position){
			label_name.setText(getItem(position).getTitle());
			label_summary.setText(getItem(position).getSummary());
			ImageLoader.getInstance().displayImage(getItem(position).getLogoUrl(),image);
			setButton(mCurrentShortcutList.contains(getItem(position)),position);
		}

		/**
		 * Resets text, colour, background and listener on every call because the button may come
		 * from a recycled row. true shows the stroked 打开 (open) launcher; false shows the solid 添加
		 * (add) button.
		 */
		void setButton(boolean flag,final int position){

			if(flag){
				btn_add.setText("打开");
				btn_add.setTextColor(0xff2ad0a0);
				btn_add.setBackgroundResource(R.drawable.btn_selector_stroke);
				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContentActivity.start(context, getItem(position), "ACTION_APP");
					}
				});
			}else{
				btn_add.setText("添加");
				btn_add.setTextColor(0xffffffff);
				btn_add.setBackgroundResource(R.drawable.btn_selector_solid);
				btn_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShortcutHelper.ActionGetApp action = new ShortcutHelper.ActionGetApp(getItem(position), new ShortcutHelper.Callback() {
							@Override
							public void onSuccess(Object data) {
								// On success the button flips to the open state and the entry is
								// recorded so rebinds keep it. A failure leaves the add button
								// unchanged.
								setButton(true,position);
								mCurrentShortcutList.add(getItem(position));
							}

							@Override
							public void onFailure(Object data) {
							}
						});
						// The context passed to the constructor must be an Activity for this cast
						// to succeed.
						action.exec((Activity)context);
					}
				});
			}
		}
	}
}
