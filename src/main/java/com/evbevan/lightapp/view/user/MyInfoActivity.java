/*
 * Shows the user's messages in a list and lets them be removed in batches. initData sends the
 * message request, and the parsed reply, or an empty list on failure, reaches handlerMsg, which
 * builds the InfoListAdapter with the screen width. The done button toggles an edit mode in which
 * row checkboxes, a select-all toggle and a delete bar appear; the checked rows live in the
 * adapter's delete flag list. Delete sends the joined ids to the server, and the reply comes back
 * through sendHandler as what 1 for failure or 2 for success, after which the deleted rows leave
 * the list.
 */
package com.evbevan.lightapp.view.user;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.controller.user.InfoListAdapter;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.model.entity.MyMessage;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_back;

    private TextView done;

    private ListView list_info;

    /**
     * Created only in handlerMsg case 0, so the button branches of onClick and showNotMessages
     * rely on that message having been handled.
     */
    private InfoListAdapter adapter;

    private List<MyMessage> myMessageList;

    private TextView text_title;

    private LinearLayout bottom_layout;

    /**
     * Edit mode flag, flipped by the done button and cleared by the delete button.
     */
    public boolean is_click = false;

    public TextView select_all;

    public TextView delete_all;

    /**
     * Whether select-all currently has every message checked; reset after a successful delete.
     */
    public boolean is_click_select_all = false;

    /**
     * 10 dp spacer above the rows; showNotMessages takes it off when the list is empty and puts it
     * back once there are rows.
     */
    private TextView header;

    private TextView tip_not_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        TransLucenStatus();
        header = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 10));
        header.setLayoutParams(params);
        text_back = (TextView) findViewById(R.id.text_back);
        done = (TextView) findViewById(R.id.done);
        list_info = (ListView) findViewById(R.id.list_info);
        text_title = (TextView) findViewById(R.id.text_title);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        select_all = (TextView) findViewById(R.id.select_all);
        delete_all = (TextView) findViewById(R.id.delete_all);
        tip_not_message = (TextView) findViewById(R.id.tip_not_message);

        select_all.setOnClickListener(this);
        delete_all.setOnClickListener(this);
        text_back.setOnClickListener(this);
        text_back.setOnClickListener(this);
        done.setOnClickListener(this);
        text_back.setTypeface(FontStyle.font(this));
        text_title.setTypeface(FontStyle.font(this));
        text_back.setTypeface(FontStyle.font(this));
        done.setTypeface(FontStyle.font(this));
        list_info.addHeaderView(header);
        initData();
    }

    private void initData() {
        myMessageList = new ArrayList<MyMessage>();
        // The loading dialog opened here is closed by dismiss at the top of handlerMsg, whichever
        // case arrives.
        showLoading(getResources().getString(R.string.get_my_message));
        ServerUtil.requestMyMessage(lightApp.defaultLoad.getMyMessageUrl(),
                Constant.SID, loadedCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_back:
            finish();
            break;
        case R.id.done:
            // A second tap leaves edit mode through setViewGoneOrVisible.
            if (is_click) {
                setViewGoneOrVisible();
                is_click = false;
            } else {
                // The checkboxes appear on the view holders already created, and getView shows
                // them on rows bound later. The mode flag flips even when there are none.
                if(adapter.getViewHolders().size() > 0){
                    for (int i = 0; i < adapter.getViewHolders().size(); i++) {
                        adapter.getViewHolders().get(i).check_delete
                                .setVisibility(View.VISIBLE);
                        adapter.getViewHolders().get(i).hSView
                                .setClickable(false);
                    }
                    text_title.setText(getResources().getString(
                            R.string.botch_delect));
                    done.setBackgroundColor(getResources().getColor(
                            R.color.transparent));
                    done.setText(getResources().getString(R.string.done));
                    bottom_layout.setVisibility(View.VISIBLE);
                }

                is_click = true;
            }
            break;
        case R.id.select_all:

            // This toggles between checking and clearing every message and swaps the button text
            // to match.
            adapter.getDeleteFlagList().clear();
            // Clearing first means select-all never adds a message twice, even after some rows
            // were checked by hand, so the delete id list has no repeats.
            if (is_click_select_all) {
                select_all.setText(getResources().getString(
                        R.string.select_all));
                is_click_select_all = false;
            } else {
                select_all.setText(getResources().getString(
                        R.string.cancel_select_all));
                is_click_select_all = true;
                adapter.getDeleteFlagList().addAll(adapter.getMyMessageList());
            }
            // The adapter refreshes its count display and its rows to match the new flags.
            adapter.showDeleteCount();
            adapter.notifyDataSetChanged();
            break;
        case R.id.delete_all:
            // Rows checked by hand or by select-all; with none checked only a toast shows and
            // nothing is sent.
            int count = adapter.getDeleteFlagList().size();
            if (count > 0) {
                showLoading(getResources().getString(R.string.botch_delect));
                StringBuffer MsgIds = new StringBuffer();
                // Joins the ids with commas and no trailing one; ids 5, 7 and 9 give 5,7,9.
                for (int i = 0; i < count; i++) {
                    if (i == adapter.getDeleteFlagList().size() - 1) {
                        MsgIds.append(adapter.getDeleteFlagList().get(i)
                                .getMsgID());
                    } else {
                        MsgIds.append(adapter.getDeleteFlagList().get(i)
                                .getMsgID() + ",");
                    }
                }
                ServerUtil.requestDeleteMessage(
                        lightApp.defaultLoad.getDeleteMessageUrl(),
                        MsgIds.toString(), Constant.SID, new CallBack() {

                            @Override
                            public void execute(Object... params) {
                                int status = (int) params[0];
                                String result = params[1] + "";
                                // Only params[0] equal to 1 together with a body whose parsed
                                // status is 2001 counts as success (what 2); anything else becomes
                                // what 1.
                                if (status == 1) {
                                    BackValue backvalue = JsonUtil
                                            .parserCheckVerify(
                                                    MyInfoActivity.this, result);
                                    if (backvalue.getStatus() == 2001) {
                                        sendHandler(2);
                                    } else {
                                        sendHandler(1);
                                    }
                                } else {
                                    sendHandler(1);
                                }

                            }
                        });
            } else {
                showToast(getResources().getString(
                        R.string.tip_no_checked));
            }
            // Edit mode ends right away, before the server answers; the checked flags stay in the
            // adapter until a success clears them.
            setViewGoneOrVisible();
            is_click = false;
            break;
        }
    }

    /**
     * Leaves edit mode: the done button returns to its icon with no text, the bar hides, the
     * checkboxes on the created view holders hide and the title returns.
     */
    private void setViewGoneOrVisible(){
        done.setText("");
        done.setBackgroundResource(R.drawable.info_delete);
        bottom_layout.setVisibility(View.GONE);
        for (int i = 0; i < adapter.getViewHolders().size(); i++) {
            adapter.getViewHolders().get(i).check_delete
                    .setVisibility(View.GONE);
        }
        text_title.setText(getResources().getString(R.string.info));
    }

    @Override
    protected void handlerMsg(Message msg) {
        // Runs first for every message, so the loading dialog from initData or from a delete
        // closes.
        dismiss();
        switch (msg.what) {
        case 0:
            myMessageList = (List<MyMessage>) msg.obj;
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screen width in pixels goes to the adapter along with the list.
            adapter = new InfoListAdapter(this, dm.widthPixels, myMessageList);
            list_info.setAdapter(adapter);
            showNotMessages();
            // hiddenLine lets the adapter ask for the empty-state check again.
            adapter.setListener(new InfoListAdapter.Listener() {

                @Override
                public void hiddenLine() {
                    showNotMessages();
                }
            });
            break;
        case 1:
            // Failed delete: the checked flags and the select-all state are left as they were.
            showToast(getResources().getString(R.string.tip_delete_message));
            break;
        case 2:

            // Each flagged message still in myMessageList, the list given to the adapter in case
            // 0, is removed; then the flags clear and select-all resets.
            for (int i = 0; i < adapter.getDeleteFlagList().size(); i++) {
                MyMessage myMessage = adapter.getDeleteFlagList()
                        .get(i);
                if (myMessageList.contains(myMessage)) {
                    myMessageList.remove(myMessage);
                    adapter.notifyDataSetChanged();
                }

            }
            adapter.getDeleteFlagList().clear();
            adapter.showDeleteCount();
            select_all.setText(getResources().getString(R.string.select_all));
            is_click_select_all = false;
            showNotMessages();
            break;
        default:
            break;
        }
    }

    @Override
    protected void connectSuccess(String result) {
        sendHandler(0, JsonUtil.parserMyMessage(this, result, 1).getData());
    }

    @Override
    protected void connectFailure() {
        // Closes the loading dialog and shows the list empty, as a non-2001 reply does.
        sendHandler(0, new ArrayList<MyMessage>());
    }

    @Override
    public void refresh() {
    }

    private void showNotMessages() {
        // Reads the InfoListAdapter's own count, which the list header doesn't add to, so an empty
        // reply shows the no-message tip.
        if(adapter.getCount() < 1){
            list_info.removeHeaderView(header);
            tip_not_message.setVisibility(View.VISIBLE);
        }else {
            tip_not_message.setVisibility(View.GONE);
            // The count check keeps the spacer from being added twice.
            if (list_info.getHeaderViewsCount() == 0) {
                list_info.addHeaderView(header);
            }
        }
    }
}
