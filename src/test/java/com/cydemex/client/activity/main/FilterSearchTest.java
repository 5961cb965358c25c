/*
 * Robolectric tests drive the filter screen (left title button on home) and the search screen
 * (right title button) against a fake backend whose JSON data a test edits before it opens the
 * screen. Each test reaches a screen with fromHome, gets a fragment's root view with page or
 * fragment, then acts through tap, pick, search, chooseCity or touch and reads the list back with
 * names. Project rows are told apart from list headers and footers by a non-null tag under
 * R.id.tag_second, which both names and tapRow rely on. The sorting, spinner, city picker and
 * empty-search rules each get their own test.
 */
package com.cydemex.client.activity.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydemex.client.R;
import com.cydemex.client.activity.city.CityActivity;
import com.cydemex.client.activity.ebcf.EBCFDetailsActivity;
import com.cydemex.client.activity.ebcf.EBCFFilterFragment;
import com.cydemex.client.activity.search.EBCFSearchFragment;
import com.cydemex.client.activity.search.SearchActivity;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.cydemex.client.activity.city.CityAdapter;
import com.cydemex.client.activity.city.ExpandListSideBar;
import com.cydemex.client.activity.lbcf.LBCFFilterFragment;
import com.cydemex.client.activity.lbcf.WillBidActivity;
import com.cydemex.client.activity.recf.RECFFilterFragment;
import com.cydemex.client.activity.search.RECFSearchFragment;
import com.cydemex.client.bean.AreaInfo;
import com.cydemex.client.bean.CreditProjectInfo;
import com.cydemex.client.view.NiceSpinner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterSearchTest extends HostedTest {

    /** Industry and sort reload the equity list from the first page, load more appends, a row opens its project. */
    @Test
    public void filterAndSortReloadTheListAndARowOpensItsProject() throws Exception {
        // There are 4 seeded projects, which is the unfiltered count the city test sees; with
        // these 21 the total is 25, so the first page shows 20 and one load more brings the other
        // 5.
        addEquityProjects(21);
        FragmentActivity filter = fromHome(R.id.title_left);
        View page = page(filter, EBCFFilterFragment.class);
        ListView list = list(page, R.id.ebcf_object_filter_list);
        List<String> first = names(list);
        assertEquals(20, first.size());
        // The footer content view is the load-more trigger. The next assertion checks that the
        // first 20 names stay as the prefix, so new rows are appended and the list is not
        // replaced.
        tap(page.findViewById(R.id.xlistview_footer_content));
        assertEquals(25, names(list).size());
        assertEquals(first, names(list).subList(0, 20));

        // The 21 added projects carry an industry id that no spinner item offers, so only a seeded
        // project can match this pick.
        pick(page, "医疗健康");
        assertEquals(Arrays.asList("基层诊所云系统"), names(list));
        // Picking the spinner's placeholder item lifts the industry filter. The count is 20 and
        // not 25 because the reload starts again from the first page.
        pick(page, "行业");
        assertEquals(20, names(list).size());
        // progress_layout acts as a sort column. Two taps on it give two different orders, and the
        // first two names pin each order.
        tap(page.findViewById(R.id.progress_layout));
        assertEquals(Arrays.asList("亲子阅读空间", "生态果园直供"), names(list).subList(0, 2));
        tap(page.findViewById(R.id.progress_layout));
        assertEquals(Arrays.asList("基层诊所云系统", "智能社区服务平台"), names(list).subList(0, 2));

        // tapRow returns the screen that is on top after the tap settles. The value type extra is
        // 1 for an equity project.
        Activity detail = tapRow(list, "智能社区服务平台");
        assertTrue(detail instanceof EBCFDetailsActivity);
        assertEquals("e1", detail.getIntent().getStringExtra("project_id_key"));
        assertEquals(1, detail.getIntent().getIntExtra("value_type_key", 0));
    }

    /** The region row opens the city list; a city narrows the equity list, the "#" row clears it. */
    @Test
    public void aCityFromThePickerNarrowsTheEquityList() {
        // No projects are added here, so the list holds only the 4 seeded projects.
        FragmentActivity filter = fromHome(R.id.title_left);
        View page = page(filter, EBCFFilterFragment.class);
        ListView list = list(page, R.id.ebcf_object_filter_list);

        // chooseCity goes through the picker screen and then delivers its result back to this
        // filter screen.
        chooseCity(filter, page, "北京");
        assertEquals("北京", ((TextView) page.findViewById(R.id.region)).getText().toString());
        assertEquals(Arrays.asList("亲子阅读空间", "智能社区服务平台"), names(list));

        // The "#" row resets the label to its placeholder text and brings back all 4 projects.
        chooseCity(filter, page, "#");
        assertEquals("区域", ((TextView) page.findViewById(R.id.region)).getText().toString());
        assertEquals(4, names(list).size());
    }

    /** The typed word finds its projects, pages load more, the clean button empties the box, a row opens its project. */
    @Test
    public void aKeywordFindsProjectsPageByPage() throws Exception {
        // All 21 added titles contain the keyword searched next. The search returns 20 on the
        // first page and 21 after load more, so no seeded title contains that keyword.
        addEquityProjects(21);
        FragmentActivity search = fromHome(R.id.title_right);
        assertTrue(search instanceof SearchActivity);
        View page = page(search, EBCFSearchFragment.class);
        ListView list = list(page, R.id.ebcf_object_list);

        search(page, "加页");
        assertEquals(20, names(list).size());
        tap(page.findViewById(R.id.xlistview_footer_content));
        assertEquals(21, names(list).size());

        // A new search replaces the list instead of adding to it.
        search(page, "社区");
        assertEquals(Arrays.asList("智能社区服务平台"), names(list));
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_clean).getVisibility());
        // The clean button empties the box and hides itself as INVISIBLE, not GONE.
        tap(page.findViewById(R.id.search_clean));
        assertEquals("", ((EditText) page.findViewById(R.id.search_view)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.search_clean).getVisibility());

        // The list still holds the last result after the box is cleared, so clearing the text does
        // not run a new search.
        Activity detail = tapRow(list, "智能社区服务平台");
        assertTrue(detail instanceof EBCFDetailsActivity);
        assertEquals("e1", detail.getIntent().getStringExtra("project_id_key"));
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    /** NiceSpinner hands its pick over as the fragments check it: the spinner's own id, a TextView, the list index. */
    @Test
    public void theSpinnersPickCarriesItsIdATextViewAndTheIndex() {
        // fragment is used here instead of page because the listener below must forward the pick
        // to the fragment itself.
        FragmentActivity filter = fromHome(R.id.title_left);
        final RECFFilterFragment fragment = fragment(filter, RECFFilterFragment.class);
        View page = fragment.getView();
        NiceSpinner spinner = (NiceSpinner) page.findViewById(R.id.business_filter);
        assertEquals("行业", spinner.getText().toString());
        final List<Object> seen = new ArrayList<Object>();
        // Setting this listener replaces the fragment's own one. The wrapper therefore records the
        // three arguments and then calls fragment.onItemSelected, so the list is still filtered.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                seen.add(parent.getId());
                // The view is stored as its text only when it is a TextView. Any other view is
                // stored as itself, so the equality check fails and shows that object.
                seen.add(view instanceof TextView ? ((TextView) view).getText().toString() : view);
                seen.add(position);
                fragment.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pick(page, "设计");
        // The parent passed is the spinner's own id, and the pick's index in the popup list is 2.
        assertEquals(Arrays.<Object>asList(R.id.business_filter, "设计", 2), seen);
        assertEquals("设计", spinner.getText().toString());
        ListView list = list(page, R.id.recf_object_filter_list);
        assertEquals(Arrays.asList("木制桌游"), names(list));
        // The placeholder pick restores all 3 reward projects.
        pick(page, "行业");
        assertEquals(3, names(list).size());
    }

    /** A sort column goes ascending, a second tap descending, another column starts ascending again; a loan row's bid button opens the bid screen. */
    @Test
    public void aSortColumnTogglesAndAnotherStartsAscending() {
        FragmentActivity filter = fromHome(R.id.title_left);
        // lbcf_btn switches the filter screen to the loan page before its fragment is looked up.
        tap(filter.findViewById(R.id.lbcf_btn));
        View page = page(filter, LBCFFilterFragment.class);
        ListView list = list(page, R.id.lbcf_object_filter_list);

        // The first tap on a column shows select_top. A second tap on the same column reverses the
        // order and shows select_bottom.
        tap(page.findViewById(R.id.limit_layout));
        assertEquals(Arrays.asList("网店备货借款", "门店装修周转借款", "农机设备采购借款"), names(list));
        assertEquals(R.drawable.select_top, arrow(page, R.id.limit_arrow));
        tap(page.findViewById(R.id.limit_layout));
        assertEquals(Arrays.asList("农机设备采购借款", "门店装修周转借款", "网店备货借款"), names(list));
        assertEquals(R.drawable.select_bottom, arrow(page, R.id.limit_arrow));
        // Another column starts at select_top again, and the previous column's arrow goes back to
        // un_select. In the seeded data, release-time order happens to match the limit column's
        // reversed order.
        tap(page.findViewById(R.id.release_time_layout));
        assertEquals(Arrays.asList("农机设备采购借款", "门店装修周转借款", "网店备货借款"), names(list));
        assertEquals(R.drawable.select_top, arrow(page, R.id.release_time_arrow));
        assertEquals(R.drawable.un_select, arrow(page, R.id.limit_arrow));

        // The row view is built straight from the adapter at position 1. Its bid button opens the
        // bid screen, which receives the project as a Parcelable whose id is l2.
        View row = list.getAdapter().getView(1, null, list);
        Activity bid = tap(row.findViewById(R.id.bid_btn));
        assertTrue(bid instanceof WillBidActivity);
        assertEquals("l2", ((CreditProjectInfo) bid.getIntent().getParcelableExtra("project_key")).cprjId);
    }

    /** The cities come grouped by first letter after the "#" row; the side bar shows the touched letter and scrolls to its first city. */
    @Test
    public void theSideBarFindsALettersFirstCity() {
        // The picker is opened directly with no intent.
        CityActivity picker = open(CityActivity.class, null);
        ListView list = (ListView) picker.findViewById(R.id.lv_content);
        CityAdapter adapter = (CityAdapter) list.getAdapter();
        // There are 13 entries, counting the leading "#" row. The loop checks that section indices
        // never decrease down the list, so cities sharing a letter sit together.
        assertEquals(13, adapter.getCount());
        assertEquals("#", ((AreaInfo) adapter.getItem(0)).ctname);
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(adapter.getSectionForPosition(i - 1) <= adapter.getSectionForPosition(i));
        }
        // getPositionForSection gives the first position of a letter, or -1 when no city starts
        // with it, as for A.
        int firstS = adapter.getPositionForSection('S');
        assertEquals("上海", ((AreaInfo) adapter.getItem(firstS)).ctname);
        assertEquals(-1, adapter.getPositionForSection('A'));

        ExpandListSideBar bar = (ExpandListSideBar) picker.findViewById(R.id.sideBar);
        // The letter overlay is read as the first view added through the window manager, which the
        // Robolectric shadow records.
        TextView letter = (TextView) ((ShadowWindowManagerImpl) Shadow.extract(picker.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().get(0);
        // The string has 19 characters, so S is row 19 when "#" is row 0.
        int rowOfS = "#ABCDEFGHIJKLMNOPQR".length();
        // ACTION_DOWN shows the letter and selects the first S city. ACTION_UP then hides the
        // overlay.
        touch(bar, MotionEvent.ACTION_DOWN, rowOfS);
        assertEquals("S", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals(firstS, list.getSelectedItemPosition());
        touch(bar, MotionEvent.ACTION_UP, rowOfS);
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    /** A search that finds nothing empties the list and says so, on the equity and the reward page. */
    @Test
    public void aSearchWithNoResultSaysSo() {
        FragmentActivity search = fromHome(R.id.title_right);
        View ebcf = page(search, EBCFSearchFragment.class);
        // A search with results comes first, so the empty list that follows proves the list was
        // cleared, not that it was never filled.
        search(ebcf, "社区");
        search(ebcf, "没有这个项目");
        assertEquals(0, names(list(ebcf, R.id.ebcf_object_list)).size());
        assertEquals(app.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());

        // The toast record is reset so that a successful search can be shown to raise no toast at
        // all.
        ShadowToast.reset();
        // recf_btn switches the search screen to the reward page.
        tap(search.findViewById(R.id.recf_btn));
        View recf = page(search, RECFSearchFragment.class);
        search(recf, "咖啡");
        assertEquals(Arrays.asList("便携咖啡机"), names(list(recf, R.id.recf_object_list)));
        assertEquals(0, ShadowToast.shownToastCount());
        search(recf, "没有这个项目");
        assertEquals(0, names(list(recf, R.id.recf_object_list)).size());
        assertEquals(app.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Equity projects beyond the first page: copies of e1 named 加页项目N, in an industry and city no filter offers. */
    private void addEquityProjects(int count) throws Exception {
        // server.data() is the backend's live JSON, so the array is changed in place.
        JSONArray projects = server.data().getJSONArray("projects");
        JSONObject model = projects.getJSONObject(0);
        for (int i = 0; i < count; i++) {
            // The toString round trip makes a separate copy, so e1 itself is not edited. Each copy
            // gets a unique pid x0 to x(count-1), and industry 9 and area 99 keep it out of every
            // filter.
            projects.put(new JSONObject(model.toString()).put("pid", "x" + i).put("title", "加页项目" + i)
                    .put("hyid", 9).put("areaid", 99));
        }
    }

    /** Home's title button (left: filter, right: search), tapped in the main tabs' home page. */
    private FragmentActivity fromHome(int button) {
        // launchToMain yields the tab host, and its current child activity is home.
        ActivityGroup main = (ActivityGroup) launchToMain();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        return (FragmentActivity) tap(home.findViewById(button));
    }

    /**
     * Returns the first attached fragment of the given type, and fails the test if none is
     * attached.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    private static int arrow(View page, int id) {
        // The shadow reports the resource id a drawable was loaded from, so arrows compare
        // directly with R.drawable ids.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A touch on the side bar at the given letter's row (0 is "#"). */
    private static void touch(View bar, int action, int letter) {
        // The bar is split into 27 equal rows ("#" plus 26 letters), and the added 0.5 aims at the
        // middle of a row. For example, letter 19 on a 540-pixel bar gives 19.5 × 540 / 27 = 390.
        float y = (letter + 0.5f) * bar.getHeight() / 27;
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(event);
        // The event is returned to the pool once it has been dispatched.
        event.recycle();
    }

    private static ListView list(View page, int id) {
        return (ListView) page.findViewById(id);
    }

    /** The project names the list holds, in order (its header and footer carry no project). */
    private static List<String> names(ListView list) {
        // A fresh view is built for every adapter position, with no view to reuse. Positions
        // without the tag are skipped, and an empty list gives an empty result.
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.getTag(R.id.tag_second) != null) {
                out.add(((TextView) row.findViewById(R.id.project_name)).getText().toString());
            }
        }
        return out;
    }

    /** A tap on the row that shows the named project. */
    private Activity tapRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.getTag(R.id.tag_second) != null
                    && name.equals(((TextView) row.findViewById(R.id.project_name)).getText().toString())) {
                // The click passes the adapter position and id as the list itself would. The test
                // fails if no row shows the name.
                list.performItemClick(row, i, adapter.getItemId(i));
                return settleScreens();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A pick in the page's industry spinner, through its popup list. */
    private void pick(View page, String name) {
        // Clicking the spinner opens its popup, and the latest popup list is searched by item
        // text. Settling after the click lets the reload finish; an unknown name fails the test.
        page.findViewById(R.id.business_filter).performClick();
        ListView popup = shadowOf(app).getLatestListPopupWindow().getListView();
        ListAdapter adapter = popup.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, popup);
            if (name.equals(((TextView) row.findViewById(R.id.spinner_item)).getText().toString())) {
                popup.performItemClick(row, i, adapter.getItemId(i));
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** The region row, a city row, and the picker's result handed back to the filter screen. */
    private void chooseCity(FragmentActivity filter, View page, String city) {
        // The region row opens the picker, and cities are matched on the text in contacts_count.
        // If no city matches, the loop simply ends and the finishing check fails.
        CityActivity picker = (CityActivity) tap(page.findViewById(R.id.region_layout));
        ListView cities = (ListView) picker.findViewById(R.id.lv_content);
        for (int i = 0; i < cities.getCount(); i++) {
            View row = cities.getAdapter().getView(i, null, cities);
            if (city.equals(((TextView) row.findViewById(R.id.contacts_count)).getText().toString())) {
                cities.performItemClick(row, i, i);
                break;
            }
        }
        // The picker must finish itself after a pick. Its result code and intent are then
        // delivered to the filter screen by hand, which must be back on top after settling.
        assertTrue(picker.isFinishing());
        shadowOf(filter).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        AppHost.settle();
        assertTrue(phone.top() == filter);
    }

    private void search(View page, String word) {
        ((EditText) page.findViewById(R.id.search_view)).setText(word);
        tap(page.findViewById(R.id.search_btn));
    }
}
