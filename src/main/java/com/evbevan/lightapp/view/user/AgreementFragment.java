/*
 * Shows the user agreement from a bundled HTML asset in a WebView with JavaScript enabled, and
 * sets the host activity's title to the agreement string.
 */
package com.evbevan.lightapp.view.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

/**
 * 用户协议视图
 */
@SuppressLint("SetJavaScriptEnabled") public class AgreementFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agreement, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		// changeTitleBar casts the host to SignInActivity, so this fragment must be attached to a
		// SignInActivity.
		changeTitleBar((BaseActivity)getActivity());
		WebView agreememnt_web = (WebView)view.findViewById(R.id.agreememnt_web);
		agreememnt_web.getSettings().setJavaScriptEnabled(true);
		agreememnt_web.loadUrl("file:///android_asset/agreement.html");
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

	@Override
	public void changeTitleBar(BaseActivity baseActivity) {
		SignInActivity activity = (SignInActivity)baseActivity;
		activity.text_title.setText(getResources().getString(R.string.agreement));
	}

}
