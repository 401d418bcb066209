/*
 * Hosts the home screen. Four singleton tab fragments are switched by a HomePagerAdapter bound to
 * the bottom radio group, with search and category overlays on top. On creation it asks the server
 * for an updated jar. A successful reply goes through connectSuccess to message 1, which starts
 * UpdateService with the download URL. The adapter and the current page index are static, so
 * syncAppList can refresh the mark tab from outside. onDestroy resets them so the next instance
 * opens on the default tab. Back presses go first to the current fragment, then to a two-press
 * exit.
 */
package com.evbevan.lightapp.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.UpdateService;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.HomePagerAdapter;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.model.entity.TipsData;
import com.evbevan.lightapp.plug.JarController;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.LogUtils;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

	/**
	 * Static so that syncAppList can reach the mark tab; it is null whenever no HomeActivity is
	 * alive.
	 */
	private static HomePagerAdapter mHomePagerAdapter;
	private int defaultPageIndex = 0;
	private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	protected CategoryView categoryView;
	protected SearchView searchView;
	public  RadioGroup mRadioGroup;
	private Toast mToast;
	private long exitTime = 0;
	public TextView status;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isRunning = false;
	static List<String> customData = new ArrayList<String>();

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context, such as a service or
	 * the application.
	 */
	public static void start(Context activity) {
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews adds the four tabs anew; fragments restored from the saved state would lie
		// over them.
		super.onCreate(null);
		setContentView(R.layout.activity_home);
		initViews();
		initData();
		lightApp.getInstance().addActivity(this);
		isRunning = true;
	}

	private void initData() {
		if (lightApp.defaultLoad != null) {
			// Sends type 2, the device id and the currently loaded jar version; the reply arrives
			// through loadedCallBack.
			ServerUtil.requestUpdateJarUrl(
					lightApp.defaultLoad.getUpdateJarUrl(),
					2, StringUtil
							.getDeviceId(HomeActivity.this), ""
							+ JarController.getInstance(getApplicationContext())
									.getVersion(), loadedCallBack);
		}
	}

	private void initViews() {

		TransLucenStatus();
		// The order here fixes the tab indices (0 index, 1 recommendation, 2 discovery, 3 mark).
		// It must match the order of the radio group's children, because changeToPage checks
		// getChildAt(pageIdx).
		mFragmentList.add(IndexFragment.getInstance());
		mFragmentList.add( RecommendationFragment.getInstance());
		mFragmentList.add(DiscoveryFragment.getInstance());
		mFragmentList.add(MarkFragment.getInstance());
		status = (TextView) findViewById(R.id.status);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(ShortcutManager.ShortcutBean data) {
				// Only the URL and title are carried over from the history entry.
				TipsData tips = new TipsData();
				tips.setClickUrl(data.getClickUrl());
				tips.setTitle(data.getTitle());
				searchView.showResult(tips);
			}

			@Override
			public void onClose() {
				searchView.toggle(false);
			}

			@Override
			public void onTips(TipsData data) {
				String uri = data.getClickUrl();
				// A suggestion without a URL is shown inside the search view; one with a URL opens
				// ContentActivity as an app shortcut.
				if (TextUtils.isEmpty(uri)) {
					searchView.showResult(data);
				} else {
					ShortcutManager.ShortcutBean shortcut = new ShortcutManager.ShortcutBean(uri);
					shortcut.setTitle(data.getTitle());
					shortcut.setAppId(data.getAppID());
					shortcut.setLogoUrl(data.getLogoUrl());
					shortcut.setClickUrl(data.getClickUrl());

					shortcut.setSummary(data.getSummary());

					ContentActivity.start(HomeActivity.this, shortcut,
							"ACTION_APP");
				}
			}
		});

		categoryView = (CategoryView) findViewById(R.id.categoryView);
		categoryView.setOnCategoryListener(new CategoryView.OnCategoryListener() {

			@Override
			public void onClose() {
				categoryView.toggle(false);
			}
		});

		mRadioGroup = (RadioGroup) findViewById(R.id.schedule_radiogroup);// 获取单选组件
		RadioButton index = (RadioButton) findViewById(R.id.radio_index);
		RadioButton recommend = (RadioButton) findViewById(R.id.radio_recommend);
		RadioButton mark = (RadioButton) findViewById(R.id.radio_mark);
		RadioButton discovery = (RadioButton) findViewById(R.id.radio_discovery);
		index.setTypeface(FontStyle.font(HomeActivity.this));
		recommend.setTypeface(FontStyle.font(HomeActivity.this));
		discovery.setTypeface(FontStyle.font(HomeActivity.this));
		mark.setTypeface(FontStyle.font(HomeActivity.this));
		// Built last, after the fragment list is complete and the radio group has been found.
		mHomePagerAdapter = new HomePagerAdapter(mFragmentList, this,mRadioGroup,
				R.id.contentLayout);
	}

	@Override
	public void onResume() {
		refreshView();
		super.onResume();
	}

	private void refreshView() {
		// A negative index means no tab has been chosen yet, as after onDestroy sets -1. A resume
		// then only selects the default tab the first time, and otherwise keeps the current tab.
		if (HomePagerAdapter.cPageIdx < 0) {
			changeToPage(defaultPageIndex);
		}
		closeSearch();
	}

	/**
	 * Updates the shared index, shows the fragment, then checks the radio button at the same index
	 * so the bar and the content stay in step.
	 */
	public void changeToPage(int pageIdx) {
		HomePagerAdapter.cPageIdx = pageIdx;
		mHomePagerAdapter.showTab(pageIdx);
		((CompoundButton)mHomePagerAdapter.mRadioGroup.getChildAt(pageIdx)).setChecked(true);
	}

	public void changeToPageInital(int pageIdx) {
		HomePagerAdapter.cPageIdx = pageIdx;
		mHomePagerAdapter.showTab(pageIdx);
		((CompoundButton)mHomePagerAdapter.mRadioGroup.getChildAt(pageIdx)).setChecked(true);
		// Also returns the recommendation tab's inner pager to its first page.
		mHomePagerAdapter.getRecommendationFragment().getViewPagerFragment().setViewPagerToInitial();
	}

	public void closeSearch() {
		searchView.setVisibility(View.GONE);
		searchView.doClose();
	}

	public static void syncAppList(final Context context, final String appIdList) {
		// When not logged in, only the local mark list is refreshed; when logged in, the app ids
		// are committed first and the refresh follows only if the reply status is 2001.
		if (Constant.ISLogin == false) {

			// The null check covers calls made while no HomeActivity exists, since the static
			// adapter is cleared in onDestroy.
			if (mHomePagerAdapter != null) {
				MarkFragment markFragment = mHomePagerAdapter
						.getMarkFragment();
				markFragment.refresh();
			}

		} else {
			ServerUtil.requestCommitUserAppList(context,
					lightApp.defaultLoad.getCommitUserAppListUrl(),
					Constant.SID, appIdList, new CallBack() {

						@Override
						public void execute(Object... objects) {
							Integer flag = (Integer) objects[0];
							if (1 == flag) {
								connectSuccess(objects[1] + "");
								LogUtils.i("III", "syn" + objects[1]);
							} else {
								connectFailure();
							}
						}

						protected void connectFailure() {
						}

						protected void connectSuccess(String json) {
							BackValue backVaule = JsonUtil
									.parserCommitUserAppList(context, json);
							if (backVaule.getStatus() == 2001) {
								if (mHomePagerAdapter != null) {
									MarkFragment markFragment = mHomePagerAdapter
											.getMarkFragment();
									markFragment.refresh();
								}
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		mHomePagerAdapter = null;
		// Resetting to -1 makes the next HomeActivity's refreshView select the default page.
		HomePagerAdapter.cPageIdx = -1;
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		BaseFragment cFrament = mHomePagerAdapter.getItem(mHomePagerAdapter
				.getCurrentTab());
		// The fragment gets first chance. exitApp always returns true, so super.onBackPressed is
		// never reached along this path.
		if (!cFrament.onBackPressed()) {
			if (!exitApp()) {
				super.onBackPressed();
			}
		}
	}

	public boolean exitApp() {
		if (categoryView.getVisibility() == View.VISIBLE) {
			categoryView.toggle(false);
		} else {
			// A first press shows the toast and records the time; a second press within 2000 ms
			// exits. For example, presses at t=10000 and t=11500 differ by 1500, which exits,
			// while a second press at t=12500 differs by 2500 and only shows the toast again.
			// Because exitTime starts at 0, the first press always takes the toast branch, so
			// mToast is set before cancel is reached.
			if (System.currentTimeMillis() - exitTime > 2000) {
				mToast = Toast.makeText(HomeActivity.this, getResources()
						.getString(R.string.tip_exit_app), Toast.LENGTH_SHORT);
				mToast.show();
				exitTime = System.currentTimeMillis();
			} else {
				mToast.cancel();
				lightApp.getInstance().exit();
			}
		}
		return true;
	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 1:// 更新
			String JarUrl = (String) msg.obj;
			// An empty URL means there is no update, so no download service is started.
			if (!StringUtil.isNull(JarUrl)) {
				Log.i("Yema", ">>>>>>>>>>>>>>>>>>>> jjjj" + JarUrl);
				Intent intent = new Intent(HomeActivity.this,
						UpdateService.class);
				intent.putExtra("down_url", JarUrl);
				intent.setAction("ACTION_DOWNLOAD_JAR");
				startService(intent);
			}
			break;

		}
	}

	@Override
	protected void connectSuccess(String json) {
		BackValue backVaule = JsonUtil.parserUpdateJar(HomeActivity.this, json);
		sendHandler(1, backVaule.getData());
		Log.i("Yema", ">>>>>>>>>>>>>>>>>>>>" + backVaule.getData());
	}

	@Override
	protected void connectFailure() {
		sendHandler(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("CJL", "onNewIntent");
		// Lets a later getIntent return the intent that brought the existing activity back, not
		// the one that created it.
		setIntent(intent);
	}

	@Override
	public void refresh() {
	}
}
