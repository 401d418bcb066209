/*
 * The page keeps its state in sync through two broadcast receivers registered in
 * onActivityCreated. The "user_action" receiver is built with loadedHandler, and the
 * "refresh_action" receiver with the local handler that reveals the red dot. Every onResume calls
 * refresh, which rebuilds the cache label through getCacheCount and redraws the login area through
 * updataUI from the static Constant fields and the "USER" preferences. getCacheCount and
 * clearCache walk the same sources: shortcut history, two webview databases, top-level cache files
 * and the image loader caches. getCacheCount leaves its scaled total in cacheCount, and clearCache
 * tests that field before deleting anything.
 */
package com.evbevan.lightapp.view.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.ApplicationUpdate;
import com.evbevan.lightapp.R;
import com.evbevan.lightapp.controller.home.HomePagerAdapter;
import com.evbevan.lightapp.manager.ShortcutManager;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.view.CircleImageView;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.common.BaseFragment;
import com.evbevan.lightapp.view.user.AboutActivity;
import com.evbevan.lightapp.view.user.FeedbackActivity;
import com.evbevan.lightapp.view.user.MatchAppActivity;
import com.evbevan.lightapp.view.user.MyInfoActivity;
import com.evbevan.lightapp.view.user.SignInActivity;
import com.evbevan.lightapp.view.user.UserReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment for the user page: login state, avatar, cache size with a clear dialog, and entries for
 * update check, feedback, about and app matching. One shared instance is handed out by
 * getInstance until it is destroyed.
 */
public class MyinfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Compared with HomePagerAdapter.cPageIdx in onResume and passed to changeToPage in
     * onActivityResult.
     */
    public static final int PAGE_INDEX = 3;
    /**
     * Shared instance created lazily by getInstance and cleared in onDestroy only when it is this
     * object, so an older fragment being destroyed cannot clear a newer one.
     */
    private static BaseFragment mFragment;
    /********************************
     * View
     ********************************/

    TextView vCleanCacheBtn;
    TextView vAboutBtn;
    TextView vFeedbackBtn;
    RelativeLayout updateBtn;
    ImageView red_dot;
    private DisplayImageOptions options;
    private CircleImageView logo_image;// 头像

    private TextView nick_name, sign_in_origin;// 名字,来源

    private LinearLayout sign_in_success_layout;// 登录成功布局

    private SharedPreferences preferences;


    /********************************
     * Default
     ********************************/
    TextView vLoginBtn;
    TextView vMeassageBtn;
    /**
     * Registered with loadedHandler for "user_action"; both receivers are unregistered in
     * onDestroy.
     */
    UserReceiver userReceiver;// 广播接收者
    /**
     * Registered with the local handler for "refresh_action", so any refresh broadcast it passes
     * on makes red_dot visible.
     */
    UserReceiver refreshReceiver;
    boolean isLoginedUser = false;
    /**
     * Built on the first update click and reused for every later click.
     */
    ApplicationUpdate applicationUpdate = null;
    private TextView match;

    Button vSettingBtn;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized BaseFragment getInstance() {
        if (mFragment == null) {
            mFragment = new MyinfoFragment();
        }
        return mFragment;
    }

    public MyinfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // The "USER" file is read in updataUI, which runs from onResume after this has been set.
        preferences = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 监听登录成功广播
        userReceiver = new UserReceiver(loadedHandler);
        // Each registration here is paired with an unregisterReceiver in onDestroy.
        getActivity().registerReceiver(userReceiver,
                new IntentFilter("user_action"));
        // 监听刷新广播
        refreshReceiver = new UserReceiver(handler);
        getActivity().registerReceiver(refreshReceiver,
                new IntentFilter("refresh_action"));

        // getView() returns the layout inflated in onCreateView, which is why these lookups can
        // run here and not earlier.
        logo_image = (CircleImageView) getView().findViewById(
                R.id.logo_image);
        // 登录成功布局
        sign_in_success_layout = (LinearLayout) getView().findViewById(
                R.id.sign_in_success_layout);
        // 名字
        nick_name = (TextView) getView().findViewById(R.id.nick_name);
        // 来源
        sign_in_origin = (TextView) getView().findViewById(R.id.sign_in_origin);

        vLoginBtn = (TextView) this.getView().findViewById(R.id.loginBtn);
        vLoginBtn.setOnClickListener(this);
        vMeassageBtn = (TextView) this.getView().findViewById(R.id.messageBtn);
        vMeassageBtn.setOnClickListener(this);
        updateBtn = (RelativeLayout) getView().findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(this);
        red_dot = (ImageView) getView().findViewById(R.id.red_dot);

        vCleanCacheBtn = (TextView) this.getView()
                .findViewById(R.id.cleanCacheBtn);
        // getCacheCount runs before the dialog opens and its string is discarded, so that
        // cacheCount is current when the confirm button calls clearCache.
        vCleanCacheBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCacheCount();
                showCacheDialog();
            }
        });
        vFeedbackBtn = (TextView) this.getView()
                .findViewById(R.id.feedbackBtn);
        vFeedbackBtn.setOnClickListener(this);

        vAboutBtn = (TextView) this.getView().findViewById(R.id.aboutBtn);
        vAboutBtn.setOnClickListener(this);

        match = (TextView) this.getView().findViewById(R.id.match);
        match.setOnClickListener(this);
        vSettingBtn = (Button) this.getView().findViewById(R.id.setting);
        vSettingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        AccountSetttingActivity.class);
                startActivity(intent);
            }
        });

        // The same ic drawable covers loading, an empty URI and failure, matching the icon
        // updataUI sets when logged out.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 构建完

    }

    @Override
    public void refresh() {
        // Runs from onResume, so the label and login area pick up changes made in activities
        // started from this page.
        vCleanCacheBtn.setText(getCacheCount());
        updataUI();
    }

    private long cacheCount = 0;
    /**
     * Any message shows the red dot, whatever its content; the no-argument Handler binds to the
     * Looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            red_dot.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Adds the byte sizes of every source into cacheCount and then scales it in place. Values up
     * to 512 bytes show as "0B". Integer division truncates, so 3,000,000 bytes is over 1024 once
     * to give 2929KB, over 1024 again to give 2MB, and stops there. The text is then formatted
     * into label_clean_cache.
     */
    private String getCacheCount() {
        cacheCount = 0;
        cacheCount += ShortcutManager.getShortcutHistoryCount(getActivity());
        cacheCount += getActivity().getDatabasePath("webviewCache.db").exists() ? getActivity()
                .getDatabasePath("webviewCache.db").length() : 0;
        cacheCount += getActivity().getDatabasePath("webview.db").exists() ? getActivity()
                .getDatabasePath("webview.db").length() : 0;
        // Only files directly in the cache directory are counted; subdirectories are skipped and
        // not descended into.
        for (File file : getActivity().getCacheDir().listFiles()) {
            cacheCount += (file.exists() && file.isFile()) ? file.length() : 0;
        }
        cacheCount += getImageCacheCount();

        String cacheStr = "0B";
        // Leaves cacheCount in the last unit reached, not in bytes; clearCache only checks whether
        // it is above zero.
        if (cacheCount > 0.5 * 1024) {
            cacheStr = cacheCount + "B";
            if (cacheCount > 1 * 1024)
                cacheStr = ((cacheCount /= 1024) + "KB");
            if (cacheCount > 1 * 1024)
                cacheStr = ((cacheCount /= 1024) + "MB");
            if (cacheCount > 1 * 1024)
                cacheStr = ((cacheCount /= 1024) + "GB");

        }
        String cleanCacheString = getResources().getString(
                R.string.label_clean_cache);
        return String.format(cleanCacheString, cacheStr);
    }

    /**
     * Does nothing and returns true when the last getCacheCount found nothing. Each deletion is
     * ANDed into isSuccess, so one failure makes the whole result false while the remaining
     * deletions still run.
     */
    private boolean clearCache() {
        boolean isSuccess = true;
        if (cacheCount > 0) {
            // Shortcut history is cleared by saving an empty list, and the save result counts
            // toward success.
            isSuccess &= ShortcutManager.saveShortcutHistoryList(
                    new ArrayList<>(), getActivity());
            // A database that does not exist counts as already cleared.
            isSuccess &= getActivity().getDatabasePath("webviewCache.db").exists() ? getActivity()
                    .deleteDatabase("webviewCache.db") : true;
            isSuccess &= getActivity().getDatabasePath("webview.db").exists() ? getActivity()
                    .deleteDatabase("webview.db") : true;
            for (File file : getActivity().getCacheDir().listFiles()) {
                isSuccess &= (file.exists() && file.isFile()) ? file.delete() : true;
            }
            isSuccess &= clearImageCache();
        }
        return isSuccess;
    }

    /**
     * The annotation covers Bitmap.getByteCount in the memory-cache loop.
     */
    @SuppressLint("NewApi")
    private long getImageCacheCount() {
        long imageCacheCount = 0;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 文件缓存
        File diskCacheDir = imageLoader.getDiskCache().getDirectory();
        for (File file : diskCacheDir.listFiles()) {
            imageCacheCount += (file.exists() && file.isFile()) ? file.length() : 0;
        }
        diskCacheDir = imageLoader.getDiscCache().getDirectory();
        for (File file : diskCacheDir.listFiles()) {
            imageCacheCount += (file.exists() && file.isFile()) ? file.length() : 0;
        }
        // 内存缓存
        for (String url : imageLoader.getMemoryCache().keys()) {
            imageCacheCount += imageLoader.getMemoryCache().get(url).getByteCount();
        }
        return imageCacheCount;
    }

    /**
     * Deletes the files that getImageCacheCount counted and empties the memory cache, reporting
     * false if any file delete fails or clearing memory throws.
     */
    private boolean clearImageCache() {
        boolean isSuccess = true;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 文件缓存
        File diskCacheDir = imageLoader.getDiskCache().getDirectory();
        for (File file : diskCacheDir.listFiles()) {
            isSuccess &= (file.exists() && file.isFile()) ? file.delete() : true;
        }
        diskCacheDir = imageLoader.getDiscCache().getDirectory();
        for (File file : diskCacheDir.listFiles()) {
            isSuccess &= (file.exists() && file.isFile()) ? file.delete() : true;
        }
        // 内存缓存
        try {
            // An exception here is printed and turns the result false; ANDing with true on success
            // leaves isSuccess unchanged.
            imageLoader.clearMemoryCache();
            isSuccess &= true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess &= false;
        }
        return isSuccess;
    }

    @Override
    public void onResume() {
        // Only the page currently shown in the home pager updates the title bar.
        if (HomePagerAdapter.cPageIdx == PAGE_INDEX) {
            changeTitleBar((HomeActivity) getActivity());
        }
        refresh();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播接收者
        getActivity().unregisterReceiver(userReceiver);
        getActivity().unregisterReceiver(refreshReceiver);
        // Clears the singleton so the next getInstance call builds a fresh fragment.
        if (mFragment == this) {
            mFragment = null;
        }
    }

    /********************************
     * Default
     ********************************/
    @Override
    public void onClick(View view) {
        Intent intent;
        // Any id without its own case, including aboutBtn, reaches the default branch and opens
        // AboutActivity.
        switch (view.getId()) {
            // 登录
            case R.id.loginBtn:
                intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
                break;

            // 消息
            case R.id.messageBtn:
                // 判断是否已登录
                if (Constant.ISLogin) {
                    intent = new Intent(getActivity(),
                            MyInfoActivity.class);
                    startActivity(intent);
                } else {
                    showToast(getResources().getString(R.string.need_sign_in));
                }
                break;

            case R.id.match:
                intent = new Intent(getActivity(),
                        MatchAppActivity.class);
                // Request code 9002 is matched in onActivityResult to switch the pager back to
                // this page.
                startActivityForResult(intent, 9002);
                break;
            // 检查更新
            case R.id.updateBtn:
                if (applicationUpdate == null) {
                    applicationUpdate = new ApplicationUpdate(getActivity(), true);
                }
                applicationUpdate.checkUpdate();
                break;

            // 意见反馈
            case R.id.feedbackBtn:
                intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            // 关于
            default:
                intent = new Intent(getActivity(),
                        AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void connectSuccess(String json) {

    }

    @Override
    protected void connectFailure() {

    }

    @Override
    protected void handlerMsg(Message msg) {
        updataUI();
        HomeActivity.syncAppList(getActivity(),updateAppIdList());
    }

    /**
     * Logged in: loads the avatar from Constant.LogoUrl, shows settings and the profile block, and
     * hides the login button. Logged out: resets to the default icon and reverses that visibility.
     */
    private void updataUI() {
        // 判断是否登录，登录以后显示我的消息和设置，不显示登录按钮
        if (Constant.ISLogin) {
            ImageLoader.getInstance().displayImage(Constant.LogoUrl,
                    logo_image, options);

            vSettingBtn.setVisibility(View.VISIBLE);
            vLoginBtn.setVisibility(View.GONE);
            sign_in_success_layout.setVisibility(View.VISIBLE);
            // The current value is the default, so a missing "NickName" key keeps whatever
            // Constant.NickName already held.
            Constant.NickName = preferences.getString("NickName",
                    Constant.NickName);
            Log.i("CJL", "Type_Login = " + Constant.Type_Login);
            // Values 1, 2 and 3 each pick their own source label; any other value, including 0,
            // falls through to the last label.
            if (Constant.Type_Login == 1) {
                sign_in_origin.setText(getActivity().getString(
                        R.string.cloud_desktop_login));
            } else if (Constant.Type_Login == 2) {
                sign_in_origin.setText(getActivity().getString(
                        R.string.wechat_login));
            } else if (Constant.Type_Login == 3) {
                sign_in_origin.setText(getActivity().getString(R.string.qq_login));
            } else {
                sign_in_origin.setText(getActivity().getString(
                        R.string.sina_login));
            }
            if (StringUtil.isNull(Constant.NickName)) {

            }
            nick_name.setText(Constant.NickName);
            Log.i("CJL", "MyInfo_Constant.NickName = " + Constant.NickName);
        } else {
            logo_image.setImageResource(R.drawable.ic);
            vSettingBtn.setVisibility(View.GONE);
            vLoginBtn.setVisibility(View.VISIBLE);
            sign_in_success_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a full-screen popup over the page. Tapping the root layout or cancel closes it, and
     * confirm runs clearCache.
     */
    public void showCacheDialog() {
        // 加载自定义弹出窗口布局
        LayoutInflater lay = LayoutInflater.from(getActivity());
        View popupWindowView = lay.inflate(R.layout.fragment_dialog_cache,
                null);

        // 初始化自定义的弹出窗口，创建一个PopupWindow对象，并指定它要显示的内容，以及高宽
        final PopupWindow popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        RelativeLayout layout = (RelativeLayout) popupWindowView
                .findViewById(R.id.fragment_dialog);

        Button btn_confirm = (Button) popupWindowView
                .findViewById(R.id.btn_confirm);

        Button btn_cancel = (Button) popupWindowView
                .findViewById(R.id.btn_cancel);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(popupWindowView, Gravity.CENTER, 0, 0);

        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes and the label is recomputed only when every deletion reported
                // success; otherwise the popup stays open.
                if (clearCache()) {
                    vCleanCacheBtn.setText(getCacheCount());
                    popupWindow.dismiss();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void changeTitleBar(BaseActivity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9002:
                // A result of 200 switches the home pager to this fragment's PAGE_INDEX.
                if (resultCode == 200) {
                    ((HomeActivity) getActivity()).changeToPage(PAGE_INDEX);
                }
                break;
        }

    }

}
