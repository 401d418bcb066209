/*
 * Fragment counterpart of BaseActivity, with the same flag-based callbacks, loading progress and
 * message handler, but routed through the host activity captured in onCreate. A reload_action
 * receiver is registered on the host from onCreate until onDestroy. On reload, the fragment checks
 * the news list URL and either re-requests init data with a timeout or refreshes. It also
 * remembers the comma-joined shortcut app id list, so subclasses can tell whether it changed since
 * their last check.
 */
package com.evbevan.lightapp.view.common;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evbevan.lightapp.NetConnectReceiver;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.LoadingProgress;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    LoadingProgress loading;
    public FragmentActivity mContext;
    private NetConnectReceiver netConnectReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and startNetConnectReceiver, because registering the receiver
        // needs it.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
        startNetConnectReceiver();
    }

    protected void startNetConnectReceiver() {
        netConnectReceiver = new NetConnectReceiver(reloadHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reload_action");
        // Registered on the host activity, so onDestroy must unregister it on that same context.
        mContext.registerReceiver(netConnectReceiver, intentFilter);
    }

    /**
     * 第一次加载
     */

    protected CallBack loadedCallBack = new CallBack() {
        @Override
        public void execute(Object... o) {
            // Unboxing a null flag throws, and any flag other than 1 is treated as failure.
            Integer flag = (Integer) o[0];
            if (flag == 1) {
                connectSuccess("" + o[1]);
            } else {
                connectFailure();
            }
        }
    };

    protected abstract void connectFailure();

    protected abstract void connectSuccess(String data);

    protected void showLoading(String info) {
        // Unlike BaseActivity, this always creates a new progress, and the back key can cancel it.
        // mContext, as a reply may come once the fragment has left its host.
        loading = new LoadingProgress(mContext, R.style.MyDialog, info);
        loading.show();
        loading.setCancelable(true);
    }

    protected void dismiss() {
        if (loading != null) {
            // Unlike BaseActivity, the progress is only dismissed, not cancelled first.
            loading.dismiss();
        }
    }

    protected Handler loadedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerMsg(msg);
        }
    };

    protected abstract void handlerMsg(Message msg);

    protected void sendHandler(int flag, Object object) {
        Message msg = loadedHandler.obtainMessage();
        msg.what = flag;
        msg.obj = object;
        msg.sendToTarget();
    }

    protected void sendHandler(int flag) {
        Message msg = loadedHandler.obtainMessage();
        msg.what = flag;
        msg.sendToTarget();
    }

    protected void showToast(String content) {
        // mContext, as a reply may come once the fragment has left its host.
        Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
    }

    protected CallBack reloadCallback = new CallBack() {
        @Override
        public void execute(Object... o) {
            Integer flag = (Integer) o[0];
            if (flag == 1) {
                BackValue backValue = JsonUtil.parserDefaultLoad(mContext, ""
                        + o[1]);
                // The app-wide data is replaced before refresh runs.
                lightApp.defaultLoad = (DefaultLoad) backValue.getData();
                refresh();
            } else {
                connectFailure();
            }

        }
    };

    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent param = (Intent) msg.obj;
            String action = param.getAction();
            if ("reload_action".equals(action)) {
                // An empty news list URL triggers a new init request, passing a timeout argument
                // of 2000; otherwise the fragment refreshes.
                if (StringUtil.isNull(lightApp.defaultLoad.getNewsListUrl())) {
                    ServerUtil.requestInitDataTimeout(mContext, 2000,
                            reloadCallback);
                } else {
                    refresh();
                }
            }
        }
    };

    public abstract void refresh();

    /**
     * Empty hook for subclasses to override.
     */
    public void reloadData() {
    }

    public abstract void changeTitleBar(BaseActivity mActivity);

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against an onDestroy that runs without the receiver ever being registered.
        if (netConnectReceiver != null) {
            mContext.unregisterReceiver(netConnectReceiver);
        }
    }

    protected boolean checkAppIdList() {
        // Example: on the first call the saved list is "", so listEmpty makes the result true. If
        // the shortcuts are still "3,7" on the next call, the two lists match and it returns
        // false. An empty shortcut list therefore returns true on every call.
        String oAppIdList = cAppIdList;
        // The saved list is updated even when nothing changed, so the next call compares against
        // this result.
        cAppIdList = updateAppIdList();
        boolean listEmpty = TextUtils.isEmpty(oAppIdList);
        return (!oAppIdList.equals(cAppIdList) | listEmpty);
    }

    /**
     * Starts empty, so the first checkAppIdList call always returns true.
     */
    protected String cAppIdList = "";

    protected synchronized String updateAppIdList() {
        // Ids are joined with commas; for example, shortcuts with ids 3 and 7 give "3,7".
        String appIdList = "";
        List<ShortcutManager.ShortcutBean> shortcutList = ShortcutManager
                .loadShortcutList(getActivity());
        for (ShortcutManager.ShortcutBean shortcut : shortcutList) {
            appIdList += (TextUtils.isEmpty(appIdList) ? "" : ",");
            appIdList += shortcut.getAppId();
        }
        return appIdList;
    }
}
