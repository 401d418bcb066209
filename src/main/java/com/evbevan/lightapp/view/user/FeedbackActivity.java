/*
 * Sends feedback text and a contact email together with the current Constant.SID. Two TextWatchers
 * copy each field into str_feed and str_email, and onClick checks those strings before sending
 * them through ServerUtil. connectSuccess and connectFailure turn the reply into a handlerMsg
 * code, which shows a toast and closes the screen on success.
 */
package com.evbevan.lightapp.view.user;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.common.BaseActivity;

/**
 * Feedback
 * */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	// 顶部标题栏
	private TextView text_back, text_title;
	private EditText edit_fend, edit_email;
	private Button btn_send;
	/**
	 * str_feed and str_email stay null until the first edit, so an untouched field reaches
	 * StringUtil.isNull as null.
	 */
	private String str_feed, str_email, str_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		TransLucenStatus();
		edit_fend = (EditText) findViewById(R.id.edit_feed);
		edit_email = (EditText) findViewById(R.id.edit_email);
		btn_send = (Button) findViewById(R.id.btn_send);
		text_back = (TextView) findViewById(R.id.text_back);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setTypeface(FontStyle.font(this));
		text_back.setTypeface(FontStyle.font(this));
		initLinstener();
	}

	private void initLinstener() {
		edit_fend.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps str_feed in step with the field, so onClick reads these strings instead of
				// the views.
				str_feed = edit_fend.getText().toString();
			}
		});

		edit_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				str_email = edit_email.getText().toString();
			}
		});

		btn_send.setOnClickListener(this);
		text_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_back:
			finish();
			break;

		case R.id.btn_send:
			// The checks run in a fixed order: empty feedback, then empty email, then email
			// format, and each failure stops the send.
			if (StringUtil.isNull(str_feed)) {
				Toast.makeText(this, "反馈意见不能为空!", Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isNull(str_email)) {
				Toast.makeText(this, "您的邮箱不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!StringUtil.isValidEmail(str_email)) {
				Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				// Clearing the field also fires its watcher, which resets str_email.
				edit_email.setText("");
				return;
			}

			String url = lightApp.defaultLoad.getFeedBackCommitUrl();
			// The reply comes back through loadedCallBack.
			ServerUtil.requestFeedBack(this, url, Constant.SID, str_feed,
					str_email, loadedCallBack);
			break;
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			// str_info holds the server's message, set in connectSuccess just before code 0 is
			// sent.
			Toast.makeText(this, str_info, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 1:
			Toast.makeText(this, getResources().getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
			break;
		case 2003:
			Toast.makeText(this,
					getResources().getString(R.string.sid_expired),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void connectSuccess(String json) {
		BackValue backValue = JsonUtil.parserCheckVerify(this, json);
		// Only status 2001 sends a code, so any other status leaves the screen open with no toast.
		if (backValue.getStatus() == 2001) {
			str_info = backValue.getInfo();
			sendHandler(0);
		}

	}

	@Override
	protected void connectFailure() {
		// A failed connection shows the no-network toast and keeps the typed text.
		sendHandler(1);
	}

}
