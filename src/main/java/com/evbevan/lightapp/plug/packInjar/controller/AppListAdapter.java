/*
 * Feeds a list view with shortcut entries. Each row is built in code as a RelativeLayout holding a
 * 50dp icon, a title, a one-line summary and an action button. The constructor loads the current
 * shortcut list once, and each bind checks the entry against it. Entries already present get an
 * open-style button; the others get an add-style button whose success callback switches the button
 * and appends the entry, so later rebinds keep the open state. Tapping a row or an open button
 * starts ContentActivity with the entry and "ACTION_APP". addStateDrawable separately builds
 * rounded, state-dependent backgrounds from three colours.
 */
package com.evbevan.lightapp.plug.packInjar.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * 15dp converted to pixels once and reused for icon margins, right-hand insets and, divided by
	 * three, vertical spacing. The division is integer division: if it yields 30px, the spacing is
	 * 10px.
	 */
	private int margin;
	/**
	 * list is the data shown. mCurrentShortcutList holds entries already added as shortcuts;
	 * contains() on it picks the button state, and it is appended to after a successful add.
	 */
	private List<ShortcutManager.ShortcutBean> list,mCurrentShortcutList;

	public AppListAdapter (Context context, List<ShortcutManager.ShortcutBean> list){
		this.context = context;
		this.list = list;
		margin = StringUtil.dip2px(context, 15);
		// Loaded once per adapter rather than per row, so each bind only needs a contains()
		// lookup.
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
		// Every row reports id 0, so ids carry no meaning for the list view.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are built only when the list offers no recycled view. A recycled row keeps its
		// child views and holder in its tag and is simply rebound below.
		if(convertView == null){
			holder = new ViewHolder();
			holder.item_layout = new RelativeLayout(context);
			holder.item_layout.setBackgroundColor(0xffffffff);
			holder.item_layout.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			/**
			 * image
			 */
			holder.image = new ImageView(context);
			// The ids 1 to 4 are what the RelativeLayout rules below refer to: 1 icon, 2 title, 3
			// summary, 4 button. Changing one means changing every rule that names it.
			holder.image.setId(1);
			RelativeLayout.LayoutParams  image_params = new RelativeLayout.LayoutParams(
					StringUtil.dip2px(context, 50),StringUtil.dip2px(context, 50));
			image_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			image_params.addRule(RelativeLayout.CENTER_VERTICAL);
			image_params.setMargins(margin, margin, margin, margin);
			holder.image.setLayoutParams(image_params);
			holder.item_layout.addView(holder.image);
			/**
			 * name
			 */
			holder.label_name = new TextView(context);
			holder.label_name.setId(2);
			holder.label_name.setTextColor(0xff000000);
			RelativeLayout.LayoutParams  label_name_params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The title sits right of the icon and lines up with its top edge.
			label_name_params.addRule(RelativeLayout.RIGHT_OF,1);
			label_name_params.addRule(RelativeLayout.ALIGN_TOP,1);
			label_name_params.setMargins(0, 0,margin,margin/3);
			holder.label_name.setLayoutParams(label_name_params);
			holder.item_layout.addView(holder.label_name);
			/**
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
			// The summary is boxed in by the icon (right of), the title (below), the icon's bottom
			// edge and the button (left of). Its single-line ellipsizing therefore cuts long text
			// before it runs under the button. RelativeLayout resolves id 4 even though the button
			// is added afterwards.
			label_summary_params.addRule(RelativeLayout.RIGHT_OF,1);
			label_summary_params.addRule(RelativeLayout.BELOW,2);
			label_summary_params.addRule(RelativeLayout.ALIGN_BOTTOM,1);
			label_summary_params.addRule(RelativeLayout.LEFT_OF,4);
			holder.label_summary.setLayoutParams(label_summary_params);
			holder.item_layout.addView(holder.label_summary);
			/**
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
			// Horizontal padding is the full margin and vertical padding a third of it, e.g. 30px
			// and 10px when margin is 30px.
			holder.btn_add.setPadding(margin,margin/3,margin,margin/3);
			holder.btn_add.setLayoutParams(btn_add_params);
			holder.item_layout.addView(holder.btn_add);
			convertView = holder.item_layout;
			// The holder is stored as the tag so the else branch can recover it from a recycled
			// view.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.setData(position);
		// A new listener is set on every bind, so a recycled row opens the entry at its current
		// position, not the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentActivity.start(context, getItem(position), "ACTION_APP");
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's child views so rebinding needs no lookups. Its methods read entries through
	 * the adapter's getItem and share mCurrentShortcutList with it.
	 */
	class ViewHolder{
		RelativeLayout item_layout;
		ImageView image;
		TextView label_name;
		TextView label_summary;
		Button btn_add;
		private boolean isTip = true;

		void setData(final int position){
			label_name.setText(getItem(position).getTitle());
			label_summary.setText(getItem(position).getSummary());
			ImageLoader.getInstance().displayImage(getItem(position).getLogoUrl(),image);
			// contains() relies on ShortcutBean equality to decide whether this entry is already a
			// shortcut.
			setButton(mCurrentShortcutList.contains(getItem(position)),position);
		}

		/**
		 * flag true gives the stroked 打开 (open) button that launches the entry; false gives the
		 * solid 添加 (add) button that runs ShortcutHelper.ActionGetApp. Text, colour, background
		 * and listener are all reset each time because the button may be a recycled one still
		 * showing another entry's state.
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
								// Switching the button first and then recording the entry keeps
								// this row, and later rebinds of the same entry, in the open
								// state. A failure leaves the add button as it is.
								setButton(true,position);
								mCurrentShortcutList.add(getItem(position));
							}

							@Override
							public void onFailure(Object data) {
							}
						});
						// exec needs an Activity, so the adapter's context must be one or this
						// cast throws ClassCastException.
						action.exec((Activity)context);
					}
				});
			}
		}
	}



	/**
	 * Returns a StateListDrawable of rounded shapes in the given paint style. It uses focus_color
	 * when focused, pressed_color when pressed and normal_color otherwise; only the normal shape
	 * gets a 2px stroke width.
	 */
	public StateListDrawable addStateDrawable(Paint.Style style,int normal_color,int pressed_color,int focus_color){
		StateListDrawable sd = new StateListDrawable();
		// The eight values are x/y radius pairs for the four corners, giving 30px rounding on
		// every corner. The same shape object is shared by all three drawables.
		float[] radii = new float[] { 30, 30, 30, 30, 30, 30, 30, 30 };
		RoundRectShape rr = new RoundRectShape(radii, null, null);
		ShapeDrawable mShapeDrawable = new ShapeDrawable(rr);
		mShapeDrawable.getPaint().setColor(normal_color);
		mShapeDrawable.getPaint().setStyle(style);
		mShapeDrawable.getPaint().setStrokeWidth(2f);
		ShapeDrawable pressShapeDrawable = new ShapeDrawable(rr);
		pressShapeDrawable.getPaint().setColor(pressed_color);
		pressShapeDrawable.getPaint().setStyle(style);
		ShapeDrawable focusShapeDrawable = new ShapeDrawable(rr);
		focusShapeDrawable.getPaint().setColor(focus_color);
		focusShapeDrawable.getPaint().setStyle(style);
		// StateListDrawable uses the first entry whose states all match, so the enabled
		// combinations come first and the empty set comes last as the fallback for any state. For
		// example, a view that is enabled, pressed and focused matches the first entry and gets
		// the focus shape.
		sd.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focusShapeDrawable);
		sd.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressShapeDrawable);
		sd.addState(new int[] { android.R.attr.state_focused }, focusShapeDrawable);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressShapeDrawable);
		sd.addState(new int[] { android.R.attr.state_enabled }, mShapeDrawable);
		sd.addState(new int[] {}, mShapeDrawable);
		return sd;
	}
}
