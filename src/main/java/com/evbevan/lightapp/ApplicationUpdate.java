/*
 * Asks the server whether a newer app version exists and reacts on the main thread. checkUpdate
 * sends the request through ServerUtil, and its callback parses the reply with JsonUtil. The
 * callback then posts the status and data as a Message to the handler field. With
 * STATUS_NEW_VERSION the handler opens UpdateActivity with the download url, change text and
 * version name; with any other status only a manual check shows a toast, so background checks stay
 * silent.
 */
package com.evbevan.lightapp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.view.user.UpdateActivity;

/**
 * 检查应用更新
 * 有新版本时打开 UpdateActivity, 手动检查且已是最新版本时提示
 */
public class ApplicationUpdate {

	/** 服务器返回有新版本 */
	private static final int STATUS_NEW_VERSION = 2014;

	private Context context;
	/** true 为用户手动检查 */
	private boolean isManual;

	public ApplicationUpdate(Context context, boolean isManual) {
		this.context = context;
		this.isManual = isManual;
	}

	public void checkUpdate() {
		ServerUtil.requestUpdateApplication(lightApp.defaultLoad.getUpdateAppUrl(), context, new CallBack() {
			@Override
			public void execute(Object... params) {
				// params[0] is the request outcome flag, and only 1 leads to parsing params[1].
				// Any other flag ends the check without posting a message, so a failed request
				// shows nothing, even for a manual check.
				Integer flag = (Integer) params[0];
				if (flag == 1) {
					BackValue backValue = JsonUtil.parserUpdateApplication(context, "" + params[1]);
					// 回调在线程池中执行, 结果发到主线程
					Message msg = handler.obtainMessage();
					msg.what = backValue.getStatus();
					msg.obj = backValue.getData();
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * Created with the instance, so it runs on the thread that made it (the UI thread).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STATUS_NEW_VERSION) {
				// AppUrl, UpdateContent, VersionName
				Object[] datas = (Object[]) msg.obj;
				Intent intent = new Intent(context, UpdateActivity.class);
				intent.putExtra("update_url", (String) datas[0]);
				intent.putExtra("update_content", (String) datas[1]);
				intent.putExtra("VersionName", (String) datas[2]);
				context.startActivity(intent);
			} else if (isManual) {
				Toast.makeText(context, context.getString(R.string.text_the_latest_version), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
