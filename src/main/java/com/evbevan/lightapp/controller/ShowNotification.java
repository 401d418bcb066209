/*
 * Posts a notification with the given title and text that opens MyInfoActivity when tapped and
 * clears itself after the tap. The static fields are overwritten on each call, and the fixed id 1
 * makes each new call replace the notification currently shown.
 */
package com.evbevan.lightapp.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.view.user.MyInfoActivity;

public class ShowNotification {
	private static NotificationManager nManager;
	private static PendingIntent pIntent;
	private static Intent intent;
	private static Notification notification;
	
    private static final int ID = 1;

	public static void ShowNotification(Context mContext,String content,String title){
		nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		intent = new Intent(mContext, MyInfoActivity.class);
		pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

		// DEFAULT_ALL requests the default sound, vibration and lights.
		notification =	new NotificationCompat.Builder(mContext)
		.setSmallIcon(R.drawable.info_notifiaction)
		.setContentTitle(title)
		.setContentText(content)
		.setContentIntent(pIntent)
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.build();//Notification	
				
		nManager.notify(ID, notification);  

	}
}
