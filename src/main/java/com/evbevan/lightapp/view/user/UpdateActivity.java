/*
 * Shows a prompt for a new app version, built from the intent extras for content, download URL and
 * version name. Cancel only closes the prompt. Update starts UpdateService with the URL as
 * "down_url" and the action "ACTION_DOWNLOAD_APP", then closes.
 */
package com.evbevan.lightapp.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.UpdateService;

/**
 * 更新用户软件
 *
 */
public class UpdateActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Update prompt. Each extra is optional; a missing one leaves its field null, or "" for the
	 * version.
	 */
	View view;
	// 更新的版本
	String VersionName = "";
	// 更新的内容
	String update_content;
	// 下载的地址
	String update_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_application);
		Intent intent = getIntent();
		if (intent.hasExtra("update_content")) {
			update_content = intent.getStringExtra("update_content");
		}
		if (intent.hasExtra("update_url")) {
			update_url = intent.getStringExtra("update_url");
		}
		if (intent.hasExtra("VersionName")) {
			VersionName = intent.getStringExtra("VersionName");
		}

		TextView text_new_version = (TextView) findViewById(R.id.text_new_version);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		Button btn_update = (Button) findViewById(R.id.btn_update);
		TextView text_content = (TextView) findViewById(R.id.text_content);
		text_content.setText(update_content);
		// With no VersionName extra, this shows the label followed by nothing.
		text_new_version.setText("最新版本:" + VersionName);
		
		btn_cancel.setOnClickListener(this);
		btn_update.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// 取消消息
			case R.id.btn_cancel:
				this.finish();
				break;
			// 更新消息
			case R.id.btn_update:
				//开启服务下载文件
				Intent intent = new Intent(this, UpdateService.class);  
		        //用Bundle携带数据  
				intent.putExtra("down_url", update_url);
				intent.setAction("ACTION_DOWNLOAD_APP");
			    startService(intent);  
			    // The download is left to the started service, so finishing the prompt right away
			    // does not stop it.
			    this.finish();
				break;
			default:
				break;
		}
	}
}
