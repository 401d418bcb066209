/*
 * Keeps three per-user lists in preferences as Gson JSON, and adds, removes and looks up
 * home-screen launcher shortcuts. Each save method serializes a list and passes it to
 * PreferenceManager under the id from Utils.getUserId. The matching load method reads that string
 * back into a fresh list, so saves and loads only meet when they run for the same user. Adding a
 * shortcut first loads the bean's logo through ImageLoader and falls back to the ic_launcher
 * drawable. It then redraws the icon at system icon size and broadcasts an install intent whose
 * target opens ShortcutActivity with the bean's id, title and link. Removal broadcasts the same
 * target with an uninstall action, and the existence check queries the launcher's favorites
 * provider by title.
 */
package com.evbevan.lightapp.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.OpenHistoryBean;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.home.ShortcutActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShortcutManager {
	/**
	 * Extra keys put on the shortcut's target intent; add and delete both use them, so the two
	 * broadcasts describe the same target.
	 */
	public static final String CODE_APPID = "code_appId";
	public static final String CODE_TITLE = "code_title";
	public static final String CODE_LINK = "code_link";

	/**
	 * Gson writes and reads this bean by field name. Renaming a field such as ShareText or IsDel
	 * changes its stored JSON key, and lists saved earlier then load without that value.
	 */
	public static class ShortcutBean implements Serializable{
			/**
			 * A fixed serialVersionUID keeps Java-serialized beans readable across changes to the
			 * class.
			 */
			private static final long serialVersionUID = 1786918436650796344L;
			public static final int TYPE_NORMAL = 0;
			public static final int TYPE_AT_TOP = 1;
			public static final String CAN_NOT_DEL = "0";
    	String title;
    	String appId;
    	String appName;
    	String appClickUrl;
    	String clickUrl;
    	String logoUrl;
    	String ShareText;
    	String IsDel;
    	String source;    	
    	String topicID;
    	String summary;
    	String starLevel;
    	String imgUrl;
    	
    	/**
    	 * Holds TYPE_NORMAL or TYPE_AT_TOP; it stays 0, which is TYPE_NORMAL, when never set or
    	 * when absent from stored JSON.
    	 */
    	int type;
    	boolean isClassify = false;
    	
    	public ShortcutBean(){
    	}
    	public ShortcutBean(String clickUrl){
    		this.clickUrl = clickUrl;
    	}
    	
    	public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public String getAppClickUrl() {
			return appClickUrl;
		}
		public void setAppClickUrl(String appClickUrl) {
			this.appClickUrl = appClickUrl;
		}
		public String getShareText() {
			return ShareText;
		}
		public void setShareText(String shareText) {
			ShareText = shareText;
		}
		
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getTopicID() {
			return topicID;
		}
		public void setTopicID(String topicID) {
			this.topicID = topicID;
		}
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		public String getStarLevel() {
			return starLevel;
		}
		public void setStarLevel(String starLevel) {
			this.starLevel = starLevel;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public String getIsDel() {
			return IsDel;
		}
		public void setIsDel(String isDel) {
			IsDel = isDel;
		}
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public void setClickUrl(String clickUrl) {
			this.clickUrl = clickUrl;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
		public boolean isClassify() {
			return isClassify;
		}

		public void setClassify(boolean isClassify) {
			this.isClassify = isClassify;
		}


		/**
		 * With a non-empty appId, beans match on equal appId, or else when title and clickUrl are
		 * both non-null here and equal to the other's. For example, appId "a" against "b" with the
		 * same title and link counts as equal, while a differing link does not. Without an appId,
		 * or for a non-bean argument, identity decides.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof ShortcutBean){
				ShortcutBean data = (ShortcutBean) o;
				if(!TextUtils.isEmpty(appId)){
					if(appId.equals(data.getAppId())){
						return true;
					}
					// 不同appId时，标题和链接都相同也视为同一应用
					boolean sameTitle = title != null && title.equals(data.getTitle());
					boolean sameClickUrl = clickUrl != null && clickUrl.equals(data.getClickUrl());
					return sameTitle && sameClickUrl;
				}
			}
			return super.equals(o);
		}
    }
    
    // 应用打开记录
    public static boolean saveOpenHistoryList(List<OpenHistoryBean> dataList, Context context) {
    	// Returns true only once the JSON has been handed to PreferenceManager; any exception
    	// thrown while serializing or storing is printed and gives false.
    	try {
    		Gson gson = new Gson();
    		String json = gson.toJson(dataList);
    		if (null == json || "".equals(json)) {
    			return false;
    		}
    		Log.e("json", json);
    		PreferenceManager.setOpenHistoryPref(json, Utils.getUserId(context), context);
    		return true;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }

    /**
     * Always returns a new mutable list, empty when nothing is stored for the current user. A
     * malformed stored string is not caught here, so Gson's parse exception reaches the caller.
     */
    public static List<OpenHistoryBean> loadOpenHistoryList(Context context) {
    	List<OpenHistoryBean> datas = new ArrayList<OpenHistoryBean>();
    	
    	String jsonData = PreferenceManager.getOpenHistoryPref(Utils.getUserId(context), context);
    	if (!TextUtils.isEmpty(jsonData)) {
    		Gson gson = new Gson();
    		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
    		// OpenHistoryBean objects rather than untyped maps.
    		Type listType = new TypeToken<List<OpenHistoryBean>>() {
    		}.getType();
    		List<OpenHistoryBean> dataList = gson.fromJson(jsonData, listType);
    		
    		if (dataList != null && !dataList.isEmpty()) {
    			datas.addAll(dataList);
    		}
    	}
    	return datas;
    }
	
    // 常用应用记录
    public static boolean saveShortcutHistoryList(List<ShortcutBean> dataList, Context context) {
    	// Same contract as the open-history save, but writes the shortcut-history slot, which is
    	// separate from the slot used by saveShortcutList.
    	try {
    		Gson gson = new Gson();
    		String json = gson.toJson(dataList);
    		if (null == json || "".equals(json)) {
    			return false;
    		}
    		Log.e("json", json);
    		PreferenceManager.setShortcutHistoryPref(json, Utils.getUserId(context), context);
    		return true;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }

    public static List<ShortcutBean> loadShortcutHistoryList(Context context) {
    	List<ShortcutBean> datas = new ArrayList<ShortcutBean>();
    	
    	// Reads the history slot for the current user id; the list in loadShortcutList lives in a
    	// different preference.
    	String jsonData = PreferenceManager.getShortcutHistoryPref(Utils.getUserId(context), context);
    	if (!TextUtils.isEmpty(jsonData)) {
    		Gson gson = new Gson();
    		Type listType = new TypeToken<List<ShortcutBean>>() {
    		}.getType();
    		List<ShortcutBean> dataList = gson.fromJson(jsonData, listType);
    		
    		if (dataList != null && !dataList.isEmpty()) {
    			datas.addAll(dataList);
    		}
    	}
    	return datas;
    }
    /**
     * Counts the stored history JSON in characters. For example, a stored "[]" gives 2, and no
     * stored value gives 0.
     */
    public static long getShortcutHistoryCount(Context context) {
    	String jsonData = PreferenceManager.getShortcutHistoryPref(Utils.getUserId(context), context);
    	if (!TextUtils.isEmpty(jsonData)) {
    		return jsonData.length();
    	}
    	return 0;
    }
    
    // 常用应用列表
    public static boolean saveShortcutList(List<ShortcutBean> dataList, Context context) {
    	// Writes the shortcut-list slot that loadShortcutList reads back for the same user id.
    	try {
    		Gson gson = new Gson();
    		String json = gson.toJson(dataList);
    		if (null == json || "".equals(json)) {
    			return false;
    		}
    		Log.e("json", json);
    		PreferenceManager.setShortcutPref(json, Utils.getUserId(context), context);
    		return true;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }

    public static List<ShortcutBean> loadShortcutList(Context context) {
    	List<ShortcutBean> datas = new ArrayList<ShortcutBean>();
    	
    	String jsonData = PreferenceManager.getShortcutPref(Utils.getUserId(context), context);
    	if (!TextUtils.isEmpty(jsonData)) {
    		Gson gson = new Gson();
    		Type listType = new TypeToken<List<ShortcutBean>>() {
    		}.getType();
    		List<ShortcutBean> dataList = gson.fromJson(jsonData, listType);
    		
    		if (dataList != null && !dataList.isEmpty()) {
    			datas.addAll(dataList);
    		}
    	}
    	return datas;
    }

    
	/**
	 * Image loading is asynchronous, so this returns before any shortcut exists, and the broadcast
	 * is sent later from a listener callback. Success uses the loaded bitmap, while failure,
	 * cancellation or a null bitmap all fall back to ic_launcher.
	 */
	public static void addShortcut(final Context context, final ShortcutBean data) {
		ImageLoader.getInstance().loadImage(data.getLogoUrl(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				addDefaultIconShortcut(context, data);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				
				if(bitmap == null){
					addDefaultIconShortcut(context, data);
				}else{
					addShortcut(context, data, bitmap);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				addDefaultIconShortcut(context, data);
			}
		});
	};
	/**
	 * Requires the ic_launcher drawable to be a BitmapDrawable, since the cast below fails for
	 * other drawable types.
	 */
	private static void addDefaultIconShortcut(final Context context, final ShortcutBean data){
		// 使用默认图标在桌面上添加快捷方式
		Drawable dr = context.getResources().getDrawable(R.drawable.ic_launcher);
		
		// Drawable to Bitmap
		Bitmap icon = ((BitmapDrawable)dr).getBitmap();
		addShortcut(context, data, icon);
	};
	private static void addShortcut(Context context, ShortcutBean data, Bitmap icon){
		// 在桌面上添加快捷方式
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.getTitle());
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// 生成icon
		Bitmap contactIcon = generatorContactCountIcon(context, icon, "");
		// The icon is redrawn at the system icon size, and the empty string passed in means no
		// text is painted on it.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, contactIcon);
		
		// 指定快捷方式的启动对象
		Intent inside = new Intent(Intent.ACTION_VIEW);
		// The explicit class target keeps the shortcut inside this app, and the three CODE_ extras
		// below carry the bean's id, title and link to ShortcutActivity.
		inside.setClassName(context, ShortcutActivity.class.getName());
		// If ShortcutActivity is already in the task, activities above it are cleared instead of
		// another copy being stacked.
		inside.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		inside.putExtra(CODE_APPID, data.getAppId());
		inside.putExtra(CODE_TITLE, data.getTitle());
		inside.putExtra(CODE_LINK, data.getClickUrl());

		// 指定快捷启动对象
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, inside);

		// 发出广播
		context.sendBroadcast(shortcut);
	}
	
	// 生成icon
	 private static Bitmap generatorContactCountIcon(Context context, Bitmap icon, String sum) {
	 // getDimension returns pixels as a float and the cast truncates it. If it resolves to 72.0,
	 // the canvas is a 72x72 ARGB bitmap.
	 int px = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
	 // 创建一个系统图标大小的bitmap
	 Bitmap countIcon = Bitmap.createBitmap(px, px, Config.ARGB_8888);

	 // 创建 canvas
	 Canvas canvas = new Canvas(countIcon);
	 Paint iconPaint = new Paint();
	 iconPaint.setDither(true);// 获取跟清晰的图像采样
	 iconPaint.setFilterBitmap(true);// 过滤一些
	
	 // src covers the whole source icon and dst the whole square, so an icon of any size is scaled
	 // to px by px, and stretched if it is not square.
	 Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
	 Rect dst = new Rect(0, 0, px, px);
	
	 canvas.drawBitmap(icon, src, dst, iconPaint);
	
	 // 生成icon
	 Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	 // Paint for a red bold label drawn with its baseline at y=25 and starting 18 px from the
	 // right edge, e.g. x=54 for a 72 px icon. With the empty sum passed from addShortcut, nothing
	 // visible is drawn.
	 countPaint.setColor(Color.RED);
	 countPaint.setTextSize(20f); // 字体大小
	 countPaint.setTypeface(Typeface.DEFAULT_BOLD);
	
	 // 画上数字
	 canvas.drawText(String.valueOf(sum), px - 18, 25.0f, countPaint); // 坐标以控件左上角为原点
	
	 // The result is a new bitmap; the source icon is only read.
	 return countIcon;
	 }

	/**
	 * 移除快捷方式
	 */
	public static void delShortcut(Context context, ShortcutBean data) {

		// The target intent is built with the same class, flags and extras as in addShortcut so the
		// launcher can match the shortcut it installed.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.getTitle());
		Intent inside = new Intent(Intent.ACTION_VIEW);
		inside.setClassName(context, ShortcutActivity.class.getName());
		inside.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		inside.putExtra(CODE_APPID, data.getAppId());
		inside.putExtra(CODE_TITLE, data.getTitle());
		inside.putExtra(CODE_LINK, data.getClickUrl());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, inside);
		// Only the name and target intent are sent, with no icon or duplicate flag.
		context.sendBroadcast(shortcut);
	}

	/**
	 * 依据快捷方式名称来校验快捷方式是否存在
	 */
	public static boolean hasShortcut(Context context, String title) {
		String uriStr;
		// FROYO is API level 8. Older releases are queried through the
		// com.android.launcher.settings provider and later ones through
		// com.android.launcher2.settings; no other launcher's provider is tried.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		return hasShortcut(context, title, uriStr);
	}

	/**
	 * Returns true only when the query yields a cursor with at least one row whose title equals
	 * the given title. A null cursor, which ContentResolver returns when no provider matches the
	 * URI, gives false.
	 */
	private static boolean hasShortcut(Context context, String title, String uriStr) {
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver();
		final Uri CONTENT_URI = Uri.parse(uriStr);
		Cursor c = cr.query(CONTENT_URI, new String[] {
				"title", "iconResource"
		}, "title=?", new String[] {
			title
		}, null);
		if (c != null) {
			if (c.getCount() > 0) {
				isInstallShortcut = true;
			} else {
				isInstallShortcut = false;
			}
			// The cursor is closed whenever one was returned, so repeated checks do not leave
			// cursors open.
			c.close();
		}
		return isInstallShortcut;
	}

}
