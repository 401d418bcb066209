/*
 * Implements a search panel that slides in and out. Typing sends the keyword to a suggestions
 * server through ServerUtil. The reply comes back in loadedCallBack, and connectSuccess turns it
 * into mTipsList, marking each tip as history or cloud and highlighting the keyword. A Handler
 * message then shows or hides the suggestion list. Picking a tip or pressing the search key is
 * passed to OnSearchListener, and showResult loads a page into a web view. On every finished load,
 * that web view receives app settings and the saved app ids through JavaScript calls. The shared
 * oldKeyword field keeps repeated text from sending a second request.
 */
package com.evbevan.lightapp.view.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.TipsAdapter;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.model.entity.TipsData;
import com.evbevan.lightapp.ui.CustomWebView;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchView extends FrameLayout {

	private View vCloseBtn;
	private View vCleanBtn;
	private EditText vKeywordView;
	private ListView vHintListView;

	private InputMethodManager imm;
	private View vResultFrame;
	private CustomWebView vResultView;

	private List<TipsData> mTipsList = new ArrayList<TipsData>();

	/**
	 * Only the attribute constructor below inflates the layout and runs initViews, so this
	 * constructor leaves every view field unset.
	 */
	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_search, this);

		// Edit mode is the layout editor's preview, where the services and server setup used by
		// initViews are not available.
		if (!this.isInEditMode()) {
			initViews();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		// Paired with the onPageEnd call in doClose, so one open-close cycle is tracked as a
		// single page visit.
		StatService.onPageStart(getContext(), this.getClass().getName());

		imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		vCloseBtn = findViewById(R.id.closeBtn);
		vCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told first, while the keyword is still in the box; doClose then
				// empties it.
				if (mOnSearchListener != null) {
					mOnSearchListener.onClose();
				}

				doClose();
			}
		});

		vCleanBtn = findViewById(R.id.cleanBtn);
		vCleanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides this button and, if
				// oldKeyword was not already empty, sends a tips request for the empty string.
				vKeywordView.setText("");
			}
		});
		vKeywordView = (EditText) findViewById(R.id.keywordView);
		// getString gives the colour as "#aarrggbb"; the font tag takes "#rrggbb".
		String hintColor = getContext().getString(R.color.text_color_search_hint).substring(3);
		vKeywordView.setHint(Html.fromHtml("<i><font color=\"#" + hintColor + "\">" + vKeywordView.getHint() + "</font></i>"));
		vKeywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. Returning false lets the editor
				// still run its default action handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (mOnSearchListener != null) {
						String keyword = vKeywordView.getText().toString();
						// The raw keyword is appended to the search page's query string, and it
						// also becomes the shortcut's title.
						String url = "http://search.example/search.html?key=" + keyword;
						ShortcutManager.ShortcutBean data = new ShortcutManager.ShortcutBean(url);
						data.setTitle(keyword);
						mOnSearchListener.onSearch(data);

					}
				}
				return false;
			}
		});
		vKeywordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = vKeywordView.getText().toString();
				// The flag is true when the text is blank, which hides the clean button. For
				// example, "  " trims to length 0, so the button becomes invisible.
				boolean visible = keyword.trim().length() == 0;
				vCleanBtn.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

				// Comparing with oldKeyword means setting the same text again sends no second
				// request. Blank text is still sent if it differs from the last keyword.
				if (keyword != null && !oldKeyword.equals(keyword)) {
					oldKeyword = keyword;

					ServerUtil.requestSearchTipsUrl(getContext(),
							lightApp.defaultLoad.getSearchTipsUrl(), keyword, loadedCallBack);
				}
			}
		});
		vKeywordView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String keyword = vKeywordView.getText().toString();
					boolean visible = keyword.trim().length() == 0;
					vCleanBtn.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
					// Gaining focus also opens the soft keyboard, and losing it closes the
					// keyboard.
					requestFocus(vKeywordView);
				} else {
					vCleanBtn.setVisibility(View.INVISIBLE);
					cleanFocus(vKeywordView);
				}
			}
		});

		vHintListView = (ListView) findViewById(R.id.hintListView);
		// Both the hint list and the result frame start hidden; the handler and showResult switch
		// between them.
		vHintListView.setVisibility(View.GONE);

		vResultFrame = findViewById(R.id.resultFrame);
		vResultFrame.setVisibility(View.GONE);

		vResultView = (CustomWebView) findViewById(R.id.resultView);
		vResultView.setRequestHandler(new CustomWebView.RequestHandler() {
			@Override
			public void handle(String url) {
				// When the page reports a URL, ShortcutHelper runs a get action for it. On
				// success, the page is handed the fresh comma-separated list of saved app ids. The
				// exec call casts the context, so this view must live inside an Activity.
				if (url != null) {
					ShortcutHelper.newInstance(url);
					ShortcutHelper.addCallBack(ShortcutHelper.ACTION_GET, new ShortcutHelper.Callback() {
						@Override
						public void onSuccess(Object data) {
							String appIdList = getAppIdList(getContext());
							vResultView.loadUrl("javascript:setAddedAppID('" + appIdList + "')");
						}

						@Override
						public void onFailure(Object data) {
						}
					});
					ShortcutHelper.exec((Activity) getContext());
				}
			}
		});
		vResultView.setWebViewListener(new CustomWebView.WebViewListener() {
			@Override
			public void onStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onFinished(WebView view, String url) {
				// The settings object is injected as a JavaScript object literal, while the app id
				// list is passed as a quoted string.
				String defaultLoadJson = getDefaultLoadJson(lightApp.defaultLoad);
				view.loadUrl("javascript:setDefaultLoad(" + defaultLoadJson + ")");

				String appIdList = getAppIdList(getContext());
				view.loadUrl("javascript:setAddedAppID('" + appIdList + "')");
			}

			@Override
			public void onError(WebView view, String url) {
			}
		});

		WebSettings webSetting = vResultView.getSettings();

		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setUseWideViewPort(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// The panel starts with no focus and the keyboard hidden, until toggle(true) asks for
		// them.
		cleanFocus(vKeywordView);
	}

	/**
	 * Builds the JSON handed to the page's setDefaultLoad. VersionCode and VersionName go in as
	 * strings, and Type is always "1". If a JSONException occurs, the partly filled object is
	 * still returned. In the platform's org.json, putting a null value removes that key.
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
			String DeviceID = StringUtil.getDeviceId(getContext());
			String ChannelName = StringUtil.getChannelName(getContext());
			int VersionCode = StringUtil.getVersionCode(getContext());
			String VersionName = StringUtil.getVersionName(getContext());
			String Type = "1";
			object.put("DeviceID", DeviceID);
			object.put("ChannelName", ChannelName);
			object.put("VersionCode", "" + VersionCode);
			object.put("VersionName", "" + VersionName);
			object.put("Type", Type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Joins the ids of the saved shortcuts with commas. For example, ids a, b and c give "a,b,c",
	 * and an empty list gives "".
	 */
	private String getAppIdList(Context context) {
		String appIdList = "";
		List<ShortcutManager.ShortcutBean> shortcutList = ShortcutManager.loadShortcutList(context);
		for (ShortcutManager.ShortcutBean shortcut : shortcutList) {
			appIdList += TextUtils.isEmpty(appIdList) ? "" : ",";
			appIdList += shortcut.getAppId();
		}
		return appIdList;
	}

	/**
	 * params[0] is an Integer flag where 1 means success. On success, params[1] is turned into a
	 * string by concatenation, so a null body becomes the text "null".
	 */
	CallBack loadedCallBack = new CallBack() {
		@Override
		public void execute(Object... params) {
			Integer flag = (Integer) params[0];
			if (flag == 1) {
				connectSuccess("" + params[1]);
			} else {
				connectFailure();
			}
		}
	};

	protected void connectSuccess(String data) {
		BackValue backValue = JsonUtil.parserTips(getContext(), data);

		List<TipsData> tipsList = (List<TipsData>) backValue.getData();
		// An empty reply keeps the previous mTipsList but hides the list through message 0.
		if (!tipsList.isEmpty()) {
			mTipsList = new ArrayList<TipsData>();
			List<ShortcutManager.ShortcutBean> shortcutHistoryList = ShortcutManager.loadShortcutHistoryList(getContext());
			for (TipsData tipsData : tipsList) {
				ShortcutManager.ShortcutBean shortcut = new ShortcutManager.ShortcutBean(tipsData.getClickUrl());
				shortcut.setAppId(tipsData.getAppID());
				shortcut.setTitle(tipsData.getTitle());
				shortcut.setSummary(tipsData.getSummary());
				// A tip counts as history when the saved history list contains a shortcut equal to
				// one built from the tip's URL, app id, title and summary.
				boolean isHistory = shortcutHistoryList.contains(shortcut);
				tipsData.setType(isHistory ? TipsAdapter.TYPE_HISTORY : TipsAdapter.TYPE_CLOUD);
				// The highlight uses the latest keyword sent, which may be newer than the keyword
				// this reply answers.
				if (oldKeyword != null) {
					tipsData.setText(matcherSearchTitle(tipsData.getTitle(), oldKeyword));
				}
				mTipsList.add(tipsData);
			}
			// List and visibility changes are posted to the handler, which runs them on the thread
			// whose looper it was created on. That is the thread that built this view.
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	// Wraps every case-insensitive occurrence of the keyword in <hl> tags
	public static String matcherSearchTitle(String title, String keyword) {
		String wordReg = "(?i)" + Pattern.quote(keyword);
		StringBuffer sb = new StringBuffer();
		Pattern p = Pattern.compile(wordReg);
		Matcher m = p.matcher(title);
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement("<hl>" + m.group() + "</hl>"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Message 1 shows the freshly built mTipsList; message 0 hides the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A new adapter is set for each reply. The click listener reads mTipsList when a
				// row is tapped, so positions index the latest list.
				vHintListView.setAdapter(new TipsAdapter(getContext(), mTipsList));
				vHintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TipsData data = mTipsList.get(position);
						if (mOnSearchListener != null) {
							mOnSearchListener.onTips(data);
							// Focus and the keyboard are cleared only when a listener is set.
							cleanFocus(vKeywordView);
						}
					}
				});
				vHintListView.setVisibility(View.VISIBLE);
				vResultFrame.setVisibility(View.GONE);
				break;
			case 0:
				vHintListView.setVisibility(View.GONE);
				break;
			}
		};
	};

	protected void connectFailure() {
	}

	public void showResult(TipsData data) {
		String url = data.getClickUrl();
		// A tip without a page of its own shows the search page for its title.
		if (TextUtils.isEmpty(url)) {
			url = "http://search.example/search.html?key=" + data.getTitle();
		}
		if (!TextUtils.isEmpty(url)) {
			// Device id and channel are appended with "&", which assumes the URL already has a
			// query. For example, "...?key=x" becomes "...?key=x&did=<id>&ChannelName=<name>".
			String resultUrl = url + "&did=" + StringUtil.getDeviceId(getContext());
			resultUrl += "&ChannelName=" + StringUtil.getChannelName(getContext());

			vResultView.loadUrl(resultUrl);
			vResultFrame.setVisibility(View.VISIBLE);
			vHintListView.setVisibility(View.GONE);
		} else {
			vResultFrame.setVisibility(View.GONE);
		}
	}

	OnSearchListener mOnSearchListener;
	/**
	 * Starts empty, so the first non-blank keystroke always sends a tips request.
	 */
	String oldKeyword = "";

	/**
	 * Resets the text, which through afterTextChanged may send one more request, then hides the
	 * suggestions and the keyboard.
	 */
	public void doClose() {
		vKeywordView.setText("");
		vHintListView.setVisibility(View.GONE);
		cleanFocus(vKeywordView);

		StatService.onPageEnd(getContext(), this.getClass().getName());
	}

	private void requestFocus(View view) {
		if (view.requestFocus()) {
			// The keyboard is shown only if the view actually took focus.
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	private void cleanFocus(View view) {
		view.clearFocus();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Slides the panel in from its right edge, or out to it, over 300 ms. Visibility is set right
	 * after the animation starts, and focus and keyboard follow the direction.
	 */
	public void toggle(boolean toggle) {
		if (toggle) {
			TranslateAnimation ta = new TranslateAnimation(getWidth(), 0, 0, 0);
			ta.setDuration(300);
			startAnimation(ta);
			setVisibility(VISIBLE);
			requestFocus(vKeywordView);
		} else {
			TranslateAnimation ta = new TranslateAnimation(0, getWidth(), 0, 0);
			ta.setDuration(300);
			startAnimation(ta);
			setVisibility(GONE);
			cleanFocus(vKeywordView);
		}
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		mOnSearchListener = onSearchListener;
	}

	public interface OnSearchListener {
		void onSearch(ShortcutManager.ShortcutBean data);

		void onTips(TipsData data);

		void onClose();
	}
}
