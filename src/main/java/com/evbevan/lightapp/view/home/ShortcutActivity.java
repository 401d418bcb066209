/*
 * Handles a shortcut launch. It reads the link, app id and title extras. When an app id is present
 * it opens the app in ContentActivity; otherwise it hands the link to any app that views URLs. It
 * always finishes itself.
 */
package com.evbevan.lightapp.view.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.view.common.BaseActivity;

public class ShortcutActivity extends BaseActivity {

	@Override
	protected void handlerMsg(Message msg) {
	}

	@Override
	protected void connectSuccess(String data) {
	}

	@Override
	protected void connectFailure() {
	}

	@Override
	public void refresh() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra(ShortcutManager.CODE_LINK)) {
			String link = getIntent().getExtras().getString(ShortcutManager.CODE_LINK);
			if (!TextUtils.isEmpty(link)) {
				// The link is shown as a long toast before it is opened.
				Toast.makeText(this, link, Toast.LENGTH_LONG).show();
				ShortcutManager.ShortcutBean data = new ShortcutManager.ShortcutBean(link);

				if (getIntent().hasExtra(ShortcutManager.CODE_APPID)) {
					String appId = getIntent().getExtras().getString(ShortcutManager.CODE_APPID);
					data.setAppId(appId);
				}
				if (getIntent().hasExtra(ShortcutManager.CODE_TITLE)) {
					String title = getIntent().getExtras().getString(ShortcutManager.CODE_TITLE);
					data.setTitle(title);
				}
				// A non-empty app id decides the route; a missing or empty one sends the link to
				// the system viewer.
				if (!TextUtils.isEmpty(data.getAppId())) {
					ContentActivity.start(this, data, ContentActivity.ACTION_APP);
					finish();
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(intent);
				}
			}
		}
		finish();
	}

}
