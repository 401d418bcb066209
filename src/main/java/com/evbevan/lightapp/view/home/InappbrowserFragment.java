/*
 * Shows a web page in a fragment, inside a pull-to-refresh frame, with a no-network panel that
 * replaces the frame when loading fails. getInstance stores the URL, title and banner flag as
 * arguments, and onCreateView reads them back. onActivityCreated wires the views, and that must
 * happen before onResume, whose first call goes through refresh to load the page and whose later
 * calls only push the added app id list through callback. refresh loads at once when init data is
 * already held in lightApp.defaultLoad; otherwise it first fetches that data from the server. When
 * a page finishes, the init data is passed to the page's script as JSON, followed by the app id
 * list.
 */
package com.evbevan.lightapp.view.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.model.entity.ErrorHtml;
import com.evbevan.lightapp.ui.CustomWebView;
import com.evbevan.lightapp.ui.MyCustomWebView;
import com.evbevan.lightapp.ui.MyWebChromeClient;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.LogUtils;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;
import com.evbevan.lightapp.view.user.UserReceiver;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class InappbrowserFragment extends BaseFragment {

    /**
     * Stays true until a non-empty URL has been handed to the web view; onResume uses it to choose
     * between a full refresh and only resending the app id list.
     */
    private boolean isFirstRun = true;
    private String mUrl;
    private String mTitle;

    private CustomWebView mWebView;
    private NoNetworkView mNoNetworkView;
    private PtrClassicFrameLayout mRefreshFrame;

    /**
     * Chooses which of the two web views in the layout this fragment uses.
     */
    private boolean mHasBnner;
    /**
     * Built with handler below, so each "user_action" broadcast it receives ends in refresh; it is
     * registered in onActivityCreated and released in onDestroyView.
     */
    private UserReceiver userReceiver;

    // 收到用户广播后刷新页面
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refresh();
        }
    };

    /**
     * Arguments are set only when url is non-empty, so with an empty url mUrl stays null and
     * onRefresh never loads anything. Only the first hasBnner value counts and it defaults to
     * false; getInstance("A", url, true, false) stores true.
     */
    public static synchronized BaseFragment getInstance(String title, String url, boolean ... hasBnner) {
        InappbrowserFragment fragment = new InappbrowserFragment();
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putBoolean("hasBnner", hasBnner.length > 0 ? hasBnner[0] : false);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inappbrowser, container, false);
        Bundle bundle = getArguments();
        // Missing keys fall back to "" or false; with no arguments at all the fields keep their
        // defaults.
        if (bundle != null) {
            mTitle = bundle.containsKey("title") ? bundle.getString("title") : "";
            mUrl = bundle.containsKey("url") ? bundle.getString("url") : "";
            mHasBnner = bundle.containsKey("hasBnner") ? bundle.getBoolean("hasBnner") : false;
        }
        return view;
    }


    @Override
    public void reloadData() {

        super.reloadData();
        LogUtils.i("III", "LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL");

    }

    /**
     * Set when refresh finds no network; while set, refresh fetches init data again even if some
     * is held, and it is cleared only after a load starts with that fresh data.
     */
    boolean fromNoNetwork = false;

    @Override
    public void refresh() {

        // Three cases: offline shows the panel; online with held init data and no earlier offline
        // state loads the URL directly; anything else fetches init data first.
        if (!Utils.isNetworkAvailable(getActivity())) {
            toggleNoNetwork(true);
            fromNoNetwork = true;
            return;
        } else if (!fromNoNetwork && lightApp.defaultLoad != null) {
            onRefresh(mUrl);
        } else {
            ServerUtil.requestInitData(getActivity(), new CallBack() {
                @Override
                public void execute(Object... params) {
                    // Flag 1 means success with the JSON text in params[1]; any other flag is
                    // treated as failure.
                    Integer flag = (Integer) params[0];
                    if (flag == 1)
                        connectSuccess(params[1] + "");
                    else
                        connectFailure();
                }

                protected void connectSuccess(String json) {
                    BackValue backValue = JsonUtil.parserDefaultLoad(getActivity(), json);
                    // Replaces the shared init data, which onFinished later serializes for the
                    // page.
                    lightApp.defaultLoad = (DefaultLoad) backValue.getData();
                    // The reply comes on a pool thread; the page is loaded on the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // fromNoNetwork is cleared only if a URL was actually loaded, so with
                            // an empty URL the next refresh fetches init data again.
                            if (onRefresh(mUrl)) {
                                fromNoNetwork = false;
                            }
                        }
                    });
                }

                protected void connectFailure() {
                    // No init data: the no-network view offers a retry.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleNoNetwork(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true only for a non-empty url; clearing isFirstRun makes later onResume calls take
     * the callback path instead of reloading.
     */
    private boolean onRefresh(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
            isFirstRun = false;
            result = true;
        }
        return result;
    }

    /**
     * 切换无网络提示与网页区域的显示
     *
     * @param toggle true时显示无网络提示
     */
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
     * 延时200毫秒后将已添加的应用ID传递给网页
     */
    public void callback() {
        // A Handler built with no arguments is bound to the Looper of the thread calling callback,
        // so handleMessage runs there; the worker thread below only waits 200 ms and posts message
        // 0.
        @SuppressLint("HandlerLeak")
        final Handler myHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        //刷新app列表
                        String appIdList = updateAppIdList();
                        // The id list is placed between single quotes in a javascript: URL, so the
                        // page's setAddedAppID receives it as one string argument.
                        mWebView.loadUrl("javascript:setAddedAppID('" + appIdList + "')");
                        break;
                    default:
                        break;
                }
            }
        };

        // The sleep runs on its own thread so the caller is not blocked; if it is interrupted the
        // message is still sent, only sooner.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                myHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Builds one flat JSON object from every init-data URL plus device id, channel name, version
     * code and name, and the fixed type "1". JSONObject.put with a null value drops the key, so
     * absent URLs are left out. If a put throws, the trace is printed and the object built so far
     * is still returned.
     */
    private String getDefaultLoadJson(DefaultLoad defaultLoad){

        JSONObject object = new JSONObject();

        try {
            object.put("HomeUrl",defaultLoad.getHomeUrl());
            object.put("RecommendTopicsUrl",defaultLoad.getRecommendTopicsUrl());
            object.put("RecommendAppUrl",defaultLoad.getRecommendAppUrl());
            object.put("RecommendTopickAppUrl",defaultLoad.getRecommendTopickAppUrl());
            object.put("LoginUrl", defaultLoad.getLoginUrl());
            object.put("SendVerifyUrl",defaultLoad.getSendVerifyUrl());
            object.put("CheckVerifyUrl",defaultLoad.getCheckVerifyUrl());
            object.put("RegisterUrl",defaultLoad.getRegisterUrl());
            object.put("ChangeNickNameUrl",defaultLoad.getChangeNickNameUrl());
            object.put("ChangeHeadPhotoUrl",defaultLoad.getChangeHeadPhotoUrl());
            object.put("UserInfoUrl",defaultLoad.getUserInfoUrl());
            object.put("CommitUserAppListUrl",defaultLoad.getCommitUserAppListUrl());
            object.put("DeleteUserAppListUrl",defaultLoad.getDeleteUserAppListUrl());
            object.put("ClassifyUrl",defaultLoad.getClassifyUrl());
            object.put("ClassifyAppUrl",defaultLoad.getClassifyAppUrl());
            object.put("SearchTipsUrl",defaultLoad.getSearchTipsUrl());
            object.put("SearchAppUrl",defaultLoad.getSearchAppUrl());
            object.put("FeedBackCommitUrl",defaultLoad.getFeedBackCommitUrl());
            object.put("MyMessageUrl",defaultLoad.getMyMessageUrl());
            object.put("ResetPasswordUrl",defaultLoad.getResetPasswordUrl());
            object.put("ThirdPartyLoginUrl",defaultLoad.getThirdPartyLoginUrl());

            String DeviceID = StringUtil.getDeviceId(getActivity());
            String ChannelName = StringUtil.getChannelName(getActivity());
            int VersionCode = StringUtil.getVersionCode(getActivity());
            String VersionName = StringUtil.getVersionName(getActivity());
            String Type = "1";

            object.put("DeviceID",DeviceID);
            object.put("ChannelName",ChannelName);
            // Appending "" turns the version code into a string, so the page receives every value
            // as text.
            object.put("VersionCode",VersionCode + "");
            object.put("VersionName",VersionName + "");
            object.put("Type",Type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    public void onResume() {
        // The first resume loads the page; later resumes keep the loaded page and only refresh the
        // app id list it shows.
        if (isFirstRun) {
            refresh();
        } else {
            callback();
        }
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userReceiver = new UserReceiver(handler);
        // Must be paired with the unregister in onDestroyView, since this method runs again each
        // time a new view is created.
        getActivity().registerReceiver(userReceiver, new IntentFilter("user_action"));
        mRefreshFrame = (PtrClassicFrameLayout) getView().findViewById(R.id.ptr_frame);
        mRefreshFrame.setLastUpdateTimeRelateObject(this);
        mRefreshFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The page's own reLoad script does the refresh, 1800 ms after the pull; the
                // header is then closed, and setKeepHeaderWhenRefresh(true) keeps it visible
                // during the wait.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:reLoad()");
                        mRefreshFrame.refreshComplete();
                    }
                }, 1800);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the page is scrolled to the top; further down,
                // the gesture scrolls the page instead.
                return mWebView.getScrollY() == 0;
            }
        });
        // Pull resistance 1.7, with release needed at 1.2 times the header height;
        // setPullToRefresh(false) fires the refresh on release rather than when the threshold is
        // crossed, and horizontal moves are ignored so sideways swipes reach the page.
        mRefreshFrame.setResistance(1.7f);
        mRefreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mRefreshFrame.setDurationToClose(200);
        mRefreshFrame.setDurationToCloseHeader(1000);
        mRefreshFrame.setPullToRefresh(false);
        mRefreshFrame.setKeepHeaderWhenRefresh(true);
        mRefreshFrame.disableWhenHorizontalMove(true);
        // Only the chosen web view is made visible; the other keeps whatever visibility the layout
        // gives it.
        if (mHasBnner) {
            mWebView = (MyCustomWebView) getView().findViewById(R.id.banner_web_view);
            mWebView.setVisibility(View.VISIBLE);
        } else {
            mWebView = (CustomWebView) getView().findViewById(R.id.web_view);
            mWebView.setVisibility(View.VISIBLE);
        }
        mWebView.setRequestHandler(new CustomWebView.RequestHandler() {

            @Override
            public void handle(String url) {
                // For each non-null URL, ShortcutHelper is set up with that URL, callbacks are
                // registered, and then exec runs it; the empty callbacks ignore those results.
                if (url != null) {
                    ShortcutHelper.newInstance(url);
                    Log.i("Yema", url);
                    ShortcutHelper.addCallBack(ShortcutHelper.ACTION_CLASSIFY,
                            new ShortcutHelper.Callback() {
                                @Override
                                public void onSuccess(Object data) {

                                }

                                @Override
                                public void onFailure(Object data) {

                                }
                            });

                    ShortcutHelper.addCallBack(ShortcutHelper.ACTION_GET,
                            new ShortcutHelper.Callback() {
                                @Override
                                public void onSuccess(Object data) {
                                    // A successful ACTION_GET recomputes the id list and pushes it
                                    // to the page through callback's 200 ms delayed call.
                                    cAppIdList = updateAppIdList();
                                    callback();

                                }

                                @Override
                                public void onFailure(Object data) {

                                }
                            });

                    ShortcutHelper.exec(getActivity());
                }
            }
        });
        mWebView.setWebViewListener(new CustomWebView.WebViewListener() {
            @Override
            public void onStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onFinished(WebView view, String url) {

                // A finished load proves the page is reachable, so the panel is hidden before the
                // script calls.
                toggleNoNetwork(false);

                String defaultLoadJson = getDefaultLoadJson(lightApp.defaultLoad);

                // The JSON is spliced in unquoted, so setDefaultLoad receives an object literal;
                // it is sent before callback, whose setAddedAppID call arrives at least 200 ms
                // later.
                view.loadUrl("javascript:setDefaultLoad("+defaultLoadJson+")");
                callback();

            }

            @Override
            public void onError(WebView view, String url) {
                // Besides showing the panel, the web view's content is replaced with a locally
                // built error page, so the failed page is not left behind it.
                toggleNoNetwork(true);
                String html = ErrorHtml.networkError(getActivity());
                view.loadData(html, "text/html;charset=UTF-8", null);
            }
        });
        WebSettings webSetting = mWebView.getSettings();
        // 支持JS脚本
        webSetting.setJavaScriptEnabled(true);
        // 开启DOM存储
        webSetting.setDomStorageEnabled(true);
        // 开启数据库存储
        webSetting.setDatabaseEnabled(true);
        // 支持缩放
        webSetting.setSupportZoom(true);
        // 不使用内置缩放控件
        webSetting.setBuiltInZoomControls(false);
        // 适应手机屏幕
        webSetting.setUseWideViewPort(true);
        // 适应手机屏幕
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 以概览模式加载页面
        webSetting.setLoadWithOverviewMode(true);
        // 提高渲染优先级
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 使用默认缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mNoNetworkView = (NoNetworkView) getView().findViewById(R.id.noNetworkView);
        mNoNetworkView.setOnButtonClickListener(new NoNetworkView.OnButtonClickListener() {
            // Message 1, handled by the default branch, hides the panel at once; message 0, sent
            // 200 ms later, runs refresh, which shows the panel again if the network is still
            // down.
            private Handler myHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            refresh();
                            break;

                        default:
                            toggleNoNetwork(false);
                            break;
                    }
                }
            };

            @Override
            public void onRefresh(View view) {
                new Thread(new Runnable() {

					@Override
					public void run() {
                        myHandler.sendEmptyMessage(1);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                        myHandler.sendEmptyMessage(0);
					}
				}).start();
            }

			@Override
			public void onCheckNetwork(View view) {
				 Intent intent = null;
			        // Above SDK 10 the public wireless settings action is used; older systems get
			        // an explicit component in the settings package with the VIEW action.
			        if (Build.VERSION.SDK_INT > 10) {
			            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			        } else {
			            intent = new Intent();
			            ComponentName component = new ComponentName(
			                    "com.android.settings", "com.android.settings.WirelessSettings");
			            intent.setComponent(component);
			            intent.setAction("android.intent.action.VIEW");
			        }
			        // Request code 9001 is what onActivityResult matches to refresh on return.
			        startActivityForResult(intent, 9001);
			}

        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onActivityCreated, which runs again for a new view.
        if (userReceiver != null) {
            getActivity().unregisterReceiver(userReceiver);
            userReceiver = null;
        }
    }

    @Override
    public void changeTitleBar(BaseActivity activity) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        HomeActivity homeActivity = (HomeActivity) activity;
    }

    @Override
    protected void handlerMsg(Message msg) {

    }

    /**
     * Only logs; the init-data request in refresh uses its own CallBack with its own success and
     * failure methods.
     */
    @Override
    protected void connectSuccess(String data) {
        LogUtils.i("III", data);
    }

    @Override
    protected void connectFailure() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings answers RESULT_CANCELED, so its request code refreshes whatever the result.
        if (resultCode == Activity.RESULT_OK || requestCode == 9001) {
            switch (requestCode) {
                // 9001 is the request code used by onCheckNetwork when it opens the settings
                // screen.
                case 9001:
                    // 从网络设置页返回后刷新
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

}
