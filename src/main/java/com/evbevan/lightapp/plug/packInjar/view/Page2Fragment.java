/*
 * Shows a paged list of recommended shortcut entries requested with the argument 3. It loads
 * another page when the user scrolls to the bottom and reloads on pull-to-refresh or on the
 * no-network view's retry button. onCreateView requests page 1 through initData, and every later
 * request passes the listOnScroll gate, which raises Page first. connectSuccess and connectFailure
 * hand results to handlerMsg as message codes 0 and 1, where the rows and the no-network view are
 * updated. Page, nextPage, isComplete and is_during_refresh form the paging state that refresh()
 * resets.
 */
package com.evbevan.lightapp.plug.packInjar.view;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.plug.packInjar.JsonParse;
import com.evbevan.lightapp.plug.packInjar.RequestParameters;
import com.evbevan.lightapp.plug.packInjar.controller.FootTipAdapter;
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

public class Page2Fragment extends BaseFragment implements AbsListView.OnScrollListener {
    private ListView list_view;
    /**
     * Rows for the adapter. While the adapter's footer is enabled, handlerMsg keeps one null at
     * the end as the footer row.
     */
    private ArrayList<ShortcutManager.ShortcutBean> list;
    private FootTipAdapter adapter;
    /**
     * Starts at 1 because onCreateView requests the first page directly, not through
     * listOnScroll's increment.
     */
    private int Page = 1;
    /**
     * connectSuccess and refresh() set this; listOnScroll() clears it so at most one page request
     * runs at a time. A failed request leaves it false until the next refresh().
     */
    private boolean isComplete = false;
    /**
     * Holds the last response's isNextPage. listOnScroll makes no request while it is false.
     */
    private boolean nextPage = false;

    /**
     * Set by refresh() so that the next loaded page replaces the old rows rather than being
     * appended to them.
     */
    private boolean is_during_refresh = false;
    private NoNetworkView mNoNetworkView;
    private PtrClassicFrameLayout mRefreshFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame, container, false);
        list_view = (ListView) view.findViewById(R.id.list_view);
        initListView();
        initData();
        mRefreshFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        mRefreshFrame.setLastUpdateTimeRelateObject(this);
        // Runs refresh() 1800 ms after the pull and closes the header as soon as refresh()
        // returns, without waiting for the response.
        mRefreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        mRefreshFrame.refreshComplete();
                    }
                }, 1800);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mRefreshFrame.setResistance(1.7f);
        mRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mRefreshFrame.setDurationToClose(200);
        mRefreshFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh fires on release after a pull past 1.2 header
        // heights, and the header stays shown while refreshing.
        mRefreshFrame.setPullToRefresh(false);
        mRefreshFrame.setKeepHeaderWhenRefresh(true);
        mRefreshFrame.disableWhenHorizontalMove(true);
        return view;
    }

    private void initListView() {
        list_view.setDividerHeight(0);
        list_view.setVerticalScrollBarEnabled(false);
        list_view.setOnScrollListener(this);
        list_view.setSelector(android.R.color.transparent);
        list = new ArrayList<>();
        adapter = new FootTipAdapter(getActivity(), list);
        list_view.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNoNetworkView = (NoNetworkView) getView().findViewById(R.id.noNetworkView);
        mNoNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {
            @Override
            public void onRefresh(View view) {
                refresh();
            }

            @Override
            public void onCheckNetwork(View view) {
                Intent intent;
                // Above API level 10 the public wireless settings action is used; older systems
                // get an explicit intent to the settings app's wireless screen.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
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
    protected void handlerMsg(Message msg) {
        switch (msg.what) {
            case 0:
                @SuppressWarnings("unchecked")
                List<ShortcutManager.ShortcutBean> temp_list = (List<ShortcutManager.ShortcutBean>) msg.obj;
                // Drops the old null footer row so the new rows go before the footer, not after
                // it.
                if (adapter.isFooterViewEnable() && list.size() > 0) {
                    list.remove(list.size() - 1);
                }
                if (is_during_refresh) {
                    list.clear();
                    is_during_refresh = false;
                }
                // A full page of 10 with more to come keeps the footer for the next load. Example:
                // 10 beans with nextPage true give [b1..b10, null]. A following page of 7 removes
                // the null, adds the 7 and, since the footer is enabled, a new null, leaving 17
                // beans plus the footer with the adapter marked finished.
                if (temp_list.size() >= 10 && nextPage) {
                    adapter.setFooterViewEnable(true);
                    list.addAll(temp_list);
                    list.add(null);
                    adapter.notifyDataSetChanged();
                } else {
                    // Fewer than 10 rows, or no next page, ends paging: load finished stops
                    // onScrollStateChanged from calling listOnScroll until refresh() clears it.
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
            case 1:
                toggleNoNetwork(true);
                break;
        }
    }

    @Override
    protected void connectSuccess(String json) {
        BackValue backValue = JsonParse.parserRecommendApp(getActivity(), json);
        nextPage = backValue.isNextPage();
        isComplete = true;
        Log.i("Yema", json);
        sendHandler(0, backValue.getData());
    }

    @Override
    protected void connectFailure() {
        sendHandler(1);
    }

    private void listOnScroll() {
        // Requests only when the previous request succeeded and more pages were reported. Clearing
        // isComplete first blocks a second request until connectSuccess sets it again.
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
        String url = lightApp.defaultLoad.getRecommendAppUrl();
        if (!StringUtil.isNull(url)) {
            // The "10" matches the full-page size of 10 that handlerMsg tests for. When
            // StringUtil.isNull flags the URL, no request is made and code 1 shows the no-network
            // view instead.
            RequestParameters.requestRecommendAppUrl(lightApp.defaultLoad.getRecommendAppUrl(), "10", 3, Page, loadedCallBack);
        } else {
            sendHandler(1);
        }
    }

    @Override
    public void changeTitleBar(BaseActivity activity) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only once scrolling stops with the last adapter position visible and the
        // adapter not marked finished.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !adapter.isLoadFinished()) {
            listOnScroll();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
        // Offline, only the no-network view is shown and the paging state is kept. Online, Page is
        // set to 0 and both gate flags are opened, so listOnScroll raises Page to 1 and requests
        // the first page. is_during_refresh makes handlerMsg clear the old rows when that page
        // arrives.
        if (!Utils.isNetworkAvailable(getActivity())) {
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
}
