/*
 * Checks the device's installed packages against a server-side match list and runs a circular
 * progress ticker until the result is shown. onCreate first lists the non-system apps under a
 * header view, then initData sends the package list with the match request and starts
 * showProgress. handlerMsg takes the parsed reply, fills app_list, swaps the list to the match
 * adapter and sets isCompleted so the ticker speeds up. Once progress reaches 101 the ticker picks
 * one of three end states for the bottom button, and ismove decides whether a tap on it saves the
 * matched shortcuts or closes the screen.
 */
package com.evbevan.lightapp.view.user;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.home.InstalledAppAdapter;
import com.evbevan.lightapp.controller.home.MatchAdapter;
import com.evbevan.lightapp.manager.ShortcutHelper;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.model.entity.InstalledApp;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.RoundProgressBar;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class MatchAppActivity extends BaseActivity {

    private RelativeLayout bottom_layout;

    private TextView nothing_layout;

    private ListView match_list_view;

    /**
     * Matched shortcuts; this same list object backs adapter from onCreate, so handlerMsg refills
     * it in place rather than replacing it.
     */
    private List<ShortcutManager.ShortcutBean> app_list;

    private MatchAdapter adapter;

    private RoundProgressBar round_progress;

    private TextView label_scan;

    private TextView label_find;

    private LinearLayout label_group_layout;

    private RelativeLayout section_layout;

    private TextView section;

    private TextView count;

    /**
     * Main-thread handler for the showProgress ticker; the ticker's own postDelayed and
     * removeCallbacks both go through it.
     */
    private Handler handler = new Handler();

    /**
     * Ticker position starting at 0; the ticker stops once it reaches 101. With no reply at all it
     * rises by 1 every 150 ms, so it stops after 101 ticks, about 15 seconds.
     */
    private int progress;

    private TextView label_loading_tip;

    private TextView move;

    private InstalledAppAdapter installedAdapter;

    /**
     * Comma-separated package names from StringUtil, sent with the match request and split again
     * on every tick to name the package on show and to size the speed-up step.
     */
    private String pkg_list;

    TextView text_back;

    TextView text_title;

    TextView text_version;

    /**
     * Set by handlerMsg once the matched list is in; only then does the ticker add the larger step
     * while progress is under 90.
     */
    protected boolean isCompleted = false;

    ImageView logo_image;

    /**
     * Chooses the bottom button's action: run the move, or close the screen.
     */
    private boolean ismove = false;

    /**
     * App ids gathered by the move tap's onSuccess callbacks, reset to empty at the start of each
     * move tap.
     */
    String appId_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);
        TransLucenStatus();

        app_list = new ArrayList<ShortcutManager.ShortcutBean>();
        adapter = new MatchAdapter(this, app_list);

        // The list first shows the installed non-system apps; handlerMsg later swaps in the match
        // adapter.
        installedAdapter = new InstalledAppAdapter(this, loadInstalledApp());
        match_list_view = (ListView) findViewById(R.id.match_list_view);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        move = (TextView) findViewById(R.id.move);
        // initHeaderView binds the ring and label fields that the ticker touches, and
        // bottom_layout is bound just above, so both must happen before initData starts
        // showProgress.
        match_list_view.addHeaderView(initHeaderView());
        match_list_view.setAdapter(installedAdapter);
        initData();

        move.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ismove is true only when the ticker ended with matches not all in the saved
                // shortcuts.
                if (ismove) {
                    // Cleared first, so whatever the outcome, the next tap takes the else branch
                    // and closes with result 200.
                    ismove = false;
                    appId_list = "";
                    for (int i = 0; i < app_list.size(); i++) {
                        final ShortcutManager.ShortcutBean shortcut = app_list.get(i);

                        // Each matched shortcut gets its own ActionGetApp; only successes append
                        // their app id, with a comma before every id but the first.
                        ShortcutHelper.ActionGetApp action = new ShortcutHelper.ActionGetApp(shortcut, new ShortcutHelper.Callback() {
                            @Override
                            public void onSuccess(Object obj) {
                                appId_list = appId_list + (TextUtils.isEmpty(appId_list) ? "" : ",") + shortcut.getAppId();
                            }

                            @Override
                            public void onFailure(Object obj) {

                            }
                        });
                        action.exec(MatchAppActivity.this);
                    }
                    // This check runs right after the loop, so it sees only ids whose onSuccess
                    // has already run by then; if there are any, the ids are committed, the button
                    // becomes the green experience label and the list is rebuilt over app_list.
                    if (!TextUtils.isEmpty(appId_list)) {
                        ShortcutHelper.ActionGetApp.doCommitShortcutList(MatchAppActivity.this, appId_list);
                        move.setTextColor(getResources().getColor(R.color.green));
                        move.setText(getResources().getString(R.string.label_move_experience));
                        move.setBackgroundResource(R.drawable.btn_selector_green_stroke);
                        adapter = new MatchAdapter(MatchAppActivity.this, app_list);
                        match_list_view.setAdapter(adapter);
                        HomeActivity.syncAppList(MatchAppActivity.this, appId_list);
                    }

                }else {
                    // Result 200 marks closing through the bottom button, apart from 100 for the
                    // back text in the header.
                    setResult(200);
                    finish();
                }
            }
        });
    }

    private View initHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_matchapp_header, null);
        round_progress = (RoundProgressBar) view.findViewById(R.id.round_progress);
        label_loading_tip = (TextView) view.findViewById(R.id.label_loading_tip);
        label_group_layout = (LinearLayout) view.findViewById(R.id.label_group_layout);
        section_layout = (RelativeLayout) view.findViewById(R.id.section_layout);
        nothing_layout = (TextView) view.findViewById(R.id.nothing_layout);
        section = (TextView) view.findViewById(R.id.section);
        count = (TextView) view.findViewById(R.id.count);

        label_scan = (TextView) view.findViewById(R.id.label_scan);
        label_find = (TextView) view.findViewById(R.id.label_find);

        text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setTypeface(FontStyle.font(this));
        text_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back from the header closes with result 100.
                setResult(100);
                finish();
            }
        });
        return view;
    }

    private void initData() {
        pkg_list = StringUtil.loadInstalledAppPkg(this);
        // The reply comes through loadedCallBack; the ticker starts at once and does not wait for
        // it.
        ServerUtil.requestMatchApp(lightApp.defaultLoad.getMatchAppUrl(),
                pkg_list, loadedCallBack);
        showProgress();
    }

    @Override
    protected void handlerMsg(Message msg) {
        switch (msg.what) {
        case 1:
            // Clearing and refilling keeps the list object the match adapter already wraps, so
            // adapter and app_list stay in step.
            app_list.clear();
            app_list.addAll((List<ShortcutManager.ShortcutBean>) msg.obj);
            match_list_view.setAdapter(adapter);
            // Lets the ticker take its larger steps; the end state is still decided only when
            // progress reaches 101.
            isCompleted = true;
            break;

        default:
            break;
        }

    }

    @Override
    protected void connectSuccess(String json) {
        BackValue backValue = JsonUtil.parserHome(this, json);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = backValue.getData();
        // Posted with what 1 and held back 2000 ms, so the ticker runs at least about 13 slow 150
        // ms ticks before the match list can arrive.
        loadedHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    protected void connectFailure() {
    }

    @Override
    public void refresh() {
    }

    private List<InstalledApp> loadInstalledApp() {

        List<InstalledApp> appList = new ArrayList<InstalledApp>();
        PackageManager packageManager = getPackageManager();
        // Only each package's applicationInfo is read below, for its label and icon.
        List<PackageInfo> list = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        InstalledApp tmpInfo;
        for(PackageInfo pkinfo : list){
            // skip system apps
            if((pkinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) ==0){
                tmpInfo = new InstalledApp();
                tmpInfo.setName(pkinfo.applicationInfo.loadLabel(getPackageManager()).toString());
                tmpInfo.setIcon(pkinfo.applicationInfo.loadIcon(packageManager));
                appList.add(tmpInfo);
            }
        }
        return appList;
    }



    private void showProgress(){
        // Hidden until the final tick picks one of the three end states.
        bottom_layout.setVisibility(View.GONE);
        handler.post(new Runnable() {
            private int index = 0;
            @Override
            public void run() {
                // Split on every tick; size counts the names and sets both the name walk and the
                // step.
                String [] pkgs = pkg_list.split(",");
                int size = pkgs.length;
                // The next tick is queued before any work, so the loop goes on until the
                // removeCallbacks at the end cancels this queued run.
                handler.postDelayed(this,150);
                // This uses integer division, at least 1 per tick. With 4 packages, finishing at
                // progress 20 gives 45, 70, 95, then +1 per tick up to 101.
                if(isCompleted && progress < 90)
                    progress = progress + Math.max(1, 100/size);
                else
                    progress++;

                round_progress.setProgress(progress);
                // The first size ticks each name one package with a countdown of those left; with
                // 4 names the count reads 4, 3, 2, 1, then the section label and the matched count
                // show.
                if(index < size) {
                    section.setText(getResources().getString(R.string.label_matching) + pkgs[index]);
                    count.setText((size - index)+getResources().getString(R.string.label_count));
                    index++;
                }else {
                    section.setText(getResources().getString(R.string.label_section));
                    count.setText(app_list.size() +getResources().getString(R.string.label_count));
                }
                // From here the ring and tip give way to the scan and find labels, and the bottom
                // button appears.
                if(progress >= 101){
                    round_progress.setVisibility(View.GONE);
                    label_loading_tip.setVisibility(View.GONE);
                    label_group_layout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();


                    // No matches: the empty text shows and the green button's tap only closes.
                    if(app_list.size() == 0){
                        bottom_layout.setVisibility(View.VISIBLE);
                        section_layout.setVisibility(View.GONE);
                        nothing_layout.setVisibility(View.VISIBLE);
                        move.setTextColor(getResources().getColor(R.color.green));
                        move.setText(getResources().getString(R.string.label_move_experience));
                        move.setBackgroundResource(R.drawable.btn_selector_green_stroke);
                        ismove = false;
                    }else {
                        // Some matches are not yet in the saved shortcuts, so the button offers
                        // the move handled by the first branch of the click listener.
                        if (!ShortcutManager.loadShortcutList(MatchAppActivity.this).containsAll(app_list)){
                            bottom_layout.setVisibility(View.VISIBLE);
                            section_layout.setVisibility(View.VISIBLE);
                            nothing_layout.setVisibility(View.GONE);
                            move.setTextColor(getResources().getColor(R.color.white));
                            move.setText(getResources().getString(R.string.label_move));
                            move.setBackgroundResource(R.drawable.btn_selector_move);
                            ismove= true;
                        }else{
                            bottom_layout.setVisibility(View.VISIBLE);
                            section_layout.setVisibility(View.VISIBLE);
                            nothing_layout.setVisibility(View.GONE);
                            move.setTextColor(getResources().getColor(R.color.green));
                            move.setText(getResources().getString(R.string.done));
                            move.setBackgroundResource(R.drawable.btn_selector_green_stroke);
                            ismove = false;
                        }
                    }
                    Log.i("YEE","dddddddddddddd"+adapter.count);
                    // Counts are padded with a space on each side before formatting; the scan
                    // label reports the number of package names sent, not the rows of the
                    // installed list.
                    label_scan.setText(String.format(getResources().getString(R.string.label_scan), " "+size+" "));
                    String find = String.format(getResources().getString(R.string.label_find), " "+app_list.size()+" ");
                    SpannableStringBuilder style = new SpannableStringBuilder(find);
                    // Colors the characters from index 2 up to 11 before the end of the formatted
                    // text; a 20-character string gets indices 2 to 8 colored, so the range
                    // depends on the wording of label_find.
                    style.setSpan(new ForegroundColorSpan(0xFFFE8055),2,find.length()-11, 1);
                    label_find.setText(style);

                    // Cancels the tick queued at the start of this run, which ends the loop.
                    handler.removeCallbacks(this);

                }
            }
        });
    }
}
