/*
 * Drives the app's start from the launcher intent through the splash screen and its start ad into
 * the tabbed main screen, against the hosted server whose data a test edits before launching.
 * splash() starts the launcher activity and answers its requests, and the tests then run time
 * forward with idle to see when the splash hands over to MainActivity. A static flag makes the
 * first test in a JVM do one warm-up launch, so the splash's real-time ad cutoff is met later.
 * tab() reaches into the ActivityGroup for its current child, which is how the main-tab checks see
 * HomeActivity and the other tabs, and the init reply is checked through static fields of
 * WCApplication.
 */
package com.cydemex.client;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.cydemex.client.activity.create.CreateActivity;
import com.cydemex.client.activity.investor.InvestorActivity;
import com.cydemex.client.activity.main.AdverDetailActivity;
import com.cydemex.client.activity.main.FilterActivity;
import com.cydemex.client.activity.main.HomeActivity;
import com.cydemex.client.activity.main.MainActivity;
import com.cydemex.client.activity.main.WelcomeActivity;
import com.cydemex.client.activity.mine.MyActivity;
import com.cydemex.client.activity.search.SearchActivity;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;
import com.cydemex.client.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash and start ad, the main tabs and the home tab. */
public class StartTest extends HostedTest {

    /**
     * Static so it outlives each test instance: the first test in the JVM sets it and does the
     * warm-up, and every later test skips it.
     */
    private static boolean sWarm;

    @Before
    public void forgetEarlierStarts() {
        // The splash takes an ad answered within 3.5 s of real time: the first run in a JVM
        // (classes loaded, the HTTP client built) would be too slow for it.
        if (!sWarm) {
            sWarm = true;
            // The warm-up activity is built outside phone, its requests are answered, and it is
            // taken all the way to destroy so it is not left as a screen.
            ActivityController<WelcomeActivity> warm = Robolectric.buildActivity(WelcomeActivity.class).setup();
            AppHost.settle();
            warm.pause().stop().destroy();
            // Ten seconds outlasts the splash timers tested below (3 s, the 3.5 s ad cutoff and
            // the ad's dwell), so any start the warm-up splash scheduled is run now rather than
            // inside a later test.
            idle(Duration.ofSeconds(10));
            // Each call removes one recorded started intent, so the loop empties the queue; its
            // body is left empty on purpose.
            while (shadowOf(warm.get()).getNextStartedActivity() != null) {
                // forget what it started
            }
        }
    }

    /** Launches the launcher activity and answers its requests, with the clock not yet run. */
    private WelcomeActivity splash() {
        // The package manager's launch intent starts whatever the manifest marks as the launcher;
        // the assignment expects that to be WelcomeActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = phone.start(launch);
        AppHost.settle();
        return welcome;
    }

    private static Activity tab(Activity main) {
        // MainActivity is an ActivityGroup, so the visible tab is the local activity manager's
        // current activity and not phone.top().
        return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void splashShowsTheStartAdThenOpensMain() {
        WelcomeActivity welcome = splash();
        assertTrue(shown(welcome, R.id.rl_adver));
        assertSame(welcome, phone.top());
        // Until the timer fires the splash stays on top; three more seconds of clock bring
        // MainActivity forward.
        idle(Duration.ofSeconds(3));
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void tappingTheAdOpensMainAndTheAdPage() {
        WelcomeActivity welcome = splash();
        Activity page = tap(welcome.findViewById(R.id.iv_adver_cover));
        assertTrue(page instanceof AdverDetailActivity);
        // The ad page gets the startad entry's url in the "adver_url" extra.
        assertEquals(server.data().optJSONObject("startad").optString("url"), page.getIntent().getStringExtra("adver_url"));
        // Backing out of the ad page reveals MainActivity, which the tap on the ad started as
        // well.
        assertTrue(tap(page.findViewById(R.id.adver_back)) instanceof MainActivity);
    }

    @Test
    public void skipOpensMainOnce() {
        WelcomeActivity welcome = splash();
        Activity main = tap(welcome.findViewById(R.id.tv_skip));
        assertTrue(main instanceof MainActivity);
        // Six seconds outlasts the splash timer and the ad's dwell, so if a timer still fired
        // after the skip it would record a second start here.
        idle(Duration.ofSeconds(6));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void withoutAnAdTheInitReplyIsStoredAndMainOpens() {
        server.data().remove("startad");
        WelcomeActivity welcome = splash();
        assertFalse(shown(welcome, R.id.rl_adver));
        idle(Duration.ofSeconds(3));
        assertTrue(phone.top() instanceof MainActivity);
        // Even without an ad the init reply is handled, and its "show" value is stored under
        // main_tab_show_msg.
        assertEquals("1,2,3", PreferenceUtils.getPrefString(app, "main_tab_show_msg", ""));
        // The industry lists get a "不限" entry first; the day lists are named by their numbers.
        assertEquals(6, WCApplication.gfilterInfo.size());
        assertEquals("不限", WCApplication.gfilterInfo.get(0).filterName);
        assertEquals("45", WCApplication.hmjsjList.get(2).filterName);
        assertEquals(45, WCApplication.hmjsjList.get(2).filterId);
        assertEquals(1, WCApplication.mShowGyinfo);
    }

    @Test
    public void theAdStaysItsDwellTimeOrFiveSeconds() throws Exception {
        // The ad's timer replaces the splash's 3 s one. (Starting the activity runs the clock
        // about 1 s already.)
        server.data().getJSONObject("startad").put("dwelltime", 6);
        splash();
        idle(Duration.ofSeconds(4));
        assertTrue(phone.top() instanceof WelcomeActivity);
        idle(Duration.ofMillis(2500));
        assertTrue(phone.top() instanceof MainActivity);

        server.data().getJSONObject("startad").remove("dwelltime");
        // Closing main lets the second splash start from the launcher again.
        phone.top().finish();
        splash();
        idle(Duration.ofMillis(3500));
        assertTrue(phone.top() instanceof WelcomeActivity);
        idle(Duration.ofMillis(1500));
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void aLateAdIsNotShown() {
        // An ad answered more than 3.5 s after the splash began is dropped; the 3 s timer goes on.
        server.setReplyDelay(3600);
        WelcomeActivity welcome = splash();
        server.setReplyDelay(0);
        assertFalse(shown(welcome, R.id.rl_adver));
        idle(Duration.ofSeconds(3));
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void aFailedAdOpensMainOnce() {
        // With the server stopped the ad request fails and main opens before any time is run; the
        // 3 s idle then checks that the splash timer does not start it a second time.
        server.stop();
        WelcomeActivity welcome = splash();
        assertTrue(phone.top() instanceof MainActivity);
        idle(Duration.ofSeconds(3));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void mainTabsShowTheirActivitiesAndTheUsersInfo() {
        // Logging in before launch gives the main screen a user whose phone number it loads into
        // WCApplication.
        loggedIn(PHONE);
        Activity main = launchToMain();
        assertTrue(main instanceof MainActivity);
        assertEquals(PHONE, WCApplication.mUserinfo.phoneNumber);
        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        Class<?>[] expected = {HomeActivity.class, CreateActivity.class, InvestorActivity.class, MyActivity.class};
        assertEquals(expected.length, tabs.getTabWidget().getTabCount());
        // The loop goes from the last tab down to the first, and after each tap the group's
        // current activity must be the class expected at that index.
        for (int i = expected.length - 1; i >= 0; i--) {
            tap(tabs.getTabWidget().getChildTabViewAt(i));
            assertSame(expected[i], tab(main).getClass());
        }
    }

    @Test
    public void homeTitleButtonsAndBackTwice() {
        Activity main = launchToMain();
        HomeActivity home = (HomeActivity) tab(main);
        // The default init data gives three home pages; the test below shows that "show" controls
        // this count.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_fragment_content)).getAdapter().getCount());
        Activity filter = tap(home.findViewById(R.id.title_left));
        assertTrue(filter instanceof FilterActivity);
        // The title-left buttons of filter and search close their screen, so the tap comes back to
        // main itself.
        assertSame(main, tap(filter.findViewById(R.id.title_left)));
        Activity search = tap(home.findViewById(R.id.title_right));
        assertTrue(search instanceof SearchActivity);
        assertSame(main, tap(search.findViewById(R.id.title_left)));

        // The key goes through the tab shell's window to the home tab. (Under the host a tab's
        // activity has no parent, so its finish() does not reach MainActivity.)
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.getWindow().getDecorView().dispatchKeyEvent(back);
        // The first back press only shows the press-again toast and leaves the home tab running.
        assertEquals(app.getString(R.string.pressed_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        main.getWindow().getDecorView().dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homePagesFollowShow() throws Exception {
        // With show "1,3" two of the three pages are kept and the recf button is hidden; tapping
        // lbcf selects pager index 1, which is the second of the kept pages.
        server.data().getJSONObject("init").put("show", "1,3");
        HomeActivity home = (HomeActivity) tab(launchToMain());
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_fragment_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(shown(home, R.id.recf_btn));
        tap(home.findViewById(R.id.lbcf_btn));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.lbcf_btn).isSelected());
        assertFalse(home.findViewById(R.id.ebcf_btn).isSelected());
    }
}
