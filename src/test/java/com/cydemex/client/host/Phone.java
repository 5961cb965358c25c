package com.cydemex.client.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a phone: it launches the manifest's launcher activity as a launcher would,
 * and starts each activity that the foreground one asks for, as the system's activity manager
 * would. Shared by the tests and the start command.
 */
public class Phone {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();

    /** Starts the backend stand-in, mends the host and launches the launcher activity. */
    public static Phone launch() {
        AppHost.server();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        Phone phone = new Phone();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        phone.start(launch);
        return phone;
    }

    /** Creates, starts and resumes the activity that the intent names, on top of the stack. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).pause();
            }
            mStack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The foreground activity, after following every activity the stack asked to start. */
    public Activity top() {
        follow();
        return mStack.get(mStack.size() - 1).get();
    }

    /**
     * Starts what the activities asked for, in the order they asked, and drops the finished ones.
     * Robolectric keeps one queue of started intents for the whole application and hands out the
     * newest first.
     */
    public void follow() {
        boolean moved = true;
        while (moved) {
            moved = false;
            List<Intent> started = new ArrayList<Intent>();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(0, next);
            }
            for (Intent intent : started) {
                if (intent.getComponent() != null) {
                    start(intent);
                    moved = true;
                }
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).get().isFinishing() && mStack.size() > 1) {
                    ActivityController<? extends Activity> gone = mStack.remove(i);
                    gone.pause().stop().destroy();
                    moved = true;
                    if (i == mStack.size() && !mStack.isEmpty()) {
                        mStack.get(mStack.size() - 1).resume();
                    }
                }
            }
        }
    }

    /** The visible texts of a view tree, one per line, indented by depth. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
