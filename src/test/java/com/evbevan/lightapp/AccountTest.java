/*
 * Drives SignInActivity under Robolectric against a local BackendServer, covering phone sign in,
 * third-party sign in, sign up with a verification code and password reset. Each test gets a fresh
 * server and loaded defaults from setUp, and tearDown clears the Platform accounts, stops the
 * server and resets TestSupport, so no account or saved login carries into the next test. The
 * static helpers build on one another: phoneForm opens the phone form, signIn and signUpForm fill
 * it in, and signUp waits for the screen to finish, which is how a test makes an account before it
 * signs in. Results are read from the server's per-endpoint counts, the latest toast, the user
 * preferences and the Constant fields.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.evbevan.lightapp.app.lightApp;
import com.evbevan.lightapp.utils.Constant;
import com.evbevan.lightapp.view.user.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.Platform;

/** Account screens: sign in, third-party sign in, sign up, reset password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A fresh server per test; count(name) gives how often an endpoint was called and
     * codeFor(phone) gives the verification code it sent to that phone.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before loadDefaults runs, and several tests later overwrite
        // lightApp.defaultLoad URLs to reach an unreachable address.
        server = TestSupport.startServer();
        TestSupport.loadDefaults();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, an account given to Platform by one test would still answer the next
        // test's authorization.
        Platform.clearAccounts();
        server.stop();
        TestSupport.reset();
    }

    /** SignInActivity as the Me page starts it (a plain intent), on its phone form. */
    static SignInActivity phoneForm() throws Exception {
        // setup() takes the activity through create, start and resume, and the empty Intent
        // carries no extras.
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class, new Intent()).setup().get();
        // The activity opens on the form that holds the third-party buttons, so this click is
        // needed before any phone field can be typed into.
        click(a, R.id.tip_sign_in);
        return a;
    }

    /**
     * Returns straight after the click without waiting, so callers wait on isFinishing for a
     * success or on a toast for a refusal.
     */
    static SignInActivity signIn(String phone, String password) throws Exception {
        SignInActivity a = phoneForm();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_password, password);
        click(a, R.id.sign_in);
        return a;
    }

    /** The sign-up or reset form filled in: phone, code asked for and typed, password, agreement ticked. */
    static void fillCodeForm(SignInActivity a, BackendServer server, String phone, String password) throws Exception {
        type(a, R.id.et_phone, phone);
        click(a, R.id.get_verify_code);
        // The code only exists once the server has sent it to this phone, so it cannot be typed
        // until codeFor stops returning null.
        TestSupport.waitFor(() -> server.codeFor(phone) != null);
        type(a, R.id.et_verify, server.codeFor(phone));
        type(a, R.id.et_password, password);
        // R.id.check toggles the agreement box, so a second click unticks it again, as the sign-up
        // check test relies on.
        click(a, R.id.check);
    }

    /** Sign-up form filled in. */
    static SignInActivity signUpForm(BackendServer server, String phone, String password) throws Exception {
        SignInActivity a = phoneForm();
        // The sign-up form shares its fields with the reset form, which is why fillCodeForm serves
        // both.
        click(a, R.id.sign_up_now);
        fillCodeForm(a, server, phone, password);
        return a;
    }

    /** An account made on the sign-up screen. */
    static void signUp(BackendServer server, String phone, String password) throws Exception {
        SignInActivity a = signUpForm(server, phone, password);
        click(a, R.id.sign_up);
        // The screen only finishes after a successful register, so returning means the account
        // exists on the server.
        TestSupport.waitFor(a::isFinishing);
    }

    @Test
    public void signInWithPhoneAndPassword() throws Exception {
        signUp(server, "13800000001", "abc123");
        // Clearing the preferences and reloading the defaults signs the new account out, so the
        // sign in below starts from a signed-out state.
        user().edit().clear().commit();
        TestSupport.loadDefaults();
        // Baseline for the user-action count; a sign in must add exactly one.
        int actions = userActions();

        SignInActivity a = signIn("13800000001", "abc123");
        TestSupport.waitFor(a::isFinishing);
        // One Login call followed by one UserInfo call: the user info is fetched only after the
        // login answer.
        assertEquals(1, server.count("Login"));
        assertEquals(1, server.count("UserInfo"));
        assertEquals("登录成功", toast());
        // An account with no nickname or logo takes its phone number as NickName and an empty
        // LogoUrl.
        assertEquals("13800000001", user().getString("NickName", null));
        assertEquals("", user().getString("LogoUrl", null));
        assertTrue(user().getString("SID", "").length() > 0);
        assertTrue(user().getBoolean("ISLogin", false));
        // Type_Login is 1 for a phone sign in, against 3 for the QQ sign in in the third-party
        // test.
        assertEquals(1, user().getInt("Type_Login", 0));
        assertEquals(actions + 1, userActions());
    }

    /** Back to the first form while the user info is still on its way: the sign-in still ends. */
    @Test
    public void backBeforeTheUserInfoStillSignsIn() throws Exception {
        signUp(server, "13800000007", "abc123");
        user().edit().clear().commit();
        TestSupport.loadDefaults();
        SignInActivity a = phoneForm();
        type(a, R.id.et_phone, "13800000007");
        type(a, R.id.et_password, "abc123");
        a.findViewById(R.id.sign_in).performClick();
        // Login has already answered by the time the lock is taken, so what the lock holds back is
        // the UserInfo reply.
        TestSupport.waitFor(() -> server.count("Login") == 1);
        synchronized (server) { // the replacement answers nothing more until the form is left
            TestSupport.waitFor(() -> "登录成功".equals(toast()));
            // The back click lands while the success toast is showing but before UserInfo has
            // answered.
            click(a, R.id.text_left);
        }
        // Once the lock is released, UserInfo answers and the screen still finishes with the login
        // saved.
        TestSupport.waitFor(a::isFinishing);
        assertTrue(user().getBoolean("ISLogin", false));
    }

    @Test
    public void signInWithWechatQqOrWeibo() throws Exception {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class, new Intent()).setup().get();
        for (int id : new int[] {R.id.text_wechat, R.id.text_qq, R.id.text_weibo}) {
            // The toast is cleared on each pass so that every button must raise its own
            // authorization-failed toast.
            ShadowToast.reset();
            click(a, id);
            assertEquals("授权失败", toast());
        }
        // None of the three failed authorizations reached the server.
        assertEquals(0, server.count("ThirdPartyLogin"));
        // An account the server turns down (no user id) leaves the user signed out.
        Platform.setAccount("Wechat", "", "", "", "t");
        click(a, R.id.text_wechat);
        TestSupport.waitFor(() -> "登录失败".equals(toast()));
        // Gives a late UserInfo call or loading dialog time to appear before the checks that none
        // did.
        TestSupport.runFor(200);
        assertEquals(0, server.count("UserInfo"));
        assertFalse(dialogShown());
        assertFalse(Constant.ISLogin);
        assertFalse(a.isFinishing());

        Platform.setAccount("QQ", "qq-7", "Mei", "http://127.0.0.1:1/mei.png", "t");
        click(a, R.id.text_qq);
        TestSupport.waitFor(a::isFinishing);
        // Two calls: the turned-down Wechat one and this QQ one.
        assertEquals(2, server.count("ThirdPartyLogin"));
        assertEquals("Mei", user().getString("NickName", null));
        assertEquals("http://127.0.0.1:1/mei.png", user().getString("LogoUrl", null));
        assertEquals(3, user().getInt("Type_Login", 0));
        assertTrue(user().getBoolean("ISLogin", false));
        assertTrue(user().getString("SID", "").length() > 0);

        // The sign-in screen is gone before the login reply: the sign-in still goes through.
        Platform.setAccount("Wechat", "wx-9", "Lei", "http://127.0.0.1:1/lei.png", "t");
        ActivityController<SignInActivity> gone = Robolectric.buildActivity(SignInActivity.class, new Intent()).setup();
        // The click and the destroy both happen while the server lock is held, so the login reply
        // can only arrive after the activity is gone.
        synchronized (server) {
            click(gone.get(), R.id.text_wechat);
            gone.pause().stop().destroy();
        }
        TestSupport.waitFor(() -> "Lei".equals(user().getString("NickName", null)));

        // Signed in again, but the user info does not arrive: the loading closes.
        lightApp.defaultLoad.setUserInfoUrl("http://127.0.0.1:1/api.php/1_4_1/UserInfo");
        SignInActivity b = Robolectric.buildActivity(SignInActivity.class, new Intent()).setup().get();
        ShadowToast.reset();
        click(b, R.id.text_qq);
        TestSupport.waitFor(() -> "登录成功".equals(toast()));
        // The loading dialog must close even though the user-info request failed.
        TestSupport.waitFor(() -> !dialogShown());
    }

    @Test
    public void signUpWithCodeThenSignedInAfterRestart() throws Exception {
        SignInActivity a = phoneForm();
        click(a, R.id.sign_up_now);
        // The agreement page, from the app's assets, and back to the form.
        click(a, R.id.text_agreement);
        WebView web = (WebView) a.findViewById(R.id.agreememnt_web);
        // The agreement is loaded as a local asset, and the next line checks that the asset is
        // really packaged.
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(a.getAssets().open("agreement.html"));
        assertEquals(a.getString(R.string.agreement), a.text_title.getText().toString());
        click(a, R.id.text_left);
        // Back from the agreement returns to the sign-up title, not to the first form.
        assertEquals(a.getString(R.string.title_sign_up), a.text_title.getText().toString());

        type(a, R.id.et_phone, "13800000002");
        click(a, R.id.get_verify_code);
        TestSupport.waitFor(() -> server.codeFor("13800000002") != null);
        assertEquals(1, server.count("SendVerify"));
        // After about a second the button counts down with the resend suffix and cannot be
        // clicked, so a second code cannot be asked for during the countdown.
        TestSupport.runFor(1200);
        Button code = (Button) a.findViewById(R.id.get_verify_code);
        assertTrue(code.getText().toString().endsWith("秒重新发送"));
        assertFalse(code.isClickable());
        type(a, R.id.et_verify, server.codeFor("13800000002"));
        type(a, R.id.et_password, "abc123");
        click(a, R.id.check);
        click(a, R.id.sign_up);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("注册成功", toast());
        assertTrue(Constant.ISLogin);
        String sid = Constant.SID;

        // Reloading the defaults stands in for a restart: the saved login is read back into
        // Constant with the same SID, nickname and login type.
        TestSupport.loadDefaults();
        assertTrue(Constant.ISLogin);
        assertEquals(sid, Constant.SID);
        assertEquals("13800000002", Constant.NickName);
        assertEquals(1, Constant.Type_Login);
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        signUp(server, "13800000003", "abc123");
        SignInActivity a = phoneForm();
        click(a, R.id.forgot_password);
        assertEquals(a.getString(R.string.reset), a.text_title.getText().toString());
        fillCodeForm(a, server, "13800000003", "new456");
        click(a, R.id.reset);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("密码重置成功", toast());

        // The old password is now refused with the wrong-password toast.
        signIn("13800000003", "abc123");
        TestSupport.waitFor(() -> "密码错误".equals(toast()));
        SignInActivity b = signIn("13800000003", "new456");
        TestSupport.waitFor(b::isFinishing);
        assertTrue(Constant.ISLogin);
    }

    @Test
    public void wrongPasswordOrNoServerLeavesUserSignedOut() throws Exception {
        signUp(server, "13800000004", "abc123");
        user().edit().clear().commit();
        TestSupport.loadDefaults();

        // Baseline: a refused password must not lead to any UserInfo call.
        int info = server.count("UserInfo");
        SignInActivity a = signIn("13800000004", "abc999");
        TestSupport.waitFor(() -> "密码错误".equals(toast()));
        TestSupport.runFor(300);
        assertEquals(info, server.count("UserInfo"));
        assertFalse(Constant.ISLogin);
        assertFalse(user().getBoolean("ISLogin", false));
        assertFalse(dialogShown());
        assertFalse(a.isFinishing());

        // With the login URL unreachable, the no-network toast is shown and no loading dialog is
        // left open.
        lightApp.defaultLoad.setLoginUrl("http://127.0.0.1:1/api.php/1_4_1/Login");
        click(a, R.id.sign_in);
        TestSupport.waitFor(() -> a.getString(R.string.no_net).equals(toast()));
        assertFalse(dialogShown());
        assertFalse(Constant.ISLogin);
    }

    @Test
    public void signInChecksPhoneAndPassword() throws Exception {
        SignInActivity a = phoneForm();
        // Worked limits: a phone of 11 digits starting with 1 passes, while 10 or 12 digits or a
        // leading 2 fail; a password of 5 or 13 characters fails, so 6 to 12 are allowed.
        String[][] cases = {
                {"", "abc123", "手机号码不能为空"},
                {"23800000005", "abc123", "请输入正确的手机号码!"},
                {"1380000000", "abc123", "请输入正确的手机号码!"},
                {"138000000055", "abc123", "请输入正确的手机号码!"},
                {"13800000005", "", "密码不能为空"},
                {"13800000005", "abc12", "密码必须是6-12位的"},
                {"13800000005", "abc1234567890", "密码必须是6-12位的"},
        };
        for (String[] c : cases) {
            type(a, R.id.et_phone, c[0]);
            type(a, R.id.et_password, c[1]);
            click(a, R.id.sign_in);
            // The message names the case that failed.
            assertEquals(c[0] + "/" + c[1], c[2], toast());
        }
        type(a, R.id.et_phone, "23800000005");
        click(a, R.id.sign_in);
        // A phone that fails the format check is also cleared from the field.
        assertEquals("", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
        // Every rejected case was stopped on the device, before any Login call.
        assertEquals(0, server.count("Login"));
    }

    @Test
    public void signUpChecksPhoneCodePasswordAndAgreement() throws Exception {
        SignInActivity a = phoneForm();
        click(a, R.id.sign_up_now);
        type(a, R.id.et_phone, "2380000000");
        click(a, R.id.get_verify_code);
        // A 10-digit phone starting with 2 is refused before any code is sent, as the SendVerify
        // count shows.
        assertEquals("手机号码格式不正确", toast());
        assertEquals(0, server.count("SendVerify"));

        // A fresh form whose code has already been sent, so only the field checks below decide
        // each toast.
        a = signUpForm(server, "13800000006", "abc123");
        // Each case breaks one field; a 7-character password with an underscore fails a different
        // check from the 3-character one.
        String[][] cases = {
                {"23800000006", "1", "abc123", a.getString(R.string.error_phone)},
                {"13800000006", "", "abc123", a.getString(R.string.no_verifycode)},
                {"13800000006", "1", "abc", a.getString(R.string.error_password)},
                {"13800000006", "1", "abc_123", a.getString(R.string.error_mpassword)},
        };
        for (String[] c : cases) {
            type(a, R.id.et_phone, c[0]);
            type(a, R.id.et_verify, c[1]);
            type(a, R.id.et_password, c[2]);
            click(a, R.id.sign_up);
            assertEquals(c[3], toast());
        }
        type(a, R.id.et_phone, "13800000006");
        type(a, R.id.et_verify, server.codeFor("13800000006"));
        type(a, R.id.et_password, "abc123");
        // signUpForm already ticked the box, so this second click unticks it and the sign up is
        // refused for the agreement.
        click(a, R.id.check);
        click(a, R.id.sign_up);
        assertEquals(a.getString(R.string.accept_the_agreement), toast());
        // None of these attempts reached Register.
        assertEquals(0, server.count("Register"));
    }
}
