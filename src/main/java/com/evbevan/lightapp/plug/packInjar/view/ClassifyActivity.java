/*
 * Activity that shows, page by page, the apps of one classification passed in the start intent,
 * under a title bar with a back button and a search toggle. onCreate builds the views first and
 * then, if a ClassifyData extra is present, sets the title and requests page 1. connectSuccess
 * parses each response into entries and the next-page flag, then posts them with code 0, and
 * handlerMsg appends them to the list shared with FootTipAdapter. Scrolling to the last row while
 * idle calls listOnScroll, which requests the next page only when the previous request has
 * finished and the last response said more pages exist.
 */
package com.evbevan.lightapp.plug.packInjar.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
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
import com.evbevan.lightapp.plug.packInjar.JsonParse;
import com.evbevan.lightapp.plug.packInjar.RequestParameters;
import com.evbevan.lightapp.plug.packInjar.controller.FootTipAdapter;
import com.evbevan.lightapp.utils.StyleUtil;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.ResultActivity;
import com.evbevan.lightapp.view.home.SearchView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyActivity  extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Intent extra key for the ClassifyData; without it onCreate sets no title and sends no
     * request.
     */
    public static final String ARGS_DATA = "args_data";

    /**
     * Page starts at 1; listOnScroll advances it and a failed request steps it back. isComplete
     * becomes true once a response or a failure has arrived. It is cleared when a request goes
     * out, so a second request is not sent while one is pending. nextPage holds the flag from the
     * last response.
     */
    private int Page = 1;
    /**
     * Both flags start false, so no scroll can send a request before the first page, which
     * onCreate requests directly, has answered.
     */
    private boolean isComplete = false;
    private boolean nextPage = false;

    protected View headerView;
    protected TextView centerView;
    protected LinearLayout leftView;
    protected LinearLayout rightView;
    private SearchView searchView;
    private RelativeLayout vResultView;

    private ArrayList<ShortcutManager.ShortcutBean> list;
    private FootTipAdapter adapter;

    private ClassifyData mClassify;

    public static void start(Context context) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        context.startActivity(intent);
    }

    /**
     * The classification travels as a Serializable extra and is read back with
     * getSerializableExtra in onCreate.
     */
    public static void start(Context context, ClassifyData classify) {
        Intent intent = new Intent(context, ClassifyActivity.class);
        intent.putExtra(ARGS_DATA, classify);
        context.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        // The views must exist before initData, because handlerMsg later fills the list and
        // adapter created in initListView.
        initViews();

        if (getIntent().hasExtra(ARGS_DATA))
        {
            mClassify = (ClassifyData) getIntent().getSerializableExtra(ARGS_DATA);
            if (mClassify!=null) {
                String title = mClassify.getTitle();
                // A missing or empty title falls back to the label_index string.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.label_index);
                }

                initTitleBar(this, title);
                initData();
            }
        }
        lightApp.getInstance().addActivity(this);
    }

    private void initViews()
    {
        TransLucenStatus();

        headerView = findViewById(R.id.headerView);
        centerView = (TextView) findViewById(R.id.centerView);
        centerView.setTypeface(FontStyle.font(this));
        leftView = (LinearLayout) findViewById(R.id.leftView);
        rightView = (LinearLayout) findViewById(R.id.rightView);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(ShortcutManager.ShortcutBean data) {
                // A search opens the results page, built from the search's URL, title and summary.
                ClassifyData classify = new ClassifyData();
                classify.setClickUrl(data.getClickUrl());
                classify.setTitle(data.getTitle());
                classify.setSummary(data.getSummary());
                ResultActivity.start(ClassifyActivity.this, classify);
            }

            @Override
            public void onClose() {
                searchView.toggle(false);
            }

            @Override
            public void onTips(TipsData data)
            {
                // Tips without a click URL are shown as results inside the search view; tips with
                // one open the content page for that app with the "ACTION_APP" action.
                String uri = data.getClickUrl();
                if (TextUtils.isEmpty(uri))
                {
                    searchView.showResult(data);
                }
                else {
                    ShortcutManager.ShortcutBean tips = new ShortcutManager.ShortcutBean(uri);
                    tips.setTitle(data.getTitle());
                    tips.setAppId(data.getAppID());
                    ContentActivity.start(ClassifyActivity.this, tips, "ACTION_APP");
                }
            }
        });
        // The search view starts hidden; the right title-bar area shows it, and its close callback
        // hides it again.
        searchView.toggle(false);

        vResultView = (RelativeLayout) findViewById(R.id.resultView);
        vResultView.addView(initListView());
    }

    public void initTitleBar(BaseActivity activity, String title) {
        centerView.setText(title);

        leftView.removeAllViews();
        leftView.addView(buildLeftBtn(this));

        rightView.removeAllViews();
        rightView.addView(buildRightBtn(this));
    }

    private View buildRightBtn(Context context)
    {
        View rightBtn = StyleUtil.buildHeadRightBtn(this,R.drawable.ic_search);

        // The click listener goes on the rightView container, not on the returned button.
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.toggle(true);
            }
        });

        return rightBtn;
    }

    private View buildLeftBtn(Context context)
    {
        View leftBtn = StyleUtil.buildHeadLeftBtn(this,R.drawable.back,R.string.back);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        return leftBtn;
    }

    private View initListView() {
        ListView list_view = new ListView(this);
        list_view.setDividerHeight(0);
        list_view.setVerticalScrollBarEnabled(false);

        list_view.setOnScrollListener(this);

        list_view.setSelector(android.R.color.transparent);

        // list is the adapter's backing data; handlerMsg changes it in place and then calls
        // notifyDataSetChanged.
        list = new ArrayList<ShortcutManager.ShortcutBean>();
        adapter = new FootTipAdapter(this, list);

        list_view.setAdapter(adapter);

        return list_view;
    }

    @Override
    protected void handlerMsg(Message msg) {
        // Code 0 carries one page of entries. While the footer is enabled, a trailing null entry
        // stands in for the footer row, so it is removed first and added again after the new
        // entries.
        switch (msg.what) {
            case 0:
                List<ShortcutManager.ShortcutBean> temp_list = (List<ShortcutManager.ShortcutBean>) msg.obj;
                if (adapter.isFooterViewEnable() && list.size() > 0) {
                    list.remove(list.size() - 1);
                }
                // A page of 10 or more entries with nextPage set keeps paging open; anything else
                // marks loading finished, which also stops onScrollStateChanged from calling
                // listOnScroll. Example: 10 entries then 4 gives 10 plus null, then 14 plus null
                // with the footer hidden.
                if (temp_list.size() >= 10 && nextPage) {
                    adapter.setFooterViewEnable(true);
                    list.addAll(temp_list);
                    list.add(null);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setFooterViewStatus(View.INVISIBLE);
                    adapter.setLoadFinished(true);
                    list.addAll(temp_list);
                    if (adapter.isFooterViewEnable()) {
                        list.add(null);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void connectSuccess(String json) {
        // nextPage is stored and isComplete set before the message is posted, so the next idle
        // scroll can already request the following page.
        BackValue backValue = JsonParse.parserRecommendApp(this, json);
        nextPage = backValue.isNextPage();
        isComplete = true;
        sendHandler(0, backValue.getData());
    }

    @Override
    protected void connectFailure() {
        // The failed page is requested again by the next scroll to the bottom.
        Page--;
        // Scrolling retries only when nextPage is true from an earlier response; after a failed
        // first page it is still false.
        isComplete = true;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Only an idle list whose last visible position is its last row triggers paging, and
            // only until the adapter reports that loading is finished.
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && !adapter.isLoadFinished()) {//如果滚动到最后一行
                listOnScroll();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    private void listOnScroll()
    {
        if (isComplete && nextPage) {
            // Clearing isComplete first keeps further scroll events from sending a second request
            // while this one is pending.
            isComplete = false;
            // Page is advanced before initData, which reads it; connectFailure steps it back.
            Page++;

            if (adapter != null) {
                adapter.setFooterViewStatus(2);
            }
            initData();
        }
    }

    private void initData()
    {
        // The classification id is sent as a string together with the current Page. mClassify must
        // be non-null: onCreate calls this only after its null check, and listOnScroll only once a
        // response has set isComplete.
        RequestParameters.requestClassifyAppUrl(lightApp.defaultLoad.getClassifyAppUrl(),""+ mClassify.getClassifyID(), Page, loadedCallBack);
    }
}
