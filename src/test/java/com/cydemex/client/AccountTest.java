/*
 * Robolectric tests drive the account screens through their real views. Each test starts at the
 * Mine tab through mine() or opens a single screen, types into fields and taps buttons, then
 * checks the latest toast, shared preferences, the server's user records and the screens that were
 * started. Helpers stand in for the system: returnResult delivers a finished screen's result, and
 * takeAndCrop answers the camera, album and crop intents with files it writes itself. The first
 * group of tests follows complete user flows; the second checks the validation messages and the
 * order they come in. Only mine() sets the main field, which startedBy and the logout test both
 * read.
 */
package com.cydemex.client;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cydemex.client.activity.login.BoundActivity;
import com.cydemex.client.activity.login.ChangePasswordActivity;
import com.cydemex.client.activity.login.ChangePayPasswordActivity;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.login.RegisterActivity;
import com.cydemex.client.activity.login.RetrievePasswordActivity;
import com.cydemex.client.activity.mine.AccountManagerActivity;
import com.cydemex.client.activity.mine.ChangeNickNameActivity;
import com.cydemex.client.activity.mine.MyActivity;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.utils.MD5;
import com.cydemex.client.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.ChatStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends HostedTest {

    /**
     * Set only by mine(); startedBy reads it, so any test that uses startedBy must call mine()
     * first.
     */
    private ActivityGroup main;

    /** The chat stand-in keeps its accounts for the whole run; each test starts with none. */
    @Before
    public void noChatAccounts() throws Exception {
        for (String name : new String[]{"passwords", "users"}) {
            // If either field is renamed, getDeclaredField throws NoSuchFieldException, and every
            // test fails in setup before it runs.
            Field field = ChatStore.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        // Logs out after the maps are cleared, so no chat user from the previous test is still
        // signed in.
        JMessageClient.logout();
    }

    /** The app from its start, on the Mine tab. */
    private MyActivity mine() {
        // The launched main screen must be an ActivityGroup; it is stored so that startedBy can
        // read the screens started from it.
        main = (ActivityGroup) launchToMain();
        return (MyActivity) tab(main, 3);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String toast() {
        // Only the most recent toast is read, so an earlier toast from the same tap cannot be
        // checked.
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int id) {
        return app.getString(id);
    }

    /** Hands a finished screen's result to the screen that started it for result, as the system does. */
    private void returnResult(Activity finished, Activity caller) {
        // The result code and data are the ones the finished screen set with setResult; the
        // request is identified by an intent for the finished screen's class.
        shadowOf(caller).receiveResult(new Intent(app, finished.getClass()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // The caller's reaction to the result is checked only after settle and follow have run.
        AppHost.settle();
        phone.follow();
    }

    /** A tap whose started screen is read, not opened. */
    private Intent startedBy(View view) {
        // The started screen is recorded but not opened, so one Mine screen can be tapped
        // repeatedly.
        view.performClick();
        AppHost.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The tap may go through the group or through its current child activity, so main is
        // checked first and then the child; each read removes the entry it returns.
        return next != null ? next : shadowOf(main.getLocalActivityManager().getCurrentActivity()).getNextStartedActivity();
    }

    private static void pick(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.dialog_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            // Only direct TextView children whose text matches exactly are clicked, and all of
            // them are clicked; if none matches, nothing is started and the next read finds no
            // screen.
            if (row instanceof TextView && item.equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }
    }

    /**
     * Picks the camera or the album in the screen's dialog and answers the started camera, album
     * and crop as the system would, the crop writing a small picture to the file it was given.
     */
    private File takeAndCrop(Activity screen, boolean camera) throws IOException {
        // These are the labels of the dialog rows for the camera and for the phone album.
        pick(camera ? "拍照" : "手机相册");
        Intent source = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            // The camera writes to the EXTRA_OUTPUT file the app supplied, so the test writes
            // there and returns no data intent.
            write(new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadowOf(screen).receiveResult(source, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            File picked = new File(app.getCacheDir(), "album.png");
            write(picked);
            // The album answers with a file Uri in the result data, which is how a pick returns
            // its choice.
            shadowOf(screen).receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // The crop must be the next screen started for result, so the app has to start the crop
        // directly from the camera or album result.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(out);
        // An empty data intent is returned, so the app has to read the cropped picture from the
        // output file it chose.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppHost.settle();
        return out;
    }

    /**
     * Decoded once when the class loads; flag 0 is Base64.DEFAULT.
     */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    private static void write(File file) throws IOException {
        // Creates the cache or external folders that the app's paths may point into before the
        // file is written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(PNG);
        out.close();
    }

    /** Waits for the image loader (its own threads) to have shown the picture at url. */
    private boolean shown(String url) throws InterruptedException {
        // Tries up to 500 times with a 20 ms pause, about 10 seconds, and idles the main looper
        // each time so the loader's posts to the main thread can run.
        for (int i = 0; i < 500; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (String key : com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().keys()) {
                // The loader's memory-cache keys are the URL followed by an underscore and the
                // target size, so a prefix match finds the picture at any size.
                if (key.startsWith(url + "_")) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Logs in on LoginActivity as its callers start it; true when it takes the login and closes. */
    private boolean logsIn(String phoneNumber, String password) {
        // Clears userid and token so the screen starts logged out and the result reflects only
        // this attempt.
        PreferenceUtils.setPrefString(app, "userid", "");
        PreferenceUtils.setPrefString(app, "token", "");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_username, phoneNumber);
        type(login, R.id.et_password, password);
        tap(login.findViewById(R.id.btn_login));
        // Login calls finish only after it accepts the login, so isFinishing is the success
        // signal.
        return login.isFinishing();
    }

    private static String wrong(String code) {
        // Always returns a six-digit code different from the argument: "111111" gives "222222",
        // and anything else gives "111111".
        return "111111".equals(code) ? "222222" : "111111";
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void mineHubShowsTheUserOpensRowsAndKeepsTheCover() throws Exception {
        // The user is logged in before launch, so Mine shows the profile and hides the login
        // prompt.
        loggedIn(PHONE);
        MyActivity mine = mine();
        assertEquals(View.GONE, mine.findViewById(R.id.login_msg_layout).getVisibility());
        assertEquals("昵称：众筹新人", text(mine, R.id.nick_name));
        assertEquals(PHONE, text(mine, R.id.user_id));
        assertTrue(shown(server.user(PHONE).optString("head")));

        Intent account = startedBy(mine.findViewById(R.id.account_management_layout));
        assertEquals(AccountManagerActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(PHONE, ((com.cydemex.client.bean.UserInfo) account.getParcelableExtra("userinfo_key")).phoneNumber);
        assertEquals("com.cydemex.client.activity.mine.MyWalletActivity",
                startedBy(mine.findViewById(R.id.my_wallet_layout)).getComponent().getClassName());
        // The My Projects row opens its list with type_key 0.
        assertEquals(0, startedBy(mine.findViewById(R.id.my_project_layout)).getIntExtra("type_key", -1));

        // The cover tap opens the picture dialog that takeAndCrop answers; the cropped file's path
        // ends up under cover_path.
        mine.findViewById(R.id.ll_dynamic).performClick();
        File cover = takeAndCrop(mine, false);
        assertEquals(cover.getPath(), PreferenceUtils.getPrefString(app, "cover_path", ""));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        MyActivity mine = mine();
        LoginActivity login = (LoginActivity) tap(mine.findViewById(R.id.login_msg_layout));
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_password, "654321");
        tap(login.findViewById(R.id.btn_login));
        // A wrong password shows login_error_message and leaves the screen open.
        assertEquals(str(R.string.login_error_message), toast());
        assertTrue(!login.isFinishing());

        type(login, R.id.et_password, PASSWORD);
        tap(login.findViewById(R.id.btn_login));
        assertTrue(login.isFinishing());
        assertEquals("10001", PreferenceUtils.getPrefString(app, "userid", ""));
        // The password is stored as its MD5 digest, not as the typed text.
        assertEquals(MD5.getMD5Str(PASSWORD), PreferenceUtils.getPrefString(app, "PASSWORD", ""));
        // Mine refreshes only after settle, so the nickname is read afterwards.
        AppHost.settle();
        assertEquals("昵称：众筹新人", text(mine, R.id.nick_name));
    }

    @Test
    public void thirdPartySignInBindsThenLogsIn() {
        MyActivity mine = mine();
        LoginActivity login = (LoginActivity) tap(mine.findViewById(R.id.login_msg_layout));
        BoundActivity bound = (BoundActivity) tap(login.findViewById(R.id.tv_weixin_login));
        // The WeChat button opens binding with loginType 1; QQ and Weibo below use 3 and 2.
        assertEquals(1, bound.getIntent().getIntExtra("loginType", 0));
        type(bound, R.id.et_phone, PHONE);
        tap(bound.findViewById(R.id.tv_get_code));
        type(bound, R.id.et_code, server.lastSmsCode(PHONE));
        tap(bound.findViewById(R.id.btn_bound));
        assertEquals("用户绑定成功", toast());
        // The binding screen's result is what lets login finish and store the user id.
        returnResult(bound, login);
        assertTrue(login.isFinishing());
        assertEquals("10001", PreferenceUtils.getPrefString(app, "userid", ""));
        AppHost.settle();
        assertEquals("昵称：众筹新人", text(mine, R.id.nick_name));

        // 已绑定的微信直接登录
        login = (LoginActivity) open(LoginActivity.class, null);
        // userid is cleared so that the check below proves this second login stored it again.
        PreferenceUtils.setPrefString(app, "userid", "");
        tap(login.findViewById(R.id.tv_weixin_login));
        // An account already bound skips binding, and login finishes directly.
        assertTrue(login.isFinishing());
        assertEquals("10001", PreferenceUtils.getPrefString(app, "userid", ""));

        login = (LoginActivity) open(LoginActivity.class, null);
        bound = (BoundActivity) tap(login.findViewById(R.id.tv_qq_login));
        assertEquals(3, bound.getIntent().getIntExtra("loginType", 0));
        bound.finish();
        // Back on login after closing the QQ binding screen, before the next tap.
        phone.follow();
        bound = (BoundActivity) tap(login.findViewById(R.id.tv_weibo_login));
        assertEquals(2, bound.getIntent().getIntExtra("loginType", 0));
        // For Weibo, the openId passed to binding is "wb_" plus the app key.
        assertEquals("wb_" + com.cydemex.client.utils.AccountManageHelper.WB_APP_KEY, bound.getIntent().getStringExtra("openId"));
    }

    @Test
    public void registerWithSmsCodeAlsoMakesTheChatAccount() {
        MyActivity mine = mine();
        LoginActivity login = (LoginActivity) tap(mine.findViewById(R.id.login_msg_layout));
        RegisterActivity register = (RegisterActivity) tap(login.findViewById(R.id.btn_register));
        type(register, R.id.et_nick_name, "小明");
        type(register, R.id.et_phone, "13900000001");
        tap(register.findViewById(R.id.tv_get_code));
        type(register, R.id.et_code, server.lastSmsCode("13900000001"));
        type(register, R.id.et_password, "abc123");
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        tap(register.findViewById(R.id.btn_register));
        assertTrue(register.isFinishing());
        // Registration finishes by itself, and its result then closes login with the new account
        // logged in.
        returnResult(register, login);
        assertTrue(login.isFinishing());

        String id = server.user("13900000001").optString("id");
        assertEquals(id, PreferenceUtils.getPrefString(app, "userid", ""));
        // The chat account name is the new user's id followed by "_jmessage".
        assertEquals(id + "_jmessage", JMessageClient.getMyInfo().getUserName());
        AppHost.settle();
        assertEquals("昵称：小明", text(mine, R.id.nick_name));
    }

    @Test
    public void retrievePasswordWithSmsCode() {
        LoginActivity login = (LoginActivity) tap(mine().findViewById(R.id.login_msg_layout));
        RetrievePasswordActivity retrieve = (RetrievePasswordActivity) tap(login.findViewById(R.id.tv_forget));
        type(retrieve, R.id.et_phone, PHONE);
        tap(retrieve.findViewById(R.id.tv_get_code));
        type(retrieve, R.id.et_code, server.lastSmsCode(PHONE));
        type(retrieve, R.id.et_password, "qwe123");
        type(retrieve, R.id.et_re_password, "qwe123");
        tap(retrieve.findViewById(R.id.btn_retrieve_password));
        assertEquals(str(R.string.sms_passwd_suc), toast());
        assertTrue(retrieve.isFinishing());
        // Succeeds only if the server now accepts the new password.
        assertTrue(logsIn(PHONE, "qwe123"));
    }

    /** Mine, then the account manager, as the app reaches it. */
    private AccountManagerActivity accountManager() {
        loggedIn(PHONE);
        MyActivity mine = mine();
        return (AccountManagerActivity) tap(mine.findViewById(R.id.account_management_layout));
    }

    @Test
    public void changeLoginPassword() {
        AccountManagerActivity manager = accountManager();
        ChangePasswordActivity change = (ChangePasswordActivity) tap(manager.findViewById(R.id.reset_password_layout));
        type(change, R.id.et_old_password, "abc999");
        type(change, R.id.et_new_password, "xyz789");
        type(change, R.id.et_re_new_password, "xyz789");
        tap(change.findViewById(R.id.btn_change_password));
        // A wrong old password shows pass_err and keeps the screen open, so the same screen is
        // retried below.
        assertEquals(str(R.string.pass_err), toast());

        type(change, R.id.et_old_password, PASSWORD);
        tap(change.findViewById(R.id.btn_change_password));
        assertEquals(str(R.string.pas_change_suc), toast());
        assertTrue(change.isFinishing());
        assertTrue(logsIn(PHONE, "xyz789"));
    }

    @Test
    public void setThenChangePayPassword() throws Exception {
        // An empty paypass makes the screen a first-time setup, titled set_pay_password; the
        // second visit shows reset_pay_password.
        server.user(PHONE).put("paypass", "");
        AccountManagerActivity manager = accountManager();
        ChangePayPasswordActivity pay = (ChangePayPasswordActivity) tap(manager.findViewById(R.id.reset_pay_password_layout));
        assertEquals(str(R.string.set_pay_password), text(pay, R.id.title_text));
        tap(pay.findViewById(R.id.tv_get_code));
        type(pay, R.id.et_code, server.lastSmsCode(PHONE));
        type(pay, R.id.et_password, "654321");
        type(pay, R.id.et_re_password, "654321");
        tap(pay.findViewById(R.id.btn_retrieve_password));
        assertEquals(str(R.string.pas_change_suc), toast());
        assertTrue(pay.isFinishing());
        // The stored value changes with each pay password set, so the second check below proves
        // the reset replaced it.
        assertEquals("c33367701511b4f6020ec61ded352059", server.user(PHONE).optString("paypass"));
        AppHost.settle();

        pay = (ChangePayPasswordActivity) tap(manager.findViewById(R.id.reset_pay_password_layout));
        assertEquals(str(R.string.reset_pay_password), text(pay, R.id.title_text));
        tap(pay.findViewById(R.id.tv_get_code));
        type(pay, R.id.et_code, server.lastSmsCode(PHONE));
        type(pay, R.id.et_password, "112233");
        type(pay, R.id.et_re_password, "112233");
        tap(pay.findViewById(R.id.btn_retrieve_password));
        assertTrue(pay.isFinishing());
        assertEquals("d0970714757783e6cf17b26fb8e2298f", server.user(PHONE).optString("paypass"));
    }

    @Test
    public void accountManagerShowsTheUserAndLogsOut() throws Exception {
        // The real name is shown after the deal_name label.
        server.user(PHONE).put("uname", "张三");
        AccountManagerActivity manager = accountManager();
        assertEquals(PHONE, text(manager, R.id.user_id));
        assertEquals(str(R.string.deal_name) + "张三", text(manager, R.id.name));
        assertEquals("众筹新人", text(manager, R.id.nick_name));

        tap(manager.findViewById(R.id.logout_layout));
        assertTrue(manager.isFinishing());
        // Logout clears the token and returns to Mine, which shows the login prompt again.
        assertEquals("", PreferenceUtils.getPrefString(app, "token", ""));
        MyActivity mine = (MyActivity) main.getLocalActivityManager().getCurrentActivity();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.login_msg_layout).getVisibility());
    }

    @Test
    public void changeNickname() {
        AccountManagerActivity manager = accountManager();
        ChangeNickNameActivity nick = (ChangeNickNameActivity) tap(manager.findViewById(R.id.nick_name));
        type(nick, R.id.nick_name, "新昵称");
        // The title bar's right text saves the nickname, and its result updates the manager's row.
        tap(nick.findViewById(R.id.title_right_tv));
        assertTrue(nick.isFinishing());
        returnResult(nick, manager);
        assertEquals("新昵称", text(manager, R.id.nick_name));
    }

    @Test
    public void changeAvatarFromTheCamera() throws Exception {
        // The camera path is taken only when external storage reports it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountManagerActivity manager = accountManager();
        manager.findViewById(R.id.mine_top_avator).performClick();
        takeAndCrop(manager, true);
        String head = server.user(PHONE).optString("head");
        // The uploaded avatar's URL must lie under /upfile/ on the server; the URL is the failure
        // message.
        assertTrue(head, head.startsWith(server.baseUrl() + "/upfile/"));
        assertTrue(shown(head));
    }

    // ------------------------------------------------------------------ the rules

    private void expect(int message, View button) {
        // Taps, then compares the latest toast with the expected string resource.
        tap(button);
        assertEquals(str(message), toast());
    }

    @Test
    public void registerChecksComeInTheCodesOrder() {
        RegisterActivity register = open(RegisterActivity.class, null);
        View button = register.findViewById(R.id.btn_register);
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(false);
        // Each expect passes only when every earlier check is satisfied, so this sequence fixes
        // the order in which registration validates its fields.
        expect(R.string.agreement, button);
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        expect(R.string.nick_name_alert, button);
        // Builds a nickname of 111 copies of '名'; the message checked is the one the screen shows
        // for it.
        type(register, R.id.et_nick_name, new String(new char[111]).replace('\0', '名'));
        expect(R.string.phone_number_num_alert, button);
        type(register, R.id.et_nick_name, "小明");
        expect(R.string.phone_number_alert, button);
        // Ten digits are refused; the eleven digits below pass this check.
        type(register, R.id.et_phone, "1390000000");
        expect(R.string.phone_number_num_alert, button);
        type(register, R.id.et_phone, "13900000001");
        expect(R.string.code_alert, button);
        type(register, R.id.et_code, "123456");
        expect(R.string.password_alert, button);
        // Five characters fail the length check; six digits pass it but fail the rule that the
        // password may not be all numbers.
        type(register, R.id.et_password, "abc12");
        expect(R.string.password_six_alert, button);
        type(register, R.id.et_password, "123456");
        expect(R.string.password_num_alert, button);
        // After every refusal, no user record may have been created.
        assertNull(server.user("13900000001"));
    }

    @Test
    public void smsCodesWrongOrExpiredAreRefused() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        type(register, R.id.et_nick_name, "小明");
        type(register, R.id.et_phone, "13900000001");
        type(register, R.id.et_password, "abc123");
        tap(register.findViewById(R.id.tv_get_code));
        String code = server.lastSmsCode("13900000001");
        type(register, R.id.et_code, wrong(code));
        expect(R.string.sms_code_error, register.findViewById(R.id.btn_register));
        // After expiry, even the correct code is refused.
        server.expireSmsCodes();
        type(register, R.id.et_code, code);
        expect(R.string.sms_code_error, register.findViewById(R.id.btn_register));
        assertNull(server.user("13900000001"));

        // Opens binding directly as a QQ sign-in, as the login screen would.
        BoundActivity bound = open(BoundActivity.class, new Intent().putExtra("loginType", 3).putExtra("openId", "qq_1"));
        type(bound, R.id.et_phone, PHONE);
        tap(bound.findViewById(R.id.tv_get_code));
        type(bound, R.id.et_code, wrong(server.lastSmsCode(PHONE)));
        tap(bound.findViewById(R.id.btn_bound));
        assertEquals("绑定失败，短信验证码错误或已过期", toast());

        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class, null);
        type(retrieve, R.id.et_phone, PHONE);
        tap(retrieve.findViewById(R.id.tv_get_code));
        type(retrieve, R.id.et_code, server.lastSmsCode(PHONE));
        // The code expires after it has been typed, so the refusal can come only from the server's
        // expiry check.
        server.expireSmsCodes();
        type(retrieve, R.id.et_password, "qwe123");
        type(retrieve, R.id.et_re_password, "qwe123");
        expect(R.string.sms_code_error, retrieve.findViewById(R.id.btn_retrieve_password));
        // The refused reset must leave the old password in place.
        assertFalse(logsIn(PHONE, "qwe123"));
    }

    @Test
    public void aTakenOrUnknownPhoneIsRefused() {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.et_phone, PHONE);
        // Requesting a code for a phone that is already registered is refused.
        expect(R.string.get_sms_code_filed_or_register, register.findViewById(R.id.tv_get_code));
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        type(register, R.id.et_nick_name, "小明");
        type(register, R.id.et_code, "123456");
        type(register, R.id.et_password, "abc123");
        expect(R.string.phone_number_not_exist, register.findViewById(R.id.btn_register));
        // Only the account created in setup exists afterwards.
        assertEquals(1, server.data().optJSONArray("users").length());

        RetrievePasswordActivity retrieve = open(RetrievePasswordActivity.class, null);
        // This phone has no account, so retrieval must refuse it.
        type(retrieve, R.id.et_phone, "13900000009");
        type(retrieve, R.id.et_code, "123456");
        type(retrieve, R.id.et_password, "qwe123");
        type(retrieve, R.id.et_re_password, "qwe123");
        expect(R.string.phone_number_not_exist, retrieve.findViewById(R.id.btn_retrieve_password));
    }

    @Test
    public void passwordHashingAgreesBetweenRegisterLoginAndChange() {
        RegisterActivity register = open(RegisterActivity.class, null);
        ((CheckBox) register.findViewById(R.id.check_agreement)).setChecked(true);
        type(register, R.id.et_nick_name, "小明");
        type(register, R.id.et_phone, "13900000001");
        tap(register.findViewById(R.id.tv_get_code));
        type(register, R.id.et_code, server.lastSmsCode("13900000001"));
        type(register, R.id.et_password, "abc123");
        tap(register.findViewById(R.id.btn_register));
        // The same password must log in and a different one must not, which shows register and
        // login hash the same way.
        assertTrue(logsIn("13900000001", "abc123"));
        assertFalse(logsIn("13900000001", "abc124"));

        // The change screen is opened directly, so the new user is marked logged in first.
        loggedIn("13900000001");
        ChangePasswordActivity change = open(ChangePasswordActivity.class, null);
        type(change, R.id.et_old_password, "abc123");
        type(change, R.id.et_new_password, "xyz789");
        type(change, R.id.et_re_new_password, "xyz789");
        expect(R.string.pas_change_suc, change.findViewById(R.id.btn_change_password));
        assertTrue(logsIn("13900000001", "xyz789"));
    }

    @Test
    public void loggedOutTheAccountRowsOpenLogin() {
        MyActivity mine = mine();
        int[] rows = {R.id.my_message_layout, R.id.my_wallet_layout, R.id.my_discussion_group_layout,
                R.id.my_investment_layout, R.id.my_project_layout, R.id.my_collection_layout,
                R.id.account_management_layout, R.id.mine_top_avator, R.id.login_msg_layout};
        // While logged out, every account row, including the avatar and the prompt, must send the
        // user to login.
        for (int row : rows) {
            assertEquals(LoginActivity.class.getName(), startedBy(mine.findViewById(row)).getComponent().getClassName());
        }
        // Settings is the one row that opens without login.
        assertEquals("com.cydemex.client.activity.setting.SettingActivity",
                startedBy(mine.findViewById(R.id.setting_layout)).getComponent().getClassName());
    }
}
