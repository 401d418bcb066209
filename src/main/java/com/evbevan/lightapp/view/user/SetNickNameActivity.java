/*
 * Edits the signed-in user's nickname. The field is prefilled from Constant.NickName, and Done
 * sends the new name with Constant.SID through loadedCallBack while a loading dialog shows. A
 * status 2001 reply triggers a user-info reload through callBack, which updates Constant.LogoUrl,
 * Constant.NickName and the saved "USER" preferences. It then posts message 2, which broadcasts
 * "user_action" and closes the screen. Each failure path dismisses the loading dialog.
 */
package com.evbevan.lightapp.view.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.common.BaseActivity;

public class SetNickNameActivity extends BaseActivity implements View.OnClickListener{
	private TextView cancel,done,text_title;
	private EditText et_nick_name;
	private ImageView reset;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nick_name);
		initView();
		// The editor is only used by callBack, which runs after a request that onCreate's later
		// steps cannot start.
		preferences=getSharedPreferences("USER", MODE_PRIVATE);
		editor=preferences.edit();
	}
	
	private void initView() {
		TransLucenStatus();
		cancel=(TextView) findViewById(R.id.cancel);
		done=(TextView) findViewById(R.id.done);
		text_title=(TextView) findViewById(R.id.text_title);
		et_nick_name=(EditText) findViewById(R.id.et_nick_name);
		reset=(ImageView) findViewById(R.id.reset);
		
		cancel.setOnClickListener(this);
		done.setOnClickListener(this);
		reset.setOnClickListener(this);
		
		text_title.setTypeface(FontStyle.font(this));
		cancel.setTypeface(FontStyle.font(this));
		done.setTypeface(FontStyle.font(this));
		
		et_nick_name.setText(Constant.NickName);
		// Places the cursor after the current name.
		et_nick_name.setSelection(Constant.NickName.length());
	}

	private void initData(String NickName) {
		// An empty name only shows a toast and sends no request, so no loading dialog is opened.
		if (StringUtil.isNull(NickName)) {
			showToast(getResources().getString(R.string.enter_your_nick_name));
		} else {
			showLoading("");
			ServerUtil.requestNickName(lightApp.defaultLoad.getChangeNickNameUrl(),Constant.SID,NickName,loadedCallBack);		
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			initData(et_nick_name.getText().toString());
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.reset:
			et_nick_name.setText("");
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void connectSuccess(String data) {
		// The parsed BackValue travels as msg.obj so handlerMsg can read its status and info.
		sendHandler(0,JsonUtil.parserCheckVerify(this, data));		
	}

	@Override
	protected void connectFailure() {
		sendHandler(1);		
	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			BackValue backValue=(BackValue)msg.obj;
			// On success the loading dialog stays open while user info reloads; it closes in
			// message 2 or in callBack.
			if(backValue.getStatus()==2001){
				ServerUtil.requestUserInfo(lightApp.defaultLoad.getUserInfoUrl(),Constant.SID,callBack);
			}else{
				dismiss();
			}
			// The change reply's info is shown whether or not the status was 2001.
			showToast(backValue.getInfo());		
			break;
		case 1:
			dismiss();
			showToast(getResources().getString(R.string.no_net));
			break;
		case 2:
			dismiss();
			//发送广播
			Intent intent=new Intent("user_action");		
			sendBroadcast(intent);
			finish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void refresh() {
		
	}
	
	CallBack callBack = new CallBack() {
		@Override
		public void execute(Object... params) {
			Integer type =(Integer) params[0];
				if (type==1) {
					String json=(String) params[1];
					BackValue backValue=JsonUtil.parserGetUserInfo(SetNickNameActivity.this, json);
					backValue.getInfo();		
					if (backValue.getStatus() == 2001) {	
						// The data is read as an Object[] with the logo URL at index 0 and the
						// nickname at index 1.
						Object[] values=(Object[])backValue.getData();
						Constant.LogoUrl=(String)values[0];
						Log.i("CJL", "Constant.LoginUrl = "+Constant.LogoUrl);
						Constant.NickName=(String)values[1];
						Log.i("CJL", "Constant.NickName = "+Constant.NickName);
						editor.putString("NickName", Constant.NickName);
						// commit writes synchronously, so the saved nickname is stored before
						// message 2 closes the screen.
						editor.commit();
						sendHandler(2);
						return;
					}
				}
				// The reload failed or was refused: the loading closes and the screen stays.
				dismiss();
			}
		};
}
