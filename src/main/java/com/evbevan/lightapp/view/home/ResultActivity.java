/*
 * Shows a web page for one ClassifyData item passed in the launch Intent, loading its click URL
 * with the app's channel name appended into a CustomWebView. After each page finishes, it injects
 * two things through javascript: calls: a JSON object of service URLs plus device and version
 * data, and a comma-separated list of already added app IDs. A header with back and search buttons
 * opens a SearchView overlay, which can start further ResultActivity pages or a ContentActivity.
 * Pages can also call into native code through the request handler, which refreshes the added-app
 * list in the page after a ShortcutHelper run succeeds. initViews must run before the title bar is
 * set and the URL is loaded, because both use the views it looks up.
 */
package com.evbevan.lightapp.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.model.entity.ErrorHtml;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.model.entity.TipsData;
import com.evbevan.lightapp.ui.CustomWebView;
import com.evbevan.lightapp.ui.MyWebChromeClient;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.StyleUtil;
import com.evbevan.lightapp.view.common.BaseActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关页面
 */
public class ResultActivity extends BaseActivity {
    /**
     * Intent extra key; start() stores a Serializable ClassifyData under it and onCreate reads it
     * back with getSerializableExtra.
     */
    public static final String ARGS_DATA = "args_data";
    /**
     * Each call starts a new instance, and search results also come through here, so result pages
     * can stack on top of each other.
     */
    public static void start(Context context, ClassifyData data){
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra(ARGS_DATA, data);
        context.startActivity(intent);
    }

    private CustomWebView vResultView;
    private ClassifyData mClassify;
    /**
     * Click URL after the ChannelName parameter is added; refresh() loads only this value.
     */
    private String mUrl;

    private SearchView searchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Runs before the extra is read because initTitleBar and refresh() need centerView, the
        // header containers and vResultView.
        initViews();

        // With no extra or a null item, no title is set and nothing loads, but the activity is
        // still registered below.
        if (getIntent().hasExtra(ARGS_DATA)) {
            mClassify = (ClassifyData) getIntent().getSerializableExtra(ARGS_DATA);
            if (mClassify != null) {
                String title = mClassify.getTitle();
                // A null or empty title falls back to the label_index string.
                title = TextUtils.isEmpty(title) ?
                        getString(R.string.label_index) : title;
                initTitleBar(this, title);
                //拼接获取渠道信息URL
                // Without a URL nothing is loaded; a URL without a query string starts one.
                mUrl = mClassify.getClickUrl();
                if (!TextUtils.isEmpty(mUrl)) {
                    // For example, a URL path p becomes p?ChannelName=c, while p?x=1 becomes
                    // p?x=1&ChannelName=c, where c is the channel name.
                    mUrl += (mUrl.indexOf("?") == -1 ? "?" : "&") + "ChannelName=" + StringUtil.getChannelName(this);
                }
                refresh();
            }
        }
        // Registered with the lightApp instance in every case, whether or not a page was loaded.
        lightApp.getInstance().addActivity(this);
    }

    protected View headerView;
    protected TextView centerView;
    protected LinearLayout leftView;
    protected LinearLayout rightView;
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(){
        TransLucenStatus();
        headerView = findViewById(R.id.headerView);
        centerView = (TextView) findViewById(R.id.centerView);
        centerView.setTypeface(FontStyle.font(this));
        leftView = (LinearLayout) findViewById(R.id.leftView);
        rightView = (LinearLayout) findViewById(R.id.rightView);

        searchView = (SearchView) findViewById(R.id.searchView);
        // Search overlay callbacks: results open new pages, close hides the overlay, and tips
        // either show inline or open an app.
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(ShortcutManager.ShortcutBean data) {
                // Copies only the URL, title and summary of the chosen shortcut into a new
                // ClassifyData for the next ResultActivity.
                ClassifyData info = new ClassifyData();
                info.setClickUrl(data.getClickUrl());
                info.setTitle(data.getTitle());
                info.setSummary(data.getSummary());
                ResultActivity.start(ResultActivity.this, info);
            }

            @Override
            public void onClose() {
                searchView.toggle(false);
            }

            @Override public void onTips(TipsData data) {
                String uri = data.getClickUrl();
                // A tip without a click URL is shown as a result inside the search view. A tip
                // with a URL opens in ContentActivity as an app, carrying its title and app ID.
                if (TextUtils.isEmpty(uri)) {
                    searchView.showResult(data);
                } else {
                    ShortcutManager.ShortcutBean sbean = new
                            ShortcutManager.ShortcutBean(uri);
                    sbean.setTitle(data.getTitle());
                    sbean.setAppId(data.getAppID());
                    ContentActivity.start(ResultActivity.this, sbean, ContentActivity.ACTION_APP);
                }
            }
        });
        // The overlay starts hidden; the header search button shows it.
        searchView.toggle(false);

        //页面加载的view
        vResultView = (CustomWebView) findViewById(R.id.resultView);
        //JS调用原生界面接收处理器
        vResultView.setRequestHandler(new CustomWebView.RequestHandler() {
            @Override
            public void handle(String url) {
                // Null requests from the page are ignored. Otherwise the steps run in this order:
                // newInstance with the URL, register an ACTION_GET callback, then exec.
                if (url != null) {
                    ShortcutHelper.newInstance(url);
                    ShortcutHelper.addCallBack(ShortcutHelper.ACTION_GET,
                            new ShortcutHelper.Callback() {

                        @Override public void onSuccess(Object data) {
                            String appIds = getAppIdList(ResultActivity.this);
                            // The IDs are comma-joined and wrapped in single quotes, so the page
                            // function receives one string argument.
                            vResultView.loadUrl("javascript:setAddedAppID(\'" + appIds + "\')");
                        }

                        @Override public void onFailure(Object err) {

                        }
                    });
                    ShortcutHelper.exec(ResultActivity.this);
                }
            }
        });
        vResultView.setWebViewListener(new CustomWebView.WebViewListener() {
            @Override
            public void onStarted(WebView view, String url, Bitmap favicon) {
                // Baidu StatService page start and end calls bracket each URL for page statistics.
                StatService.onPageStart(ResultActivity.this,url);
            }
            @Override
            public void onFinished(WebView webView, String url) {
                StatService.onPageEnd(ResultActivity.this,url);
                /**
                 * 向页面传递默认配置及已添加应用
                 */
                String data = getDefaultLoadJson(lightApp.defaultLoad);
                webView.loadUrl("javascript:setDefaultLoad("+data+")");
                String appIds = getAppIdList(ResultActivity.this);
                webView.loadUrl("javascript:setAddedAppID(\'"+appIds+"\')");
            }

            @Override
            public void onError(WebView webView, String url) {
                // On a load error the page is replaced with the networkError HTML, loaded as
                // inline data.
                String urlData = ErrorHtml.networkError(ResultActivity.this);
                webView.loadData(urlData, "text/html;charset=UTF-8", null);
            }
        });

        final WebSettings ws = vResultView.getSettings();
        // JavaScript must be on for the injected javascript: calls and the page-to-native requests
        // to work.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setLoadWithOverviewMode(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load, including refresh(), fetch fresh content instead of
        // using the cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        vResultView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Copies 21 URL fields from the DefaultLoad object, then adds DeviceID, ChannelName,
     * VersionCode, VersionName and Type. VersionCode is sent as text (12 becomes "12"), and Type
     * is always "1". If a put throws, the error is printed and the fields added so far are still
     * returned.
     */
    private String getDefaultLoadJson(DefaultLoad object) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("HomeUrl", object.getHomeUrl());
            obj.put("RecommendTopicsUrl", object.getRecommendTopicsUrl());
            obj.put("RecommendAppUrl", object.getRecommendAppUrl());
            obj.put("RecommendTopickAppUrl", object.getRecommendTopickAppUrl());
            obj.put("LoginUrl", object.getLoginUrl());
            obj.put("SendVerifyUrl", object.getSendVerifyUrl());
            obj.put("CheckVerifyUrl", object.getCheckVerifyUrl());
            obj.put("RegisterUrl", object.getRegisterUrl());
            obj.put("ChangeNickNameUrl", object.getChangeNickNameUrl());
            obj.put("ChangeHeadPhotoUrl", object.getChangeHeadPhotoUrl());
            obj.put("UserInfoUrl", object.getUserInfoUrl());
            obj.put("CommitUserAppListUrl", object.getCommitUserAppListUrl());
            obj.put("DeleteUserAppListUrl", object.getDeleteUserAppListUrl());
            obj.put("ClassifyUrl", object.getClassifyUrl());
            obj.put("ClassifyAppUrl", object.getClassifyAppUrl());
            obj.put("SearchTipsUrl", object.getSearchTipsUrl());
            obj.put("SearchAppUrl", object.getSearchAppUrl());
            obj.put("FeedBackCommitUrl", object.getFeedBackCommitUrl());
            obj.put("MyMessageUrl", object.getMyMessageUrl());
            obj.put("ResetPasswordUrl", object.getResetPasswordUrl());
            obj.put("ThirdPartyLoginUrl", object.getThirdPartyLoginUrl());

            String deviceId = StringUtil.getDeviceId(this);
            String channeName = StringUtil.getChannelName(this);
            int version = StringUtil.getVersionCode(this);
            String versionName = StringUtil.getVersionName(this);
            String type = "1";

            obj.put("DeviceID", deviceId);
            obj.put("ChannelName",channeName);
            obj.put("VersionCode",""+version);
            obj.put("VersionName",""+versionName);
            obj.put("Type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * 获取已添加应用
     * @param context Context
     * @return String 逗号分隔的应用ID
     */
    private String getAppIdList(Context context){
        // A comma goes before every ID except the first. For example, IDs 3, 7 and 9 give "3,7,9",
        // and an empty shortcut list gives "".
        String appList="";
        List<ShortcutManager.ShortcutBean> shortcutList = ShortcutManager.loadShortcutList(context);
        for (ShortcutManager.ShortcutBean info:shortcutList){
            appList += (TextUtils.isEmpty(appList)?"":",");
            appList +=info.getAppId();
        }
        return appList;
    }

    public void initTitleBar(BaseActivity activity, String title){
        centerView.setText(title);
        // Both containers are cleared before a button is added, so a repeated call does not pile
        // up buttons.
        leftView.removeAllViews();
        leftView.addView(buildLeftBtn(this));
        rightView.removeAllViews();
        rightView.addView(buildRightBtn(this));

    }

    /**
     * 右上角搜索按钮
     */
    private View buildRightBtn(Context context) {
        View view = StyleUtil.buildHeadRightBtn(this,
                R.drawable.ic_search);
        // The click listener is set on the whole right container, not only on the returned button
        // view.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.toggle(true);
            }
        });
        return view;
    }
    /**
     * 左上角返回按钮
     */
    private View buildLeftBtn(Context context) {
        View view = StyleUtil.buildHeadLeftBtn(this,
                R.drawable.back, R.string.back);
        // A tap anywhere in the left container closes just this page.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return view;
    }
    @Override
    public void refresh() {
        // Does nothing when mUrl is null or empty, so a missing click URL leaves the WebView
        // blank.
        if(!TextUtils.isEmpty(mUrl))
            vResultView.loadUrl(mUrl);
    }

    @Override
    protected void handlerMsg(Message msg) {

    }

    @Override
    protected void connectSuccess(String data) {

    }

    @Override
    protected void connectFailure() {

    }
}
