/*
 * Builds header buttons as plain TextViews. Both builders apply the shared white, centred, size-20
 * style with the app font from FontStyle, then place an optional icon on the left or right and
 * optional text.
 */
package com.evbevan.lightapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evbevan.lightapp.model.entity.FontStyle;

public class StyleUtil {

	public static Typeface typeFace;
	
	/**
	 * 此方法用于设置头部左侧的图标
	 * @param context 上下文
	 * @param iconSource 图标资源的id，0表示不显示图标
	 * @param labelResSource 显示文字的资源id（可选，0表示不需要文字）
	 * @return
	 */
	public static View buildHeadLeftBtn(Context context, int iconSource, int...labelResSource) {
		TextView tv = new TextView(context);
		setHeadBtnStyle(context, tv);
		// Only positive resource ids load an icon, so 0 leaves the button text-only.
		if(iconSource > 0) {
			Drawable d = context.getResources().getDrawable(iconSource);
			tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);			
		}
		// The varargs label is optional; only its first entry is read, and only when it is
		// positive.
		if(labelResSource.length > 0 && labelResSource[0] > 0)
			tv.setText(labelResSource[0]);
		return tv;
	}
	
	/**
	 * 设置头部右侧的图标
	 * @param context 上下文
	 * @param iconSource 图标资源id，0表示不显示图标
	 * @param labelResSource 显示文字的资源id（可选，0表示不需要文字）
	 * @return
	 */
	public static View buildHeadRightBtn(Context context, int iconSource, int...labelResSource) {
		TextView tv = new TextView(context);
		setHeadBtnStyle(context, tv);
		if(iconSource > 0) {
			Drawable d = context.getResources().getDrawable(iconSource);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);			
		}
		if(labelResSource.length > 0 && labelResSource[0] > 0)
			tv.setText(labelResSource[0]);
		return tv;
	}
	
	
	private static void setHeadBtnStyle(Context context, TextView tv) {
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(FontStyle.font(context));
		tv.setTextColor(context.getResources().getColor(android.R.color.white));
		// The int size goes to setTextSize(float), whose unit is scaled pixels.
		tv.setTextSize(20);
	}
}
