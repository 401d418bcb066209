/*
 * Shows one message passed in the starting Intent: an icon chosen by the message type, then its
 * time and content, with a back link that closes the screen.
 */
package com.evbevan.lightapp.view.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.model.entity.MyMessage;
import com.evbevan.lightapp.view.common.BaseActivity;

public class InfoDetailActivity extends BaseActivity {
	
	private ImageView logo_image;
	
	private TextView text_back,info_time,content;
	
	private MyMessage myMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		initView();
	}
	
	private void initView(){
		TransLucenStatus();
		logo_image = (ImageView) findViewById(R.id.logo_image);
		text_back = (TextView) findViewById(R.id.text_back);
		info_time = (TextView) findViewById(R.id.info_time);
		content = (TextView) findViewById(R.id.content);
		// The Intent must carry a MyMessage under the key "MyMessage", because the code below
		// reads it without a null check.
		myMessage = (MyMessage) getIntent().getSerializableExtra("MyMessage");
		text_back.setTypeface(FontStyle.font(this));
		
		text_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// 类型 "1" 为通知消息，其余为更新消息
		if("1".equals(myMessage.getType())){
			logo_image.setImageResource(R.drawable.info_notifiaction);
		}else{
			logo_image.setImageResource(R.drawable.info_update);
		}
		
		info_time.setText(myMessage.getTime());
		content.setText(myMessage.getContent());
		
	}
	
	/**
	 * This screen makes no requests, so the base-class hooks stay empty.
	 */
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
