/*
 * Fragment for a home page that loads three things at once: recommended topics, whose banner
 * entries feed the RecommendClassView header; recommended apps, which fill the main list; and the
 * classification list, which the "更多 >" links search by title. Results are posted as sendHandler
 * codes and handled in handlerMsg: 0 shows the no-network view, 1 and 2 replace the main and foot
 * lists, and 3 loads the banners. Pull-to-refresh and the no-network view's refresh button both
 * call refresh, which reruns initData when the network is available. toggleNoNetwork keeps exactly
 * one of the no-network view and the refresh frame visible.
 */
package com.evbevan.lightapp.plug.packInjar.view;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.plug.Constants;
import com.evbevan.lightapp.plug.packInjar.JsonParse;
import com.evbevan.lightapp.plug.packInjar.RequestParameters;
import com.evbevan.lightapp.plug.packInjar.controller.AppListAdapter;
import com.evbevan.lightapp.plug.packInjar.model.RecommendTopics;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;
import com.evbevan.lightapp.view.common.FixedListView;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.NoNetworkView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class Page1Fragment extends BaseFragment  {

    private NoNetworkView mNoNetworkView;
    private PtrClassicFrameLayout mRefreshFrame;

    private ListView list_view;
    private LinearLayout head_layout;
    private LinearLayout foot_layout;
    private LinearLayout banner_layout;
    private RecommendClassView recommendClassView;

    private List<ShortcutManager.ShortcutBean> list;
    private AppListAdapter adapter;

    private List<ShortcutManager.ShortcutBean> foot_list;
    private AppListAdapter foot_adapter;

    /**
     * Stays null until the classify response arrives; the "更多 >" clicks do nothing until then, and
     * a failed request leaves it null.
     */
    private List<ClassifyData> classif_list;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame,
                container, false);

        initImageLoader();
        initData();

        list_view = (ListView) view.findViewById(R.id.list_view);
        head_layout = new LinearLayout(getActivity());
        head_layout.setOrientation(LinearLayout.VERTICAL);
        foot_layout = new LinearLayout(getActivity());
        foot_layout.setOrientation(LinearLayout.VERTICAL);
        // initListView attaches head_layout and foot_layout, so both must be created first; their
        // children can be added afterwards.
        initListView();

        head_layout.addView(initRecommendView());
        // Flag 0 gives this label a "更多 >" link to the classification titled "全部分类"; flag 2 gives
        // the footer a centred label with no link.
        head_layout.addView(initSectionView("优秀新APP", 0));
        foot_layout.addView(initSectionView("没有更多了", 2));

        mRefreshFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        mRefreshFrame.setLastUpdateTimeRelateObject(this);
        mRefreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // refresh runs 1800 ms after the pull, and refreshComplete closes the header right
                // after the requests are sent, not when they answer.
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
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }
        });
        mRefreshFrame.setResistance(1.7f);
        mRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mRefreshFrame.setDurationToClose(200);
        mRefreshFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the library starts a refresh on release once the pull passes
        // 1.2 times the header height, and horizontal drags are not taken as pulls.
        mRefreshFrame.setPullToRefresh(false);
        mRefreshFrame.setKeepHeaderWhenRefresh(true);
        mRefreshFrame.disableWhenHorizontalMove(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The no-network view is looked up here, after onCreateView; toggleNoNetwork uses both it
        // and mRefreshFrame.
        mNoNetworkView = (NoNetworkView) getView().findViewById(R.id.noNetworkView);
        mNoNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {
            @Override
            public void onRefresh(View view) {
                refresh();
            }

            @Override
            public void onCheckNetwork(View view) {
                Intent intent = null;
                // Above API level 10 the wireless settings screen is opened by its action; older
                // systems get the settings component named directly.
                if(android.os.Build.VERSION.SDK_INT > 10 ){
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                }else{
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivityForResult(intent,9001);
            }
        });
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private void initImageLoader()
    {
        imageLoader = ImageLoader.getInstance();
        // The same default image is shown while loading, for an empty URL and on failure; images
        // are cached in memory and on disk and drawn with 5 dp rounded corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(lightApp.getDefault_image_recommend())
                .showImageForEmptyUri(lightApp.getDefault_image_recommend())
                .showImageOnFail(lightApp.getDefault_image_recommend())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(StringUtil.dip2px(getActivity(), 5)))
                .build();

    }

    private void initData()
    {
        String url = lightApp.defaultLoad.getRecommendTopicsUrl();
        // An empty topics URL posts code 0, which shows the no-network view although no request
        // was made.
        if (!StringUtil.isNull(url))
        {
            RequestParameters.requestRecommendTopicsUrl(url, loadedCallBack);
        }
        else
        {
            sendHandler(0);
        }

        // Recommended apps are requested with type 1, which is also the handler code that fills
        // the main list.
        initRecommend(1);

        RequestParameters.requestClassify(lightApp.defaultLoad.getClassifyUrl(), new CallBack() {
            @Override
            public void execute(Object... params) {
                // A flag of 1 means success, with the response text in params[1]; any other flag
                // goes to connectFailure and shows the no-network view.
                Integer flag = (Integer) params[0];
                if (flag == 1) {
                    BackValue backValue = JsonParse.parserClassify(getActivity(), "" + params[1]);
                    classif_list = (List<ClassifyData>) backValue.getData();
                } else {
                    connectFailure();
                }
            }
        });
    }

    /**
     * Type is both the request argument and the sendHandler code, so type 1 fills the main list
     * and type 2 the foot list. An empty URL sends nothing and posts no message.
     */
    private void initRecommend(final int Type)
    {
        final String url = lightApp.defaultLoad.getRecommendAppUrl();
        if (!StringUtil.isNull(url))
        {
            RequestParameters.requestRecommendAppUrl(url,"20",Type,new CallBack() {
                @Override
                public void execute(Object... params) {
                    Integer flag = (Integer) params[0];
                    if (flag == 1) {
                        BackValue backValue = JsonParse.parserRecommendApp(getActivity(), "" + params[1]);
                        sendHandler(Type,backValue.getData());
                    } else {
                        connectFailure();
                    }
                }
            });
        }
    }

    private View initRecommendView()
    {
        // The height is two fifths of the screen width plus 10 dp; a 1080 px width gives 432 px
        // plus 10 dp.
        recommendClassView = new RecommendClassView(getActivity(),Constants.screen_width,Constants.screen_width/5*2+ StringUtil.dip2px(getActivity(),10));
        recommendClassView.setImageLoader(ImageLoader.getInstance());

        return recommendClassView;
    }

    /**
     * Builds a grey row with a label. Flags 0 and 1 add a green "更多 >" link at the right and put
     * the label at the left; flag 2 centres the label alone.
     */
    private View initSectionView(String label_text, final int flag)
    {
        RelativeLayout section_layout = new RelativeLayout(getActivity());
        section_layout.setBackgroundColor(Constants.GRAY_WHITE);
        section_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

        int margin = StringUtil.dip2px(getActivity(),13);

        TextView label_right = new TextView(getActivity());
        label_right.setText("更多 >");
        label_right.setTextColor(Constants.GREEN);
        RelativeLayout.LayoutParams label_right_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        label_right_params.setMargins(margin,margin,margin,margin);
        label_right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        label_right_params.addRule(RelativeLayout.CENTER_VERTICAL);
        label_right.setLayoutParams(label_right_params);
        label_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The classify list arrives asynchronously and may not be loaded yet
                if (classif_list == null) {
                    return;
                }
                // Each flag looks for one classification by exact title and opens the first match;
                // with no match the click does nothing.
                if (flag==0) {
                    for (ClassifyData classify : classif_list) {
                        if ("全部分类".equals(classify.getTitle())) {
                            ClassifyActivity.start(getActivity(), classify);
                            break;
                        }
                    }
                }
                else if (flag==1) {
                    for (ClassifyData classify : classif_list) {
                        if ("游戏".equals(classify.getTitle())) {
                            ClassifyActivity.start(getActivity(), classify);
                            break;
                        }
                    }
                }
            }
        });

        TextView label = new TextView(getActivity());
        label.setText(label_text);
        label.setTextColor(Constants.LABEL_COLOR_GRAY);
        RelativeLayout.LayoutParams label_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        label_params.setMargins(margin,margin,margin,margin);
        if (flag==2)
            label_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        else {
            section_layout.addView(label_right);
            label_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        label_params.addRule(RelativeLayout.CENTER_VERTICAL);
        label.setLayoutParams(label_params);
        section_layout.addView(label);

        return section_layout;
    }


    private View initBannerView()
    {
        banner_layout = new LinearLayout(getActivity());
        banner_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams banner_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        banner_layout.setLayoutParams(banner_params);

        return banner_layout;
    }

    /**
     * Replaces all banner images. Each image gets weight 1, so they share the row width equally,
     * and its height is a fifth of the screen width. Example: three entries in a 1080 px row take
     * about a third each, less their 5 dp margins, and are 216 px high.
     */
    private void refreshBannerView(List<ShortcutManager.ShortcutBean> list)
    {
        banner_layout.removeAllViews();

        int margin = StringUtil.dip2px(getActivity(),5);

        LinearLayout.LayoutParams image_params;
        ImageView image;
        for (ShortcutManager.ShortcutBean bannerData : list)
        {
            image = new ImageView(getActivity());
            image_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Constants.screen_width/5);
            image_params.weight=1;
            image_params.setMargins(margin,margin,margin,margin);
            image.setLayoutParams(image_params);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageLoader.displayImage(bannerData.getImgUrl(), image,options);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.start(getActivity(), bannerData, "ACTION_APP");
                }
            });

            banner_layout.addView(image);
        }
    }

    private View initListView() {
        list_view.setDividerHeight(0);
        list_view.setVerticalScrollBarEnabled(false);
        // Header and footer are added before setAdapter, which older Android versions require.
        list_view.addHeaderView(head_layout);
        list_view.addFooterView(foot_layout);

        list = new ArrayList<ShortcutManager.ShortcutBean>();
        adapter = new AppListAdapter(getActivity(), list);

        list_view.setAdapter(adapter);

        return list_view;
    }

    private View initFootListView() {
        FixedListView foot_list_view = new FixedListView(getActivity());
        foot_list_view.setDividerHeight(0);

        foot_list = new ArrayList<ShortcutManager.ShortcutBean>();
        foot_adapter = new AppListAdapter(getActivity(), foot_list);

        foot_list_view.setAdapter(foot_adapter);

        return foot_list_view;
    }

    @Override
    protected void handlerMsg(Message msg) {
        // Codes 1 and 2 replace their list only when the new one is non-empty, so an empty result
        // keeps the old entries but still hides the no-network view.
        switch (msg.what) {
            case 0:
                toggleNoNetwork(true);
                break;
            case 1:
                List<ShortcutManager.ShortcutBean> temp_list = (List<ShortcutManager.ShortcutBean>) msg.obj;
                if (temp_list.size() > 0) {
                    list.clear();
                    list.addAll(temp_list);
                    adapter.notifyDataSetChanged();
                }
                toggleNoNetwork(false);
                break;
            case 2:
                List<ShortcutManager.ShortcutBean> foot_temp_list = (List<ShortcutManager.ShortcutBean>) msg.obj;
                if (foot_temp_list.size() > 0) {
                    foot_list.clear();
                    foot_list.addAll(foot_temp_list);
                    foot_adapter.notifyDataSetChanged();
                }
                toggleNoNetwork(false);
                break;
            case 3:
                // Code 3 expects the RecommendTopics that connectSuccess posts; only its banner
                // list is used.
                RecommendTopics recommend = (RecommendTopics)msg.obj;
                recommendClassView.loadRecommendData(recommend.getBannerData());

                toggleNoNetwork(false);
                break;
        }
    }

    @Override
    protected void connectSuccess(String json) {
        // Only the topics response is parsed here; the app and classify requests use their own
        // callbacks.
        BackValue backValue = JsonParse.parserRecommendTopics(getActivity(),json);
        sendHandler(3,backValue.getData());
    }

    @Override
    protected void connectFailure() {
        // Any failure, including those from the app and classify callbacks, ends in code 0 and the
        // no-network view.
        sendHandler(0);
    }

    @Override
    public void changeTitleBar(BaseActivity activity) {
    }

    private void toggleNoNetwork(boolean toggle)
    {
        if (toggle) {
            mNoNetworkView.setVisibility(View.VISIBLE);
            mRefreshFrame.setVisibility(View.GONE);
        }
        else
        {
            mNoNetworkView.setVisibility(View.GONE);
            mRefreshFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        Log.i("Page1Fragment","refresh");
        // Without a network, the no-network view is shown and no request is sent; otherwise all
        // three requests run again.
        if (!Utils.isNetworkAvailable(getActivity())) {
            toggleNoNetwork(true);
        }else {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the recommend view's playback when the fragment is destroyed; the null check
        // covers a fragment whose view was never created.
        if (recommendClassView!=null) {
            recommendClassView.stopPlay();
        }
    }

}
