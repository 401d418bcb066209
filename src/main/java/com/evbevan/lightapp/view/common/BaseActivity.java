/*
 * Base class for the app's activities. It shares loading dialogs, page statistics and
 * broadcast-driven reloads with each subclass. Server replies arrive through CallBack fields whose
 * first argument is a status flag, where 1 means success. The first-load callback hands the
 * payload to the subclass's connectSuccess or connectFailure. The reload callback stores the
 * parsed payload in the shared lightApp.defaultLoad and then calls refresh. Broadcast intents
 * reach reloadHandler. Background work reports back through sendHandler, which queues messages for
 * the subclass's handlerMsg.
 */
package com.evbevan.lightapp.view.common;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evbevan.lightapp.NetConnectReceiver;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.DefaultLoad;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.LoadingProgress;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Kept so showLoading can skip building a second progress while one is still showing.
     */
    LoadingProgress loading;
    Context context = this;
    private Dialog dialog;
    protected NetConnectReceiver netConnectReceiver;

    public void TransLucenStatus() {
    	// Needs the content view set first. Without a view with this id, findViewById returns null
    	// and the next line throws.
    	TextView statusView = (TextView)findViewById(R.id.status);
		statusView.setVisibility(View.GONE);
    }

	protected void setTranslucentStatus(boolean on) {
	}

    public void showHoldLoading() {
        // Each call builds a new Dialog and overwrites the field, so hideHoldLoading only
        // dismisses the latest one.
        dialog = new Dialog(context, R.style.dialog_loaing);
        View viewToLoad = LayoutInflater.from(context).inflate(
                R.layout.global_loading_dialog, null);
        dialog.setContentView(viewToLoad);
        dialog.setCancelable(true);
        // The back key can close it, but touching outside cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hideHoldLoading() {
        // Covers a hide that comes before any show.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 第一次加载
     */
    protected CallBack loadedCallBack = new CallBack() {
        @Override
        public void execute(Object... o) {
            // The flag is unboxed for the comparison, so a null flag throws, and any value other
            // than 1 counts as failure. Concatenating with "" turns a null payload into the text
            // "null".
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

    protected CallBack reloadCallback = new CallBack() {
        @Override
        public void execute(Object... o) {
            Integer flag = (Integer) o[0];
            if (flag == 1) {
                BackValue backValue = JsonUtil.parserDefaultLoad(context, ""
                        + o[1]);
                // The shared data is replaced before refresh, so refresh already reads the new
                // values.
                lightApp.defaultLoad = (DefaultLoad) backValue.getData();
                refresh();
            } else {
                connectFailure();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From creation, so a reply to a request sent in a subclass's onCreate is not missed.
        registerReceiver(statusReceiver, new IntentFilter("STATUS_ACTION"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics; each onResume is matched by the onPause below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; skipping it would leak the receiver past the
        // activity.
        unregisterReceiver(statusReceiver);
    }

    public abstract void refresh();

    protected void startNetConnectReceiver() {
        // Each call creates and registers a new receiver and replaces the field.
        netConnectReceiver = new NetConnectReceiver(reloadHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reload_action");
        registerReceiver(netConnectReceiver, intentFilter);
    }

    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be an Intent; a message without one throws here.
            Intent param = (Intent) msg.obj;
            String action = param.getAction();
            if ("reload_action".equals(action)) {
                // An empty search URL in defaultLoad is taken to mean init data never arrived, so
                // it is requested again; otherwise the screen just refreshes.
                if (StringUtil.isNull(lightApp.defaultLoad
                        .getSearchHotWorldUrl())) {
                    ServerUtil.requestInitData(context, reloadCallback);
                } else {
                    refresh();
                }
            } else if ("STATUS_ACTION".equals(action)
                    && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                Utils.showTipDialog(context);
            }
        }
    };

    /**
     * The screen in front (resumed) asks to sign in again when a reply says the
     * session expired (2003).
     */
    private NetConnectReceiver statusReceiver = new NetConnectReceiver(reloadHandler);

    protected void showLoading(String info) {
        // For example, two calls in a row show a single progress, and the second info text is
        // dropped.
        if (loading == null || !loading.isShowing()) {
            loading = new LoadingProgress(this, R.style.MyDialog, info);
            loading.show();
            // The back key cannot close it; only dismiss() can.
            loading.setCancelable(false);
        }
    }

    protected void dismiss() {
        if (loading != null) {
            // cancel runs before dismiss so any cancel listener on the progress also fires.
            loading.cancel();
            loading.dismiss();
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity.
     */
    public Handler loadedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerMsg(msg);
        }
    };

    protected abstract void handlerMsg(Message msg);

    protected void sendHandler(int flag, Object object) {
        // obtainMessage takes a pooled Message already bound to loadedHandler, and sendToTarget
        // queues it, so handlerMsg runs later on that handler's thread.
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
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }
}
