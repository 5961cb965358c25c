/*
 * Robolectric tests cover the home tab's equity, reward and loan lists against a fake backend.
 * page launches the app, switches home to a tab by its button and returns that tab's fragment.
 * Tests then count project rows with rows, open projects with tapRow or tapBanner, and read the
 * phone's top screen. back finishes the screen on top so the next tap starts from the list again.
 * Backend data such as added projects or a stopped server is changed through server before or
 * between actions.
 */
package com.cydemex.client.activity.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.ebcf.EBCFDetailsActivity;
import com.cydemex.client.activity.ebcf.EBCFFragment;
import com.cydemex.client.activity.lbcf.LBCFDetailsActivity;
import com.cydemex.client.activity.lbcf.LBCFFragment;
import com.cydemex.client.activity.recf.RECFDetailsActivity;
import com.cydemex.client.activity.recf.RECFFragment;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The home tab's three project lists: banners, rows from the tables, refresh and load more. */
public class ProjectListTest extends HostedTest {

    /** The 2 rows of headers above the projects: the pull-to-refresh header and the banners. */
    private static final int HEADERS = 2;

    private Activity mMain;
    private HomeActivity mHome;

    /** Starts the app and shows the home tab's page that the button names. */
    private Fragment page(int button, Class<? extends Fragment> type) {
        // Every test calls this first. It starts the app anew and keeps the main tab host and its
        // home child.
        mMain = launchToMain();
        mHome = (HomeActivity) ((ActivityGroup) mMain).getLocalActivityManager().getCurrentActivity();
        tap(mHome.findViewById(button));
        for (Fragment f : mHome.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(
                page instanceof EBCFFragment ? R.id.ebcf_object_list
                        : page instanceof RECFFragment ? R.id.recf_object_list : R.id.lbcf_object_list);
    }

    private static int rows(ListView list) {
        // The count excludes the two headers and one footer, so an adapter count of 7 means 4
        // projects.
        return list.getAdapter().getCount() - HEADERS - 1;
    }

    /** Taps the row of the project at that index, as the list delivers a tap. */
    private Activity tapRow(ListView list, int index) {
        // A project index is shifted past the headers, so index 0 is adapter position 2.
        int position = HEADERS + index;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        AppHost.settle();
        return phone.top();
    }

    /** Taps the banner that the carousel shows. */
    private Activity tapBanner(Fragment page) {
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown banner is the child whose left edge equals the pager's scroll offset; the
            // other children are off-screen pages. The test fails if none lines up.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return tap(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no banner shown");
    }

    private Activity back(Activity screen) {
        // The screen is finished and the one now on top is returned, usually the list.
        screen.finish();
        return phone.top();
    }

    private static String advert(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.advert_tv)).getText().toString();
    }

    private String banners(int tid) throws Exception {
        // Banner text sits in the backend data under "banners", keyed by the tab's number as a
        // string. The tests use 15 for equity, 16 for loan and 17 for reward.
        return server.data().getJSONObject("banners").getJSONObject(String.valueOf(tid)).getString("adstring");
    }

    private static void assertDetail(Activity detail, Class<?> type, String projectId) {
        // The class must match exactly; a subclass would fail.
        assertEquals(type, detail.getClass());
        assertEquals(projectId, detail.getIntent().getStringExtra("project_id_key"));
    }

    @Test
    public void equityListShowsBannersAndRowsThatOpenTheirProject() throws Exception {
        Fragment page = page(R.id.ebcf_btn, EBCFFragment.class);
        assertEquals(banners(15), advert(page));
        ListView list = list(page);
        assertEquals(4, rows(list));
        // Newest first.
        Activity detail = tapRow(list, 0);
        assertDetail(detail, EBCFDetailsActivity.class, "e3");
        assertEquals(1, detail.getIntent().getIntExtra("value_type_key", 0));
        // The banner opens e1, which is not the newest project.
        assertDetail(tapBanner(page), EBCFDetailsActivity.class, "e1");
    }

    @Test
    public void rewardListWithItsCommonwealEntry() throws Exception {
        Fragment page = page(R.id.recf_btn, RECFFragment.class);
        assertEquals(banners(17), advert(page));
        ListView list = list(page);
        assertEquals(3, rows(list));
        assertDetail(tapRow(list, 0), RECFDetailsActivity.class, "r3");
        // The detail screen is closed first so the banner is tapped with the list page on top
        // again.
        back(phone.top());
        assertDetail(tapBanner(page), RECFDetailsActivity.class, "r1");
        back(phone.top());
        // The commonweal entry opens the reward detail screen with value type 2.
        Activity commonweal = tap(page.getView().findViewById(R.id.public_welfare));
        assertEquals(RECFDetailsActivity.class, commonweal.getClass());
        assertEquals(2, commonweal.getIntent().getIntExtra("value_type_key", 0));
    }

    @Test
    public void loanListShowsTheLoanBanners() throws Exception {
        Fragment page = page(R.id.lbcf_btn, LBCFFragment.class);
        assertEquals(banners(16), advert(page));
        ListView list = list(page);
        assertEquals(3, rows(list));
        assertDetail(tapRow(list, 0), LBCFDetailsActivity.class, "l3");
        back(phone.top());
        assertDetail(tapBanner(page), LBCFDetailsActivity.class, "l1");
    }

    /** Adds equity projects to the backend, each newer than the last. */
    private void addEquity(int count) throws Exception {
        JSONArray projects = server.data().getJSONArray("projects");
        JSONObject model = projects.getJSONObject(0);
        for (int i = 0; i < count; i++) {
            JSONObject copy = new JSONObject(model.toString());
            // The pid takes the array length before the copy is added, so it is unique. The
            // creation time is the current time in seconds plus that length, so each copy is newer
            // than the one before. For example, with 4 projects the first copy gets n4 and now +
            // 4.
            copy.put("pid", "n" + projects.length()).put("cjsj", System.currentTimeMillis() / 1000 + projects.length());
            projects.put(copy);
        }
    }

    private void loadMore(ListView list) {
        // The footer content view acts as the load-more trigger.
        tap(list.findViewById(R.id.xlistview_footer_content));
    }

    @Test
    public void listsPageByTwentyAndRefreshFromTheFirstPage() throws Exception {
        // 21 projects: the second page holds exactly one row
        addEquity(17);
        ListView list = list(page(R.id.ebcf_btn, EBCFFragment.class));
        assertEquals(20, rows(list));
        loadMore(list);
        assertEquals(21, rows(list));
        // Once the last page has loaded, another load more adds nothing.
        loadMore(list);
        assertEquals(21, rows(list));

        // The one new project is the newest, with pid n21, since the array held 21 before it was
        // added.
        addEquity(1);
        pullDown(list);
        // A refresh starts again from the first page, newest first.
        assertEquals(20, rows(list));
        assertEquals("n" + (server.data().getJSONArray("projects").length() - 1),
                tapRow(list, 0).getIntent().getStringExtra("project_id_key"));
        back(phone.top());
        // After the refresh there are 22 projects, so the second page now brings 2 rows.
        loadMore(list);
        assertEquals(22, rows(list));
    }

    @Test
    public void aFailedLoadStopsTheLoanListsSpinner() {
        ListView list = list(page(R.id.lbcf_btn, LBCFFragment.class));
        // With the server stopped, the load fails. performClick is used instead of tap so the
        // spinner can be seen before AppHost.settle runs the request.
        server.stop();
        list.findViewById(R.id.xlistview_footer_content).performClick();
        View spinner = list.findViewById(R.id.xlistview_footer_progressbar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AppHost.settle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(3, rows(list));
    }
}
