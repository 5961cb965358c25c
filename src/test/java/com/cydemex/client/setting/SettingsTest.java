/*
 * Walks the Mine tab's settings, feedback, guide, registration agreement and share screens by
 * tapping views, then checks the toasts, the started activities and the feedback the server
 * recorded. The helpers chain: feedback() opens from settings(), which opens from mine(true), so
 * both go through a logged-in Mine tab. submit() fills the feedback box and taps submit. After a
 * child activity is finished, phone.follow() is called before the earlier screen is tapped again.
 */
package com.cydemex.client.setting;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import com.cydemex.client.R;
import com.cydemex.client.activity.AgreementActivity;
import com.cydemex.client.activity.ShareActivity;
import com.cydemex.client.activity.guide.GuideActivity;
import com.cydemex.client.activity.login.RegisterActivity;
import com.cydemex.client.activity.setting.AboutUsActivity;
import com.cydemex.client.activity.setting.FeedbackActivity;
import com.cydemex.client.activity.setting.SettingActivity;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, feedback, guide, agreement and the share sheet. */
public class SettingsTest extends HostedTest {

    /** The Mine tab's activity; logged in when asked. */
    private Activity mine(boolean login) {
        // guideAndAgreement passes false because it needs the login row that a logged-out Mine tab
        // offers.
        if (login) {
            loggedIn(PHONE);
        }
        return tab(3);
    }

    private Activity settings() {
        Activity settings = tap(mine(true).findViewById(R.id.setting_layout));
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    private Activity feedback() {
        Activity feedback = tap(settings().findViewById(R.id.feedback_layout));
        assertTrue(feedback instanceof FeedbackActivity);
        return feedback;
    }

    private void submit(Activity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText(text);
        tap(feedback.findViewById(R.id.bt_submit));
    }

    @Test
    public void settingsRows() throws Exception {
        Activity settings = settings();
        tap(settings.findViewById(R.id.notify_setting_layout));
        assertEquals("消息通知设置", ShadowToast.getTextOfLatestToast());

        // A file created in the cache directory gives the test something to watch disappear when
        // the cache is cleared.
        File cached = new File(app.getCacheDir(), "cached.tmp");
        assertTrue(cached.createNewFile());
        tap(settings.findViewById(R.id.clear_cache_layout));
        // The clear only starts once the confirm button in the dialog it opens is tapped.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        // 清除在子线程里进行，完成后回到主线程删除缓存目录并提示
        for (long end = System.currentTimeMillis() + 5000; cached.exists() && System.currentTimeMillis() < end; ) {
            // Sleeping gives the worker thread time to run, and settling then runs what it posted
            // to the main thread. The 5000 ms deadline keeps a stuck clear from hanging the test;
            // the assertFalse that follows reports it instead.
            Thread.sleep(10);
            AppHost.settle();
        }
        assertFalse(cached.exists());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

        Activity about = tap(settings.findViewById(R.id.about_us_layout));
        assertTrue(about instanceof AboutUsActivity);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // Finishing the about screen and calling phone.follow() returns to settings before
        // version_update_layout is tapped.
        about.finish();
        phone.follow();

        tap(settings.findViewById(R.id.version_update_layout));
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Activity feedback = feedback();
        submit(feedback, "希望增加夜间模式");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The server records each submission as an object in its "feedback" array; the first holds
        // the text under "content".
        assertEquals("希望增加夜间模式", server.data().getJSONArray("feedback").getJSONObject(0).getString("content"));
    }

    @Test
    public void feedbackResultCodes() throws Exception {
        Activity feedback = feedback();
        // Empty text is refused with a toast before anything reaches the server.
        submit(feedback, "");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        // 只有空格的内容会发出，后台回 1
        submit(feedback, "   ");
        // The activity stays open after a failure, so the user can edit and resubmit.
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // Zero entries after both the empty and the blank submission, so neither was stored.
        assertEquals(0, server.data().getJSONArray("feedback").length());

        // The offline failure shows the same text as the previous toast, so resetting makes sure
        // the assertion that follows is met by a new toast.
        ShadowToast.reset();
        server.stop();
        submit(feedback, "后台不在");
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void guideAndAgreement() {
        Activity mine = mine(false);
        Activity guide = tap(mine.findViewById(R.id.novice_help_layout));
        assertTrue(guide instanceof GuideActivity);
        assertEquals("新手帮助", ((TextView) guide.findViewById(R.id.title_text)).getText().toString());
        guide.finish();
        phone.follow();

        // Logged out, the login row opens the login screen, which leads to registration and then
        // to the agreement.
        Activity login = tap(mine.findViewById(R.id.login_msg_layout));
        Activity register = tap(login.findViewById(R.id.btn_register));
        assertTrue(register instanceof RegisterActivity);
        Activity agreement = tap(register.findViewById(R.id.tv_agreement));
        assertTrue(agreement instanceof AgreementActivity);
        assertEquals("示例网电子注册协议", ((TextView) agreement.findViewById(R.id.title_text)).getText().toString());
        // The agreement page is a WebView; the shadow reports the last URL it was asked to load.
        assertEquals("http://www.crowdfund.example/info/zcxy",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(agreement.findViewById(R.id.title_left));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void shareSheetFromSettings() {
        Activity settings = settings();
        Activity share = tap(settings.findViewById(R.id.aecommend_to_friends_layout));
        assertTrue(share instanceof ShareActivity);
        // The wx share is only checked for finishing the sheet; no toast is asserted for it.
        tap(share.findViewById(R.id.tv_share_wx));
        assertTrue(share.isFinishing());
        phone.follow();

        share = tap(settings.findViewById(R.id.aecommend_to_friends_layout));
        tap(share.findViewById(R.id.tv_share_qq));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        phone.follow();

        // The wb share shows the same toast text as qq, so resetting makes the next check depend
        // on a fresh toast.
        ShadowToast.reset();
        share = tap(settings.findViewById(R.id.aecommend_to_friends_layout));
        tap(share.findViewById(R.id.tv_share_wb));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
