package com.cydemex.client.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.cydemex.client.R;

import com.cydemex.client.utils.PreferenceUtils;
import com.cydemex.stub.server.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app under Robolectric with the host glue, against a backend stand-in
 * in its starting state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PassThroughTabHost.class, PassThroughTabSpec.class})
public abstract class HostedTest {
    /** The seeded account of the backend's data file. */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected BackendServer server;
    protected Application app;
    protected Phone phone;

    @Before
    public void host() {
        AppHost.dropPendingRequests();
        server = AppHost.freshServer();
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        AppHost.freshDatabase(app);
        AppHost.freshStatics();
        phone = new Phone();
    }

    /** Keeps a login the way LoginActivity does: the preferences userid and token. */
    protected void loggedIn(String phoneNumber) {
        String token = server.login(phoneNumber);
        PreferenceUtils.setPrefString(app, "userid", server.user(phoneNumber).optString("id"));
        PreferenceUtils.setPrefString(app, "token", token);
    }

    /** Launches the app from its launcher activity and runs the splash into the main tabs. */
    protected Activity launchToMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        phone.start(launch);
        AppHost.settle();
        idle(Duration.ofSeconds(3));
        return settleScreens();
    }

    /**
     * Waits for the requests, brings up the screens they opened (or the one underneath a finished
     * screen), then waits for the requests those send.
     */
    protected Activity settleScreens() {
        AppHost.settle();
        phone.top();
        AppHost.settle();
        return phone.top();
    }

    /** Launches the app and taps the bottom tab at index (0 home, 1 create, 2 investor, 3 mine). */
    protected Activity tab(int index) {
        return tab(launchToMain(), index);
    }

    /** Taps a bottom tab of the main screen and gives the activity it shows. */
    protected static Activity tab(Activity main, int index) {
        TabHost host = (TabHost) main.findViewById(R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(index).performClick();
        AppHost.settle();
        return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
    }

    /** Starts a screen as its callers do, then waits for its requests and what they open. */
    protected <T extends Activity> T open(Class<T> type, Intent extras) {
        Intent intent = extras == null ? new Intent() : new Intent(extras);
        intent.setClass(app, type);
        T activity = phone.start(intent);
        settleScreens();
        return activity;
    }

    /** A tap, then the requests it sends and the screens it opens. */
    protected Activity tap(View view) {
        view.performClick();
        return settleScreens();
    }

    /**
     * Pulls a list down past its pull header from its first row and lets go. The refresh is
     * answered after the list's pressed-state delay, as over a phone's network.
     */
    protected void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        int top = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).getTop() + 5;
        server.setReplyDelay(500);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, top, 0));
        for (int y = top + 50; y <= top + 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, top + 600, 0));
        idle(Duration.ofMillis(200));
        server.setReplyDelay(0);
    }

    /** Lets the clock run, then waits for the requests that it set off. */
    protected void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        AppHost.settle();
    }
}
