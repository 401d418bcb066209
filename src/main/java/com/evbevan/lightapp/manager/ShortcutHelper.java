/*
 * Turns a link into one of five shortcut actions and runs it. newInstance reads the query
 * parameters of a URL into static fields, addCallBack registers a listener for each action type,
 * and exec builds action objects from those fields and runs the one that matches actionType. The
 * actions report a classify entry, open a topic or an app page, or add an app to or remove it from
 * the shortcut list kept by ShortcutManager, telling the server as well when Constant.ISLogin is
 * set. All state is static, so newInstance must run before exec, and each newInstance replaces
 * what the previous one read.
 */
package com.evbevan.lightapp.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.ShortcutManager.ShortcutBean;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.CallBack;
import com.evbevan.lightapp.model.entity.ClassifyData;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.view.home.ContentActivity;
import com.evbevan.lightapp.view.home.ResultActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortcutHelper {

    public static final String ACTION_OPEN = "openApp";
    public static final String ACTION_DEL = "delApp";
    public static final String ACTION_GET = "getApp";
    public static final String ACTION_CLASSIFY = "openClassify";
    public static final String ACTION_TOPIC = "openTopic";

    /**
     * Refilled by exec on every call and keyed by the ACTION_ strings.
     */
    static Map<String, ActionInterface> actionMap = new HashMap<>();
    /**
     * One callback for each action type; adding another for the same type replaces the first.
     */
    static Map<String, Callback> callbackMap = new HashMap<>();

    /**
     * Set by newInstance and read by exec and the no-argument action constructors; shared by every
     * caller.
     */
    static String actionType;
    static String link;
    static String appId;
    static String title;
    static String src;
    static String summary;

    interface ActionInterface {
        void exec(Activity context);
    }

    public interface Callback {
        void onSuccess(Object shortcut);

        void onFailure(Object shortcut);
    }

    /**
     * actionType is always overwritten, but the other fields are read only when it is non-empty;
     * for a URL without actionType they keep the previous call's values and exec then does
     * nothing.
     */
    public static void newInstance(String urlStr) {
        Uri uri = Uri.parse(urlStr);
        actionType = uri.getQueryParameter("actionType");
        if (!TextUtils.isEmpty(actionType)) {
            link = Uri.decode(uri.getQueryParameter("link"));
            appId = uri.getQueryParameter("appId");
            title = uri.getQueryParameter("title");
            src = uri.getQueryParameter("src");
            summary = uri.getQueryParameter("summary");
        }
    }

    public static void addCallBack(String actionType, Callback callback) {
        callbackMap.put(actionType, callback);
    }

    /**
     * All actions are rebuilt on every call, so they pick up the current fields and callbacks.
     * An actionType that is not one of the five ACTION_ constants runs nothing.
     */
    public static void exec(Activity context) {
        // With no actionType from newInstance, exec returns without building any action or calling
        // any callback.
        if (!TextUtils.isEmpty(actionType)) {
            // One ClassifyData is shared by the classify and topic actions, and one ShortcutBean
            // below by the three app actions.
            ClassifyData tem = new ClassifyData();
            tem.setTitle(title);
            tem.setSummary(summary);
            tem.setClickUrl(link);
            actionMap.put(ACTION_CLASSIFY, new ActionOpenClassify(tem, callbackMap.get(ACTION_CLASSIFY)));
            actionMap.put(ACTION_TOPIC, new ActionOpenTopic(tem, callbackMap.get(ACTION_TOPIC)));
            ShortcutBean tem2 = new ShortcutBean(link);
            tem2.setAppId(appId);
            tem2.setTitle(title);
            tem2.setLogoUrl(src);
            tem2.setSummary(summary);
            actionMap.put(ACTION_OPEN, new ActionOpenApp(tem2, callbackMap.get(ACTION_OPEN)));
            actionMap.put(ACTION_DEL, new ActionDelApp(tem2, callbackMap.get(ACTION_DEL)));
            actionMap.put(ACTION_GET, new ActionGetApp(tem2, callbackMap.get(ACTION_GET)));

            ActionInterface action = actionMap.get(actionType);
            if (action != null) {
                action.exec(context);
            }
        }
    }


    /**
     * Starts no activity: it only reports success to its callback with the ClassifyData.
     */
    public static class ActionOpenClassify implements ActionInterface {

        protected boolean isSuccess = false;
        protected ClassifyData classify;
        protected Callback callback;

        /**
         * Builds the data from the current static fields and leaves callback null.
         */
        public ActionOpenClassify() {
            classify = new ClassifyData();
            classify.setTitle(title);
            classify.setClickUrl(link);
            classify.setSummary(summary);
        }

        public ActionOpenClassify(ClassifyData classify, Callback callback) {
            this.classify = classify;
            this.callback = callback;
        }

        @Override
        public void exec(Activity context) {
            isSuccess = true;
            if (callback != null) {
                if (isSuccess) {
                    callback.onSuccess(classify);
                } else {
                    callback.onFailure(classify);
                }
            }
        }
    }


    public static class ActionOpenTopic implements ActionInterface {

        protected boolean isSuccess = false;
        protected ClassifyData classify;
        protected Callback callback;

        public ActionOpenTopic() {
            classify = new ClassifyData();
            classify.setTitle(title);
            classify.setClickUrl(link);
            classify.setSummary(summary);
        }

        public ActionOpenTopic(ClassifyData classify, Callback callback) {
            this.classify = classify;
            this.callback = callback;
        }

        @Override
        public void exec(Activity context) {
            // The page is started before the callback runs, and isSuccess is set just before the
            // check, so the callback gets onSuccess.
            ResultActivity.start(context, classify);
            isSuccess = true;
            if (callback != null) {
                if (isSuccess) {
                    callback.onSuccess(classify);
                } else {
                    callback.onFailure(classify);
                }
            }
        }
    }



    public static class ActionOpenApp implements ActionInterface {

        protected ShortcutBean shortcut;
        protected Callback callback;

        protected boolean isSuccess = false;

        /**
         * Subclass constructors run this first through the implicit super(), which builds a bean
         * from the static fields that they then replace.
         */
        public ActionOpenApp() {
            shortcut = new ShortcutBean(link);
            shortcut.setAppId(appId);
            shortcut.setTitle(title);
            shortcut.setLogoUrl(src);
            shortcut.setSummary(summary);
        }

        public ActionOpenApp(ShortcutBean shortcut, Callback callback) {
            this.shortcut = shortcut;
            this.callback = callback;
        }

        @Override
        public void exec(Activity context) {
            // As with the topic action, the page is opened first and the callback then gets
            // onSuccess.
            ContentActivity.start(context, shortcut, "ACTION_APP");
            isSuccess = true;
            if (callback != null) {
                if (isSuccess) {
                    callback.onSuccess(shortcut);
                } else {
                    callback.onFailure(shortcut);
                }
            }
        }
    }

    /**
     * Removes the shortcut from the saved list; the callback gets onSuccess only when the shortcut
     * was present, was removed and the list was saved.
     */
    public static class ActionDelApp extends ActionOpenApp {

        public ActionDelApp(ShortcutBean shortcut, Callback callback) {
            this.shortcut = shortcut;
            this.callback = callback;
        }

        @Override
        public void exec(Activity context) {
            // contains and remove compare entries with ShortcutBean.equals, so the bean built from
            // the URL must match a stored one by that test.
            List<ShortcutBean> shortcutList = ShortcutManager.loadShortcutList(context);
            if (shortcutList.contains(shortcut)) {
                if (shortcutList.remove(shortcut)) {
                    if (ShortcutManager.saveShortcutList(shortcutList, context)) {
                        // The server request is sent without waiting; its reply changes neither
                        // isSuccess nor the callback result.
                        if (Constant.ISLogin) {
                            doDeleteShortcutList(context, shortcut.getAppId());
                        }
                        Toast.makeText(context, String.format(context.getResources().getString(R.string.label_finish_to_del), shortcut.getTitle()), Toast.LENGTH_SHORT).show();

                        // exec builds a new action on every call, so isSuccess starts false each
                        // time and a failed save ends in onFailure.
                        isSuccess = true;
                    }
                }
            } else {
                // A shortcut that is not in the list gets a toast and then onFailure.
                Toast.makeText(context, String.format(context.getResources().getString(R.string.label_shortcut_not_existed), shortcut.getTitle()), Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                if (isSuccess) {
                    callback.onSuccess(shortcut);
                } else {
                    callback.onFailure(shortcut);
                }
            }
        }


        /**
         * Sends the app id with Constant.SID to the delete url; when params[0] is 1, params[1] is
         * passed to connectSuccess as text, otherwise connectFailure runs.
         */
        private void doDeleteShortcutList(final Context context, String deleteAppList) {
            ServerUtil.requestDeleteUserAppList(context, lightApp.defaultLoad.getDeleteUserAppListUrl(), Constant.SID, deleteAppList, new CallBack() {
                @Override
                public void execute(Object... params) {
                    final Integer NET_STATUS = (Integer) params[0];
                    if (NET_STATUS == 1) {
                        connectSuccess("" + params[1]);
                    } else {
                        connectFailure();
                    }
                }

                /**
                 * access service link success
                 */
                protected void connectSuccess(String json) {
                    BackValue _delAppList = JsonUtil.parserDeleteUserAppList(context, json);
                    if (_delAppList.getStatus() == 2001) {
                    }
                }

                /**
                 * access service link failure
                 */
                protected void connectFailure() {

                }
            });
        }
    }

    /**
     * Adds the shortcut to the saved list; a shortcut already in it gets a toast and onFailure
     * instead.
     */
    public static class ActionGetApp extends ActionOpenApp {

        public ActionGetApp(ShortcutBean shortcut, Callback callback) {
            this.shortcut = shortcut;
            this.callback = callback;
        }

        @Override
        public void exec(Activity context) {
            List<ShortcutBean> shortcutList = ShortcutManager.loadShortcutList(context);
            // Adding only when contains is false keeps the list free of entries that are equal by
            // ShortcutBean.equals.
            if (!shortcutList.contains(shortcut)) {
                if (shortcutList.add(shortcut)) {
                    if (ShortcutManager.saveShortcutList(shortcutList, context)) {
                        if (Constant.ISLogin) {
                            // When logged in, the app id is committed to the server without
                            // waiting for the reply.
                            doCommitShortcutList(context, shortcut.getAppId());
                        }
                        Toast.makeText(context, String.format(context.getResources().getString(R.string.label_finish_to_get), shortcut.getTitle()), Toast.LENGTH_SHORT).show();

                        isSuccess = true;
                    }
                }
            } else {
                Toast.makeText(context, String.format(context.getResources().getString(R.string.label_shortcut_existed), shortcut.getTitle()), Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                if (isSuccess) {
                    callback.onSuccess(shortcut);
                } else {
                    callback.onFailure(shortcut);
                }
            }
        }

        /**
         * Static, so it can be called without an action; posts commitAppList with Constant.SID to
         * the commit url and hands params[1] to connectSuccess as text when params[0] is 1.
         */
        public static void doCommitShortcutList(final Context context, String commitAppList) {
            ServerUtil.requestCommitUserAppList(context, lightApp.defaultLoad.getCommitUserAppListUrl(), Constant.SID, commitAppList, new CallBack() {
                @Override
                public void execute(Object... params) {
                    final Integer NET_STATUS = (Integer) params[0];
                    if (NET_STATUS == 1) {
                        connectSuccess("" + params[1]);
                    } else {
                        connectFailure();
                    }
                }

                /**
                 * access service link success
                 */
                protected void connectSuccess(String json) {
                    BackValue _commitAppList = JsonUtil.parserCommitUserAppList(context, json);
                    if (_commitAppList.getStatus() == 2001) {
                    }
                }

                /**
                 * access service link failure
                 */
                protected void connectFailure() {

                }
            });
        }
    }
}
