/*
 * Runs file downloads requested by intent on the IntentService worker thread, one intent at a
 * time. onHandleIntent picks the target by action and reads the url from the down_url extra.
 * downloadApp writes update.apk to external storage under a progress notification and then opens
 * the installer, while downloadJar writes the plug-in jar into the private jar directory with no
 * notification. Both go through download, which streams the HTTP body through a counting wrapper
 * that drives the notification.
 */
package com.evbevan.lightapp;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evbevan.lightapp.manager.HttpClientManager;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.plug.JarController;
import com.evbevan.lightapp.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载服务
 * ACTION_DOWNLOAD_APP: 下载新版本安装包, 通知栏显示进度, 完成后打开安装界面
 * ACTION_DOWNLOAD_JAR: 下载插件 jar, 下次启动时由 JarController 加载
 */
public class UpdateService extends IntentService {

	private static final String ACTION_DOWNLOAD_APP = "ACTION_DOWNLOAD_APP";
	private static final String ACTION_DOWNLOAD_JAR = "ACTION_DOWNLOAD_JAR";

	/** ShowNotification uses id 1. */
	private static final int NOTIFICATION_ID = 2;
	private static final String APK_NAME = "update.apk";

	/**
	 * These three are set only by showNotification and read by updateNotification, so
	 * updateNotification must not run first; download calls it only when showProgress is true, and
	 * only downloadApp passes true, after showNotification.
	 */
	private NotificationManager nManager;
	private NotificationCompat.Builder builder;
	private RemoteViews contentView;

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		String url = intent.getStringExtra("down_url");
		if (ACTION_DOWNLOAD_APP.equals(action)) {
			downloadApp(url);
		} else if (ACTION_DOWNLOAD_JAR.equals(action)) {
			downloadJar(url);
		}
	}

	private void downloadApp(String url) {
		// <sdcard>/lightapp, null when no storage is mounted
		String path = JarController.getInstance(getApplicationContext()).initPath(this);
		if (path == null) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File apk = new File(dir, APK_NAME);

		showNotification();
		boolean success = download(url, apk, true);
		// The notification is removed whether the download succeeded or failed.
		nManager.cancel(NOTIFICATION_ID);

		if (success) {
			// 打开安装界面
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed because the activity is started from a service, not from an activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		}
	}

	/**
	 * Stored where JarController loads the plug-in from.
	 */
	private void downloadJar(String url) {
		File jarDir = getApplicationContext().getDir("jar", Context.MODE_PRIVATE);
		download(url, new File(jarDir, Constants.JarName), false);
	}

	/**
	 * @return true 下载成功
	 */
	private boolean download(String url, File file, final boolean showProgress) {
		try {
			HttpResponse response = HttpClientManager.getHttpClient().execute(new HttpGet(url));
			// getContentLength is negative when the server sends no length, and the total > 0
			// check below then leaves the progress untouched.
			final long total = response.getEntity().getContentLength();
			InputStream in = new FilterInputStream(response.getEntity().getContent()) {
				long count = 0;
				int percent = 0;

				@Override
				public int read(byte[] buffer, int offset, int length) throws IOException {
					int read = super.read(buffer, offset, length);
					// The end-of-stream -1 is clamped to 0 so it never lowers the count. With
					// total 2000 and count reaching 1010, 1010 * 100 / 2000 = 50, so 50% is shown
					// once, and the next update waits until count reaches 1020 for 51%.
					count += Math.max(read, 0);
					// The notification is updated once per whole percent.
					if (showProgress && total > 0 && count * 100 / total > percent) {
						percent = (int) (count * 100 / total);
						updateNotification(percent);
					}
					return read;
				}
			};
			// The wrapper is built before the status check, so on a non-200 reply the body is
			// closed unread and nothing is written to the file.
			if (response.getStatusLine().getStatusCode() != 200) {
				in.close();
				return false;
			}
			// The result of Utils.setInputStream is the download's result; any exception, from the
			// request or from writing, gives false instead.
			return Utils.setInputStream(in, file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showNotification() {
		nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		contentView = new RemoteViews(getPackageName(), R.layout.item_notification);
		contentView.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.notificationTitle, getString(R.string.text_update_new_version));
		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContent(contentView)
				.setOngoing(true);
		updateNotification(0);
	}

	private void updateNotification(int percent) {
		contentView.setTextViewText(R.id.notificationPercent, percent + "%");
		contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		nManager.notify(NOTIFICATION_ID, builder.build());
	}
}
