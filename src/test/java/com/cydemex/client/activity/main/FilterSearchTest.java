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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterSearchTest extends HostedTest {

    /** Job 1: industry and sort reload the equity list from the first page, load more appends, a row opens its project. */
    @Test
    public void filterAndSortReloadTheListAndARowOpensItsProject() throws Exception {
        addEquityProjects(21);
        FragmentActivity filter = fromHome(R.id.title_left);
        View page = page(filter, EBCFFilterFragment.class);
        ListView list = list(page, R.id.ebcf_object_filter_list);
        List<String> first = names(list);
        assertEquals(20, first.size());
        tap(page.findViewById(R.id.xlistview_footer_content));
        assertEquals(25, names(list).size());
        assertEquals(first, names(list).subList(0, 20));

        pick(page, "医疗健康");
        assertEquals(Arrays.asList("基层诊所云系统"), names(list));
        pick(page, "行业");
        assertEquals(20, names(list).size());
        tap(page.findViewById(R.id.progress_layout));
        assertEquals(Arrays.asList("亲子阅读空间", "生态果园直供"), names(list).subList(0, 2));
        tap(page.findViewById(R.id.progress_layout));
        assertEquals(Arrays.asList("基层诊所云系统", "智能社区服务平台"), names(list).subList(0, 2));

        Activity detail = tapRow(list, "智能社区服务平台");
        assertTrue(detail instanceof EBCFDetailsActivity);
        assertEquals("e1", detail.getIntent().getStringExtra("project_id_key"));
        assertEquals(1, detail.getIntent().getIntExtra("value_type_key", 0));
    }

    /** Job 2: the region row opens the city list; a city narrows the equity list, the "#" row clears it. */
    @Test
    public void aCityFromThePickerNarrowsTheEquityList() {
        FragmentActivity filter = fromHome(R.id.title_left);
        View page = page(filter, EBCFFilterFragment.class);
        ListView list = list(page, R.id.ebcf_object_filter_list);

        chooseCity(filter, page, "北京");
        assertEquals("北京", ((TextView) page.findViewById(R.id.region)).getText().toString());
        assertEquals(Arrays.asList("亲子阅读空间", "智能社区服务平台"), names(list));

        chooseCity(filter, page, "#");
        assertEquals("区域", ((TextView) page.findViewById(R.id.region)).getText().toString());
        assertEquals(4, names(list).size());
    }

    /** Job 3: the typed word finds its projects, pages load more, the clean button empties the box, a row opens its project. */
    @Test
    public void aKeywordFindsProjectsPageByPage() throws Exception {
        addEquityProjects(21);
        FragmentActivity search = fromHome(R.id.title_right);
        assertTrue(search instanceof SearchActivity);
        View page = page(search, EBCFSearchFragment.class);
        ListView list = list(page, R.id.ebcf_object_list);

        search(page, "加页");
        assertEquals(20, names(list).size());
        tap(page.findViewById(R.id.xlistview_footer_content));
        assertEquals(21, names(list).size());

        search(page, "社区");
        assertEquals(Arrays.asList("智能社区服务平台"), names(list));
        tap(page.findViewById(R.id.search_clean));
        assertEquals("", ((EditText) page.findViewById(R.id.search_view)).getText().toString());

        Activity detail = tapRow(list, "智能社区服务平台");
        assertTrue(detail instanceof EBCFDetailsActivity);
        assertEquals("e1", detail.getIntent().getStringExtra("project_id_key"));
    }

    // ------------------------------------------------------------------ helpers

    /** Equity projects beyond the first page: copies of e1 named 加页项目N, in an industry and city no filter offers. */
    private void addEquityProjects(int count) throws Exception {
        JSONArray projects = server.data().getJSONArray("projects");
        JSONObject model = projects.getJSONObject(0);
        for (int i = 0; i < count; i++) {
            projects.put(new JSONObject(model.toString()).put("pid", "x" + i).put("title", "加页项目" + i)
                    .put("hyid", 9).put("areaid", 99));
        }
    }

    /** Home's title button (left: filter, right: search), tapped in the main tabs' home page. */
    private FragmentActivity fromHome(int button) {
        ActivityGroup main = (ActivityGroup) launchToMain();
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        return (FragmentActivity) tap(home.findViewById(button));
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(View page, int id) {
        return (ListView) page.findViewById(id);
    }

    /** The project names the list holds, in order (its header and footer carry no project). */
    private static List<String> names(ListView list) {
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
                list.performItemClick(row, i, adapter.getItemId(i));
                AppHost.settle();
                return phone.top();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A pick in the page's industry spinner, through its popup list. */
    private void pick(View page, String name) {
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
        CityActivity picker = (CityActivity) tap(page.findViewById(R.id.region_layout));
        ListView cities = (ListView) picker.findViewById(R.id.lv_content);
        for (int i = 0; i < cities.getCount(); i++) {
            View row = cities.getAdapter().getView(i, null, cities);
            if (city.equals(((TextView) row.findViewById(R.id.contacts_count)).getText().toString())) {
                cities.performItemClick(row, i, i);
                break;
            }
        }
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
