/*
 * Shows the home news list as a paged ListView, with an image recommendation strip as its header,
 * inside a pull-to-refresh frame, and switches to a no-network view on failure. List results
 * arrive through connectSuccess and connectFailure, and recommend results through their own
 * callback. All of them post messages that handlerMsg applies to the list, the footer and the
 * header. Paging is driven by Page, nextPage and isComplete: scrolling to the bottom at rest
 * requests the next page, and refresh resets them so the same path reloads page 1 and clears old
 * rows.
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.BaseListAdapter;
import com.evbevan.lightapp.controller.home.HeadLineAdapter;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.RecommendView;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener itself so that the list's scroll-state changes can start loading the
 * next page.
 */
public class IndexFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Message codes passed to sendHandler and switched on in handlerMsg; RECOMMEND is also given
     * to initRecommend as the code its callback posts.
     */
    private static final int FAIL = 0;
    private static final int LIST = 1;
    private static final int RECOMMEND = 2;
    public static final int PAGE_INDEX = 0;

    /**
     * True when no list request is outstanding. listOnScroll sets it false before asking for a
     * page, and connectSuccess or refresh set it true again, so only one page request is in flight
     * at a time.
     */
    private boolean isComplete = false;
    private boolean nextPage = false;//是否有下一页
    /**
     * Page number sent with the list request. It starts at 1 and listOnScroll raises it; refresh
     * sets it to 0 so that the raise brings it back to 1.
     */
    private int Page = 1;//页码
    private static BaseFragment mFragment;
    /**
     * Backing rows for the adapter; a trailing null is kept here whenever the footer is enabled.
     */
    private List<ShortcutManager.ShortcutBean> list;
    private ListView list_view;
    private HeadLineAdapter adapter;
    private LinearLayout head_layout;
    private PtrClassicFrameLayout mRefreshFrame;
    private NoNetworkView mNoNetworkView;
    /**
     * Set by refresh so that the next LIST message replaces the rows instead of appending to them.
     */
    private boolean is_during_refresh=false;//　是否是刷新
    /**
     * Returns one shared instance, so the paging state and the list survive between calls. It is
     * dropped in onDestroy, so the next home screen gets a new one.
     */
    public static synchronized BaseFragment getInstance() {
        if (mFragment == null) {
            mFragment = new IndexFragment();
        }
        return mFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame, container, false);
        // Starts the first list and recommend requests; their results are handled as messages in
        // handlerMsg, which uses the adapter and recommendView built further down.
        initData();
        initRecommend(RECOMMEND);
        list_view = (ListView) view.findViewById(R.id.list_view);
        // The header container must exist before initListView, which adds it as the list header
        // ahead of setAdapter; the recommend view is put inside it afterwards.
        head_layout = new LinearLayout(getActivity());
        head_layout.setOrientation(LinearLayout.VERTICAL);
        initListView();
        head_layout.addView(initRecommendView());
        // 下拉刷新
        mRefreshFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        mRefreshFrame.setLastUpdateTimeRelateObject(this);
        mRefreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Waits 1800 ms, then starts the refresh and closes the header at once. Because
                // refresh only starts the request, new rows may arrive after the header has
                // closed.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IndexFragment.this.refresh();
                        mRefreshFrame.refreshComplete();
                    }
                }, 1800);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is at its top, so dragging mid-list
                // scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mRefreshFrame.setResistance(1.7f);
        mRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mRefreshFrame.setDurationToClose(200);
        mRefreshFrame.setDurationToCloseHeader(1000);
        mRefreshFrame.setPullToRefresh(false);
        mRefreshFrame.setKeepHeaderWhenRefresh(true);
        mRefreshFrame.disableWhenHorizontalMove(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up here because getView() returns the layout only once onCreateView has returned
        // it.
        mNoNetworkView = (NoNetworkView) getView().findViewById(R.id.noNetworkView);
        mNoNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {
            @Override
            public void onRefresh(View v) {
                IndexFragment.this.refresh();
            }

            @Override
            public void onCheckNetwork(View v) {
                // 启动系统网络设置界面
                Intent intent = null;
                // 先判断当前系统版本
                if (Build.VERSION.SDK_INT > 10) { // 3.0以上
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivityForResult(intent, 9001);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without defaultLoad nothing is requested and nothing is shown. With it but an empty list
        // URL, connectFailure shows the no-network view.
        if (null != lightApp.defaultLoad) {
            String url = lightApp.defaultLoad.getNewsListUrl();
            if (!StringUtil.isNull(url)) {
                ServerUtil.requestNewList(lightApp.defaultLoad.getNewsListUrl(), Page, loadedCallBack);
            } else {
                Log.i("Yema","lllllllllllllllllllllllllllllllllllllllllll");
                connectFailure();
            }
        }
    }


    /**
     * 初始化推荐数据
     */
    private void initRecommend(final int Type) {
        if (!StringUtil.isNull("" + lightApp.defaultLoad)) {
            String url = lightApp.defaultLoad.getNewsRecommendUrl();
            if (!StringUtil.isNull(url)) {
                ServerUtil.requestNewRecommend(url, new CallBack() {
                    @Override
                    public void execute(Object... params) {
                        // params[0] is a status flag where 1 means success, and params[1] carries
                        // the reply, turned into a string for parsing; any other flag shows the
                        // no-network view.
                        Integer flag = (Integer) params[0];
                        if (flag == 1) {
                            BackValue backValue = JsonUtil.parserNewRecommend(getActivity(), params[1]
                                    + "");
                            // Posts the parsed items under the given code, so handlerMsg fills the
                            // recommend header.
                            sendHandler(Type, backValue.getData());
                        } else {
                            connectFailure();
                        }
                    }
                });
            }
        }
    }

    private RecommendView recommendView;

    private View initRecommendView() {
        // Height is 0.625 of the screen width, so a screen 720 pixels wide gets a 720 by 450
        // strip.
        recommendView = new RecommendView(getActivity(), Constants.screen_width,
                (int) (Constants.screen_width * 0.625));
        recommendView.setImageLoader(ImageLoader.getInstance());
        return recommendView;
    }

    /**
     * 初始化newsListview
     */
    private View initListView() {
        list_view.setDividerHeight(0);
        list_view.setVerticalScrollBarEnabled(false);
        list_view.setOnScrollListener(this);
        list_view.setBackgroundColor(getResources().getColor(R.color.white));
        list_view.setSelector(R.drawable.list_selector_default);

        list_view.addHeaderView(head_layout);
        // The adapter is given this same list object, so the edits in handlerMsg appear after
        // notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new HeadLineAdapter(getActivity(), list);
        list_view.setAdapter(adapter);
        return list_view;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handlerMsg(Message msg) {
        switch (msg.what) {
            case FAIL:
                toggleNoNetwork(true);
                break;
            case LIST:
                List<ShortcutManager.ShortcutBean> temp_list= (List<ShortcutManager.ShortcutBean>) msg.obj;
                // Drops the trailing null footer entry before rows are added, so that it ends up
                // last again.
                if (adapter.isFooterViewEnable()) {
                    if (list.size() > 0) {
                        list.remove(list.size() - 1);
                    }
                }
                // On refresh the old rows are removed only now, once the new page has arrived, so
                // the list stays filled while loading.
                if(is_during_refresh){
                    list.clear();
                    is_during_refresh=false;
                }

                // A page of fewer than 10 rows, or no next page, ends paging and further scroll
                // loads stop. A footer already shown keeps its placeholder, now hidden.
                if (temp_list.size() < BaseListAdapter.PAGE_SIZE || !nextPage) {
                    adapter.setFooterViewStatus(4);
                    adapter.setLoadFinished(true);
                    list.addAll(temp_list);
                    if (adapter.isFooterViewEnable()) {
                        list.add(null);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A full page with more to come enables the footer and appends the null entry
                    // after the rows. Example: page 1 is full with nextPage true, giving its rows
                    // plus null; a shorter page 2 removes the null, appends its rows, marks
                    // loading finished and adds the null back.
                    adapter.setFooterViewEnable(true);
                    list.addAll(temp_list);
                    list.add(null);
                    adapter.notifyDataSetChanged();
                }

                // Any page that arrives hides the no-network view again.
                toggleNoNetwork(false);

                break;
            case RECOMMEND:
                List<ShortcutManager.ShortcutBean> recommend_list= (List<ShortcutManager.ShortcutBean>) msg.obj;
                recommendView.loadRecommendData(recommend_list);
                break;
            default:
                break;
        }
    }


    /**
     * 加载网络请求数据
     */
    @Override
    protected void connectSuccess(String json) {
        BackValue backValue = JsonUtil.parserNewList(getActivity(), json);
        // nextPage and isComplete are updated before the LIST message is posted, so a scroll
        // handled after it sees the new state.
        nextPage = backValue.isNextPage();
        isComplete = true;
        Log.i("Yema","IIIIIIIIIIIII"+json);
        sendHandler(LIST, backValue.getData());
    }

    @Override
    protected void connectFailure() {
        sendHandler(FAIL);
    }

    /**
     * listview滚动加载
     */
    private void listOnScroll() {
        Log.i("III","000000000000000");
        // isComplete blocks a second request while one is outstanding, and nextPage stops requests
        // after the last page.
        if (isComplete && nextPage) {
            isComplete = false;
            Page++;
            if (adapter != null) {
                // Switches the footer state before the request goes out; the null check covers a
                // call made before the adapter is built.
                adapter.setFooterViewStatus(2);
            }
            Log.i("III","1111111111111111");
            initData();
        }
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling has stopped with the last row in view. getCount includes
        // the header and the null footer entry, so it fires when the footer is reached, and
        // loadFinished stops it after the final page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1 && !adapter.isLoadFinished()) {
            listOnScroll();
        }
    }

    /**
     * Left empty; paging reacts only to the scroll-state change above.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }


    @Override
    public void changeTitleBar(BaseActivity activity) {
    }

    /**
     * 切换断网的界面
     * 
     * @param toggle true表示展示NoNetworkView false则展示下拉刷新的Listview
     */
    private void toggleNoNetwork(boolean toggle) {
        // The two views are exclusive: one is shown while the other is removed from the layout.
        if (toggle) { // 展示NoNetworkView
            mNoNetworkView.setVisibility(View.VISIBLE);
            mRefreshFrame.setVisibility(View.GONE);
        } else { // 展示下拉刷新的Listview
            mNoNetworkView.setVisibility(View.GONE);
            mRefreshFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新当前界面
     */
    @Override
    public void refresh() {
        Log.i("III","refresh = refreshrefreshrefreshrefresh");
        // When offline, the no-network view is shown and the paging state is left untouched.
        if (Utils.isNetworkAvailable(getActivity())) {
            is_during_refresh=true;
            // Page 0 plus listOnScroll's increment requests page 1. nextPage and isComplete are
            // forced true so its guard passes, and loadFinished is cleared so scrolling can page
            // again.
            Page=0;
            nextPage=true;
            isComplete=true;
            adapter.setLoadFinished(false);
            listOnScroll();
            // Reloads the recommend header as well.
            initRecommend(RECOMMEND);
        } else {
            toggleNoNetwork(true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.i("Yema","onResume_________________________-------------");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("Yema","onPause__________________________-------------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the header's playback so that it does not keep running after the fragment is gone.
        if (recommendView != null) {
            recommendView.stopPlay();
        }
        // Clears the shared slot only when it holds this instance, so destroying another
        // IndexFragment leaves it set.
        if (mFragment == this) {
            mFragment = null;
        }
    }
}
