/*
 * Robolectric tests that drive the account settings and nickname screens against a local
 * BackendServer, with a fresh sign-up before each test. Helpers play back the results that the
 * gallery, camera and crop screens would return, by answering the last started-for-result intent.
 * A small content provider answers the media store call made on the camera path. Constant and the
 * preferences are global, so tearDown stops the server and calls TestSupport.reset after every
 * test.
 */
package com.evbevan.lightapp;

import static com.evbevan.lightapp.TestSupport.click;
import static com.evbevan.lightapp.TestSupport.dialogShown;
import static com.evbevan.lightapp.TestSupport.toast;
import static com.evbevan.lightapp.TestSupport.type;
import static com.evbevan.lightapp.TestSupport.user;
import static com.evbevan.lightapp.TestSupport.userActions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.manager.PreferenceManager;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.utils.Utils;
import com.evbevan.lightapp.view.home.AccountSetttingActivity;
import com.evbevan.lightapp.view.user.SetNickNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import backend.BackendServer;

/** Account settings: avatar from gallery or camera, nickname, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loadDefaults();
        // Signs up with this phone number, which the tests then see as the default nickname.
        AccountTest.signUp(server, "13900000001", "abc123");
        // Mounted storage lets Constant.initPath give LOGO_PATH a value, and the avatar test looks
        // for the saved photo under that path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.reset();
    }

    static AccountSetttingActivity settings() {
        // setup() takes the activity through create, start and resume, so its views are filled in
        // before the test reads them.
        return Robolectric.buildActivity(AccountSetttingActivity.class, new Intent()).setup().get();
    }

    /** Taps a button of the popup the screen shows last. */
    static void popup(int id) throws Exception {
        // Finds the button by id in the most recent popup window and clicks it, then lets queued
        // work run through TestSupport.runFor.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        TestSupport.runFor(100);
    }

    /** Plays the result of the screen's last started-for-result intent back to it. */
    static Intent answer(Activity a, Intent result) {
        // Each call consumes one started-for-result intent, so calls must follow the screen's
        // launch order: first the pick, then the crop.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        // The result is delivered as RESULT_OK under the request code the screen used. The sent
        // intent is returned so the test can check what was launched.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, result);
        return sent.intent;
    }

    /** The device's media store, as far as the camera intent needs it (Intent converts a file:// output to one of its uris). */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Every call returns the same content uri under EXTRA_STREAM, whatever method is asked;
         * the other operations return null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static Intent crop() {
        // A 250x250 bitmap under "data" is what the crop step hands back as its result.
        return new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void changeAvatarFromGalleryAndCamera() throws Exception {
        AccountSetttingActivity s = settings();
        assertEquals("13900000001", ((TextView) s.findViewById(R.id.nick_name)).getText().toString());
        assertEquals(s.getString(R.string.cloud_desktop_login), ((TextView) s.findViewById(R.id.type_login)).getText().toString());
        int actions = userActions();
        ImageView logo = (ImageView) s.findViewById(R.id.logo_image);
        // Before any upload, the avatar shows the bundled default drawable.
        assertEquals(R.drawable.ic, shadowOf(logo.getDrawable()).getCreatedFromResId());

        click(s, R.id.logo_image);
        popup(R.id.Gallery);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The first answer goes to the gallery pick and returns the chosen image uri; the screen
        // then starts the crop on that same uri.
        assertEquals(Intent.ACTION_GET_CONTENT, answer(s, new Intent().setData(picked)).getAction());
        Intent zoom = answer(s, crop());
        assertEquals("com.android.camera.action.CROP", zoom.getAction());
        assertEquals(picked, zoom.getData());
        // The crop asks for an output 250 pixels wide, matching the bitmap that crop() returns.
        assertEquals(250, zoom.getIntExtra("outputX", 0));
        // The upload counts as finished once the server has served one UserInfo request and the
        // loading dialog is gone.
        TestSupport.waitFor(() -> server.count("UserInfo") == 1 && !dialogShown());
        assertEquals(1, server.count("ChangeHeadPhoto"));
        // The upload URL reported by the server becomes Constant.LogoUrl and is also saved in the
        // user preferences.
        assertEquals(server.getBaseUrl() + "/files/upload/1.png", Constant.LogoUrl);
        assertEquals(Constant.LogoUrl, user().getString("LogoUrl", null));
        // The cropped image is also written locally, in a file named after the session id.
        assertTrue(new File(Constant.LOGO_PATH + "/head_photo/" + Constant.SID + "_photo.png").exists());
        // Exactly one user-action broadcast announces the change.
        assertEquals(actions + 1, userActions());
        // The logo is replaced asynchronously after the new image loads, so the test polls for it.
        TestSupport.waitFor(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic);

        // The provider must be registered under the media store authority before the camera path
        // asks it to convert the file output.
        Robolectric.buildContentProvider(MediaStoreScan.class).create(MediaStore.AUTHORITY);
        click(s, R.id.tack_photo);
        popup(R.id.Camera);
        // The camera returns no data; the screen relies on the file it named as output.
        Intent camera = answer(s, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The crop is started on the file uri under external storage, not on a content uri.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temple/temp.jpg")), answer(s, crop()).getData());
        // The second upload triggers the second UserInfo request.
        TestSupport.waitFor(() -> server.count("UserInfo") == 2 && !dialogShown());
        assertEquals(server.getBaseUrl() + "/files/upload/2.png", Constant.LogoUrl);
        assertEquals(s.getString(R.string.upload_success), toast());
    }

    @Test
    public void changeNickName() throws Exception {
        ActivityController<AccountSetttingActivity> c = Robolectric.buildActivity(AccountSetttingActivity.class, new Intent()).setup();
        click(c.get(), R.id.nick_name_layout);
        SetNickNameActivity n = TestSupport.next(c.get(), SetNickNameActivity.class);
        EditText name = (EditText) n.findViewById(R.id.et_nick_name);
        assertEquals("13900000001", name.getText().toString());
        // With the field reset, done only shows the prompt toast, and the server sees no
        // ChangeNickName request.
        click(n, R.id.reset);
        click(n, R.id.done);
        assertEquals(n.getString(R.string.enter_your_nick_name), toast());
        assertEquals(0, server.count("ChangeNickName"));

        type(n, R.id.et_nick_name, "小蓝");
        click(n, R.id.done);
        // The nickname screen finishes once the change is confirmed, with the new name in Constant
        // and in the preferences.
        TestSupport.waitFor(n::isFinishing);
        assertEquals("小蓝", Constant.NickName);
        assertEquals("小蓝", user().getString("NickName", null));
        assertFalse(dialogShown());
        // Pausing and resuming shows the new name, so the settings screen rereads it on resume.
        c.pause().resume();
        assertEquals("小蓝", ((TextView) c.get().findViewById(R.id.nick_name)).getText().toString());
    }

    @Test
    public void signOutClearsLoginAndLocalLists() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A stored shortcut list for this user lets the test check that sign-out empties it.
        PreferenceManager.setShortcutPref("[{\"AppId\":\"3\"}]", Utils.getUserId(ctx), ctx);
        AccountSetttingActivity s = settings();
        int actions = userActions();
        click(s, R.id.sign_out);
        popup(R.id.btn_cancel);
        // Cancel keeps the session logged in.
        assertTrue(Constant.ISLogin);

        click(s, R.id.sign_out);
        popup(R.id.btn_confirm);
        // Confirm finishes the screen, clears the login flag and session id in memory and in the
        // preferences, and empties the shortcut list.
        assertTrue(s.isFinishing());
        assertFalse(Constant.ISLogin);
        assertFalse(user().getBoolean("ISLogin", true));
        assertEquals("", user().getString("SID", null));
        assertEquals("", PreferenceManager.getShortcutPref(Utils.getUserId(ctx), ctx));
        assertEquals(actions + 1, userActions());
        // Reloading the defaults shows the logged-out state was saved, not just set in memory.
        TestSupport.loadDefaults();
        assertFalse(Constant.ISLogin);
    }

    @Test
    public void failedRequestsCloseTheLoading() throws Exception {
        // Nickname refused (unknown session), then no answer at all.
        String sid = Constant.SID;
        String nickUrl = lightApp.defaultLoad.getChangeNickNameUrl();
        // An unknown session id makes the server refuse the nickname change.
        Constant.SID = "gone";
        SetNickNameActivity n = Robolectric.buildActivity(SetNickNameActivity.class, new Intent()).setup().get();
        type(n, R.id.et_nick_name, "A");
        click(n, R.id.done);
        // The refusal still closes the loading dialog.
        TestSupport.waitFor(() -> server.count("ChangeNickName") == 1 && !dialogShown());
        // Nothing answers at this URL, so the request fails with the no-network toast and the
        // screen stays open.
        lightApp.defaultLoad.setChangeNickNameUrl("http://127.0.0.1:1/api.php/1_4_1/ChangeNickName");
        click(n, R.id.done);
        TestSupport.waitFor(() -> n.getString(R.string.no_net).equals(toast()));
        assertFalse(dialogShown());
        assertFalse(n.isFinishing());

        // Photo taken but the user info after it does not arrive.
        Constant.SID = sid;
        // UserInfo now cannot connect, so only the photo upload reaches the server.
        lightApp.defaultLoad.setUserInfoUrl("http://127.0.0.1:1/api.php/1_4_1/UserInfo");
        AccountSetttingActivity s = settings();
        click(s, R.id.logo_image);
        popup(R.id.Gallery);
        answer(s, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(s, crop());
        // The loading dialog stays up while the upload runs.
        assertTrue(dialogShown());
        TestSupport.waitFor(() -> server.count("ChangeHeadPhoto") == 1 && !dialogShown());
        // The nickname in memory is unchanged when the follow-up user info never arrives.
        assertEquals("13900000001", Constant.NickName);
        // Nickname taken, the user info after it does not arrive.
        lightApp.defaultLoad.setChangeNickNameUrl(nickUrl);
        click(n, R.id.done);
        // The dialog must close even though UserInfo still cannot connect.
        TestSupport.waitFor(() -> server.count("ChangeNickName") == 2 && !dialogShown());

        // Photo taken, the user info after it answers a failure: the stored name stays.
        lightApp.defaultLoad.setUserInfoUrl(server.getBaseUrl() + "/api.php/1_4_1/Unknown");
        click(s, R.id.logo_image);
        popup(R.id.Gallery);
        answer(s, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(s, crop());
        TestSupport.waitFor(() -> server.count("ChangeHeadPhoto") == 2 && !dialogShown());
        assertEquals("13900000001", user().getString("NickName", null));

        // A crop that hands back no picture.
        click(s, R.id.logo_image);
        popup(R.id.Gallery);
        answer(s, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A null bitmap in the crop result ends in the upload-failed toast, with the dialog
        // closed.
        answer(s, new Intent().putExtra("data", (Bitmap) null));
        TestSupport.waitFor(() -> !dialogShown());
        assertEquals(s.getString(R.string.upload_failed), toast());
    }
}
