package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cydemex.client.bean.ReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Report events. Rows are added one at a time, read back in _id order, and removed by their _id.
 */
public class ReportDataTable implements WCTable {
    public static final String _ID = "_id"; /* id (autoincrement) */
    public static final String PAGE = "page"; /* text */
    public static final String ACTION = "action"; /* text */
    public static final String DETAIL = "detail";  /* text */
    public static final String TIME = "time"; /* long */
    public static final String DEVICEID = "deviceid"; /* text */
    public static final String CLIENTNAME = "clientname"; /* text */
    public static final String CLIENTOS = "clientos"; /* text */

    public static final String TABLE_NAME = "reportdata_table";

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.cydemex.client/" + TABLE_NAME);

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ");
        str.append(TABLE_NAME);
        str.append(" ( ");
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(PAGE).append(" TEXT, ");
        str.append(ACTION).append(" TEXT, ");
        str.append(DETAIL).append(" TEXT, ");
        str.append(TIME).append(" INTEGER, ");
        str.append(DEVICEID).append(" TEXT, ");
        str.append(CLIENTNAME).append(" TEXT, ");
        str.append(CLIENTOS).append(" TEXT ");

        str.append(" ) ");
        db.execSQL(str.toString());
    }


    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public Uri getUri() {
        return CONTENT_URI;
    }

    /**
     * No content URI notification is sent for this table.
     */
    @Override
    public void notifyDataChanged() {
    }

    /**
     * Inserts one event row. A null info throws.
     */
    public void insert(ReportData info) {

        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();


        helper.addNotifyChangeTable(this);

        ContentValues values = new ContentValues();

        values.put(PAGE, info.page);
        values.put(ACTION, info.action);
        values.put(DETAIL, info.detail);
        values.put(TIME, info.operationTime);
        values.put(DEVICEID, info.deviceId);
        values.put(CLIENTNAME, info.clientName);
        values.put(CLIENTOS, info.clientOS);

        db.insert(TABLE_NAME, null, values);
        helper.notifyTableChangeResult(true);
    }

    /**
     * Returns every row in _id order; since _id autoincrements, this is insertion order.
     */
    public List<ReportData> queryAllReportData() {
        List<ReportData> result = new ArrayList<ReportData>();

        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        String sql = "SELECT * FROM " + TABLE_NAME +" ORDER BY " + _ID;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ReportData info = ReportData.createFromCursor(cursor);
                result.add(info);
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Deletes all listed rows in one statement. Ids 4 and 7 give "DELETE FROM reportdata_table
     * WHERE _id=4 OR _id=7". A null or empty list returns false; otherwise returns true.
     */
    public boolean removeReportDataList(List<ReportData> reportDataList) {
        if (reportDataList == null || reportDataList.size() == 0) {
            return false;
        }


        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        // wait until no thread holds the database lock
        while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
            try {
                // Polls every 50 ms with no time limit. An interrupt is only logged, and polling
                // goes on.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        helper.addNotifyChangeTable(this);

        boolean existTransaction = db.inTransaction();
        if (!existTransaction) {
            db.beginTransaction();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(TABLE_NAME);
        sql.append(" WHERE ");

        for (int i = 0; i < reportDataList.size(); ++i) {
            if (i != 0) {
                sql.append(" OR ");
            }

            ReportData data = reportDataList.get(i);
            // recordId is numeric, so it is appended to the SQL directly rather than bound.
            sql.append(_ID).append("=").append(data.recordId);
        }

        db.execSQL(sql.toString());

        if (!existTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();

            helper.notifyTableChangeResult(true);
        }

        return true;
    }
}

/* vim: :set tabstop=4 expandtab : */
