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
		if (getIntent().hasExtra("code_link")) {
			String link = getIntent().getExtras().getString("code_link");
			if (!TextUtils.isEmpty(link)) {
				Toast.makeText(this, link, Toast.LENGTH_LONG).show();
				ShortcutManager.ShortcutBean data = new ShortcutManager.ShortcutBean(link);

				if (getIntent().hasExtra("code_appId")) {
					String appId = getIntent().getExtras().getString("code_appId");
					data.setAppId(appId);
				}
				if (getIntent().hasExtra("code_title")) {
					String title = getIntent().getExtras().getString("code_title");
					data.setTitle(title);
				}
				if (!TextUtils.isEmpty(data.getAppId())) {
					ContentActivity.start(this, data, "ACTION_APP");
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
