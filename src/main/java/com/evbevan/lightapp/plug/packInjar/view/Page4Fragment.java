/*
 * Shows a paged list of shortcut entries from the classify URL, requesting pages 1 through 5 only.
 * The first page is fetched in onCreateView, and each later page comes from listOnScroll once
 * scrolling stops at the last row. initData either sends the request or, on page 6, closes paging
 * itself. Replies go through connectSuccess or connectFailure to handlerMsg as codes 0 and 1,
 * which update the rows with a trailing null footer or show the no-network view. refresh() resets
 * Page, nextPage, isComplete and is_during_refresh so paging starts over.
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

public class Page4Fragment extends BaseFragment implements AbsListView.OnScrollListener {
    private ListView list_view;
    /**
     * Rows for the adapter. handlerMsg keeps a single null footer row at the end while the
     * adapter's footer is enabled.
     */
    private ArrayList<ShortcutManager.ShortcutBean> list;
    private FootTipAdapter adapter;
    /**
     * Sent with each request and compared with 6 in initData. It starts at 1 for the request made
     * from onCreateView.
     */
    private int Page = 1;
    /**
     * Prevents overlapping requests. It is cleared when a page is requested and set again on
     * success, by refresh() or when the page cap is hit.
     */
    private boolean isComplete = false;
    /**
     * Updated from each response and forced false when the page cap is hit, which closes the
     * listOnScroll gate.
     */
    private boolean nextPage = false;

    /**
     * Tells handlerMsg to drop the old rows once, when the first page after a refresh arrives.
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
        mRefreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After 1800 ms, refresh() starts a new request and the header is closed
                // immediately instead of on the response.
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
        // Refresh fires on release rather than while pulling, and the header remains visible until
        // refreshComplete.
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
                // Above API level 10 the standard wireless settings action is used; otherwise an
                // explicit component for the settings app's wireless screen is set.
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
        // Code 0 carries a loaded page from connectSuccess; code 1, from connectFailure, switches
        // to the no-network view.
        switch (msg.what) {
            case 0:
                @SuppressWarnings("unchecked")
                List<ShortcutManager.ShortcutBean> temp_list = (List<ShortcutManager.ShortcutBean>) msg.obj;
                // Removes the previous footer null so that new rows precede the footer.
                if (adapter.isFooterViewEnable() && list.size() > 0) {
                    list.remove(list.size() - 1);
                }
                if (is_during_refresh) {
                    list.clear();
                    is_during_refresh = false;
                }
                // The same 10-row test applies here. Example: 10 rows with nextPage true keep the
                // footer enabled and add a null; 4 rows mark loading finished and re-add the null
                // only if the footer was already enabled.
                if (temp_list.size() >= 10 && nextPage) {
                    adapter.setFooterViewEnable(true);
                    list.addAll(temp_list);
                    list.add(null);
                    adapter.notifyDataSetChanged();
                } else {
                    // Status 4 and load finished stop onScrollStateChanged from calling
                    // listOnScroll until refresh() resets it.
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
        // Stores nextPage and reopens isComplete before posting, so a later scroll may request the
        // next page.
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
        // Runs only after a successful reply with more pages. Clearing isComplete first blocks
        // overlapping requests.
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
        String url = lightApp.defaultLoad.getClassifyAppUrl();
        if (!StringUtil.isNull(url)) {
            Log.i("III", "page ===== " + Page);
            // Pages 1 to 5 are requested. When listOnScroll raises Page to 6, no request is sent.
            if (Page != 6) {
                RequestParameters.requestClassifyAppUrl(url, "0", Page, loadedCallBack);
            } else {
                // Marks paging as complete with no next page, so later listOnScroll calls stop at
                // the gate. The adapter is not marked finished here, so scroll events still reach
                // listOnScroll but go no further. refresh() reopens paging from page 1.
                isComplete = true;
                nextPage = false;
                if (adapter != null) {
                    adapter.setFooterViewStatus(4);
                }
            }
        } else {
            // When StringUtil.isNull flags the URL, connectFailure shows the no-network view
            // through code 1.
            connectFailure();
        }
    }

    @Override
    public void changeTitleBar(BaseActivity activity) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Triggers only when scrolling has stopped, the last adapter position is visible and the
        // adapter is not marked finished.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !adapter.isLoadFinished()) {
            listOnScroll();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void toggleNoNetwork(boolean toggle) {
        // true shows the no-network view in place of the refresh frame; false restores the list.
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
        // Offline: only the no-network view is shown. Online: paging restarts at page 1 and the
        // first page is requested again.
        if (!Utils.isNetworkAvailable(getActivity())) {
            toggleNoNetwork(true);
        } else {
            is_during_refresh = true;
            // Zero because listOnScroll increments Page before requesting, so the first request
            // after a refresh is page 1 and the cap of 5 pages applies again.
            Page = 0;
            nextPage = true;
            isComplete = true;
            adapter.setLoadFinished(false);
            listOnScroll();
        }
    }
}
