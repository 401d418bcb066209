/*
 * Registers a new account in two server steps. First it requests an SMS code for the phone number,
 * and then it submits the number, code, password and agreement checkbox. Text watchers mirror each
 * field into a string field, and the click handlers validate those copies. A successful code
 * request stores str_SID and starts a 60-second countdown, during which the request button stays
 * locked. A successful registration stores Constant.SID, marks the user as logged in and persists
 * this to the "USER" preferences. It then broadcasts "user_action" and finishes the host.
 * Code-request results go to the local handler, and registration results go through the inherited
 * connectSuccess, connectFailure and handlerMsg.
 */
package com.evbevan.lightapp.view.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

import java.util.Timer;

public class SignUpFragment extends BaseFragment implements View.OnClickListener {

	// 输入手机号码
	private EditText et_phone;
	// 输入验证码
	private EditText et_verify;
	// 输入密码
	private EditText et_password;
	// 获取验证码
	private Button get_verify_code;
	// 验证码输入是否正确的字符串
	private String str_verify_info;
	// 存放验证码
	private String str_verify;
	// SID
	String str_SID;

	// 注册
	private Button sign_up;

	// 存放密码
	private String str_password;

	// 存放手机号码
	private String str_phone;

	// 密码提示
	String info;

	// 是否同意协议
	private CheckBox check;

	// 同意协议
	private TextView text_agreement;

	// 键盘管理
	InputMethodManager inputManager;

	// 注册是否成功
	private String str_register_info;

	// new Timer
	Timer timer = new Timer();

	int s = 60;

	// 倒计时类
	private TimeCount time;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
		initView(view);

		//获取焦点
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		et_phone.requestFocus();
		//切换软件盘
		inputManager = (InputMethodManager) et_phone.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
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
		get_verify_code = (Button) view.findViewById(R.id.get_verify_code);
		et_verify = (EditText) view.findViewById(R.id.et_verify);
		et_password = (EditText) view.findViewById(R.id.et_password);
		sign_up = (Button) view.findViewById(R.id.sign_up);
		check = (CheckBox) view.findViewById(R.id.check);

		text_agreement = (TextView) view.findViewById(R.id.text_agreement);

		// A 60000 ms countdown with a 1000 ms step, so onTick fires about once a second for a
		// minute.
		time = new TimeCount(60000, 1000);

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

		et_verify.addTextChangedListener(new TextWatcher() {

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
				str_verify = et_verify.getText().toString();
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

		
		get_verify_code.setOnClickListener(this);
		sign_up.setOnClickListener(this);
		// onClick has no case for the checkbox, so its clicks fall to default. verifySignIn reads
		// the box only through isChecked.
		check.setOnClickListener(this);
		text_agreement.setOnClickListener(this);
		changeTitleBar((BaseActivity) getActivity());
	}
	
	@Override
	public void changeTitleBar(BaseActivity activity) {
		SignInActivity signInActivity = (SignInActivity) activity;
		signInActivity.text_title.setText(getResources().getString(R.string.title_sign_up));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code:// 获取验证码
			verifyCode();
			break;
		case R.id.sign_up:// 注册
			verifySignIn();
			break;
		case R.id.text_agreement:

			// 隐藏软件盘
			inputManager.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_layout, new AgreementFragment());
			ft.addToBackStack("AgreementFragment");
			ft.commit();
			break;
		default:
			break;
		}
	}

	private void verifyCode() {
		// This check only guards the code request. Empty input stops here, and a malformed number
		// or one longer than 11 characters is rejected in the else branch.
		if (StringUtil.isNull(str_phone)) {
			Toast.makeText(getActivity(), "手机号码不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 输入的手机号码是否合法
		if (StringUtil.isPhoneNum(str_phone) && str_phone.length() <= 11) {
			String url = lightApp.defaultLoad.getSendVerifyUrl();
			// The reply goes to the inline callback below, not to loadedCallBack, so
			// connectSuccess and handlerMsg are not involved in this request.
			ServerUtil.requestSendVerify(url, str_phone, 1,
					new CallBack() {

						@Override
						public void execute(Object... args) {
							// Flag 1 carries the response text in args[1]. Any other flag is
							// turned into what 3, the no-network toast.
							int flag = (Integer) args[0];

							if (flag == 1) {
								String back = (String) args[1];

								BackValue value = JsonUtil.parserSendVerify(
										getActivity(), back);
								str_verify_info = value.getInfo();
								if (value.getStatus() == 2001) {
									// The countdown starts only on status 2001, so a rejected
									// request leaves the button clickable for a retry.
									time.start();
									// Kept for requestRegister, which receives str_SID as it
									// stands because verifySignIn never tests it.
									str_SID = (String) value.getData();
									Log.i("CJL", "str_SID received");
								}
								// what 0 shows str_verify_info for any status, success or failure.
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(3);
							}

						}

					});

		} else {
			Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			// Clearing fires the watcher, which sets str_phone to "".
			et_phone.setText("");
		}

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Unlocks the button when the minute is up, undoing the lock that onTick reapplies
			// each second.
			get_verify_code.setText("重新获取");
			get_verify_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_verify_code.setClickable(false);
			// Integer division truncates the seconds: 45999 ms left shows "(45)秒重新发送".
			get_verify_code.setText("(" + millisUntilFinished / 1000
					+ ")秒重新发送");
		}
	}

	/**
	 * Shows the code-request results: what 0 shows the server's info text, and what 3 shows the
	 * no-network string.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, str_verify_info,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void verifySignIn() {
		// Checks stop at the first failure, in this order: phone empty, phone malformed, code
		// empty, password empty, password length outside 6 to 12, StringUtil.isLegal false,
		// agreement unchecked. A 13-character password fails the length check before the legality
		// check runs. The 11-character limit from verifyCode is not applied here.
		if (StringUtil.isNull(str_phone)) {
			showToast(getActivity().getResources().getString(R.string.no_phone));
		} else if (!StringUtil.isPhoneNum(str_phone)) {
			showToast(getActivity().getResources().getString(R.string.error_phone));
		} else if (StringUtil.isNull(str_verify)) {
			showToast(getActivity().getResources().getString(R.string.no_verifycode));
		} else if (StringUtil.isNull(str_password)) {
			showToast(getActivity().getResources().getString(R.string.no_password));
		} else if (str_password.length() < 6 || str_password.length() > 12) {
			showToast(getActivity().getResources().getString(R.string.error_password));
		} else if (!StringUtil.isLegal(str_password)) {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_mpassword),
					Toast.LENGTH_SHORT).show();
		} else if (!check.isChecked()) {
			showToast(getActivity().getResources().getString(R.string.accept_the_agreement));
		} else {
			String url = lightApp.defaultLoad.getRegisterUrl();
			// Sends the version and channel names from StringUtil along with the form data.
			// loadedCallBack comes from BaseFragment.
			ServerUtil.requestRegister(getActivity(), url, str_phone,
					str_SID, str_verify, StringUtil.getVersionName(getActivity()), StringUtil.getChannelName(getActivity()), str_password, loadedCallBack);
		}
	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			// Success path. The session uses the SID from connectSuccess and the phone number as
			// the nickname. Unlike sign-in, no LogoUrl is written to the preferences.
			Toast.makeText(mContext, str_register_info, Toast.LENGTH_SHORT)
					.show();
			// 更改登录状态
			Constant.ISLogin = true;
			Constant.Type_Login = 1;
			Constant.NickName = str_phone;
			SharedPreferences preferences = mContext.getSharedPreferences(
					"USER", mContext.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("NickName", Constant.NickName);
			editor.putString("SID", Constant.SID);
			editor.putBoolean("ISLogin", Constant.ISLogin);
			editor.putInt("Type_Login", Constant.Type_Login);
			editor.commit();
			// 发送广播
			Intent intent = new Intent("user_action");
			// The "user_action" broadcast goes out before finish, the same order SignInFragment
			// uses after a login.
			mContext.sendBroadcast(intent);
			mContext.finish();
			break;
		case 1:
			// A status other than 2001 shows the server's info text and leaves the form open for
			// another try.
			Toast.makeText(mContext, str_register_info, Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void connectSuccess(String back) {
		Log.i("CJL", "dklshfkdsfksdfasdfasfasfasfsdfsdf");
		BackValue backValue = JsonUtil.parserRegister(getActivity(), back);

		str_register_info = backValue.getInfo();
		// Only status 2001 replaces Constant.SID. str_register_info is set first, so both
		// handlerMsg branches can show it.
		if (backValue.getStatus() == 2001) {
			Constant.SID = (String) backValue.getData();
			// 成功
			sendHandler(0);
		} else {
			sendHandler(1);
		}

	}

	@Override
	protected void connectFailure() {
		sendHandler(2);
	}

	@Override
	public void refresh() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the countdown so its callbacks stop touching get_verify_code after the view is
		// gone; the unused Timer is cancelled as well.
		if (null != time) {
			time.cancel();
		}
		timer.cancel();
	}

}
