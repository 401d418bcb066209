/*
 * Shows the signed-in user's avatar, login type and nickname, and lets the user change the avatar,
 * open nickname editing or sign out. To change the avatar, a popup leads to either the gallery
 * (SELECT_PICTURE) or the camera (SELECT_CAMER). Both results feed startPhotoZoom, whose crop
 * result (SELECT_PROFILE) is written to a PNG and posted from a worker thread. The outcome returns
 * through sendHandler to handlerMsg. On success, a user-info request follows, and connectSuccess
 * stores the new logo URL and nickname before message 2 redraws the avatar and broadcasts
 * "user_action". Signing out and the upload path share the static Constant fields and the "USER"
 * preferences editor.
 */
package com.evbevan.lightapp.view.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevan.lightapp.R;
import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.PreferenceManager;
import com.evbevan.lightapp.model.entity.BackValue;
import com.evbevan.lightapp.model.entity.FontStyle;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.ImageUtil;
import com.evbevan.lightapp.utils.JsonUtil;
import com.evbevan.lightapp.utils.LogUtils;
import com.evbevan.lightapp.utils.ServerUtil;
import com.evbevan.lightapp.utils.StringUtil;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.CircleImageView;
import com.evbevan.lightapp.view.common.BaseActivity;
import com.evbevan.lightapp.view.user.SetNickNameActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class AccountSetttingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 获取到图片
     */
    public static final int SELECT_PICTURE = 1;
    /**
     * 设置界面头像的选择
     */
    public static final int SELECT_PROFILE = 2;
    /**
     * 系统照相机选择
     */
    public static final int SELECT_CAMER = 3;
    private RelativeLayout nick_name_layout;
    private TextView text_back, nick_name, type_login, text_title;
    private Button sign_out;
    private CircleImageView logo_image;
    /**
     * Camera target created in takePhoto and read back when the SELECT_CAMER result arrives; it is
     * not saved with the instance state.
     */
    private File file;
    private Button tack_photo;
    /**
     * Single editor on the private "USER" preferences, reused by logout and connectSuccess; each
     * commit writes synchronously.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a value placed in Constant.NickName while another screen was
        // on top appears when this one returns.
        nick_name.setText(Constant.NickName);
    }

    private void initView() {
        TransLucenStatus();
        logo_image = (CircleImageView) findViewById(R.id.logo_image);
        tack_photo = (Button) findViewById(R.id.tack_photo);
        nick_name_layout = (RelativeLayout) findViewById(R.id.nick_name_layout);
        nick_name = (TextView) findViewById(R.id.nick_name);
        type_login = (TextView) findViewById(R.id.type_login);
        sign_out = (Button) findViewById(R.id.sign_out);
        text_back = (TextView) findViewById(R.id.text_back);
        text_title = (TextView) findViewById(R.id.text_title);

        tack_photo.setOnClickListener(this);
        nick_name_layout.setOnClickListener(this);
        text_back.setOnClickListener(this);
        sign_out.setOnClickListener(this);
        logo_image.setOnClickListener(this);
        preferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // One placeholder drawable covers loading, an empty URI and a failed load, so an empty
        // LogoUrl still shows an image; results are cached in memory and on disk, and EXIF
        // orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic)
                .showImageForEmptyUri(R.drawable.ic)
                .showImageOnFail(R.drawable.ic)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        ImageLoader.getInstance().displayImage(Constant.LogoUrl, logo_image, options);
        text_back.setTypeface(FontStyle.font(this));
        text_title.setTypeface(FontStyle.font(this));
        typeLogin();
    }

    /**
     * Maps login type codes 1 to 4 to their labels; any other value leaves whatever text the
     * layout gave the view.
     */
    private void typeLogin() {
        if (Constant.Type_Login == 1) {
            type_login.setText(getResources().getString(R.string.cloud_desktop_login));
        } else if (Constant.Type_Login == 2) {
            type_login.setText(getResources().getString(R.string.wechat_login));
        } else if (Constant.Type_Login == 3) {
            type_login.setText(getResources().getString(R.string.qq_login));
        } else if (Constant.Type_Login == 4) {
            type_login.setText(getResources().getString(R.string.sina_login));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_back:
                finish();
                break;
            case R.id.logo_image:
                showPopupWindow();
                break;
            case R.id.tack_photo:
                showPopupWindow();
                break;
            case R.id.nick_name_layout:
                Intent nickName = new Intent();
                nickName.setClass(this, SetNickNameActivity.class);
                startActivity(nickName);
                break;
            case R.id.sign_out:
                showLogoutDialog(this);
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen popup whose backdrop and cancel button both dismiss it; confirm clears the
     * session only when doLogout succeeds, otherwise the popup stays open and nothing is cleared.
     */
    private void showLogoutDialog(final Context context) {
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_logout, null);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        RelativeLayout layout = (RelativeLayout) popupWindowView.findViewById(R.id.fragment_dialog);
        Button btn_confirm = (Button) popupWindowView.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) popupWindowView.findViewById(R.id.btn_cancel);

        // Focus plus a background drawable let the popup take the back key and outside touches;
        // older platform versions ignore both without a background.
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
                if (doLogout(context)) {
                    Constant.ISLogin = false;
                    editor.putBoolean("ISLogin", Constant.ISLogin);
                    Constant.NickName = "";
                    Constant.SID = "";
                    Constant.LogoUrl = "";
                    editor.putString("NickName", "");
                    editor.putString("SID", "");
                    editor.putString("LogoUrl", "");
                    // The session ends as ISLogin false and empty NickName, SID and LogoUrl, both
                    // in Constant and in the stored preferences, before the screen closes.
                    editor.commit();
                    // Same action that message 2 sends after an avatar change, so any receiver
                    // registered for "user_action" reacts to both events.
                    Intent intent = new Intent("user_action");
                    sendBroadcast(intent);
                    finish();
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

    /**
     * Blanks four per-user preference entries keyed by Utils.getUserId; if any call throws, it
     * returns false, but entries cleared before the throw stay cleared.
     */
    private boolean doLogout(Context context) {
        boolean mBack = true;
        try {
            PreferenceManager.setProfilePref("", Utils.getUserId(context), context);
            PreferenceManager.setShortcutPref("", Utils.getUserId(context), context);
            PreferenceManager.setShortcutHistoryPref("", Utils.getUserId(context), context);
            PreferenceManager.setOpenHistoryPref("", Utils.getUserId(context), context);
        } catch (Exception e) {
            e.printStackTrace();
            mBack = false;
        }
        return mBack;
    }

    /**
     * Does nothing when external storage is not mounted, and returns without launching the camera
     * if the empty target file cannot be created.
     */
    private void takePhoto() {
        //先验证手机是否有sdcard
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + "/temple";
            File dir = new File(path);
            if (!dir.exists()) {//判断文件是否存在，不存在时创建文件（夹）
                // mkdir creates only the last path level, which suffices because the external
                // storage root already exists.
                dir.mkdir();//创建文件夹
            }
            file = new File(path, "temp" + ".jpg");
            // Deleting first means the file never keeps an earlier capture; after createNewFile it
            // stays empty until the camera writes the full-size image through EXTRA_OUTPUT.
            file.delete();
            if (!file.exists()) {
                try {
                    file.createNewFile();//创建文件
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            //激活系统相机程序
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, SELECT_CAMER);
        }
    }

    /**
     * Same popup pattern as the logout dialog; each choice launches its request and then dismisses
     * the popup.
     */
    public void showPopupWindow() {
        View mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.fragment_dialog,
                null);
        final PopupWindow popupWindow = new PopupWindow(mPopupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        RelativeLayout layout = (RelativeLayout) mPopupWindowView
                .findViewById(R.id.fragment_dialog);
        Button Gallery = (Button) mPopupWindowView.findViewById(R.id.Gallery);
        Button Camera = (Button) mPopupWindowView.findViewById(R.id.Camera);
        Button Cancel = (Button) mPopupWindowView.findViewById(R.id.Cancel);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(mPopupWindowView, Gravity.CENTER, 0, 0);
        /**
         * 相册选择
         */
        Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream,
                // which the crop step needs.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PICTURE);
                popupWindow.dismiss();

            }
        });

        /**
         * 照相
         */
        Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                popupWindow.dismiss();
            }
        });
        /**
         * 取消
         */
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked here; a cancelled pick normally returns no data, so
            // nothing happens.
            case SELECT_PICTURE:
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            case SELECT_PROFILE:
                if (data != null) {
                    // Called before Constant.LOGO_PATH is read on the worker thread below.
                    Constant.initPath(this);
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        final Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                        // Dismissed by handler message 1 or 2, or by connectFailure.
                        showLoading("");
                        // File and network work run off the main thread; results come back
                        // through sendHandler: 0 when the status is 2001, 1 otherwise or when the
                        // work throws (e.g. no bitmap).
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    byte[] by = ImageUtil.Bitmap2Bytes(bitmap);
                                    // Example: SID "abc" gives "abc_photo.png" under
                                    // LOGO_PATH/head_photo, so each upload in a session overwrites
                                    // the same file.
                                    String name = Constant.SID + "_photo" + ".png";
                                    File file = new File(Constant.LOGO_PATH + "/head_photo");
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    File file2 = new File(file, name);
                                    ImageUtil.byte2File(file2.getAbsolutePath(), by);
                                    String url = lightApp.defaultLoad.getChangeHeadPhotoUrl();
                                    // post returns "" on a non-200 reply or an I/O error, and that
                                    // empty string reaches the parser unchanged.
                                    String result = post(file2, url);
                                    BackValue back = JsonUtil.parserCheckVerify(AccountSetttingActivity.this, result);
                                    // 2001 is the status this class treats as success here and in
                                    // connectSuccess.
                                    if (back.getStatus() == 2001) {
                                        sendHandler(0);
                                    } else {
                                        sendHandler(1);
                                    }
                                    Log.i("RESULT", "result=======" + result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sendHandler(1);
                                }
                            }
                        }).start();
                    }
                }
                break;
            // file is null if takePhoto never ran in this instance; a cancelled camera leaves
            // only the empty file.
            case SELECT_CAMER:
                // The file.exists() check alone cannot tell a capture from a cancel, so resultCode
                // must be RESULT_OK as well.
                if (resultCode == RESULT_OK && file != null && file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    startPhotoZoom(uri);
                } else {
                    showToast(getResources().getString(R.string.tip_crop_image_failed));
                }
                break;
        }
    }

    /**
     * Blocking upload run on the caller's thread; here only the worker thread calls it. It returns
     * the UTF-8 body only for HTTP 200, and "" for any other status or for a protocol or I/O
     * exception.
     */
    private String post(File file, String urlServer) {
        HttpClient httpclient;
        HttpResponse response;
        HttpEntity resEntity;
        String result = "";
        try {
            httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            HttpPost httppost = new HttpPost(urlServer);
            MultipartEntity mpEntity = new MultipartEntity();
            long CurrentTime = System.currentTimeMillis();
            String SID = Constant.SID;
            // The long is appended as decimal digits; for example, SID "abc" at time 1000 hashes
            // "abc1000". The server receives SID and CurrentTime too, so it can recompute the key.
            String CheckKey = StringUtil.MD5(SID + CurrentTime);
            mpEntity.addPart("SID", new StringBody(SID));
            mpEntity.addPart("CurrentTime", new StringBody(CurrentTime + ""));
            mpEntity.addPart("CheckKey", new StringBody(CheckKey));
            // The saved PNG is streamed as part "UserLogo" with its own file name.
            ContentBody cbFile = new InputStreamBody(new FileInputStream(file), "image/png", file.getName());
            mpEntity.addPart("UserLogo", cbFile);
            httppost.setEntity(mpEntity);

            response = httpclient.execute(httppost);
            resEntity = response.getEntity();
            if(response.getStatusLine().getStatusCode() == 200) {
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity, "utf-8");
                    LogUtils.i("III", result);
                }
            }
            if (resEntity != null) {
                // Consuming the rest of the entity comes before shutdown of the per-call
                // connection manager.
                resEntity.consumeContent();
            }
            httpclient.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks a crop activity for a 1:1 square scaled to 250 by 250 pixels and returned inline as the
     * "data" extra, which SELECT_PROFILE reads.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", true);
        intent.putExtra("uri", uri);

        startActivityForResult(intent, SELECT_PROFILE);
    }

    public static void setPicToView(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            Drawable d = Drawable.createFromStream(fis, "");
            fis.close();
            Log.i("CJL", "drawable=" + d);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handlerMsg(Message msg) {
        switch (msg.what) {
            case 0:
                showToast(getResources().getString(R.string.upload_success));
                /**
                 * 获取个人信息
                 */
                ServerUtil.requestUserInfo(lightApp.defaultLoad.getUserInfoUrl(), Constant.SID, loadedCallBack);
                break;
            case 1:
                dismiss();
                showToast(getResources().getString(R.string.upload_failed));
                break;
            case 2:
                dismiss();
                // Uses the loader's default display options rather than those built in initView.
                ImageLoader.getInstance().displayImage(Constant.LogoUrl, logo_image);
                Intent intent = new Intent("user_action");
                sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void connectSuccess(String json) {
        // Expects data[0] as the logo URL and data[1] as the nickname; both are stored so they
        // outlive the process. A status other than 2001 keeps the stored ones.
        BackValue value = JsonUtil.parserGetUserInfo(this, json);
        if (value.getStatus() != 2001) {
            connectFailure();
            return;
        }
        Object[] data = (Object[]) value.getData();
        Constant.LogoUrl = (String) data[0];
        Constant.NickName = (String) data[1];
        Log.i("CJL", "Constant.LoginUrl = " + Constant.LogoUrl);
        editor.putString("NickName", Constant.NickName);
        editor.putString("LogoUrl", Constant.LogoUrl);
        editor.commit();
        Log.i("CJL", "Constant.NickName = " + Constant.NickName);
        // Routes the redraw through handlerMsg, the same path the upload thread uses.
        sendHandler(2);
    }

    @Override
    protected void connectFailure() {
        dismiss();
    }

    @Override
    public void refresh() {

    }
}
