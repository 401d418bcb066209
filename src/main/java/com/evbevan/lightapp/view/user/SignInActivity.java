/*
 * Hosts the sign-in fragments in content_layout, starting with ChooseSignInFragment. Fragments
 * such as ResetPasswordFragment set the public text_title when their views are created. The left
 * title button acts as back: it pops the fragment back stack and hides the keyboard, or finishes
 * the activity when the stack is empty. onCreate also starts an init-data request whose reply goes
 * to loadedCallBack.
 */
package com.evbevan.lightapp.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.utils.LogUtils;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.view.common.BaseActivity;

public class SignInActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Public so hosted fragments can set the title in changeTitleBar.
	 */
	public TextView text_title;
	private TextView text_left;
	private InputMethodManager inputManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		
		initView();
		initData();
	}
	
	private void initView() {
		TransLucenStatus();
		text_left=(TextView) findViewById(R.id.text_left);
		text_title=(TextView) findViewById(R.id.text_title);
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The first fragment is added without the back stack, so a back-stack count of 0 means it
		// is showing and the left button finishes.
		transaction.add(R.id.content_layout, new ChooseSignInFragment());
		transaction.commit();
		
		text_left.setOnClickListener(this);
		text_left.setTypeface(FontStyle.font(this));
		text_title.setTypeface(FontStyle.font(this));
		
		inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);         
		inputManager.hideSoftInputFromWindow(null, 0);
	}
	private void initData() {
		ServerUtil.requestInitData(this,loadedCallBack);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting this screen from a context that is not an Activity.
	 */
	public static void startLoginActivity(Context context) {
		Intent intent=new Intent(context, SignInActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void refresh() {
		
	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			// Logs the string form of msg.obj.
			LogUtils.i("III", "data = "+msg.obj.toString());
			break;
		}
	}

	@Override
	protected void connectSuccess(String data) {
	}

	@Override
	protected void connectFailure() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_left:
			// Entries come from fragments that added themselves to the back stack, such as the
			// agreement screen opened from the reset form.
			if (getSupportFragmentManager().getBackStackEntryCount()>0) {
				getSupportFragmentManager().popBackStack();
				inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
			} else {
				finish();
			}
			break;
		}	
	}

}
