/*
 * Runs phone-and-password sign-in in two server steps, then saves the session and closes the host
 * activity. Text watchers copy each field into str_phone and str_password, and onClick checks
 * those copies before calling ServerUtil.requestLogin. connectSuccess stores the SID and login
 * flags in Constant and passes the status to handlerMsg. On status 2001, handlerMsg asks for the
 * user's logo and nickname with callBack. callBack writes the whole session to the "USER"
 * preferences, broadcasts "user_action" and finishes mContext. The other two buttons swap
 * content_layout for the reset-password or sign-up fragment and put the swap on the back stack.
 */
package com.evbevan.lightapp.view.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.evbevan.lightapp.view.DialogUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

public class SignInFragment extends BaseFragment implements View.OnClickListener{

	private Button sign_in; // 登录
	private EditText et_phone; // 输入手机号码
	private EditText et_password;// 输入密码
	/**
	 * Stays null until the phone field is first edited, so onClick tests it with StringUtil.isNull
	 * before any other check; str_password works the same way.
	 */
	private String str_phone; // 存放手机号码
	private String str_password;// 存放密码

	private TextView forgot_password;

	private Button sign_up_now;// 马上注册

	private InputMethodManager inputManager;// 软件盘管理类

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Set by connectSuccess from the server's info text and shown by handlerMsg for what 0,
	 * whatever the status was.
	 */
	private String str_info;

	/**
	 * 请求数据的回调
	 */
	CallBack callBack = new CallBack() {

		@Override
		public void execute(Object... args) {
			int flag = (Integer) args[0];

			// Only flag 1 carries a response, as text in args[1]; any other flag is dropped here
			// with no toast.
			if (flag == 1) {
				String info = (String) args[1];
				BackValue value = JsonUtil.parserGetUserInfo(mContext,
						info);
				value.getInfo();
				if (value.getStatus() == 2001) {
					// The parsed data is an Object array read as index 0 for the logo URL and
					// index 1 for the nickname.
					Object[] obj = (Object[]) value.getData();
					Constant.LogoUrl = (String) obj[0];
					Log.i("CJL", "Constant.LoginUrl = " + Constant.LogoUrl);
					String nickName = (String) obj[1];
					if (!StringUtil.isNull(nickName)) {
						Constant.NickName = nickName;
					}else {
						// An empty nickname falls back to the phone number typed at sign-in, so
						// NickName is never left empty.
						Constant.NickName = str_phone;
					}
					// 将改变的状态保存到缓存中
					editor.putString("NickName", Constant.NickName);
					editor.putString("LogoUrl", Constant.LogoUrl);
					// SID, ISLogin and Type_Login were set earlier by connectSuccess, so they
					// reach the preferences only here, with the profile. commit writes
					// synchronously, before the activity is finished below.
					editor.putString("SID", Constant.SID);
					editor.putBoolean("ISLogin", Constant.ISLogin);
					editor.putInt("Type_Login", Constant.Type_Login);
					editor.commit();
					Log.i("CJL", "Constant.NickName = " + Constant.NickName);
					// 发送广播
					Intent intent = new Intent("user_action");
					// Listeners for "user_action" receive this before the activity finishes. The
					// host is reached through mContext, as this fragment may be gone by now.
					mContext.sendBroadcast(intent);
					// 销毁SignInActivity
					mContext.finish();
				}

			}

		}

	};

	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_sign_in,
				container, false);
		// Must run first, because the lines below use et_phone and the fields it finds.
		initView(view);
		
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		et_phone.requestFocus();

		inputManager = (InputMethodManager) et_phone.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so the screen opens ready to type into the focused phone
		// field; being a toggle, it would hide a keyboard that was already showing.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		return view;
	}
	
	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_password = (EditText) view.findViewById(R.id.et_password);
		sign_in = (Button) view.findViewById(R.id.sign_in);
		sign_up_now = (Button) view.findViewById(R.id.sign_up_now);

		forgot_password = (TextView) view.findViewById(R.id.forgot_password);

		// The private "USER" file is the same one SignUpFragment writes. This editor is kept in a
		// field for callBack to use later.
		preferences = getActivity().getSharedPreferences("USER",
				getActivity().MODE_PRIVATE);
		editor = preferences.edit();

		sign_in.setOnClickListener(this);
		sign_up_now.setOnClickListener(this);
		forgot_password.setOnClickListener(this);
		et_phone.addTextChangedListener(new TextWatcher() {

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
				str_phone = et_phone.getText().toString();
			}
		});
		et_password.addTextChangedListener(new TextWatcher() {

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
				str_password = et_password.getText().toString();
			}
		});
		
		//改变标题栏
		changeTitleBar((BaseActivity) getActivity());
	}
	

	@Override
	public void refresh() {

	}
	
	@Override
	public void changeTitleBar(BaseActivity activity) {
		// The host must be SignInActivity, or this cast throws ClassCastException.
		SignInActivity signInActivity = (SignInActivity) activity;
		signInActivity.text_title.setText(getResources().getString(R.string.sign_in));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in:// 登录
			// 隐藏软件盘
			inputManager.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			// Checks run in order and stop at the first failure: empty phone, then a malformed
			// phone or one longer than 11 characters, then an empty password, then a password
			// length outside 6 to 12. For example, "abc12" has length 5 and is rejected. Only
			// input that passes all four reaches requestLogin.
			if (StringUtil.isNull(str_phone)) {
				Toast.makeText(getActivity(), "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.isPhoneNum(str_phone)
					|| str_phone.length() > 11) {
				Toast.makeText(getActivity(), "请输入正确的手机号码!",
						Toast.LENGTH_SHORT).show();
				// Clearing the field fires the watcher, which sets str_phone to "" rather than
				// null.
				et_phone.setText(null);
			} else if (StringUtil.isNull(str_password)) {
				Toast.makeText(getActivity(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (str_password.length() < 6 || str_password.length() > 12) {
				Toast.makeText(getActivity(), "密码必须是6-12位的",
						Toast.LENGTH_SHORT).show();
			} else {
				// loadedCallBack comes from BaseFragment. The progress dialog shown next is
				// dismissed in handlerMsg for both what 0 and what 1.
				ServerUtil.requestLogin(lightApp.defaultLoad.getLoginUrl(), str_phone, str_password, loadedCallBack);
				DialogUtil.showProgressDialog(getActivity(), "正在加载...");
			}
			break;
		case R.id.forgot_password:
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Added to the back stack, so pressing back returns to this sign-in form.
			transaction.replace(R.id.content_layout, new ResetPasswordFragment());
			// 加入回退栈
			transaction.addToBackStack("ResetPasswordFragment");
			// 隐藏软件盘
			inputManager.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			transaction.commit();
			break;
		case R.id.sign_up_now:
			// 进入注册界面
			// 隐藏软件盘
			inputManager.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			//跳转到注册Fragment
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_layout, new SignUpFragment());
			ft.addToBackStack("SignUpFragment");
			ft.commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerMsg(Message msg) {
		// what 0 comes from connectSuccess, with the login status as obj, and 1 from
		// connectFailure.
		switch (msg.what) {
		case 0:
			DialogUtil.dismissProgressDialog();
			// The server's info text is shown for every status, so a failed login shows only this
			// toast and sends no second request.
			Toast.makeText(mContext, str_info, Toast.LENGTH_SHORT).show();
			//获取用户的用户名和头像
			if ((Integer) msg.obj == 2001) {
				// Uses the SID that connectSuccess just stored in Constant.
				ServerUtil.requestUserInfo(lightApp.defaultLoad.getUserInfoUrl(), Constant.SID, callBack);
			}
			break;
		case 1:
			DialogUtil.dismissProgressDialog();
			showToast(mContext.getResources().getString(R.string.no_net));
			break;

		default:
			break;
		}
	}

	@Override
	protected void connectSuccess(String back) {
		BackValue backValue = JsonUtil.parserLogin(mContext, back);
		// Only a 2001 login changes the session; any other status keeps it.
		if (backValue.getStatus() == 2001) {
			// 获取SID
			Constant.SID = (String) backValue.getData();
			Log.i("CJL", "SID received");
			// These flags live only in Constant until callBack persists them, so if the user-info
			// request fails they are not written to the preferences.
			Constant.ISLogin = true;
			Constant.Type_Login = 1;
		}
		str_info = backValue.getInfo();
		//发包到主线程
		sendHandler(0, backValue.getStatus());
	}

	@Override
	protected void connectFailure() {
		// handlerMsg turns what 1 into the no-network toast.
		sendHandler(1);
	}

}
