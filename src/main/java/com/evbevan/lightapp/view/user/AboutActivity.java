/*
 * About screen. It sets the layout and a translucent status bar, applies the custom font to the
 * back and title text, makes the back text close the activity, and shows the installed version
 * name. The message and network callbacks that BaseActivity requires do nothing here.
 */
package com.evbevan.lightapp.view.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.view.common.BaseActivity;

public class AboutActivity extends BaseActivity  {

	TextView text_back ,text_title ,text_version;
	ImageView logo_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TransLucenStatus();
		text_back = (TextView)findViewById(R.id.text_back);
		text_back.setTypeface(FontStyle.font(this));//设置字体
		text_title = (TextView)findViewById(R.id.text_title);
		text_title.setTypeface(FontStyle.font(this));//设置字体
		logo_image = (ImageView)findViewById(R.id.logo_image);
		text_version =(TextView)findViewById(R.id.text_version);
		text_back.setOnClickListener(new View.OnClickListener() {//返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Reads this app's own package info, so a version name of 1.2 is shown as "ver.1.2". If
		// the lookup fails, the stack trace is printed and the version text stays as the layout
		// left it.
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			text_version.setText("ver."+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void handlerMsg(Message msg) {
		
	}

	@Override
	protected void connectSuccess(String json) {
		
	}

	@Override
	protected void connectFailure() {
		
	}

	@Override
	public void refresh() {
		
	}
}
