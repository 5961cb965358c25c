/*
 * Fills and submits the three create forms, equity, reward and loan, found as fragments of
 * CreateActivity, and checks what lands in the server's projects array. form() finds a form's
 * view, fill() puts the same values into it, and project() finds the stored result by title. The
 * second test covers submitting while logged out, saving and restoring a draft, and the checks
 * that keep a form from being sent.
 */
package com.cydemex.client;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydemex.client.activity.create.CreateActivity;
import com.cydemex.client.activity.create.EBCFCreateFragment;
import com.cydemex.client.activity.create.LBCFCreateFragment;
import com.cydemex.client.activity.create.RECFCreateFragment;
import com.cydemex.client.activity.login.LoginActivity;
import com.cydemex.client.activity.mine.MyProjectActivity;
import com.cydemex.client.view.NiceSpinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Create tab: its three forms, their checks and drafts, and the created project under My projects. */
public class CreateProjectTest extends ScreensTest {

    @Test
    public void createdProjectsShowUnderMyProjects() throws Exception {
        loggedIn(PHONE);
        Activity main = launchToMain();
        Activity create = tab(main, 1);
        assertTrue(create instanceof CreateActivity);
        // The equity form is found without switching pages, unlike reward and loan.
        View equity = form(create, EBCFCreateFragment.class);
        fill(equity, "社区菜园");
        ((NiceSpinner) equity.findViewById(R.id.project_phase)).setSelectedIndex(2);
        ((NiceSpinner) equity.findViewById(R.id.raise_the_number_of_days)).setSelectedIndex(1);
        tap(equity.findViewById(R.id.submit_btn));
        assertEquals(app.getString(R.string.submit_successful), toast());
        // A successful submit clears the form's fields.
        assertEquals("", ((TextView) equity.findViewById(R.id.product_name)).getText().toString());
        JSONObject project = project("社区菜园");
        // Equity is stored as kind 1; each spinner is sent as the filterId of its selected entry,
        // the phase as a string and the days as a number.
        assertEquals(1, project.getInt("kind"));
        assertEquals(String.valueOf(WCApplication.gxmjdInfo.get(2).filterId), project.getString("xmjd"));
        assertEquals(WCApplication.gmjsjList.get(1).filterId, project.getInt("mjsj"));

        // Switching to the reward page brings its fragment into being, which form() needs.
        tap(create.findViewById(R.id.recf_btn));
        View reward = form(create, RECFCreateFragment.class);
        fill(reward, "手工灯笼");
        tap(reward.findViewById(R.id.submit_btn));
        tap(create.findViewById(R.id.lbcf_btn));
        View loan = form(create, LBCFCreateFragment.class);
        fill(loan, "店面周转");
        tap(loan.findViewById(R.id.submit_btn));
        // Reward is stored as kind 3 and loan as kind 2.
        assertEquals(3, project("手工灯笼").getInt("kind"));
        assertEquals(2, project("店面周转").getInt("kind"));

        Activity mine = tap(tab(main, 3).findViewById(R.id.my_project_layout));
        assertTrue(mine instanceof MyProjectActivity);
        ListView equities = (ListView) mine.findViewById(R.id.ebcf_object_list);
        // The new equity project is among three rows and heads the list.
        assertEquals(3, rows(equities).getCount());
        assertEquals("社区菜园", ((TextView) rows(equities).getView(0, null, equities)
                .findViewById(R.id.project_name)).getText().toString());
    }

    @Test
    public void formChecksAndDraft() throws Exception {
        Activity create = tab(1);
        View equity = form(create, EBCFCreateFragment.class);
        fill(equity, "社区菜园");
        ((NiceSpinner) equity.findViewById(R.id.project_phase)).setSelectedIndex(3);
        // While logged out, submit opens the login screen instead of sending.
        assertTrue(tap(equity.findViewById(R.id.submit_btn)) instanceof LoginActivity);
        back();

        // Saving a draft needs no login; reopening CreateActivity restores the text fields,
        // including fill's proportion of 15, and the spinner index.
        tap(equity.findViewById(R.id.temporary_btn));
        assertEquals(app.getString(R.string.temporary_successful), toast());
        Activity again = open(CreateActivity.class, null);
        View restored = form(again, EBCFCreateFragment.class);
        assertEquals("社区菜园", ((EditText) restored.findViewById(R.id.product_name)).getText().toString());
        assertEquals("15", ((EditText) restored.findViewById(R.id.proportion)).getText().toString());
        assertEquals(3, ((NiceSpinner) restored.findViewById(R.id.project_phase)).getSelectedIndex());

        loggedIn(PHONE);
        // The count is taken once logged in; the final assertion requires that no submit below
        // adds a project.
        int before = server.data().getJSONArray("projects").length();
        ((EditText) restored.findViewById(R.id.proportion)).setText("");
        tap(restored.findViewById(R.id.submit_btn));
        // An emptied proportion is refused with its own toast.
        assertEquals("请填写出让比例", toast());
        ((EditText) restored.findViewById(R.id.proportion)).setText("12.5");
        // A decimal proportion is submitted; by the final count it adds no project either.
        tap(restored.findViewById(R.id.submit_btn));
        tap(again.findViewById(R.id.recf_btn));
        tap(again.findViewById(R.id.lbcf_btn));
        View loan = form(again, LBCFCreateFragment.class);
        // A loan form with an empty name gets the general fill-in alert.
        fill(loan, "");
        tap(loan.findViewById(R.id.submit_btn));
        assertEquals(app.getString(R.string.message_alert), toast());
        assertEquals(before, server.data().getJSONArray("projects").length());
    }

    /** The view of the create form of that kind, once its page exists. */
    private static View form(Activity create, Class<? extends Fragment> type) {
        // isInstance is false for null, so any null entry in the fragment list is skipped.
        for (Fragment f : ((FragmentActivity) create).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails when no fragment of that type exists yet, naming the type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void fill(View form, String name) {
        ((EditText) form.findViewById(R.id.product_name)).setText(name);
        ((EditText) form.findViewById(R.id.financing_amount)).setText("100000");
        ((EditText) form.findViewById(R.id.contacts)).setText("李四");
        ((EditText) form.findViewById(R.id.phone_number)).setText("13800000000");
        ((EditText) form.findViewById(R.id.project_description)).setText("项目简介");
        // findViewById gives null where a form has no proportion field, so the field is filled
        // only where it exists.
        EditText proportion = (EditText) form.findViewById(R.id.proportion);
        if (proportion != null) {
            proportion.setText("15");
        }
    }

    /**
     * Looks a project up by title and requires its owner to be 10001.
     */
    private JSONObject project(String title) throws Exception {
        JSONArray projects = server.data().getJSONArray("projects");
        for (int i = 0; i < projects.length(); i++) {
            // optString gives an empty string for a project without a title, so such entries never
            // match.
            if (title.equals(projects.getJSONObject(i).optString("title"))) {
                assertEquals("10001", projects.getJSONObject(i).getString("owner"));
                return projects.getJSONObject(i);
            }
        }
        // title is never null here, so this always fails with the missing title in the message;
        // the return only satisfies the compiler.
        assertNull("no project " + title, title);
        return null;
    }
}
