/*
 * Buffers usage report events (page, action, detail, time and client details) in an SQLite table.
 * insert appends one event, and queryAllReportData returns every stored event in insertion order.
 * removeReportDataList deletes a given list of events by _id, so a caller can read a batch and
 * remove exactly that batch while newer events stay. All access goes through the shared
 * WCDatabaseHelper database.
 */
package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cydemex.client.bean.ReportData;

import java.util.ArrayList;
import java.util.List;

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
     * The body is empty, so no ContentResolver notification is sent for this table's URI.
     */
    @Override
    public void notifyDataChanged() {
    }

    /**
     * Appends one event without a transaction of its own. info must not be null, since its fields
     * are read directly, and the new row id is not read back.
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
     * Returns every stored event ordered by _id, which is insertion order because AUTOINCREMENT
     * ids only grow. The list is empty when the table is empty. The cursor is closed in finally
     * even if createFromCursor throws.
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
     * Deletes all listed rows by _id in one transaction. A null or empty list returns false;
     * otherwise returns true.
     */
    public boolean removeReportDataList(List<ReportData> reportDataList) {
        if (reportDataList == null || reportDataList.size() == 0) {
            return false;
        }


        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        // wait until no other thread holds the database lock
        while (db.isDbLockedByOtherThreads()) {
            try {
                // Polls every 50 ms with no time limit. An interrupt is logged, the interrupt
                // status is restored, and polling stops.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }


        helper.addNotifyChangeTable(this);

        // As in the other tables, only the call that opened the transaction commits it, ends it
        // and reports to the helper.
        boolean existTransaction = db.inTransaction();
        if (!existTransaction) {
            db.beginTransaction();
        }

        try {
            for (ReportData data : reportDataList) {
                // Runs one delete per item. An id that matches no row deletes nothing and is not
                // treated as an error.
                db.delete(TABLE_NAME, _ID + "=?", new String[]{String.valueOf(data.recordId)});
            }

            if (!existTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            // Ending the transaction in finally rolls the deletes back if one of them throws,
            // because setTransactionSuccessful is then never reached.
            if (!existTransaction) {
                db.endTransaction();
            }
        }

        if (!existTransaction) {
            helper.notifyTableChangeResult(true);
        }

        return true;
    }
}

/* vim: :set tabstop=4 expandtab : */
