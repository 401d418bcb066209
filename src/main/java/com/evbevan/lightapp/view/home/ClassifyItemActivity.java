/*
 * Shows the apps of one category as a paged list backed by FootTipAdapter, with pull-to-refresh
 * and a no-network panel. onCreate reads the ClassifyData extra, builds the list and header,
 * requests the first page, then configures the refresh frame. Server replies arrive through the
 * BaseActivity hooks connectSuccess and connectFailure, which forward them with sendHandler to
 * handlerMsg on the UI side. Scrolling to the bottom requests the next page; refresh restarts from
 * page 1 and replaces the list when the reply arrives.
 */
package com.evbevan.lightapp.view.home;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.FootTipAdapter;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.plug.packInjar.JsonParse;
import com.evbevan.lightapp.plug.packInjar.RequestParameters;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类筛选列表
 * 
 * 
 */
public class ClassifyItemActivity extends BaseActivity implements AbsListView.OnScrollListener{
	
	/**
	 * Shares list with the adapter; when the footer is enabled, a trailing null entry holds the
	 * footer row.
	 */
	private FootTipAdapter adapter;
	private ArrayList<ShortcutManager.ShortcutBean> list;
	private ListView list_view;

	private TextView text_back,text_title;
	
	/**
	 * Page is the page to request. isComplete is false while a request is in flight, and nextPage
	 * holds the last reply's more-pages flag.
	 */
	private int Page = 1;
	private boolean isComplete = false;
	private boolean nextPage = false;
	/**
	 * When true, the next reply replaces the list instead of being appended.
	 */
	private boolean is_during_refresh = false;
	private ClassifyData mClassify;
	private NoNetworkView mNoNetworkView;
	private PtrClassicFrameLayout mRefreshFrame;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		list_view = (ListView) findViewById(R.id.list_view);
		// The "Classify" extra must be present, since initUIView reads its title and initData its
		// ID.
		mClassify = (ClassifyData) getIntent().getSerializableExtra("Classify");
		
		//最初只要分类的ID请求列表
		initListView();
		initUIView();
		// Runs after the adapter exists, because the reply is written into list through the
		// adapter.
		initData();
		
		
		//下拉刷新
		mRefreshFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		mRefreshFrame.setLastUpdateTimeRelateObject(this);
		mRefreshFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Calls refresh after 1800 ms and closes the header immediately; the data arrives
				// later through handlerMsg.
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						refresh();
						mRefreshFrame.refreshComplete();
					}
				}, 1800);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(
						frame, content, header);
			}
		});
		mRefreshFrame.setResistance(1.7f);
		mRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mRefreshFrame.setDurationToClose(200);
		mRefreshFrame.setDurationToCloseHeader(1000);
		mRefreshFrame.setPullToRefresh(false);
		mRefreshFrame.setKeepHeaderWhenRefresh(true);
		mRefreshFrame.disableWhenHorizontalMove(true);
	}

	private void initUIView() {
		mNoNetworkView = (NoNetworkView) findViewById(R.id.noNetworkView);
		text_back = (TextView)findViewById(R.id.text_back);
		text_title = (TextView) findViewById(R.id.text_title);
		
		text_title.setText(mClassify.getTitle());
		text_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassifyItemActivity.this.finish();
			}
		});
		
		
		//点击重试
		mNoNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {
			@Override
			public void onRefresh(View view) {
				refresh();
			}
			@Override
			public void onCheckNetwork(View view) {
				Intent intent;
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
				ClassifyItemActivity.this.startActivityForResult(intent, 9001);
			}
		});
		
	}

	private void initListView() {
		list_view.setDividerHeight(0);
		list_view.setVerticalScrollBarEnabled(false);
		list_view.setOnScrollListener(ClassifyItemActivity.this);
		list_view.setSelector(android.R.color.transparent); // listView的点击效果
		list = new ArrayList<ShortcutManager.ShortcutBean>();
		adapter = new FootTipAdapter(this, list);
		list_view.setAdapter(adapter);
	}

	/**
	 * Message 0 carries a parsed page. Any trailing footer null is removed first, and the list is
	 * cleared if a refresh is pending. A full page with nextPage true keeps the footer. Otherwise
	 * the footer gets status 4 and loading is marked finished.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			List<ShortcutManager.ShortcutBean> temp_list = (List<ShortcutManager.ShortcutBean>) msg.obj;
			if (adapter.isFooterViewEnable() && list.size() > 0) {
				list.remove(list.size() - 1);
			}
			if (is_during_refresh) {
				list.clear();
				is_during_refresh = false;
			}
			if (temp_list.size() >= FootTipAdapter.PAGE_SIZE && nextPage ) {
				adapter.setFooterViewEnable(true);
				list.addAll(temp_list);
				list.add(null);
				adapter.notifyDataSetChanged();
			} else {
				adapter.setFooterViewStatus(4);
				adapter.setLoadFinished(true);
				list.addAll(temp_list);
				if (adapter.isFooterViewEnable()) {
					list.add(null);
				}
				adapter.notifyDataSetChanged();
			}
			toggleNoNetwork(false);
			break;
		// Message 1 comes from a failed request and shows the no-network panel.
		case 1:
			toggleNoNetwork(true);
			break;
		}
	}

	@Override
	protected void connectSuccess(String json) {
		// Records whether more pages exist and marks the request finished so the next scroll can
		// request again.
		BackValue backValue = JsonParse.parserRecommendApp(this,json);
		nextPage = backValue.isNextPage();
		isComplete = true;
		sendHandler(0, backValue.getData());
	}

	@Override
	protected void connectFailure() {
		sendHandler(1);
	}
	/**
	 * The isComplete guard stops a second request while one is in flight. Page is advanced before
	 * the request, and the footer gets status 2.
	 */
	private void listOnScroll() {
		if (isComplete && nextPage) {
			isComplete = false;
			Page++;
			if (adapter != null) {
				adapter.setFooterViewStatus(2);
			}
			initData();
		}
	}
	
	private void initData() {
		// Requires lightApp.defaultLoad to be set. With no URL, no request is made and isComplete
		// stays false, so scrolling requests nothing until refresh.
		String url = lightApp.defaultLoad.getClassifyAppUrl();
        if(!StringUtil.isNull(url)){
		RequestParameters.requestClassifyAppUrl(url, mClassify.getClassifyID(),Page,loadedCallBack);						
        }
	}
	
	 @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row, usually the footer, visible and
		// loading not yet finished.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!adapter.isLoadFinished()) {
				listOnScroll();
			}
		}

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	private void toggleNoNetwork(boolean toggle) {
		if (toggle) {
			mNoNetworkView.setVisibility(View.VISIBLE);
			mRefreshFrame.setVisibility(View.GONE);
		} else {
			mNoNetworkView.setVisibility(View.GONE);
			mRefreshFrame.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Page is set to 0 because listOnScroll increments it to 1 before requesting. nextPage and
	 * isComplete are forced true to pass its guard, and the finished flag is reset so scroll
	 * loading resumes.
	 */
	@Override
	public void refresh() {
		if (!Utils.isNetworkAvailable(this)) {
			toggleNoNetwork(true);
		} else {
			is_during_refresh = true;
			Page = 0;
			nextPage = true;
			isComplete = true;
			adapter.setLoadFinished(false);
			listOnScroll();
		}
	}
	
    /**
     * Unregisters the network receiver held by BaseActivity, if one was registered.
     */
    @Override
    protected void onDestroy() {
       super.onDestroy();
       if (netConnectReceiver != null) {
           unregisterReceiver(netConnectReceiver);
       }
    }
}
