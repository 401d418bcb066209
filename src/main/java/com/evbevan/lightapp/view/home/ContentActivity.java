/*
 * Shows one light app or news item from a serialized shortcut in a web view, with a title bar,
 * pull-to-refresh and a view shown when there is no network. start puts the shortcut and an action
 * in the intent; onCreate builds the URL from them, and each onResume calls refresh, which may
 * first fetch the shared init data before onRefresh loads the page and records the open. Open
 * counts saved per app id decide, on leaving, whether the add-shortcut dialog appears. onPause
 * reports the seconds spent since onResume, and the popup menu adds the shortcut, shares the page
 * or exits.
 */
package com.evbevan.lightapp.view.home;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.evbevan.lightapp.model.entity.OpenHistoryBean;
import com.evbevan.lightapp.ui.ContentWebView;
import com.evbevan.lightapp.ui.CustomWebView;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.ShareUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.StyleUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.AlertDialog;
import com.evbevan.lightapp.view.common.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * 轻应用的内容展示容器
 */
@SuppressLint("NewApi")
public class ContentActivity extends BaseActivity {
	/**
	 * Intent extra key under which start stores the serializable shortcut read back in onCreate.
	 */
	public static final String ARGS_DATA = "args_data";
	/**
	 * With this action, onCreate appends the device id, channel name and optional topic id to the
	 * click URL and titles the bar with the shortcut title.
	 */
	public static final String ACTION_APP = "ACTION_APP";
	/**
	 * News action: the click URL is used unchanged, detail statistics are sent once, and the
	 * add-shortcut menu entry first swaps title and app name.
	 */
	public static final String ACTION_NEW = "ACTION_NEW";
	protected View headerView;
	protected TextView centerView;
	protected LinearLayout leftView;
	protected LinearLayout rightView;
	protected View content_frame;

	private ContentWebView vWebView;
	private NoNetworkView vNoNetworkView;
	private PtrClassicFrameLayout vRefreshFrame;
	/**
	 * Start time of the current visible period, set in onResume and read in onPause.
	 */
	private long beforeTime;

	/** mOpenHistory 用于记录用户选择对应的存储状态 */
	private OpenHistoryBean mOpenHistory = null;
	/** mShortcut 传递过来的数据 */

	private ShortcutManager.ShortcutBean mShortcut;
	/**
	 * First URL reported as finished by the web view; sharing prefers it over mUrl.
	 */
	private String mRealUrl;

	/** 原始加载的url */
	private String mUrl;
	/**
	 * Set when a refresh found no network; it forces the next refresh to fetch init data again and
	 * blocks the add-shortcut dialog until a load succeeds.
	 */
	boolean fromNoNetwork = false;

	/**
	 * The action chosen here decides in onCreate how the URL and the title are built.
	 */
	public static void start(Context context, ShortcutManager.ShortcutBean shortcut, String action) {
		Intent intent = new Intent(context, ContentActivity.class);
		intent.setAction(action);
		intent.putExtra(ARGS_DATA, shortcut);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		initViews();

		// Without the extra, mUrl stays null and onRefresh then loads nothing.
		if (getIntent().hasExtra(ARGS_DATA)) {
			mShortcut = (ShortcutManager.ShortcutBean) getIntent().getSerializableExtra(ARGS_DATA);

			String action = getIntent().getAction();
			if (mShortcut != null) {
				if (ACTION_APP.equals(action)) {
					String title = mShortcut.getTitle();
					if (TextUtils.isEmpty(title)) {
						title = getString(R.string.label_appname);
					}
					initTitleBar(this, title);
					// The device id is appended directly to the click URL, so whatever separator
					// it needs must already end the click URL.
					mUrl = mShortcut.getClickUrl() + StringUtil.getDeviceId(this);
					mUrl += "&ChannelName=" + Constant.ChannelName;
					// Only type 1 shortcuts carry a topic id in the URL.
					if (mShortcut.getType() == 1){
						mUrl += "&TopicID=" + mShortcut.getTopicID();
					}
				} else {
					initTitleBar(this, mShortcut.getSource());
					mUrl = mShortcut.getClickUrl();
				}
				Log.i("Yema", " mUrl= " + mUrl);
			}
		}
		// No page is loaded here; the first load comes from refresh in onResume.
		initStatistics();
		lightApp.getInstance().addActivity(this);
	}

	/**
	 * Sends news detail statistics only for the news action and only once the shared init data,
	 * which holds the statistics URL, has been loaded.
	 */
	private void initStatistics() {
		if (ACTION_NEW.equals(getIntent().getAction()) && lightApp.defaultLoad != null) {
			Log.i("III", "lightApp.defaultLoad.getNewsDetailStatisticsUrl() = " + lightApp.defaultLoad.getNewsDetailStatisticsUrl());
			if (!StringUtil.isNull(lightApp.defaultLoad.getNewsDetailStatisticsUrl())) {
				ServerUtil.requestNewsDetailStatistics(lightApp.defaultLoad.getNewsDetailStatisticsUrl(), this, mShortcut.getAppId(),
						null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Web history is walked back first; the activity only ends, or offers the shortcut, when
		// there is no page to go back to.
		if (!vWebView.gotoBack()) {
			if (canAddShortcut()) {
				getAddShortcutDialog(this).show();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The header is switched after 500 ms, hidden in landscape and shown in portrait.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					headerView.setVisibility(View.VISIBLE);
				} else {
					headerView.setVisibility(View.GONE);
				}
			}
		}, 500);
	}

	@Override
	public void onResume() {
		// Every resume reloads the page and runs the web view paused in onPause again, and the
		// timer for the time spent in the app starts here.
		refresh();
		if (vWebView != null) {
			vWebView.onResume();
		}
		beforeTime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (vWebView != null) {
			vWebView.onPause();
		}
		// Integer division drops the remainder: 2500 ms is sent as "2".
		long time = System.currentTimeMillis() - beforeTime;
		long Second = time / 1000;

		// The time is reported only when init data is loaded and a shortcut was passed in.
		if (lightApp.defaultLoad != null && mShortcut != null) {
			ServerUtil.requestStatisticalTimeOfApp(lightApp.defaultLoad.getBrowseAppTimeUrl(), this, mShortcut.getAppId(), Second + "",
					loadedCallBack);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (vWebView != null) {
			vWebView.destroyDrawingCache();
			vWebView.destroy();
		}
	}

	/**
	 * 保存打开历史数据
	 *
	 * @param appId
	 */
	private void saveOpenTimes(Context context, String appId) {
		// An empty app id records nothing and leaves mOpenHistory as it was.
		if (TextUtils.isEmpty(appId)) {
			return;
		}
		// Each call adds one open, and refresh runs on every resume, so returning to this screen
		// also counts: a first visit yields 1, the next resume 2.
		List<OpenHistoryBean> historyList = ShortcutManager.loadOpenHistoryList(context);
		for (OpenHistoryBean history : historyList) {
			if (appId.equals(history.getAppId())) {
				history.setOpenTimes(history.getOpenTimes() + 1);
				mOpenHistory = history;
				break;
			}
		}
		// When the loop found no entry for the app, a new entry with count 1 is appended.
		if (mOpenHistory == null) {
			mOpenHistory = new OpenHistoryBean();
			mOpenHistory.setAppId(appId);
			mOpenHistory.setOpenTimes(1);
			historyList.add(mOpenHistory);
		}
		ShortcutManager.saveOpenHistoryList(historyList, context);
	}

	/**
	 * Replaces the stored entry with the same app id, or appends it, then saves the whole list
	 * again.
	 */
	private void updateOpenHistory(Context context, OpenHistoryBean openHistory) {
		List<OpenHistoryBean> historyList = ShortcutManager.loadOpenHistoryList(context);
		int idx = 0;
		boolean found = false;
		for (OpenHistoryBean history : historyList) {
			if (openHistory.getAppId().equals(history.getAppId())) {
				idx = historyList.indexOf(history);
				historyList.set(idx, openHistory);
				found = true;
				break;
			}
		}
		if (!found) {
			historyList.add(openHistory);
		}
		ShortcutManager.saveOpenHistoryList(historyList, context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		TransLucenStatus();

		content_frame = findViewById(R.id.content_frame);

		headerView = findViewById(R.id.headerView);
		centerView = (TextView) findViewById(R.id.centerView);
		leftView = (LinearLayout) findViewById(R.id.leftView);
		rightView = (LinearLayout) findViewById(R.id.rightView);
		vRefreshFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		vRefreshFrame.setLastUpdateTimeRelateObject(this);
		// Pull-to-refresh is allowed only while the page is scrolled to its top, and the reload
		// runs 1800 ms after release.
		vRefreshFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						vWebView.reload();
						vRefreshFrame.refreshComplete();
					}
				}, 1800);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return vWebView.getScrollY() == 0;
			}
		});
		// 资源阻尼 阻尼系数默认为1.7，越大，感觉下拉时越吃力
		vRefreshFrame.setResistance(1.7f);
		// 触发刷新时移动的位置比例
		vRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 回弹延时
		vRefreshFrame.setDurationToClose(200);
		// 头部回弹时间
		vRefreshFrame.setDurationToCloseHeader(1000);
		// 释放时才刷新
		vRefreshFrame.setPullToRefresh(false);
		// 刷新时保持header
		vRefreshFrame.setKeepHeaderWhenRefresh(true);
		// Horizontal swipes are left to the web content instead of starting a pull.
		vRefreshFrame.disableWhenHorizontalMove(true);

		vWebView = (ContentWebView) findViewById(R.id.web_view);
		vWebView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// A URL that AdBlock flags gets an empty text/plain response, so the request never
				// reaches the network.
				AdBlock adBlock = new AdBlock();
				if (adBlock.isAd(url)) {
					return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
				}
				return super.shouldInterceptRequest(view, url);
			}
		});
		vWebView.setWebViewListener(new CustomWebView.WebViewListener() {
			@Override
			public void onStarted(WebView view, String url, Bitmap favicon) {
				// The loading dialog is dismissed after 5 seconds at the latest, even if
				// onFinished never comes.
				showLoading(getString(R.string.title_loading));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				}, 5000);
			}

			@Override
			public void onFinished(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					// Only the first finished URL is kept, so a later page visited inside the app
					// does not change the share link.
					if (TextUtils.isEmpty(mRealUrl)) {
						mRealUrl = url;
					}
					// Injects a script element whose remote script, once loaded, calls __adremove
					// on the page.
					String js = "var newscript = document.createElement(\"script\");";
					js += "newscript.src=\"https://html5api.example/adremove/adremove.js\";";
					js += "newscript.onload=function(){__adremove();};";
					js += "document.body.appendChild(newscript);";
					vWebView.loadUrl("javascript:" + js);
				}
				StatService.bindJSInterface(ContentActivity.this, vWebView);
				// A finished load always hides the no-network view, including after an error page.
				toggleNoNetwork(false);
				dismiss();
			}

			@Override
			public void onError(WebView view, String url) {
				toggleNoNetwork(true);
				dismiss();
				// An error shows the no-network view and also puts the local error HTML into the
				// web view.
				String html = ErrorHtml.networkError(ContentActivity.this);
				view.loadData(html, "text/html;charset=UTF-8", null);
			}
		});

		vNoNetworkView = (NoNetworkView) findViewById(R.id.noNetworkView);
		vNoNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {

			// Created while the listener is built in initViews, so messages are handled on the UI
			// thread: 1 hides the no-network view, 0 runs refresh.
			private Handler myHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 0:
							refresh();
							break;
						default:
							toggleNoNetwork(false);
							break;
					}
				}
			};

			@Override
			public void onRefresh(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The content is shown first and refresh runs 200 ms later on the UI
						// thread.
						myHandler.sendEmptyMessage(1);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						myHandler.sendEmptyMessage(0);
					}
				}).start();
			}

			@Override
			public void onCheckNetwork(View v) {
				Intent intent = null;
				// Above API 10 the system wireless settings action is used; older systems open the
				// settings component by name.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivityForResult(intent, 9001);
			}
		});

	}

	/**
	 * Both button containers are emptied first, so calling this again does not stack buttons.
	 */
	public void initTitleBar(BaseActivity activity, String title) {
		centerView.setText(title);
		centerView.setTypeface(FontStyle.font(this));
		leftView.removeAllViews();
		leftView.addView(buildLeftBtn(this));
		rightView.removeAllViews();
		rightView.addView(buildRightBtn(this));
	}

	private View buildRightBtn(final Context context) {
		View rightBtn = StyleUtil.buildHeadRightBtn(this, R.drawable.add);
		rightBtn.setPadding(10, 0, 10, 0);
		// The click listener sits on the container, so the popup is anchored to the whole right
		// area.
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View btnMore) {
				showPopupWindow(context, btnMore);
			}
		});
		return rightBtn;
	}

	private void showPopupWindow(final Context context, View parent) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_popup_content, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
		List<ShortcutManager.ShortcutBean> shortcutList = ShortcutManager.loadShortcutList(this);
		// Whether the shortcut is already saved depends on how ShortcutBean defines equals.
		boolean hasAdded = shortcutList.contains(mShortcut);
		// A news item without an app name has no app to add, so the add entry is hidden.
		boolean isNeedAdd = ACTION_NEW.equals(getIntent().getAction()) && StringUtil.isNull(mShortcut.getAppName());

		final ImageView imgLine = (ImageView) contentView.findViewById(R.id.btn_popup_line);
		final Button btnAddShortcut = (Button) contentView.findViewById(R.id.btn_add_shortcut);

		// The separator line and the add button are shown or hidden together.
		imgLine.setVisibility(((!hasAdded && !isNeedAdd) ? View.VISIBLE : View.GONE));
		btnAddShortcut.setVisibility(((!hasAdded && !isNeedAdd) ? View.VISIBLE : View.GONE));
		btnAddShortcut.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For news, title and app name are swapped and the app click URL replaces the item
				// URL, so the shortcut points at the app; mShortcut is changed in place, so later
				// shares use the swapped title.
				if (ACTION_NEW.equals(getIntent().getAction())) {
					String temp_appName = mShortcut.getAppName();
					String temp_title = mShortcut.getTitle();
					String temp_clickUrl = mShortcut.getAppClickUrl();
					mShortcut.setTitle(temp_appName);
					mShortcut.setAppName(temp_title);
					mShortcut.setClickUrl(temp_clickUrl);
				}
				ShortcutHelper.ActionGetApp action = new ShortcutHelper.ActionGetApp(mShortcut, new ShortcutHelper.Callback(){
					@Override
					public void onSuccess(Object data) {
						// On success the entry and its line are hidden, since the shortcut now
						// exists.
						btnAddShortcut.setVisibility(View.GONE);
						imgLine.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(Object data) {
					}
				});
				action.exec(ContentActivity.this);
				popupWindow.dismiss();
			}
		});
		Button btnShareContent = (Button) contentView.findViewById(R.id.btn_share_content);
		btnShareContent.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title and text are both the shortcut title; the summary falls back to the share
				// text.
				String title = mShortcut.getTitle();
				String text = mShortcut.getTitle();
				String imgPath = mShortcut.getLogoUrl();
				String content = mShortcut.getSummary();
				if(imgPath == null)
				{
					// 替换成 ImgUrl 列表中的第一张图片

					imgPath = mShortcut.getImgUrl();
					// A list separated by ";" keeps its first entry: "a.png;b.png" gives "a.png".
					// An app with no logo and no image shares without one.
					if(imgPath != null && imgPath.indexOf(";") != -1){
						String[] ListimgPath = imgPath.split("[;]");
						imgPath = ListimgPath[0];
						Log.i("EEE","ListimgPath[0] = " + ListimgPath[0]);
					}

					Log.i("EEE","imgPath ==== " + imgPath);

				}
				if(content == null)
				{
					content = mShortcut.getShareText();
				}
				// The share link is the first URL reported as finished, or the built URL when none
				// has finished yet.
				String shareUrl = TextUtils.isEmpty(mRealUrl) ? mUrl : mRealUrl;
				ShareUtil.showShare(ContentActivity.this, title, text, imgPath, shareUrl,content);
				popupWindow.dismiss();
			}
		});
		Button btnExitContent = (Button) contentView.findViewById(R.id.btn_exit_content);
		btnExitContent.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				finish();
			}
		});

		popupWindow.setFocusable(true);
		// 点击屏幕或者按返回键时，PopupWindow消失
		popupWindow.setOutsideTouchable(true);
		// PopupWindow的背景设置成图片样式
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示在parent下方，x,y表示坐标的偏移量
		popupWindow.showAsDropDown(parent, 5, 15);
	}

	private View buildLeftBtn(final Context context) {
		View leftBtn = StyleUtil.buildHeadLeftBtn(this, R.drawable.back, R.string.back);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same path as onBackPressed: web history first, then the shortcut dialog or
				// finish.
				if (!vWebView.gotoBack()) {
					if (canAddShortcut()) {
						getAddShortcutDialog(ContentActivity.this).show();
					} else {
						finish();
					}
				}
			}
		});
		return leftBtn;
	}

	private boolean canAddShortcut() {
		boolean flag = false;
		List<ShortcutManager.ShortcutBean> shortcutList = ShortcutManager.loadShortcutList(this);
		// The dialog is offered only if the app is in the saved list, has no home shortcut with
		// its title, the last refresh had network, and the open count is a multiple of 3 (3, 6, 9,
		// ...) while the stored choice is below CHOICE_REFUSE.
		if (shortcutList.contains(mShortcut) && !ShortcutManager.hasShortcut(this, mShortcut.getTitle()) && !fromNoNetwork
				&& mOpenHistory != null && mOpenHistory.getOpenTimes() % 3 == 0 && mOpenHistory.getShortcutChoice() < OpenHistoryBean.CHOICE_REFUSE) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Each of the three buttons records the choice in the open history, saves it, logs an event
	 * and finishes; mOpenHistory is non-null here because canAddShortcut checks it.
	 */
	private Dialog getAddShortcutDialog(final Context context) {
		final AlertDialog dialog = new AlertDialog(context, R.style.MyDialog);
		dialog.setIcon(mShortcut.getLogoUrl());
		dialog.setMsg(String.format(context.getString(R.string.alert_title_add_shortcut), mShortcut.getTitle()));
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计
				mOpenHistory.setShortcutChoice(OpenHistoryBean.CHOICE_CONFIRM);
				updateOpenHistory(context, mOpenHistory);
				ShortcutManager.addShortcut(context, mShortcut);
				dialog.cancel();
				StatService.onEvent(ContentActivity.this, "add_immediately_button", getResources().getString(R.string.label_add_shortcut_confirm), 1);
				finish();
			}
		});
		dialog.setIgnoreListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计
				mOpenHistory.setShortcutChoice(OpenHistoryBean.CHOICE_CANCEL);

				updateOpenHistory(context, mOpenHistory);
				dialog.cancel();
				StatService.onEvent(ContentActivity.this, "ignore_button", getResources().getString(R.string.label_add_shortcut_cancel), 1);
				finish();
			}
		});

		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 统计
				mOpenHistory.setShortcutChoice(OpenHistoryBean.CHOICE_REFUSE);
				updateOpenHistory(context, mOpenHistory);
				dialog.cancel();
				StatService.onEvent(ContentActivity.this, "reject_button", getResources().getString(R.string.label_add_shortcut_cancel), 1);
				finish();
			}
		});

		// Back and outside touches cannot dismiss the dialog, so one of the three choices is
		// always recorded.
		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * Left empty; refresh handles its server replies in its own callback.
	 */
	@Override
	protected void connectSuccess(String json) {

	}

	@Override
	protected void connectFailure() {

	}

	@Override
	protected void handlerMsg(Message msg) {

	}

	@Override
	public void refresh() {
		// With no network only the flag and the no-network view change; the next resume or retry
		// tries again.
		if (!Utils.isNetworkAvailable(this)) {
			toggleNoNetwork(true);
			fromNoNetwork = true;
		} else {
			// The page loads at once only when init data is present and the previous attempt had
			// network; otherwise init data is fetched first.
			if(!fromNoNetwork && lightApp.defaultLoad != null){
				onRefresh(mUrl, mShortcut);
			} else {
				ServerUtil.requestInitData(this, new CallBack() {
					@Override
					public void execute(Object... params) {
						// params[0] is 1 on success, with the JSON in params[1]; any other value
						// is a failure.
						Integer flag = (Integer) params[0];
						if (flag == 1) {
							connectSuccess(params[1] + "");
						} else {
							connectFailure();
						}
					}

					protected void connectSuccess(String json) {
						BackValue backValue = JsonUtil.parserDefaultLoad(ContentActivity.this, json);
						lightApp.defaultLoad = (DefaultLoad) backValue.getData();
						// The reply comes on a pool thread; the page is loaded on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The flag is cleared only when a URL was actually loaded.
								if (onRefresh(mUrl, mShortcut)) {
									fromNoNetwork = false;
								}
							}
						});
					}

					protected void connectFailure() {
						// No init data: the no-network view offers a retry.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toggleNoNetwork(true);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * 页面刷新 根据url地址加载到webview
	 *
	 * @param url
	 */
	private boolean onRefresh(String url, ShortcutManager.ShortcutBean shortcut) {
		// Returns false and records nothing for an empty URL; otherwise loads the page, adds one
		// open for the app and adds the shortcut to the history list if equals finds no match.
		boolean loaded;
		if (!TextUtils.isEmpty(url)) {
			Log.i("RRR","url----------------" + url);
			vWebView.loadUrl(url);
			saveOpenTimes(this, shortcut.getAppId());

			List<ShortcutManager.ShortcutBean> shortcutHistoryList = ShortcutManager.loadShortcutHistoryList(this);
			if (!shortcutHistoryList.contains(shortcut)) {
				shortcutHistoryList.add(shortcut);
				ShortcutManager.saveShortcutHistoryList(shortcutHistoryList, this);
			}
			loaded = true;
		} else {
			loaded = false;
		}
		return loaded;
	}

	/**
	 * 无网络和正常显示切换
	 *
	 * @param toggle true为显示无网络，false为正常显示内容
	 */
	private void toggleNoNetwork(boolean toggle) {
		// The two views are always switched together, so exactly one of them is visible.
		if (toggle) {
			vNoNetworkView.setVisibility(View.VISIBLE);
			vRefreshFrame.setVisibility(View.GONE);
		} else {
			vNoNetworkView.setVisibility(View.GONE);
			vRefreshFrame.setVisibility(View.VISIBLE);
		}
	}
}
