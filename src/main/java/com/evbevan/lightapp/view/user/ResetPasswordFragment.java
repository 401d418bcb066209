/*
 * Runs the reset-password screen shown inside SignInActivity: the user enters a phone number, asks
 * for a verification code, then submits the code with a new password. Text watchers copy each
 * field into a string field, and both button paths check those strings before calling ServerUtil.
 * The code request answers through callBack, which stores Constant.SID and starts a 60-second
 * countdown on status 2001, then posts a toast through handler. The reset request sends that
 * Constant.SID, so a successful code request is expected first. The base class delivers the reply
 * to connectSuccess or connectFailure.
 */
package com.evbevan.lightapp.view.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener{
	private EditText et_phone,et_verify,et_password;
	private Button get_verify_code,reset;
	private TimeCount timeCount;
	private CheckBox check;
	private TextView text_agreement;
	private InputMethodManager inputManager;
	/**
	 * Each stays null until the user first edits the matching field, because only afterTextChanged
	 * assigns it; the isNull checks cover that case.
	 */
	private String str_phone,str_verify_code,str_password;
	/**
	 * str_verify_info holds the code request's reply text for handler case 2; str_info holds the
	 * reset reply text for handlerMsg.
	 */
	private String str_verify_info,str_info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_reset_password,container, false);
		initView(view);
		// Focuses the phone field and toggles the soft keyboard so typing can start as soon as the
		// view appears.
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		et_phone.requestFocus();
		inputManager = (InputMethodManager) et_phone.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);  	               	
		inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		return view;
	}
	
	private void initView(View view) {
		et_phone=(EditText) view.findViewById(R.id.et_phone);
		get_verify_code=(Button) view.findViewById(R.id.get_verify_code);
		et_verify=(EditText) view.findViewById(R.id.et_verify);
		et_password=(EditText) view.findViewById(R.id.et_password);
		reset=(Button) view.findViewById(R.id.reset);	
		check= (CheckBox) view.findViewById(R.id.check);
		text_agreement=(TextView) view.findViewById(R.id.text_agreement);
		// A 60000 ms run with 1000 ms ticks keeps the code button locked for about a minute after
		// each accepted code request.
		timeCount=new TimeCount(60000, 1000);
		
		check.setOnClickListener(this);
		text_agreement.setOnClickListener(this);
		get_verify_code.setOnClickListener(this);
		reset.setOnClickListener(this);
		et_phone.addTextChangedListener(new TextWatcher() {
			
			//电话输入改变
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
							
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				str_phone=et_phone.getText().toString();		
			}					
		});
		et_verify.addTextChangedListener(new TextWatcher() {
			
			//验证码输入改变
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				str_verify_code=et_verify.getText().toString();		
			}					
		});
		et_password.addTextChangedListener(new TextWatcher() {
			//密码输入改变
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				str_password=et_password.getText().toString();		
			}					
		});				
		// Called from initView, so the host's title changes each time the view is created, such as
		// when the agreement screen is popped.
		changeTitleBar((BaseActivity) getActivity());						
	}
	
	@Override
	public void refresh() {
		
	}

	@Override
	public void changeTitleBar(BaseActivity activity) {
		// The cast means this fragment must be hosted by SignInActivity; any other host throws
		// ClassCastException here.
		SignInActivity signInActivity=(SignInActivity) activity;
		signInActivity.text_title.setText(getResources().getString(R.string.reset));		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code:
			getVerifyCode();
			break;
		case R.id.reset:
			verifyResetPassword();
			break;
		case R.id.text_agreement:
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// The replace is added to the back stack, so SignInActivity's left title button pops
			// back to this form.
			ft.replace(R.id.content_layout, new AgreementFragment());
			ft.addToBackStack("AgreementFragment");
			//隐藏软件盘
			inputManager.hideSoftInputFromWindow(et_phone.getWindowToken(),0);
			ft.commit();
			break;

		default:
			break;
		}	
	}
	
    private void getVerifyCode() {
		if (StringUtil.isNull(str_phone)) {
			showToast(getActivity().getResources().getString(R.string.no_phone));
		} else if(!StringUtil.isPhoneNum(str_phone)||str_phone.length()>11){
				showToast(getActivity().getResources().getString(R.string.error_phone));
		}else {
			String url=lightApp.defaultLoad.getSendVerifyUrl();
			Log.i("CJL", "url ="+url);
			ServerUtil.requestSendVerify(url,str_phone,2,callBack);
		}
	}

	private void verifyResetPassword(){
		if (StringUtil.isNull(str_phone)) {
			showToast(getActivity().getResources().getString(R.string.no_phone));
		} else if(!StringUtil.isPhoneNum(str_phone)){
				showToast(getActivity().getResources().getString(R.string.error_phone));
		}else if(StringUtil.isNull(str_verify_code)){
			showToast(getActivity().getResources().getString(R.string.no_verifycode));
		}else if(StringUtil.isNull(str_password)){
			showToast(getActivity().getResources().getString(R.string.no_password));
		}else if(str_password.length()<6||str_password.length()>12){
			showToast(getActivity().getResources().getString(R.string.error_password));
		}else if(!StringUtil.isLegal(str_password)){
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_mpassword),Toast.LENGTH_SHORT).show();
		}else if(!check.isChecked()){
			showToast(getActivity().getResources().getString(R.string.accept_the_agreement));
		}else{
			String url=lightApp.defaultLoad.getResetPasswordUrl();
			// Sends the Constant.SID stored by the code request's success path; the reply reaches
			// connectSuccess or connectFailure.
			ServerUtil.requestResetPassWord(url,str_phone, Constant.SID,str_verify_code,str_password,loadedCallBack);
		} 
	}
	
	CallBack callBack = new CallBack() {
		@Override
		public void execute(Object... params) {
			// params[0] equal to 1 means params[1] holds the reply JSON; any other value is
			// treated as a network failure and becomes message 0.
			Integer type =(Integer) params[0];
			if (type==1) {
				String json=(String) params[1];
				BackValue backValue=JsonUtil.parserSendVerify(getActivity(), json);
				str_verify_info=backValue.getInfo();
				// Only status 2001 stores the returned SID and starts the countdown, but the reply
				// text is shown either way.
				if (backValue.getStatus()==2001) {
					Constant.SID=(String)backValue.getData();
					timeCount.start();
				}
				// Toasts go through the handler, whose handleMessage runs on the looper of the
				// thread that created this fragment.
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Message 0 shows the no-network text, and message 2 shows the code request's reply text.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showToast(getActivity().getResources().getString(R.string.no_net));
				break;
			case 2:
				showToast(str_verify_info);
				break;
			}
		};
	};

	/**
	 * 倒计时
	 *
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// After the countdown the button becomes clickable again with a re-request label.
			get_verify_code.setText("重新获取");
			get_verify_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick shows whole seconds left, for example 42300 ms becomes 42.
			get_verify_code.setClickable(false);
			get_verify_code.setText("(" + millisUntilFinished / 1000 + ")秒重新发送");
		}
	}

	@Override
	protected void handlerMsg(Message msg) {
		// Message 0 follows a status 2001 reset and closes the host activity after the toast;
		// message 1 leaves the form open.
		switch (msg.what) {
		case 0:
			showToast(str_info);
			getActivity().finish();
			break;
		case 1:
			showToast(str_info);
			break;
		}
				
	}

	@Override
	protected void connectSuccess(String data) {
		// The reset reply is parsed with parserCheckVerify, and its info text is kept for
		// handlerMsg.
		BackValue backValue=JsonUtil.parserCheckVerify(getActivity(), data);
		str_info=backValue.getInfo();
		if(backValue.getStatus()==2001){
			sendHandler(0);
		}else{
			sendHandler(1);
		}	
	}

	@Override
	protected void connectFailure() {
		// Uses this fragment's own handler, so the no-network toast matches a failed code request.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling stops ticks from changing the button after the view is gone.
		if (timeCount!=null) {
			timeCount.cancel();
		}
	}
}
