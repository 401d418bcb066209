/*
 * Shows a paged list of recommended shortcut entries requested with the argument 4, growing by one
 * page each time scrolling stops at the bottom and restarting on pull-to-refresh or on the
 * no-network view's retry. The first page is requested from onCreateView. Later pages go through
 * listOnScroll, which raises Page and calls initData. Replies reach connectSuccess or
 * connectFailure, which send message code 0 or 1 to handlerMsg. handlerMsg rebuilds the row list,
 * and its trailing null footer row, and switches between the list and the no-network view.
 */
package com.evbevan.lightapp.plug.packInjar.view;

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

public class Page3Fragment extends BaseFragment implements AbsListView.OnScrollListener {
    private ListView list_view;
    /**
     * Backs the adapter. Its last element is a null footer row whenever handlerMsg has left the
     * adapter's footer enabled.
     */
    private ArrayList<ShortcutManager.ShortcutBean> list;
    private FootTipAdapter adapter;
    /**
     * Page 1 is fetched by onCreateView without an increment. listOnScroll raises this before
     * every later request.
     */
    private int Page = 1;
    /**
     * Gate against overlapping page requests. listOnScroll() clears it; connectSuccess and
     * refresh() set it again.
     */
    private boolean isComplete = false;
    /**
     * Set from each response's isNextPage. Together with isComplete it decides whether
     * listOnScroll may request another page.
     */
    private boolean nextPage = false;
    /**
     * Makes the next loaded page clear the old rows before adding its own. handlerMsg resets it
     * after one use.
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
                // refresh() only starts a request, so refreshComplete closes the header straight
                // after, not when the data arrives.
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
                // A pull is accepted only when the list is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // Resistance 1.7 slows the pull, and 1.2 header heights must be passed before release
        // triggers a refresh; the header closes over 200 ms or 1000 ms depending on the state.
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
                // Devices above API level 10 use the public wireless settings action; older ones
                // target the settings app's wireless screen by component name.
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
                startActivityForResult(intent, 9001);
            }
        });
    }

    @Override
    protected void handlerMsg(Message msg) {
        // Code 0 comes from connectSuccess with the parsed list. Code 1 comes from connectFailure
        // or a missing URL.
        switch (msg.what) {
            case 0:
                @SuppressWarnings("unchecked")
                List<ShortcutManager.ShortcutBean> temp_list = (List<ShortcutManager.ShortcutBean>) msg.obj;
                // Removes the footer row before appending so it does not end up between old and
                // new rows.
                if (adapter.isFooterViewEnable() && list.size() > 0) {
                    list.remove(list.size() - 1);
                }
                if (is_during_refresh) {
                    list.clear();
                    is_during_refresh = false;
                }
                // Example: 12 beans with nextPage true enable the footer and give 12 rows plus a
                // null. 10 beans with nextPage false take the else branch, so the adapter is
                // marked finished even though the page was full.
                if (temp_list.size() >= 10 && nextPage) {
                    adapter.setFooterViewEnable(true);
                    list.addAll(temp_list);
                    list.add(null);
                    adapter.notifyDataSetChanged();
                } else {
                    // Status 4 plus load finished ends paging. The null is re-added only if an
                    // earlier full page had enabled the footer.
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
        // Sets nextPage and reopens isComplete before posting the rows, so the next scroll to the
        // bottom can request again.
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

    @Override
    public void changeTitleBar(BaseActivity activity) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() - 1 is the last adapter position, so loading starts when the final row is on
        // screen and scrolling has stopped.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !adapter.isLoadFinished()) {
            listOnScroll();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void listOnScroll() {
        // Both flags must be true. isComplete is cleared at once so repeated scroll events cannot
        // start overlapping requests.
        if (isComplete && nextPage) {
            isComplete = false;
            Page++;
            if (adapter != null) {
                adapter.setFooterViewStatus(2);
            }
            initData();
        }
    }

    private void toggleNoNetwork(boolean toggle) {
        // true hides the refresh frame with the list and shows the no-network view; false does the
        // reverse.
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
        // Without network the paging state is left as is. With network paging restarts from page
        // 1 and the first page is requested again.
        if (!Utils.isNetworkAvailable(getActivity())) {
            toggleNoNetwork(true);
        } else {
            is_during_refresh = true;
            // Set to 0 because listOnScroll raises Page before requesting, which makes the request
            // page 1.
            Page = 0;
            nextPage = true;
            isComplete = true;
            adapter.setLoadFinished(false);
            listOnScroll();
        }
    }

    private void initData() {
        String url = lightApp.defaultLoad.getRecommendAppUrl();
        if (!StringUtil.isNull(url)) {
            // The "10" matches the 10-row full-page test in handlerMsg. If StringUtil.isNull flags
            // the URL, code 1 shows the no-network view instead.
            RequestParameters.requestRecommendAppUrl(url, "10", 4, Page, loadedCallBack);
        } else {
            sendHandler(1);
        }
    }
}
