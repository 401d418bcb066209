/*
 * Application class that keeps a static reference to itself and sets up shared services when the
 * process starts. It configures the shared image loader with memory and disk caching, initializes
 * AppDataManager and stores the channel name in Constant. It also keeps the activities registered
 * through addActivity so that exit can finish all of them at once.
 */
package com.evbevan.lightapp.app;

import android.app.Activity;
import android.app.Application;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.db.AppDataManager;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class lightApp extends Application {

	private static lightApp instance;

	/**
	 * 接口地址, 由启动页请求得到
	 */
	public static DefaultLoad defaultLoad;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static lightApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		// This must happen before any displayImage call, such as those in the adapters; onCreate
		// runs before the app's activities are created.
		ImageLoader.getInstance().init(config);

		AppDataManager.initializeInstance(this);

		Constant.ChannelName = StringUtil.getChannelName(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有 Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public static int getDefault_image_recommend() {
		return R.drawable.ic_default_load;
	}

	public static int getDefault_image_recommend_v() {
		return R.drawable.ic_default_load;
	}
}
