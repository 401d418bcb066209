/*
 * Runs a search screen that loads a list of hot words from a server URL held in
 * lightApp.defaultLoad, shows them in a grid, and fetches hints for each keyword as it is typed.
 * Hints are marked as history or cloud by comparing each one with the saved shortcut history, and
 * tapping a hint opens ContentActivity. Network results reach the views through numeric message
 * codes handled in handlerMsg. The keyword text str_keyword and the hint list mTipsList are shared
 * by the listeners, and a null mTipsList means there are no hints for the current keyword.
 */
package com.evbevan.lightapp.view.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.HotWorldAdapter;
import com.evbevan.lightapp.controller.home.TipsAdapter;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.TipsData;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the back button, the search button, the edit box and the delete button, told
 * apart by view id.
 */
public class SearchActivity extends BaseActivity implements
		View.OnClickListener {
	EditText et_search;
	private ImageView search_back;
	private ImageView img_search;
	private GridView hot_world_view;

	/**
	 * Is either null or a list built from one hint reply. It is replaced or set to null rather
	 * than cleared, and the search button and the keyboard search action read null as nothing
	 * found.
	 */
	private List<TipsData> mTipsList = new ArrayList<>();

	/**
	 * Filled from the hot-word reply in handlerMsg case 1. A click on the grid indexes into it by
	 * position.
	 */
	private String[] hotWorldNames = null;

	TextView tip;

	InputMethodManager imm;

	/**
	 * str_keyword mirrors the edit box text and is updated on every edit in afterTextChanged.
	 */
	String str_tip, str_keyword;

	TextView text;

	ImageView img_left, img_right, img_delete;
	private ListView vHintListView;
	ImageView img_center;
	boolean flag = false;
	private HotWorldAdapter hotAdapter;

	private NoNetworkView noNetworkView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// The receiver started here is unregistered in onDestroy when netConnectReceiver is
		// non-null.
		startNetConnectReceiver();
		hot_world_view = (GridView) findViewById(R.id.hot_world_view);
		// Must be set before initUIView, because the focus, editor and click listeners all use
		// imm.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initUIView();
		initData();
	}

	/**
	 * 
	 * 初始化UI
	 */
	private void initUIView() {
		et_search = (EditText) findViewById(R.id.et_search);
		search_back = (ImageView) findViewById(R.id.search_back);
		img_search = (ImageView) findViewById(R.id.img_search);
		tip = (TextView) findViewById(R.id.tip);
		text = (TextView) findViewById(R.id.text);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		vHintListView = (ListView) findViewById(R.id.hintListView);
		search_back.setOnClickListener(this);
		img_search.setOnClickListener(this);
		et_search.setOnClickListener(this);
		img_delete.setOnClickListener(this);

		noNetworkView = (NoNetworkView) findViewById(R.id.noNetworkView);
		noNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {

			@Override
			public void onRefresh(View v) {
				refresh();
			}

			@Override
			public void onCheckNetwork(View v) {
				Intent intent;
				if (Build.VERSION.SDK_INT > 10) {
					// 3.0以上打开无线设置界面
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					// Below API 11 the wireless settings screen is opened by naming its component
					// directly instead of by the settings action.
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivityForResult(intent, 9001);
			}
		});

		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The delete button shows only when there is a keyword; otherwise the tip text
				// takes its place.
				if (hasFocus) {
					// 获得焦点
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					if (!StringUtil.isNull(str_keyword)) {
						tip.setVisibility(View.GONE);
						img_delete.setVisibility(View.VISIBLE);
					} else {
						tip.setVisibility(View.VISIBLE);
						img_delete.setVisibility(View.GONE);
					}
				} else {
					// 失去焦点
					tip.setVisibility(View.GONE);
				}

			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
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
				// Also runs on setText(null) from the delete button and the hint click, so those
				// paths reach the empty branch below as well.
				str_keyword = s.toString();
				if (!StringUtil.isNull(str_keyword)) {
					tip.setVisibility(View.GONE);
					img_delete.setVisibility(View.VISIBLE);
					// Each non-empty edit sends a new hint request, and initTipData drops replies
					// whose keyword is no longer current.
					initTipData(str_keyword);
				} else {
					mTipsList = null;
					vHintListView.setVisibility(View.GONE);
					tip.setVisibility(View.VISIBLE);
					img_delete.setVisibility(View.GONE);
					// With the box empty, the hot-word grid and its label return only when the
					// network is available.
					if (!Utils.isNetworkAvailable(SearchActivity.this)) {
						hot_world_view.setVisibility(View.GONE);
						text.setVisibility(View.GONE);
					} else {
						hot_world_view.setVisibility(View.VISIBLE);
						text.setVisibility(View.VISIBLE);
					}
				}
			}

		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Shadows the field of the same name. It returns true only for IME_ACTION_SEARCH,
				// so other editor actions keep their default handling.
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!StringUtil.isNull(str_keyword)) {
						if (mTipsList == null) {
							Toast toast = Toast.makeText(SearchActivity.this,
									"没有你搜索的内容，请重试", Toast.LENGTH_LONG);
							toast.show();
							et_search.setFocusable(true);
							et_search.setFocusableInTouchMode(true);
							et_search.requestFocus();
						} else {
							// Making the box unfocusable drops its focus, and the keyboard is then
							// hidden; onClick on the box makes it focusable again.
							et_search.setFocusable(false);
							et_search.setFocusableInTouchMode(false);
							et_search.requestFocus();
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										et_search.getApplicationWindowToken(),
										0);
							}
						}
					} else {
						Toast toast = Toast.makeText(SearchActivity.this,
								"请输入你感兴趣的话题或应用", Toast.LENGTH_LONG);
						toast.show();
					}
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * Asks for the hot-word list at the URL from defaultLoad, and the reply comes back through
	 * loadedCallBack. An empty URL shows the no-network view instead.
	 */
	private void initData() {
		//下载热词库
		if (!StringUtil.isNull(lightApp.defaultLoad + "")) {
			String url = lightApp.defaultLoad.getSearchHotWorldUrl();
			if (!StringUtil.isNull(url)) {
				ServerUtil.requestSerachHotWorldUrl(url, loadedCallBack);
			} else {
				toggleNoNetwork(true);
			}
		} else {
			toggleNoNetwork(true);
		}
	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		// Code 0 is sent when a hint reply holds an empty list. It clears the hints and brings
		// back the hot-word grid.
		case 0:
			mTipsList = null;
			vHintListView.setVisibility(View.GONE);
			hot_world_view.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			Toast toast = Toast.makeText(SearchActivity.this,
					"没有搜索到你输入的内容", Toast.LENGTH_LONG);
			toast.show();
			break;
		case 1:
			// Code 1 carries the data string from connectSuccess.
			if (!StringUtil.isNull(msg.obj + "")) {
				String data = (String) msg.obj;
				// The reply must be a bracketed list of quoted words, e.g. ["a","b"]: dropping the
				// outer brackets gives "a","b", splitting on commas gives "a" and "b", and the
				// loop below strips each pair of quotes. A word with a comma inside would be
				// split. An empty list "[]" gives no words, and an element shorter than two
				// characters is kept as it is.
				String json = data.substring(1, data.length() - 1);
				hotWorldNames = json.length() == 0 ? new String[0] : json.split(",");
				//去掉每个元素首尾的引号
				for (int i = 0; i < hotWorldNames.length; ++i) {
					if (hotWorldNames[i].length() >= 2) {
						hotWorldNames[i] = hotWorldNames[i].substring(1,
								hotWorldNames[i].length() - 1);
					}
				}
				hotAdapter = new HotWorldAdapter(this, hotWorldNames);
				hot_world_view.setAdapter(hotAdapter);
			}
			// A tap puts the hot word into the box. That fires afterTextChanged, which requests
			// hints for it, and then the grid and its label are hidden.
			hot_world_view	.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(et_search
								.getApplicationWindowToken(), 0);
					}
					et_search.setText(hotWorldNames[position]);
					// Moves the cursor to the end of the inserted word.
					if (et_search.isEnabled()) {
						Editable ea = et_search.getText();
						et_search.setSelection(ea.length());
					}
					hot_world_view.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
					mTipsList=null;
				}
			});

			break;
		case 2:
			// Code 2 shows the hint list only when it is non-empty, with a new adapter built each
			// time.
			if (mTipsList != null && mTipsList.size() > 0) {
				hot_world_view.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				vHintListView.setAdapter(new TipsAdapter(SearchActivity.this,
						mTipsList));
				vHintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TipsData tipsData = mTipsList.get(position);
						if (tipsData!=null) {
							// After opening the content screen the box is reset, and setText(null)
							// runs the empty branch of afterTextChanged, which hides the hints and
							// may show the hot words again.
							ContentActivity.start(SearchActivity.this, tipsData, ContentActivity.ACTION_APP);
							et_search.setFocusable(true);
							et_search.setFocusableInTouchMode(true);
							et_search.requestFocus();
							et_search.setText(null);
							mTipsList = null;
							vHintListView.setVisibility(View.GONE);
							tip.setVisibility(View.VISIBLE);
						}
					}
				});
				vHintListView.setVisibility(View.VISIBLE);
			}
			break;

		// Code 5 comes from connectFailure and switches to the no-network view.
		case 5:
			toggleNoNetwork(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void connectSuccess(String value) {
		BackValue backValue = JsonUtil.parserSearchHotWorld(value);
		//如果回调成功
		if (backValue.getStatus() == 2001) {
			sendHandler(1, backValue.getData());
		}
	}

	@Override
	protected void connectFailure() {
		sendHandler(5);
	}

	/**
	 * True hides the grid, label and hint list behind the no-network view. False shows them all
	 * again, including the hint list even when it has no adapter yet.
	 */
	private void toggleNoNetwork(boolean toggle) {
		Log.i("III", "toggle = " + toggle);
		if (toggle) {
			noNetworkView.setVisibility(View.VISIBLE);
			hot_world_view.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			vHintListView.setVisibility(View.GONE);
		} else {
			noNetworkView.setVisibility(View.GONE);
			hot_world_view.setVisibility(View.VISIBLE);
			vHintListView.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refresh() {
		if (!Utils.isNetworkAvailable(SearchActivity.this)) {
			toggleNoNetwork(true);
		} else {
			toggleNoNetwork(false);
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.et_search:
			et_search.setFocusable(true);
			et_search.setFocusableInTouchMode(true);
			et_search.requestFocus();
			break;
		case R.id.img_search:
			// This button sends no request itself, since hints are fetched while typing. It only
			// checks the network, the keyword and whether hints came back, then hides the
			// keyboard.
			if (!Utils.isNetworkAvailable(SearchActivity.this)) {
				Toast toast = Toast.makeText(SearchActivity.this, getResources()
						.getString(R.string.no_net), Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			if (!StringUtil.isNull(str_keyword)) {
				if (mTipsList == null) {
					Toast toast1 = Toast.makeText(SearchActivity.this,
							"没有你搜索的内容，请重试", Toast.LENGTH_LONG);
					toast1.show();
				} else {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								et_search.getApplicationWindowToken(), 0);
					}
				}
			} else {
				Toast toast = Toast.makeText(SearchActivity.this,
						"请输入你感兴趣的话题或应用", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.img_delete:
			// setText(null) also runs afterTextChanged, which repeats this visibility change and
			// updates the grid to match the network state.
			img_delete.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			mTipsList = null;
			et_search.setText(null);
			if (imm.isActive()) {
				imm.showSoftInput(et_search, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Key is final so the callback can compare it with str_keyword when the reply arrives.
	 */
	private void initTipData(final String Key) {
		if (lightApp.defaultLoad == null) {
			return;
		}
		String url = lightApp.defaultLoad.getSearchTipsUrl();
		if (!StringUtil.isNull(url)) {
			ServerUtil.requestSearchTipsUrl(this,url, Key, new CallBack() {
				@Override
				public void execute(Object... params) {
					//提示
					Integer code = (Integer) params[0];
					// Only code 1 is handled; any other code leaves the current hints as they are.
					// A reply for a keyword that is no longer in the box is dropped.
					if (code == 1 && Key.equals(str_keyword)) {
						String value = (String) params[1];
						BackValue backValue = JsonUtil.parserTips(
								SearchActivity.this, value);
						str_tip = backValue.getInfo();
						List<TipsData> list = (List<TipsData>) backValue
								.getData();
						// A non-empty list is copied into a new mTipsList with each entry typed
						// and then posted as code 2. An empty list posts code 0.
						if (!list.isEmpty()) {
							mTipsList = new ArrayList<TipsData>();
							// The history is loaded once per reply. Each hint becomes a
							// ShortcutBean keyed by its click URL, and matching relies on that
							// class's equals through contains.
							List<ShortcutManager.ShortcutBean> shortcutHistoryList = ShortcutManager
									.loadShortcutHistoryList(SearchActivity.this);
							for (TipsData tips : list) {
								ShortcutManager.ShortcutBean sb = new ShortcutManager.ShortcutBean(
										tips.getClickUrl());
								sb.setAppId(tips.getAppID());
								sb.setTitle(tips.getTitle());
								sb.setSummary(tips.getSummary());
								boolean isHistory = shortcutHistoryList
										.contains(sb);
								// 已在历史记录中的标为历史类型，否则为云端类型
								tips.setType(isHistory?TipsAdapter.TYPE_HISTORY:TipsAdapter.TYPE_CLOUD);
								mTipsList.add(tips);
							}
							sendHandler(2);
						} else {
							sendHandler(0);
						}
					}
					
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除监听网络广播接收器
		if(netConnectReceiver != null) 
			unregisterReceiver(netConnectReceiver);
	}
}
