/*
 * Gives list adapters shared footer state: the screen width, read once from the default display in
 * the constructor, a footer view, a flag for showing it, a click listener for it and a
 * load-finished flag. Its own adapter methods report an empty list, so subclasses override them to
 * show rows; FootTipAdapter uses the footer fields when it binds its last position.
 */
package com.evbevan.lightapp.controller.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.evbevan.lightapp.view.FooterView;

public class BaseListAdapter extends BaseAdapter{
	
	public static final int PAGE_SIZE = 10;
	
	public static final int EVENT_PAGE_SIZE = 5;
	
	protected FooterView footerView;
	
	protected boolean footerViewEnable = false;
	
	protected View.OnClickListener ml;
	
	/**
	 * Pixel width of the default display, used by subclasses to size the footer to the full
	 * screen.
	 */
	protected int screen_width = 0;
	
	public BaseListAdapter(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
	}
	
	public FooterView getFooterView() {
		return footerView;
	}

	public void setFooterView(FooterView footerView) {
		this.footerView = footerView;
	}

	/**
	 * Does nothing until a footer has been set or created, so callers may call it before the first
	 * bind.
	 */
	public void setFooterViewStatus(int status){
		if(footerView!=null){
			footerView.setStatus(status);
		}
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFooterViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
	}

	public View.OnClickListener getMl() {
		return ml;
	}

	public void setMl(View.OnClickListener ml) {
		this.ml = ml;
	}
	
	
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	protected boolean isLoadFinished = false;

	public boolean isLoadFinished() {
		return isLoadFinished;
	}

	public void setLoadFinished(boolean isLoadFinished) {
		this.isLoadFinished = isLoadFinished;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		return null;
	}
	
}
