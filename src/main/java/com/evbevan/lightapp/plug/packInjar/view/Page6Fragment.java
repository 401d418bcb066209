/*
 * Shows a pull-to-refresh list of albums fetched from the subject-list URL held by
 * lightApp.defaultLoad. onCreateView builds the list and its Page4Adapter, starts the first
 * request through initData and sets up the refresh frame; onActivityCreated then wires the
 * no-network view. Results come back through connectSuccess and connectFailure, which post message
 * 1 with the parsed albums or message 0, and handlerMsg applies them. toggleNoNetwork swaps
 * between the list frame and the no-network view, so it needs both views already looked up.
 */
package com.evbevan.lightapp.plug.packInjar.view;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.Album;
import com.evbevan.lightapp.plug.packInjar.JsonParse;
import com.evbevan.lightapp.plug.packInjar.RequestParameters;
import com.evbevan.lightapp.plug.packInjar.controller.Page4Adapter;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;
import com.evbevan.lightapp.view.home.NoNetworkView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/***
 * 频道列表(专题列表)
 */
public class Page6Fragment extends BaseFragment {

	/**
	 * Created lazily on the first call and then handed to every later caller; the method is
	 * synchronized so two threads cannot each create one.
	 */
	private static BaseFragment mFragment;

	public static synchronized BaseFragment getInstance(String url) {
		if (mFragment == null) {
			mFragment = new Page6Fragment();
		}
		return mFragment;
	}

	ListView list_view;

	Page4Adapter adapter;

	/**
	 * Backing list given to the adapter; each successful load clears and refills it in place.
	 */
	List<Album> mAlbumList;

	String url;
	View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAlbumList = new ArrayList<Album>();
		View view = inflater
				.inflate(R.layout.fragment_frame, container, false);
		list_view = (ListView) view.findViewById(R.id.list_view);
		initListView();
		initData();
		mRefreshFrame = (PtrClassicFrameLayout) view
				.findViewById(R.id.ptr_frame);

		// header's last update
		mRefreshFrame.setLastUpdateTimeRelateObject(this);
		mRefreshFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Waits 1800 ms, then reloads and closes the header.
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
				// Lets a pull start only when the list content can be pulled down, that is, when
				// it is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// The header must be pulled to 1.2 times its height. With pull-to-refresh off, the refresh
		// starts on release rather than as soon as that distance is reached. The header stays
		// shown while refreshing, and horizontal drags never trigger it.
		mRefreshFrame.setResistance(1.7f);
		mRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mRefreshFrame.setDurationToClose(200);
		mRefreshFrame.setDurationToCloseHeader(1000);
		mRefreshFrame.setPullToRefresh(false);
		mRefreshFrame.setKeepHeaderWhenRefresh(true);
		mRefreshFrame.disableWhenHorizontalMove(true);
		return view;
	}

	private void initListView() {
		list_view.setDividerHeight(0);
		list_view.setVerticalScrollBarEnabled(false);
		list_view.setSelector(android.R.color.transparent);
		adapter = new Page4Adapter(getActivity());
		list_view.setAdapter(adapter);
	}

	private PtrClassicFrameLayout mRefreshFrame;
	private NoNetworkView mNoNetworkView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mNoNetworkView = (NoNetworkView) getView().findViewById(
				R.id.noNetworkView);
		mNoNetworkView
				.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {
					@Override
					public void onRefresh(View view) {
						refresh();
					}

					@Override
					public void onCheckNetwork(View view) {
						Intent intent;
						// Above API level 10 the public wireless-settings action is used; older
						// systems need the explicit Settings component with a VIEW action.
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

	public void initData() {
		url = lightApp.defaultLoad.getSubjectListUrl();
		// With no URL configured, no request is made and message 0 shows the no-network view.
		if (!StringUtil.isNull(url))
			RequestParameters.requestAlbum(url, loadedCallBack);
		else
			sendHandler(0);
	}

	@Override
	protected void handlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			toggleNoNetwork(true);
			break;
		case 1:
			// Only replaces the albums when the message carries data; either way the no-network
			// view is hidden and the adapter gets the current list.
			if (!StringUtil.isNull(msg.obj + "")) {
				List<Album> albumList = (List<Album>) msg.obj;
				mAlbumList.clear();
				mAlbumList.addAll(albumList);
			}
			toggleNoNetwork(false);
			adapter.putData(mAlbumList);
			adapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	protected void connectSuccess(String json) {
		sendHandler(1, JsonParse.parserAlbum(json).getData());
	}

	@Override
	protected void connectFailure() {
		sendHandler(0);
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

	@Override
	public void refresh() {
		// When offline, the no-network view is shown and no request is sent.
		if (!Utils.isNetworkAvailable(getActivity())) {
			toggleNoNetwork(true);
		} else {
			initData();
		}
	}

	@Override
	public void changeTitleBar(BaseActivity activity) {

	}
}
