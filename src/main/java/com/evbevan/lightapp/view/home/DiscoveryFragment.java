/*
 * Shows the discovery tab, a grid of categories loaded from the classify URL in
 * lightApp.defaultLoad. initData starts the request with loadedCallBack, and the resulting
 * connectSuccess or connectFailure posts message 3 or 5 to handlerMsg. handlerMsg fills the
 * adapter's list or shows the no-network view. toggleNoNetwork keeps exactly one of the grid and
 * NoNetworkView visible. The NoNetworkView buttons either retry through refresh, which checks
 * connectivity first, or open the system wireless settings. A single instance is cached statically
 * for HomeActivity's tab list and released in onDestroy.
 */
package com.evbevan.lightapp.view.home;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.DiscoveryAdapter;
import com.evbevan.lightapp.controller.home.TipsAdapter;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.model.entity.TipsData;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoveryFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Cached instance handed out by getInstance; it stays set until that same instance is
	 * destroyed.
	 */
	static DiscoveryFragment mFragment;
	private GridView gridView;
	private DiscoveryAdapter adapter;
	/**
	 * The same list object is shared with the adapter, so it is refilled in place and never
	 * reassigned.
	 */
	private List<ClassifyData> list;
	TextView img_search;
	private NoNetworkView noNetworkView;

	/**
	 * Matches this fragment's position in HomeActivity's fragment list, where it is added third
	 * (index 2).
	 */
	public static final int PAGE_INDEX = 2;

	private List<TipsData> mTipsList = new ArrayList<TipsData>();
	String str_tip;

	/**
	 * Synchronized so that concurrent callers cannot create two instances before the field is set.
	 */
	public static synchronized BaseFragment getInstance() {
		if (mFragment == null) {
			mFragment = new DiscoveryFragment();
		}
		return mFragment;

	}

	public DiscoveryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery, null);
		gridView = (GridView) view.findViewById(R.id.gridView);
		img_search=(TextView) view.findViewById(R.id.img_search);
		noNetworkView = (NoNetworkView) view.findViewById(R.id.noNetworkView);
		list = new ArrayList<ClassifyData>();
		// The adapter starts on the empty list; rows appear only after handlerMsg receives message
		// 3.
		adapter = new DiscoveryAdapter(getActivity(), list);

		gridView.setAdapter(adapter);

		img_search.setOnClickListener(this);
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noNetworkView
				.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {

					@Override
					public void onRefresh(View v) {
						refresh();

					}

					@Override
					public void onCheckNetwork(View v) {
						Intent intent;
						// Above API 10 the public wireless-settings action is used; older releases
						// get an explicit component for the settings app instead.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
						} else {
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

	}

	@Override
	public void changeTitleBar(BaseActivity baseActivity) {

	}

	private void initData() {
		// With no default load data or no classify URL, no request is made and the no-network view
		// is shown at once.
		if (!StringUtil.isNull(lightApp.defaultLoad + "")) {
			String url = lightApp.defaultLoad.getClassifyUrl();
			if (!StringUtil.isNull(url)) {
				ServerUtil.requestClassify(getActivity(), url, loadedCallBack);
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
		case 0:

			mTipsList = null;

			Toast.makeText(getActivity(), "没有搜索到你输入的内容", Toast.LENGTH_LONG)
					.show();
			break;

		case 3:
			Log.i("III", "5555555555555555555 = " + list.size());
			// The list is cleared before the payload check, so a payload that fails the check
			// leaves the grid empty and the current visibility unchanged.
			list.clear();

			if (!StringUtil.isNull(msg.obj + "")) {
				List<ClassifyData> tempList = (List<ClassifyData>) msg.obj;
				list.addAll(tempList);
				// Needed because the list was changed in place; without it the grid keeps drawing
				// its old rows.
				adapter.notifyDataSetChanged();
				toggleNoNetwork(false);
			}

			break;

		case 5:
			toggleNoNetwork(true);
			break;

		}

	}

	@Override
	protected void connectSuccess(String json) {
		// The parsed data travels as msg.obj, and handlerMsg casts it back to List<ClassifyData>.
		sendHandler(3, JsonUtil.parserClassify(getActivity(), json).getData());
	}

	@Override
	protected void connectFailure() {
		sendHandler(5);
	}

	private void toggleNoNetwork(boolean toggle) {
		if (toggle) {
			noNetworkView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			noNetworkView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refresh() {
		// Skips the request when offline and shows the retry view straight away.
		if (!Utils.isNetworkAvailable(getActivity())) {
			toggleNoNetwork(true);
		} else {
			initData();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests search suggestions for Key and marks each one as history or cloud, depending on
	 * whether it is already in the saved shortcut history. A non-empty result posts message 1, an
	 * empty one posts 0. Flags other than 1 are ignored.
	 */
	private void initTipData(final String Key) {

		String url = lightApp.defaultLoad.getSearchTipsUrl();
		if (!StringUtil.isNull(url)) {
			ServerUtil.requestSearchTipsUrl(getActivity(), url, Key,
					new CallBack() {

						@Override
						public void execute(Object... objects) {

							if ((Integer) objects[0] == 1) {
								String json = (String) objects[1];

								BackValue backValue = JsonUtil.parserTips(
										getActivity(), json);

								// Keeps the server's info text from the latest suggestion
								// response.
								str_tip = backValue.getInfo();

								List<TipsData> tipsList = (List<TipsData>) backValue
										.getData();

								if (!tipsList.isEmpty()) {

									mTipsList = new ArrayList<TipsData>();
									List<ShortcutManager.ShortcutBean> mShortcutHistoryList = ShortcutManager
											.loadShortcutHistoryList(getActivity());

									for (TipsData tipsData : tipsList) {

										ShortcutManager.ShortcutBean shortcut = new ShortcutManager.ShortcutBean(
												tipsData.getClickUrl());
										shortcut.setAppId(tipsData.getAppID());
										shortcut.setTitle(tipsData.getTitle());
										shortcut.setSummary(tipsData
												.getSummary());

										// Membership is decided by ShortcutBean's equality, so the
										// bean is built from the same fields used for history
										// entries.
										boolean isHistory = mShortcutHistoryList
												.contains(shortcut);
										tipsData.setType(isHistory ? TipsAdapter.TYPE_HISTORY
												: TipsAdapter.TYPE_CLOUD);

										mTipsList.add(tipsData);

									}

									sendHandler(1);
								} else {
									sendHandler(0);
								}

							}

						}
					});
		}

	}

	/**
	 * Wraps every case-insensitive match of substr in <hl> tags. For example, "Map maps" with
	 * "map" becomes "<hl>Map</hl> <hl>map</hl>s". substr is compiled as a regular expression, so
	 * any metacharacters in it act as regex syntax.
	 */
	private String matcherSearchTitle(String str, String substr) {
		String wordReg = "(?i)" + substr;
		StringBuffer sb = new StringBuffer();
		Pattern p = Pattern.compile(wordReg);
		Matcher m = p.matcher(str);

		while (m.find()) {
			m.appendReplacement(sb, "<hl>" + m.group() + "</hl>");
		}
		// Copies the text after the last match; without it, the tail of str would be lost.
		m.appendTail(sb);
		return sb.toString();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next home screen gets a new instance.
		if (mFragment == this) {
			mFragment = null;
		}
	}

}
