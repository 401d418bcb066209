/*
 * Lists apps, one row each, showing the logo, title and summary plus an action button. The
 * button's state depends on whether the app is in the shortcut list loaded when the adapter is
 * made. Tapping a row, or the button of an added app, opens ContentActivity with "ACTION_APP". The
 * button of an app not yet added runs ActionGetApp, and on success records the app and switches
 * the button to the open state.
 */
package com.evbevan.lightapp.controller.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.manager.ShortcutHelper.ActionGetApp;
import com.evbevan.lightapp.manager.ShortcutHelper.Callback;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MatchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * A running tally across binds: it goes up by one each time a row is set to open and down by
	 * one each time a row is set to add. Binding the same row again moves it again, so it counts
	 * calls rather than distinct rows.
	 */
	public int count = 0;
	private List<ShortcutBean> app_list;
	private List<ShortcutBean> mCurrentShortcutList;
	/**
	 * Every holder created in getView, in creation order. Nothing in this class removes entries.
	 */
	public List<ViewHolder> holder_list;

	public MatchAdapter(Context context, List<ShortcutBean> app_list) {
		this.context = context;
		this.app_list = app_list;
		holder_list = new ArrayList<>();

		// Loaded once. Apps added through a row's button are added to it too.
		mCurrentShortcutList = ShortcutManager.loadShortcutList(context);
	}

	@Override
	public int getCount() {
		return app_list.size();
	}

	@Override
	public ShortcutBean getItem(int position) {
		return app_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// item_match_list is inflated only when no view is recycled. A recycled view already
		// carries its holder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_match_list, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.action = (TextView) convertView.findViewById(R.id.action);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder_list.add(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(position);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ContentActivity.start(context, getItem(position), "ACTION_APP");
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView image;
		TextView name;
		public TextView action;
		TextView summary;

		void setData(int position) {
			name.setText(getItem(position).getTitle());
			summary.setText(getItem(position).getSummary());
			ImageLoader.getInstance().displayImage(getItem(position).getLogoUrl(), image);
			ShortcutBean shortcutBean = app_list.get(position);
			Log.i("IF", shortcutBean.getAppId());
			// Membership is decided by ShortcutBean's equals, against the list loaded in the
			// constructor plus any apps added through this adapter since.
			boolean isAdded = mCurrentShortcutList.contains(shortcutBean);
			setButton(isAdded, position);
		}

		/**
		 * Sets the button's text, color, background and click action for one of the two states.
		 * Each call replaces the listener from an earlier bind.
		 */
		void setButton(boolean isAdded, final int position) {
			if (isAdded) {
				count += 1;
				action.setText(context.getResources().getString(R.string.open));
				action.setTextColor(context.getResources().getColor(R.color.green));
				action.setBackgroundResource(R.drawable.btn_selector_open);
				action.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ContentActivity.start(context, getItem(position), "ACTION_APP");
					}
				});
			} else {
				count -= 1;
				action.setText(context.getResources().getString(R.string.label_move_to));
				action.setTextColor(context.getResources().getColor(R.color.white));
				action.setBackgroundResource(R.drawable.btn_selector_move_to);
				action.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// On success the app joins mCurrentShortcutList, so the row keeps the open
						// state when bound again. Failure leaves the button unchanged.
						ActionGetApp action = new ActionGetApp(getItem(position), new Callback() {

							@Override
							public void onSuccess(Object data) {
								mCurrentShortcutList.add(getItem(position));
								setButton(true, position);
							}

							@Override
							public void onFailure(Object data) {
							}
						});
						// The cast requires the adapter's context to be an Activity; otherwise the
						// click throws ClassCastException.
						action.exec((Activity) context);
					}
				});
			}
		}
	}
}
