/*
 * Shows one topic: it receives a shortcut entry through its intent, titles the screen from it and
 * requests the topic's apps from the recommend-topic URL in lightApp.defaultLoad. onCreate calls
 * initViews first, because the title bar, the header views and the list adapter it creates are
 * used by every later step. The reply arrives in connectSuccess, which parses it into a TopicApp
 * and posts message 0; handlerMsg then fills the header image and texts and refills the app list
 * behind AppListAdapter. A search panel opens from the right title button and sends its picks to
 * ResultActivity or ContentActivity.
 */
package com.evbevan.lightapp.plug.packInjar.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.model.entity.TipsData;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.plug.packInjar.JsonParse;
import com.evbevan.lightapp.plug.packInjar.RequestParameters;
import com.evbevan.lightapp.plug.packInjar.controller.AppListAdapter;
import com.evbevan.lightapp.plug.packInjar.model.TopicApp;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.StyleUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.ResultActivity;
import com.evbevan.lightapp.view.home.SearchView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/***
 * @details 专题列表
 */
public class TopicActivity extends BaseActivity {

	/**
	 * Intent extra key used by both start overloads.
	 */
	public static final String ARGS_DATA = "args_data";

	/**
	 * onCreate reads the entry back with getSerializableExtra under ARGS_DATA.
	 */
	public static void start(Context ctx,
			ShortcutManager.ShortcutBean shortcut) {
		Intent intent = new Intent(ctx, TopicActivity.class);
		intent.putExtra(ARGS_DATA, shortcut);
		ctx.startActivity(intent);
	}

	/**
	 * This overload opens ResultActivity, not this screen, with the classify data under the same
	 * key; the search listener uses it.
	 */
	public static void start(Context ctx, ClassifyData recommond) {
		Intent intent = new Intent(ctx, ResultActivity.class);
		intent.putExtra(ARGS_DATA, recommond);
		ctx.startActivity(intent);
	}

	private ImageView image;
	private TextView tip, title, time, summary;
	private AppListAdapter adapter;
	/**
	 * Same list object as the adapter's; refreshView clears and refills it and then notifies the
	 * adapter.
	 */
	private ArrayList<ShortcutManager.ShortcutBean> list;

	private ShortcutManager.ShortcutBean mShortcut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);

		initViews();
		mShortcut = (ShortcutManager.ShortcutBean) getIntent()
				.getSerializableExtra(ARGS_DATA);

		// Without an entry in the intent, the title is not set and no request is made.
		if (mShortcut != null) {
			String appName = mShortcut.getTitle();
			if (TextUtils.isEmpty(appName)) {
				appName = getString(R.string.label_index);
			}
			initTitleBar(TopicActivity.this, appName);

			// The request also carries the topic id and the channel name from StringUtil; its
			// reply comes back through loadedCallBack.
			if (lightApp.defaultLoad.getRecommendTopickAppUrl() != null)
				RequestParameters.requestRecommendTopicAppUrl(
						lightApp.defaultLoad.getRecommendTopickAppUrl(),
						mShortcut.getTopicID(),
						StringUtil.getChannelName(this), loadedCallBack);
		}

		// Registers this screen in the app's activity list.
		lightApp.getInstance().addActivity(TopicActivity.this);
	}

	protected View headerView;
	protected TextView centerView;
	protected LinearLayout leftView;
	protected LinearLayout rightView;

	private RelativeLayout vResultView;
	private SearchView searchView;

	private void initViews() {
		TransLucenStatus();
		headerView = findViewById(R.id.headerView);
		centerView = (TextView) findViewById(R.id.centerView);
		centerView.setTypeface(FontStyle.font(this));
		leftView = (LinearLayout) findViewById(R.id.leftView);
		rightView = (LinearLayout) findViewById(R.id.rightView);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(ShortcutManager.ShortcutBean searchData) {
				// Copies the search pick's click URL, title and summary into a ClassifyData for
				// ResultActivity.
				ClassifyData classifyData = new ClassifyData();
				classifyData.setClickUrl(searchData.getClickUrl());
				classifyData.setTitle(searchData.getTitle());
				classifyData.setSummary(searchData.getSummary());
				TopicActivity.start(TopicActivity.this, classifyData);
			}

			@Override
			public void onClose() {
				searchView.toggle(false);
			}

			@Override
			public void onTips(TipsData tipsData) {
				String clickUrl = tipsData.getClickUrl();
				// A tip without a click URL shows its result inside the search view; otherwise a
				// shortcut is built from that URL and opened in ContentActivity.
				if (TextUtils.isEmpty(clickUrl)) {
					searchView.showResult(tipsData);
				} else {
					ShortcutManager.ShortcutBean shortcutBean = new ShortcutManager.ShortcutBean(
							clickUrl);
					shortcutBean.setTitle(tipsData.getTitle());
					shortcutBean.setAppId(tipsData.getAppID());
					ContentActivity.start(TopicActivity.this, shortcutBean,
							"ACTION_APP");
				}
			}
		});
		// The search panel starts hidden until the right title button is tapped.
		searchView.toggle(false);

		vResultView = (RelativeLayout) findViewById(R.id.resultView);
		// initListView also builds the header views, so image, title, time and summary exist once
		// initViews returns.
		vResultView.addView(initListView());
	}

	/**
	 * Both sides are cleared before adding, so repeated calls never stack buttons.
	 */
	public void initTitleBar(BaseActivity activity, String title) {
		centerView.setText(title);
		leftView.removeAllViews();
		leftView.addView(buildLeftBtn(activity));
		rightView.removeAllViews();
		rightView.addView(buildRightBtn(activity));
	}

	private View buildRightBtn(Context context) {
		View rightBtn = StyleUtil.buildHeadRightBtn(this, R.drawable.ic_search);
		// The listener is set on the whole right container, so a tap anywhere in it opens search.
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.toggle(true);
			}
		});
		return rightBtn;
	}

	private View buildLeftBtn(Context context) {
		View leftBtn = StyleUtil.buildHeadLeftBtn(this, R.drawable.back,
				R.string.back);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return leftBtn;
	}

	private View initHeadView() {
		int margin = StringUtil.dip2px(this, 10f);
		RelativeLayout head_layout = new RelativeLayout(this);

		image = new ImageView(this);
		// Ids 1 to 5 are the targets of the RelativeLayout rules that follow.
		image.setId(1);
		RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Constants.screen_width / 5 * 2);
		image.setLayoutParams(image_params);
		image.setScaleType(ScaleType.CENTER_CROP);
		head_layout.addView(image);

		tip = new TextView(this);
		tip.setBackgroundResource(R.drawable.tip_topic);
		tip.setId(2);
		RelativeLayout.LayoutParams tip_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tip_params.addRule(RelativeLayout.BELOW, 1);
		tip_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// margin is 10dp in pixels; at a density of 3 it is 30, so the tip's top margin is 15 and
		// the title's margins are 10.
		tip_params.topMargin = margin / 2;
		tip.setLayoutParams(tip_params);
		head_layout.addView(tip);

		title = new TextView(this);
		title.setId(3);
		title.setTextSize(16f);
		title.setTextColor(0xff7b7b7b);
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title_params.addRule(RelativeLayout.BELOW, 1);
		title_params.addRule(RelativeLayout.RIGHT_OF, 2);
		title_params.addRule(RelativeLayout.ALIGN_TOP, 3);
		title_params.leftMargin = margin / 3;
		title_params.topMargin = margin / 3;
		title.setLayoutParams(title_params);
		head_layout.addView(title);

		time = new TextView(this);
		time.setId(4);
		time.setTextSize(12f);
		time.setTextColor(0xff7b7b7b);
		RelativeLayout.LayoutParams time_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		time_params.addRule(RelativeLayout.BELOW, 1);
		time_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		time_params.addRule(RelativeLayout.ALIGN_TOP, 3);
		time_params.rightMargin = margin;
		time.setLayoutParams(time_params);
		head_layout.addView(time);

		summary = new TextView(this);
		summary.setId(5);
		summary.setTextSize(14f);
		summary.setTextColor(0xff7b7b7b);
		RelativeLayout.LayoutParams summary_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		summary_params.addRule(RelativeLayout.BELOW, 3);
		// Horizontal padding is margin plus a third of it; with a 30 px margin that is 40 px on
		// each side.
		summary.setPadding(margin / 3 + margin, margin, margin / 3 + margin,
				margin);
		summary.setLayoutParams(summary_params);
		head_layout.addView(summary);

		return head_layout;
	}

	private View initListView() {
		ListView list_view = new ListView(this);
		list_view.setDividerHeight(0);
		list_view.setVerticalScrollBarEnabled(false);
		// The header is added before setAdapter, which older Android versions require.
		list_view.addHeaderView(initHeadView());
		list_view.setSelector(android.R.color.transparent);
		list = new ArrayList<ShortcutManager.ShortcutBean>();
		adapter = new AppListAdapter(this, list);
		list_view.setAdapter(adapter);
		return list_view;
	}

	private void refreshView(TopicApp data) {
		// Uses the header views and list built in initViews; it is reached only through
		// handlerMsg.
		ImageLoader.getInstance().displayImage(data.getTopicImgUrl(), image);
		title.setText(data.getTopicSummary());
		time.setText(data.getTopicPublicTime());
		summary.setText(data.getTopicDetail());
		list.clear();
		list.addAll(data.getAppData());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			// Message 0 carries the TopicApp parsed in connectSuccess.
			TopicApp data = (TopicApp) msg.obj;
			refreshView(data);
			break;
		}
	}

	@Override
	protected void connectFailure() {

	}

	@Override
	protected void connectSuccess(String data) {
		BackValue backValue = JsonParse.parserRecommendTopicApp(this, data);
		// Logs the raw reply before it is handed to the handler.
		Log.i("Yema", data);
		sendHandler(0, backValue.getData());
	}

	@Override
	public void refresh() {

	}
}
