/*
 * Adapts the user's shortcut list to a grid and keeps one extra "add" tile at its end. The
 * constructor and setData both append that tile, and setData first removes any earlier copy so
 * only one appears. When toggle is on, removable tiles show a close button. Tapping it removes the
 * shortcut from the stored list through ShortcutManager and saves it. Only if both succeed is the
 * shortcut recorded in the MarkFragment's removed list, dropped from this adapter, and the
 * fragment asked to redraw its point layout. Rows pick up a change of toggle only when they are
 * next bound.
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
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.view.home.MarkFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid适配器
 */
public class DraggableGridViewPagerAdapter extends BaseAdapter {
	/**
	 * The single add tile built by addItem; setData compares against this instance to keep one
	 * copy.
	 */
	ShortcutBean addTile;
	private Context context;
	private boolean toggle;
	private List<ShortcutBean> mShortcutList;
	private MarkFragment markFragment;
	public List<ShortcutBean> getmShortcutList() {
		return mShortcutList;
	}

	public void setmShortcutList(List<ShortcutBean> mShortcutList) {
		this.mShortcutList = mShortcutList;
	}

	public boolean isToggle() {
		return toggle;
	}

	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	public DraggableGridViewPagerAdapter(Context context,MarkFragment markFragment, List<ShortcutBean> list) {
		this.context = context;
		this.mShortcutList = list;
		this.markFragment=markFragment;
		// Appends the add tile to the list passed in, so the caller's list grows by one.
		addItem();
	}

	public void setData(List<ShortcutBean> data){
		this.mShortcutList = data;
		//只允许出现一个添加按钮
		if(mShortcutList.contains(addTile)){
			mShortcutList.remove(addTile);
		}
		mShortcutList.add(addTile);
	}
	@Override
	public int getCount() {
		return mShortcutList.size();
	}

	@Override
	public Object getItem(int position) {
		return mShortcutList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void removeItem(int position){
		// Positions at or past the end are ignored instead of throwing; the grid is refreshed only
		// when an item was removed.
		if(mShortcutList.size()>position){
			mShortcutList.remove(position);
			notifyDataSetChanged();
		}
	}
	/**
	 * Builds a fresh tile on each call and appends it. The "add" app id, click URL and logo URL,
	 * type 100 and the can-not-delete flag set it apart from real shortcuts.
	 */
	public void addItem() {
		addTile = new ShortcutBean();
		addTile.setTitle(context.getResources().getString(R.string.title_add_widget));
		addTile.setAppId("add");
		addTile.setClassify(false);
		addTile.setClickUrl("add");
		addTile.setType(100);
		addTile.setIsDel(ShortcutBean.CAN_NOT_DEL);
		addTile.setLogoUrl("add");
		mShortcutList.add(addTile);
	}

	public class ViewHolder {
		public TextView vTitle;
		public ImageView vIcon;
		public ImageView mCloseView;
		public TextView countView;
	}

	/**
	 * 根据不同的List来设置显示Close按钮与否
	 * @param toggle
	 * @param holder
	 * @param position
	 */
	public void toggleCloseView(boolean toggle, ViewHolder holder, int position) {
		ShortcutBean shortcut = mShortcutList.get(position);
		// isDel "0" marks an item that cannot be removed; its close button is hidden.
		boolean ableRemove = !ShortcutBean.CAN_NOT_DEL.equals(shortcut.getIsDel());
		// The close button shows only for a removable tile while toggle is on; in every other case
		// it is GONE, so it takes no space.
		if(ableRemove){
			if (toggle) {
				holder.mCloseView.setVisibility(View.VISIBLE);
			} else {
				holder.mCloseView.setVisibility(View.GONE);
			}
		} else {
			holder.mCloseView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.widget_link, null);
			holder.vTitle = (TextView) convertView
					.findViewById(android.R.id.title);
			holder.vIcon = (ImageView) convertView
					.findViewById(android.R.id.icon);
			holder.mCloseView = (ImageView) convertView
					.findViewById(R.id.closeView);
			holder.countView = (TextView) convertView
					.findViewById(R.id.countView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		toggleCloseView(toggle, holder, position);

		if (!toggle) {
			// The last position holds the add tile appended by addItem or setData. With toggle off
			// it gets the local add drawable instead of loading its logo URL; with toggle on it
			// loads from its URL like every other tile.
			if (position == (mShortcutList.size() - 1)) {
				holder.vIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.add_widget));
			} else {
				ImageLoader.getInstance().displayImage(mShortcutList.get(position).getLogoUrl(), holder.vIcon);
			}
		} else {
			ImageLoader.getInstance().displayImage(mShortcutList.get(position).getLogoUrl(), holder.vIcon);
		}
		holder.vTitle.setText(mShortcutList.get(position).getTitle());
		//删除处理
		holder.mCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured when this row was bound; the listener is replaced
				// on every bind, so it follows recycling.
				ShortcutBean shortcut = (ShortcutBean) getItem(position);
				// 与本地存储shortcut数据交互
				List<ShortcutBean> currentList = ShortcutManager.loadShortcutList(context);
				if(currentList.contains(shortcut)){
					// remove runs first and save runs only if remove returned true; the adapter
					// and fragment change only after the stored list was saved.
					if(currentList.remove(shortcut)&&ShortcutManager.saveShortcutList(currentList,context)){
						markFragment.getmRemoveShortcutList().add(shortcut);
						removeItem(position);
						markFragment.drawPointLayout();
					}
				}
			}
		});
		return convertView;
	}
}
