/*
 * Turns connectivity changes into a reload request: when the system reports a connectivity change
 * and a network is available, it broadcasts reload_action. Any other action it receives is wrapped
 * in a Message and handed to the handler given at construction.
 */
package com.evbevan.lightapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.evbevan.lightapp.utils.Utils;

/**
 * 网络状态广播接收者
 * 网络变化且有网时发出 reload_action 广播; 收到 reload_action 时把 Intent 交给 handler
 */
public class NetConnectReceiver extends BroadcastReceiver {

	private Handler handler;

	/**
	 * For the manifest registration on android.net.conn.CONNECTIVITY_CHANGE.
	 */
	public NetConnectReceiver() {
	}

	public NetConnectReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// 网络恢复, 通知各页面重新加载
			if (Utils.isNetworkAvailable(context)) {
				context.sendBroadcast(new Intent("reload_action"));
			}
		} else {
			Message msg = handler.obtainMessage();
			msg.obj = intent;
			msg.sendToTarget();
		}
	}
}
