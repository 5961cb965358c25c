/*
 * Launches the app through Phone as a launcher would, lets the splash's timers and requests run,
 * then prints the visible texts of the foreground screen, tab by tab when it holds a TabHost.
 * Output goes to standard out, and the test asserts nothing.
 */
package com.cydemex.client.host;

import android.app.Activity;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app as a phone would, against the backend stand-in,
 * runs the splash and its requests, then prints what the screen shows, tab by tab.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PassThroughTabHost.class, PassThroughTabSpec.class})
public class Start {

    @Test
    public void start() {
        Phone phone = Phone.launch();
        print(phone.top());
        // Three two-second runs of the main looper, each followed by settle, give delayed posts
        // time to fire and the requests they start time to be answered.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppHost.settle();
        }
        // Calling top() again follows any screen the splash started.
        Activity top = phone.top();
        AppHost.settle();
        // The platform's tab host id is tried first, then an id named tabhost in the app's own
        // resources.
        TabHost tabs = top.findViewById(android.R.id.tabhost) != null
                ? (TabHost) top.findViewById(android.R.id.tabhost) : findTabHost(top);
        if (tabs == null) {
            print(top);
            return;
        }
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            // Each tab is shown and settled before it is described, so its content is built and
            // its requests are answered.
            tabs.setCurrentTab(i);
            AppHost.settle();
            System.out.println("== " + top.getClass().getSimpleName() + ", tab " + i + ": "
                    + tabs.getCurrentTabTag());
            System.out.println(Phone.describe(tabs.getCurrentView()));
        }
    }

    private static TabHost findTabHost(Activity activity) {
        int id = activity.getResources().getIdentifier("tabhost", "id", activity.getPackageName());
        // getIdentifier gives 0 when no such id exists, and that is read as no tab host.
        return id == 0 ? null : (TabHost) activity.findViewById(id);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println(Phone.describe(activity.getWindow().getDecorView()));
    }
}
