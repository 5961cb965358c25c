package com.cydemex.client;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the investor, authentication, create and my-lists tests: tabs, list rows, texts and
 * the results that finished screens hand back to the screen that started them.
 */
public abstract class ScreensTest extends HostedTest {

    /** A tap that closes a screen: the one below resumes and its requests are answered. */
    protected Activity tapBack(View view) {
        return tap(view);
    }

    /** The list's own rows, without its header and footer. */
    protected static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps row i as a finger would, then follows what it opens. */
    protected Activity tapRow(ListView list, int i) {
        View row = rows(list).getView(i, null, list);
        list.performItemClick(row, i + list.getHeaderViewsCount(), rows(list).getItemId(i));
        return settleScreens();
    }

    /** Taps the check box of row i. */
    protected void check(ListView list, int i) {
        rows(list).getView(i, null, list).findViewById(R.id.select_btn).performClick();
        AppHost.settle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands the result of a finished screen to the one that started it, as the system does. */
    protected void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHost.settle();
    }

    /** Closes the foreground screen and follows the stack back. */
    protected Activity back() {
        phone.top().finish();
        return settleScreens();
    }
}
