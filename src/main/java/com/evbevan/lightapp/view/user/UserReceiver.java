/*
 * Forwards every broadcast it receives to the Handler given at construction, so the Intent is
 * handled on that handler's thread.
 */
package com.evbevan.lightapp.view.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 用户广播接收者(user_action 登录状态改变, refresh_action 刷新)
 * 收到广播后把 Intent 交给 handler
 */
public class UserReceiver extends BroadcastReceiver {

	private Handler handler;

	public UserReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// obtainMessage takes a pooled Message already targeted at this handler, so sendToTarget
		// needs no handler argument.
		Message msg = handler.obtainMessage();
		msg.obj = intent;
		msg.sendToTarget();
	}
}
