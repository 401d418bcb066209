/*
 * Offers sign-in through WeChat, QQ or Sina Weibo, plus a link to the phone sign-in form. A
 * platform tap sets Constant.Type_Login and starts a ShareSDK authorization. The outcome comes
 * back to onComplete, onError or onCancel, which pass it to WBCallBack, and on success the
 * platform user id, name and icon go to the server's third-party login. connectSuccess reads that
 * login reply, keeps the SID and tells handlerMsg to fetch the user profile. callBack then saves
 * the profile and login state to the "USER" preferences, broadcasts "user_action" and closes the
 * activity, and the receiver registered in onCreateView answers that broadcast through rHandler.
 */
package com.evbevan.lightapp.view.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.LogUtils;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSignInFragment extends BaseFragment implements View.OnClickListener, PlatformActionListener {

	/**
	 * The three platform buttons and the link to the phone form; initView sends all four to
	 * onClick.
	 */
	private TextView text_wechat, text_qq, text_weibo, tip_sign_in;
	/** 回调广播接收者 **/
	private UserReceiver userReceiver;
	/**
	 * Created and registered in initLoginData, so initWXLogin can only run after onCreateView.
	 */
	private IWXAPI api;
	/**
	 * SP储存
	 */
	private SharedPreferences preferences;
	/**
	 * SP Editor
	 */
	private SharedPreferences.Editor editor;

	private Tencent mTencent;

	/** 新浪微博对象 **/
	private Platform wb;// 用于新浪微博

	/** 第三方登录返回信息 **/
	private String str_third_info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_sign_in,
				container, false);

		// 注册广播 (once; the view is made again on return from the phone form)
		if (userReceiver == null) {
			// rHandler is handed to the receiver, so a "user_action" broadcast ends up finishing
			// the host activity.
			userReceiver = new UserReceiver(rHandler);
			getActivity().registerReceiver(userReceiver,
					new IntentFilter("user_action"));
		}

		// This must run before initView wires the buttons, because onClick and callBack depend on
		// ShareSDK being initialised and on the preferences editor.
		initLoginData();
		initView(view);

		return view;
	}

	private void initLoginData() {
		/** 登录数据初始化 */
		ShareSDK.initSDK(getActivity());
		// callBack saves the login under the keys NickName, LogoUrl, SID, ISLogin and Type_Login
		// in this "USER" file.
		preferences = getActivity().getSharedPreferences("USER",
				getActivity().MODE_PRIVATE);
		editor = preferences.edit();
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initWXLogin() {
		// Without the WeChat app only a toast is shown and no request is sent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources()
							.getString(R.string.no_wechat), Toast.LENGTH_SHORT)
					.show();
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			// The request asks for user-info scope, so the authorization also covers reading the
			// user's profile.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
		}

	}

	private void initView(View view) {
		text_wechat = (TextView) view.findViewById(R.id.text_wechat);
		text_qq = (TextView) view.findViewById(R.id.text_qq);
		text_weibo = (TextView) view.findViewById(R.id.text_weibo);
		tip_sign_in = (TextView) view.findViewById(R.id.tip_sign_in);

		text_wechat.setOnClickListener(this);
		text_qq.setOnClickListener(this);
		text_weibo.setOnClickListener(this);

		tip_sign_in.setOnClickListener(this);

		// changeTitleBar casts the host to SignInActivity, so this fragment must live in that
		// activity.
		changeTitleBar((BaseActivity) getActivity());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.text_wechat:
			Platform wechat = ShareSDK
					.getPlatform(getActivity(), Wechat.NAME);
			wechat.setPlatformActionListener(this);
			// Type_Login is set on every tap, so it already holds the platform when the login is
			// saved: 2 for WeChat, 3 for QQ and 4 for Weibo.
			Constant.Type_Login = 2;
			wechat.authorize();

			break;

		case R.id.text_qq:
			Platform qq = ShareSDK.getPlatform(getActivity(), QQ.NAME);
			qq.setPlatformActionListener(this);
			Constant.Type_Login = 3;
			qq.authorize();
			break;

		case R.id.text_weibo:

			wb = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
			// 判断指定平台是否已经完成授权
			if (wb.isValid()) {
				// Dropping the stored Weibo account makes the tap go through authorization again
				// instead of reusing the old token.
				wb.removeAccount();
			}
			wb.setPlatformActionListener(this);
			wb.SSOSetting(false);
			wb.authorize();
			wb.showUser(null);
			Constant.Type_Login = 4;
			break;

		case R.id.tip_sign_in:
			// Because the transaction goes on the back stack, pressing Back returns here and
			// onCreateView runs again.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content_layout, new SignInFragment());
			ft.addToBackStack("SignInFragment");
			ft.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void changeTitleBar(BaseActivity activity) {
		SignInActivity signInActivity = (SignInActivity) activity;
		signInActivity.text_title.setText(getResources().getString(
				R.string.sign_in));
	}

	CallBack callBack = new CallBack() {

		@Override
		public void execute(Object... params) {
			BackValue back;
			String json;
			// params[0] is the request status, and params[1] holds the reply JSON only when that
			// status is 1.
			Integer status = (Integer) params[0];
			// The loading closes whatever the reply.
			sendHandler(1);
			if (status == 1) {
				json = (String) params[1];
				back = JsonUtil.parserGetUserInfo(mContext, json);
				back.getInfo();
				if (back.getStatus() == 2001) {
					// With status 2001 the data is an Object[] that holds the logo URL at index 0
					// and the nickname at index 1.
					Object[] UserInfo = (Object[]) back.getData();
					Constant.LogoUrl = (String) UserInfo[0];
					Log.i("CJL", "Constant.LoginUrl = " + Constant.LogoUrl);
					Constant.NickName = (String) UserInfo[1];

					editor.putString("NickName", Constant.NickName);
					editor.putString("LogoUrl", Constant.LogoUrl);
					// SID and ISLogin were set by connectSuccess before this request was made, so
					// the saved login is complete.
					editor.putString("SID", Constant.SID);
					editor.putBoolean("ISLogin", Constant.ISLogin);
					editor.putInt("Type_Login", Constant.Type_Login);
					editor.commit();
					Log.i("CJL", "Constant.NickName = " + Constant.NickName);
					Intent intent = new Intent("user_action");
					// mContext, as the user may have left the screen before this reply.
					mContext.sendBroadcast(intent);
					mContext.finish();
				}
			}
		}
	};

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			showToast(str_third_info);
			// obj is the login status; only 2001 goes on to the user info.
			if ((Integer) msg.obj == 2001) {
				showLoading(mContext.getResources()
						.getString(R.string.success_get_user_info));
				// The request uses the SID that connectSuccess has just stored, and its reply goes
				// to callBack.
				ServerUtil.requestUserInfo(lightApp.defaultLoad.getUserInfoUrl(),
						Constant.SID, callBack);
			}
			break;
		case 1:
			// Closes the loading opened in case 0; callBack sends this code for every reply.
			dismiss(); 
			break;
		default:
			break;

		}
	}

	@Override
	protected void connectSuccess(String json) {
		LogUtils.i("III", json);
		BackValue backValue = JsonUtil.parserThirdLogin(json);
		// The info text is kept for every status, so handlerMsg can show it whether or not the
		// login worked.
		str_third_info = backValue.getInfo();
		// Only status 2001 sets the SID and the login flag.
		if (backValue.getStatus() == 2001) {
			Constant.SID = (String) backValue.getData();
			Constant.ISLogin = true;
		}
		// The status travels as msg.obj; handlerMsg uses it to decide on the profile request.
		sendHandler(0, backValue.getStatus());

	}

	@Override
	protected void connectFailure() {
		LogUtils.i("III", "eeeeeeeeeeeeeeeeee");
	}

	/** 第三方登录 **/
	private void thirdPartyWBLogin(String Uid, String NickName, String HeadPhotoUrl) {
		// Called from WBCallBack for ShareSDK platforms and from getUserInfoInThread for QQ;
		// loadedCallBack handles the reply.
		String url = lightApp.defaultLoad.getThirdPartyLoginUrl();
		ServerUtil.requestThirdPartyLogin(getActivity(), url, Uid, NickName,
				HeadPhotoUrl, loadedCallBack);
	}

	private void loginforQQ() {
		String scope = "get_simple_userinfo,add_topic"; // 这样就能实现登录了
		IUiListener listener = new IUiListener() {
			@Override
			public void onCancel() {
			}
			@Override
			public void onComplete(Object response) {
				// qq登录成功
				JSONObject object = (JSONObject) response;
				// 主要是利用这三个东西来获取用户信息
				String access_token = "" + StringUtil.getResultString (
						object.toString(), "access_token");
				// The access token and openid come from the login response, and both are needed
				// for the profile request below.
				String openid = "" + StringUtil.getResultString (object.toString(),
						"openid");
				LogUtils.i("qqLogin", "object = " + object.toString() + "\n"
						+ StringUtil.getResultString (object.toString(), "access_token")
						+ "\n" + openid);

				// 通过线程去发送请求
				if ("".equals(access_token) || "".equals(openid)) {
					showToast("登录错误");
					return;
				}else{
					getUserInfoInThread(access_token, "YOUR_QQ_APP_ID", openid);
				}

			}
			@Override
			public void onError(UiError error) {

				showToast("请登录QQ");
			}
		};
		// 第二个参数代表授权范围(比如获取基础信息什么的)
		mTencent.login(this, scope, listener);
	}

	public void getUserInfoInThread(final String access_token,
			final String oauth_consumer_key, final String openid) {
		// mTencent.request returns the reply directly, so it is called on a new thread rather than
		// the UI thread.
		new Thread() {
			@Override
			public void run() {
				JSONObject json;
				try {
					json = mTencent.request(
							"https://graph.qq.com/user/get_user_info?" + "access_token="
									+ access_token + "&oauth_consumer_key="
									+ oauth_consumer_key + "&openid=" + openid,
							null, "GET");
					Constant.NickName = StringUtil.getResultString (
							json.toString(), "nickname");
					Constant.LogoUrl = StringUtil.getResultString (json.toString(),
							"figureurl_qq_2");
					// The server login goes ahead only when both the openid and the figureurl_qq_2
					// avatar are non-empty.
					if (!"".equals(openid) && !"".equals(StringUtil
							.getResultString (json.toString(), "figureurl_qq_2"))) {

						Constant.Type_Login = 3;
						thirdPartyWBLogin(openid, Constant.NickName,Constant.LogoUrl);
					} else {
						showToast("授权失败");
					}

				} catch (IOException e) {
					// These failures are only printed, so the user gets no message.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (HttpUtils.NetworkUnavailableException e) {
					e.printStackTrace();
				} catch (HttpUtils.HttpStatusException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check mirrors the one-time registration in onCreateView.
		if (userReceiver != null) {
			getActivity().unregisterReceiver(userReceiver);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		// arg1 carries the outcome for WBCallBack (1 done, 2 error, 3 cancel), arg2 the SDK action
		// and obj the platform.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, WBCallBack);

	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, WBCallBack);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, WBCallBack);
	}

	Handler rHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any message finishes the host activity, but only while the fragment is still
			// attached.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	};

	Handler.Callback WBCallBack = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Platform plat = (Platform) msg.obj;
			switch (msg.arg1) {
			case 1: {
				Toast.makeText(getActivity(), "成功", Toast.LENGTH_LONG).show();
				PlatformDb platDB = plat.getDb();
				platDB.getToken();
				platDB.getUserGender();
				// The icon and name go to Constant before the server login, and callBack later
				// overwrites them with the server's profile.
				Constant.LogoUrl = platDB.getUserIcon();
				// The platform's own user id is used as the Uid for the server login.
				String Uid = platDB.getUserId();
				Constant.NickName = platDB.getUserName();
				thirdPartyWBLogin(Uid, Constant.NickName, Constant.LogoUrl);

				break;
			}
			case 2: {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
				break;
			case 3: {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "取消授权", Toast.LENGTH_SHORT)
							.show();
				}
			}
				break;
			}
			// Returning false lets the handler's own handleMessage run after this callback.
			return false;
		}

	};

}
