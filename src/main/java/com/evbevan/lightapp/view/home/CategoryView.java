/*
 * Shows a web-based category page inside a pull-to-refresh frame and swaps in a no-network panel
 * when the device is offline or the page fails to load. Only the attribute constructor inflates
 * the layout and wires the children through initViews, which ends by calling refresh. refresh
 * fetches server init data into the shared lightApp.defaultLoad when it is missing or the last
 * attempt was offline, then loads the page. When the page finishes, the view injects that config
 * and, after a 200 ms delay, the comma-joined IDs of added apps. toggle shows or hides the whole
 * view with a scale-and-fade animation.
 */
package com.evbevan.lightapp.view.home;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.model.entity.ErrorHtml;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.ui.CustomWebView;
import com.evbevan.lightapp.ui.MyWebChromeClient;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类筛选列表
 * 
 * 
 */
@SuppressLint("NewApi")
public class CategoryView extends FrameLayout {

	/**
	 * Notified when leftView is clicked; may stay null, in which case the click does nothing.
	 */
	OnCategoryListener mOnCategoryListener;
	private NoNetworkView mNoNetworkView;

	private TextView leftView;
	private CustomWebView mWebView;
	private PtrClassicFrameLayout mRefreshFrame;

	/**
	 * Set when refresh finds no network; it forces the next online refresh to request init data
	 * again, and is cleared only after that request succeeds and the page load is issued.
	 */
	boolean fromNoNetwork = false;

	private Context context;

	public CategoryView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Inflation is followed by initViews only outside edit mode, so the layout preview never
	 * touches the network, the WebView or the statistics service.
	 */
	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_category, this);

		if (!isInEditMode()) {
			initViews();
		}
	}

	private void initViews() {

		leftView = (TextView) findViewById(R.id.leftView);
		leftView.setTypeface(FontStyle.font(context));
		leftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCategoryListener != null) {
					mOnCategoryListener.onClose();
				}
			}
		});

		mRefreshFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);

		mRefreshFrame.setLastUpdateTimeRelateObject(this);
		mRefreshFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Waits 1800 ms, then asks the page to reload itself through its reLoad() script
				// instead of reloading the URL, and closes the header right away without waiting
				// for the page.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:reLoad()");
						mRefreshFrame.refreshComplete();
					}
				}, 1800);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only while the WebView is scrolled to the top; otherwise
				// the gesture scrolls the page.
				return mWebView.getScrollY() == 0;
			}
		});
		mRefreshFrame.setResistance(1.7f);
		mRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mRefreshFrame.setDurationToClose(200);
		mRefreshFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh fires when the finger is released past the
		// threshold, not while pulling.
		mRefreshFrame.setPullToRefresh(false);
		mRefreshFrame.setKeepHeaderWhenRefresh(true);
		mRefreshFrame.disableWhenHorizontalMove(true);

		mWebView = (CustomWebView) findViewById(R.id.web_view);
		mWebView.setVisibility(VISIBLE);

		// URLs the page sends are handed to ShortcutHelper with the "openClassify" and "getApp"
		// callbacks registered before exec; a successful "getApp" pushes the added app IDs to the
		// page again. The context must be a HomeActivity or the cast fails.
		mWebView.setRequestHandler(new CustomWebView.RequestHandler() {

			@Override
			public void handle(String url) {
				if (url == null) {
				} else {
					ShortcutHelper.newInstance(url);
					ShortcutHelper.addCallBack("openClassify",
							new ShortcutHelper.Callback() {

								@Override
								public void onSuccess(Object data) {

								}

								@Override
								public void onFailure(Object data) {

								}
							});

					ShortcutHelper.addCallBack("getApp",
							new ShortcutHelper.Callback() {
								@Override
								public void onSuccess(Object data) {
									callback();
								}

								@Override
								public void onFailure(Object data) {

								}
							});

					ShortcutHelper.exec((HomeActivity) context);
				}
			}

		});

		mWebView.setWebViewListener(new CustomWebView.WebViewListener() {

			@Override
			public void onStarted(WebView view, String url, Bitmap favicon) {

			}

			// The page is only loaded after lightApp.defaultLoad has been assigned, so the config
			// can be serialized here and passed to the page's setDefaultLoad before the app IDs
			// are sent.
			@Override
			public void onFinished(WebView view, String url) {
				toggleNoNetwork(false);
				String json = getDefaultLoadJson(lightApp.defaultLoad);
				view.loadUrl("javascript:setDefaultLoad(" + json + ")");
				callback();
			}

			@Override
			public void onError(WebView view, String url) {
				// Besides showing the panel, the WebView content is replaced with the local error
				// HTML so the failed page is not left on screen.
				toggleNoNetwork(true);
				String html = ErrorHtml.networkError(context);
				view.loadData(html, "text/html;charset=UTF-8", null);
			}
		});

		// 使WebView支持JavaScript
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setUseWideViewPort(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.setWebChromeClient(new MyWebChromeClient());

		mNoNetworkView = (NoNetworkView) findViewById(R.id.noNetworkView);
		mNoNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {

			// Bound to the thread that creates the listener in initViews. Message 1 hides the
			// panel; message 0 runs refresh.
			private Handler myHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {
					case 0x0:
						refresh();
						break;

					default:
						toggleNoNetwork(false);
						break;
					}
				}
			};

			@Override
			public void onRefresh(View view) {
				// Hides the panel at once, then refreshes 200 ms later; if the device is still
				// offline, refresh shows the panel again.
				new Thread(new Runnable() {
					@Override
					public void run() {
						myHandler.sendEmptyMessage(0x1);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myHandler.sendEmptyMessage(0x0);
					}
				}).start();
			}

			@Override
			public void onCheckNetwork(View view) {
				Intent intent;
				// Newer API levels open the wireless settings action; older ones target the
				// settings component directly. The hosting HomeActivity receives the result under
				// request code 9001.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				((HomeActivity) context).startActivityForResult(intent, 9001);
			}
		});

		// Starts the first load, then records the page start with the statistics service.
		refresh();

		StatService.onPageStart(context, this.getClass().getName());
	}

	/**
	 * Offline: shows the panel and sets fromNoNetwork. Online with cached config and no prior
	 * offline attempt: loads the category page directly. Otherwise the init data request runs
	 * first; a failure leaves the current view and flag unchanged, so the next refresh retries it.
	 */
	public void refresh() {
		if (!Utils.isNetworkAvailable(context)) {
			toggleNoNetwork(true);
			fromNoNetwork = true;
		} else {

			if (fromNoNetwork || lightApp.defaultLoad == null) {
				ServerUtil.requestInitData(context, new CallBack() {

					@Override
					public void execute(Object... params) {
						// params[0] is the status flag and params[1] the response body, used only
						// when the flag is 1.
						Integer flag = (Integer) params[0];

						if (flag == 1) {
							connectSuccess(params[1] + "");
						} else {
							connectFailure();
						}
					}

					protected void connectSuccess(String json) {
						BackValue backValue = JsonUtil.parserDefaultLoad(
								context, json);
						// The parsed config replaces the shared lightApp.defaultLoad that other
						// screens read.
						DefaultLoad defaultLoad = (DefaultLoad) backValue
								.getData();
						lightApp.defaultLoad = defaultLoad;
						if (onRefresh("http://html5api.lightapp.example/fenlei.html")) {
							fromNoNetwork = false;
						}
					}

					protected void connectFailure() {
					}
				});
			} else {
				onRefresh("http://html5api.lightapp.example/fenlei.html");				
			}
		}
	}

	/**
	 * Returns false without loading for a null or empty URL, which keeps fromNoNetwork set in that
	 * case.
	 */
	private boolean onRefresh(String url) {
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * true shows the panel and hides the refresh frame that holds the WebView; false does the
	 * reverse.
	 */
	private void toggleNoNetwork(boolean toggle) {
		if (toggle) {
			mNoNetworkView.setVisibility(VISIBLE);
			mRefreshFrame.setVisibility(GONE);
		} else {
			mNoNetworkView.setVisibility(GONE);
			mRefreshFrame.setVisibility(VISIBLE);
		}
	}

	/**
	 * Creates the Handler on the calling thread and posts to it from a worker after 200 ms, so
	 * setAddedAppID runs on the thread that called this method.
	 */
	public void callback() {

		Handler myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0x0:
					String appIdList = updateAppIdList();
					mWebView.loadUrl("javascript:setAddedAppID('" + appIdList
							+ "')");
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(0x0);
			}
		}).start();
	}

	/**
	 * Joins the stored shortcuts' app IDs with commas, adding the separator only after the first
	 * ID; for IDs 12 and 34 the result is "12,34", and no shortcuts gives an empty string.
	 */
	private synchronized String updateAppIdList() {
		String appIdList = "";
		List<ShortcutManager.ShortcutBean> shortcutList = ShortcutManager
				.loadShortcutList(context);
		for (ShortcutManager.ShortcutBean shortcut : shortcutList) {
			appIdList += TextUtils.isEmpty(appIdList) ? "" : ",";
			appIdList += shortcut.getAppId();
		}
		return appIdList;
	}

	/**
	 * Dereferences defaultLoad, so it must be non-null. VersionCode and VersionName are sent as
	 * strings and Type is fixed to "1". A JSONException is printed and the object built so far is
	 * returned.
	 */
	private String getDefaultLoadJson(DefaultLoad defaultLoad) {
		JSONObject object = new JSONObject();

		try {
			object.put("HomeUrl", defaultLoad.getHomeUrl());
			object.put("RecommendTopicsUrl", defaultLoad.getRecommendTopicsUrl());
			object.put("RecommendAppUrl", defaultLoad.getRecommendAppUrl());
			object.put("RecommendTopickAppUrl", defaultLoad.getRecommendTopickAppUrl());
			object.put("LoginUrl", defaultLoad.getLoginUrl());
			object.put("SendVerifyUrl", defaultLoad.getSendVerifyUrl());
			object.put("CheckVerifyUrl", defaultLoad.getCheckVerifyUrl());
			object.put("RegisterUrl", defaultLoad.getRegisterUrl());
			object.put("ChangeNickNameUrl", defaultLoad.getChangeNickNameUrl());
			object.put("ChangeHeadPhotoUrl", defaultLoad.getChangeHeadPhotoUrl());
			object.put("UserInfoUrl", defaultLoad.getUserInfoUrl());
			object.put("CommitUserAppListUrl", defaultLoad.getCommitUserAppListUrl());
			object.put("DeleteUserAppListUrl", defaultLoad.getDeleteUserAppListUrl());
			object.put("ClassifyUrl", defaultLoad.getClassifyUrl());
			object.put("ClassifyAppUrl", defaultLoad.getClassifyAppUrl());
			object.put("SearchTipsUrl", defaultLoad.getSearchTipsUrl());
			object.put("SearchAppUrl", defaultLoad.getSearchAppUrl());
			object.put("FeedBackCommitUrl", defaultLoad.getFeedBackCommitUrl());
			object.put("MyMessageUrl", defaultLoad.getMyMessageUrl());
			object.put("ResetPasswordUrl", defaultLoad.getResetPasswordUrl());
			object.put("ThirdPartyLoginUrl", defaultLoad.getThirdPartyLoginUrl());

			String DeviceID=StringUtil.getDeviceId(context);
			String ChannelName = StringUtil.getChannelName(context);
			int VersionCode = StringUtil.getVersionCode(context);
			String VersionName = StringUtil.getVersionName(context);
			String Type = "1";			
			
			
			object.put("DeviceID", DeviceID);
			object.put("ChannelName", ChannelName);
			object.put("VersionCode", VersionCode + "");
			object.put("VersionName", VersionName + "");
			object.put("Type", Type);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}

	public void toggle(boolean toggle) {
		AnimationSet animSet = new AnimationSet(true);

		if (toggle) {
			// The view starts scaled to its size relative to its parent and grows to full size;
			// for a 540 px view in a 1080 px parent, fromX is 0.5. If the view fills its parent,
			// both ratios are 1 and only the fade shows.
			float fromX = (float) getWidth() / (float) ((View) getParent())
					.getWidth();
			float toX = 1.0f;
			float fromY = (float) getHeight() / (float) ((View) getParent())
					.getHeight();
			;
			float toY = 1.0f;
			float pivotX;
			float pivotY;
			// Above API 11 getX and getY include any translation; older builds fall back to the
			// layout position from getLeft and getTop.
			if (Build.VERSION.SDK_INT > 11) {
				pivotX = getX() + getWidth() / 2;
				pivotY = getY() + getHeight() / 2;
			} else {
				pivotX = getLeft() + getWidth() / 2;
				pivotY = getTop() + getHeight() / 2;
			}
			ScaleAnimation sa = new ScaleAnimation(fromX, toX, fromY, toY,
					pivotX, pivotY);
			sa.setDuration(300);
			animSet.addAnimation(sa);

			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(200);
			animSet.addAnimation(aa);

			startAnimation(animSet);
			// Visibility changes right after the animation starts; the 200 ms fade finishes before
			// the 300 ms scale.
			setVisibility(View.VISIBLE);
		} else {
			// Mirrors the show path: it shrinks from full size to the size ratio while fading out,
			// and the view is set to GONE as the animation starts.
			float fromX = 1.0f;
			float toX = (float) getWidth() / (float) ((View) getParent())
					.getWidth();
			float fromY = 1.0f;
			float toY = (float) getHeight() / (float) ((View) getParent())
					.getHeight();
			;
			float pivotX;
			float pivotY;
			if (Build.VERSION.SDK_INT > 11) {
				pivotX = getX() + getWidth() / 2;
				pivotY = getY() + getHeight() / 2;
			} else {
				pivotX = getLeft() + getWidth() / 2;
				pivotY = getTop() + getHeight() / 2;
			}
			ScaleAnimation sa = new ScaleAnimation(fromX, toX, fromY, toY,
					pivotX, pivotY);
			sa.setDuration(300);
			animSet.addAnimation(sa);

			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
			aa.setDuration(200);
			animSet.addAnimation(aa);

			startAnimation(animSet);
			setVisibility(View.GONE);
		}
	}

	/**
	 * Implemented by the owner to close this view when the back text is tapped.
	 */
	public interface OnCategoryListener {
		void onClose();
	}

	public void setOnCategoryListener(OnCategoryListener onCategoryListener) {
		mOnCategoryListener = onCategoryListener;
	}
}
