/*
 * A process-wide SQLite helper that owns a fixed list of tables and hands schema creation and
 * upgrade to each table in list order. It also tracks, per thread, which tables the current write
 * touched, so change notifications go out when that write ends.
 */
package com.cydemex.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 应用数据库。WCApplication 启动时调用 init，各表通过 instance() 取得。
 * 一次操作中，表先 addNotifyChangeTable 登记自己，操作结束时 notifyTableChangeResult：
 * 成功则逐个调用表的 notifyDataChanged（ContentResolver.notifyChange），失败则不通知；
 * 每次结束撤掉每张表的一次登记，嵌套的操作（如 insertProjectList 里的 insert）结束后外层的登记仍在。
 * 登记按线程分开，不同线程里的操作互不影响。
 */
public class WCDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cydemex.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Null until init runs; instance() returns it unchecked, so a caller before init gets null.
     */
    private static WCDatabaseHelper gDatabaseHelper;

    /**
     * The order here is the order in which tables are created and upgraded.
     */
    private final WCTable[] mTables = new WCTable[]{
            new BannerTable(),
            new CreditProjectTable(),
            new MessageTable(),
            new ReportDataTable(),
            new RewardProjectTable(),
            new StockProjectDetailTable(),
            new StockProjectTable()
    };

    /**
     * A list, not a set: a table registered by both an outer and an inner operation stays
     * registered after the inner one ends.
     */
    private final ThreadLocal<List<WCTable>> mChangedTables = new ThreadLocal<List<WCTable>>() {
        @Override
        protected List<WCTable> initialValue() {
            return new ArrayList<WCTable>();
        }
    };

    private WCDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * synchronized so that concurrent first calls build only one helper; the application context
     * is kept rather than the caller's.
     */
    public static synchronized void init(Context context) {
        if (gDatabaseHelper == null) {
            gDatabaseHelper = new WCDatabaseHelper(context.getApplicationContext());
        }
    }

    public static WCDatabaseHelper instance() {
        return gDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (WCTable table : mTables) {
            table.onCreateTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (WCTable table : mTables) {
            table.onUpgradeTable(db, oldVersion, newVersion);
        }
    }

    /**
     * 登记本次操作会改动的表
     */
    public void addNotifyChangeTable(WCTable table) {
        // Duplicates are kept, one entry per registration.
        mChangedTables.get().add(table);
    }

    /**
     * 本次操作结束：成功时通知登记过的表数据已变化，然后撤掉每张表的一次登记
     */
    public void notifyTableChangeResult(boolean success) {
        List<WCTable> tables = mChangedTables.get();
        // Walks a de-duplicated copy in first-registration order, so each table is notified at
        // most once per call and the live list can be changed during the loop. remove drops only
        // the first matching entry, e.g. [A, B, A] notifies A and B and leaves [A].
        for (WCTable table : new LinkedHashSet<WCTable>(tables)) {
            if (success) {
                table.notifyDataChanged();
            }
            tables.remove(table);
        }
    }
}
