package com.cydemex.client.datareport;

import android.app.Activity;

import com.cydemex.client.R;
import com.cydemex.client.bean.ReportData;
import com.cydemex.client.database.ReportDataTable;
import com.cydemex.client.host.AppHost;
import com.cydemex.client.host.HostedTest;

import org.json.JSONArray;
import org.junit.Test;


import static org.junit.Assert.assertEquals;

/** Usage reports stored in the report table and sent to the backend. */
public class ReportsTest extends HostedTest {

    /**
     * Logs the seeded account in through preferences before launching, so the main tabs open
     * signed in; tab 3 is Mine.
     */
    private Activity mine() {
        loggedIn(PHONE);
        return tab(3);
    }

    /**
     * Counts rows still waiting in the report table; zero means every event has been sent and
     * deleted.
     */
    private static int kept() {
        return new ReportDataTable().queryAllReportData().size();
    }

    @Test
    public void eventIsStoredSentAndRemoved() throws Exception {
        tap(mine().findViewById(R.id.setting_layout));
        JSONArray reports = server.data().getJSONArray("reports");
        assertEquals(1, reports.length());
        assertEquals("ActionSetting", reports.getJSONObject(0).getString("action"));
        assertEquals("com.cydemex.client.activity.mine.MyActivity", reports.getJSONObject(0).getString("detail"));
        assertEquals(0, kept());
    }

    @Test
    public void reportsAreKeptWhenSendingFails() throws Exception {
        Activity mine = mine();
        server.stop();
        Activity settings = tap(mine.findViewById(R.id.setting_layout));
        assertEquals(1, kept());

        // A fresh server on the same port starts with an empty reports list, so both entries
        // counted next come from this one send.
        server = AppHost.freshServer();
        tap(settings.findViewById(R.id.notify_setting_layout));
        JSONArray reports = server.data().getJSONArray("reports");
        assertEquals(2, reports.length());
        assertEquals("ActionSetting", reports.getJSONObject(0).getString("action"));
        assertEquals("ActionNotifySetting", reports.getJSONObject(1).getString("action"));
        assertEquals(0, kept());
    }

    @Test
    public void manyKeptReportsAreAllRemovedOnceSent() throws Exception {
        Activity mine = mine();
        ReportDataTable table = new ReportDataTable();
        for (int i = 0; i < 1200; i++) {
            ReportData data = new ReportData();
            data.page = "Page";
            data.action = "ActionSetting";
            data.operationTime = i;
            table.insert(data);
        }
        tap(mine.findViewById(R.id.setting_layout));
        assertEquals(1201, server.data().getJSONArray("reports").length());
        assertEquals(0, kept());
    }
}
