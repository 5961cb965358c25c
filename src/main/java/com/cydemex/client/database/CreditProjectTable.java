/*
 * Caches credit project records in an SQLite table and serves them as a cursor in list order.
 * insertProjectList writes a page of projects and clears the table first when the page starts at
 * index 0. Each row's sort_order is its position in the full list, and queryAllProjectInfo reads
 * rows back by that order. update and delete find one row by its _id, which insert stores in the
 * record's recordId field. Every write registers this table with WCDatabaseHelper and joins an
 * open transaction if there is one; it commits and reports the result itself only when it started
 * the transaction.
 */
package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.CreditProjectInfo;

import java.util.List;

public class CreditProjectTable implements WCTable {

    private static final String TAG = "CreditProjectTable";

    public static final String CPRJ_ID = "cprj_id";            /* text */
    public static final String CPRJ_NAME = "cprj_name"; //text
    public static final String CPRJ_CREATE_TIME = "cprj_create_time"; //long
    public static final String CPRJ_CREDIT_TOTAL = "cprj_credit_total"; //long
    public static final String CPRJ_CREDIT_YRG = "cprj_credit_yrg"; //long
    public static final String CPRJ_CREDIT_RATE = "cprj_credit_rate";//double
    public static final String CPRJ_REPAY_DEADLINE = "cprj_repay_deadline";//text
    public static final String CPRJ_PROGRESS = "cprj_progress";//double
    public static final String CPRJ_REPAY_WAY = "cprj_repay_way";//text
    public static final String CPRJ_CREDIT_MJTS = "cprj_credit_mjts";//integer
    public static final String CPRJ_BORROWER_USER = "cprj_borrower_user";//integer
    public static final String CPRJ_DISCRIPTION = "cprj_discription";//text

    public static final String _ID = "_id";/* id (autoincrement) */
    public static final String SORT_ORDER = "sort_order";       /* sort order (int) */


    public static final String TABLE_NAME = "credit_project_table";

    public static final Uri CONTENT_URI = Uri.parse("content://com.cydemex.client/" + TABLE_NAME);

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ");
        str.append(TABLE_NAME);
        str.append(" ( ");
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(CPRJ_ID).append(" TEXT, ");
        str.append(CPRJ_NAME).append(" TEXT, ");
        // LONG and DOUBLE are not SQLite type names. By SQLite's affinity rules, LONG gives
        // NUMERIC affinity and DOUBLE gives REAL affinity.
        str.append(CPRJ_CREATE_TIME).append(" LONG, ");
        str.append(CPRJ_CREDIT_TOTAL).append(" LONG, ");
        str.append(CPRJ_CREDIT_YRG).append(" LONG, ");
        str.append(CPRJ_CREDIT_RATE).append(" DOUBLE, ");
        str.append(CPRJ_REPAY_DEADLINE).append(" TEXT, ");
        // The progress column is declared TEXT, so whatever value is put into it is stored under
        // TEXT affinity.
        str.append(CPRJ_PROGRESS).append(" TEXT, ");
        str.append(CPRJ_REPAY_WAY).append(" TEXT, ");
        str.append(CPRJ_CREDIT_MJTS).append(" INTEGER, ");
        str.append(CPRJ_DISCRIPTION).append(" TEXT, ");
        str.append(SORT_ORDER).append(" INTEGER, ");
        str.append(CPRJ_BORROWER_USER).append(" INTEGER ");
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

    @Override
    public void notifyDataChanged() {
        WCApplication.getInst()
                .getContentResolver()
                .notifyChange(getUri(), null);
    }


    /**
     * Returns all rows ordered by sort_order ascending, or null if the query throws. The caller
     * owns the returned cursor and must close it.
     */
    public Cursor queryAllProjectInfo() {
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = null;

        String sql = "SELECT * FROM " + TABLE_NAME + " " + " ORDER BY " + SORT_ORDER;

        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * startIndex is the position of the list's first item in the whole result. With startIndex 20
     * and 10 items, the rows get sort_order 20 to 29, so later pages sort after earlier ones. The
     * list must not be null, since its size is read directly.
     */
    public void insertProjectList(List<CreditProjectInfo> repProjectList, int startIndex) {
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        helper.addNotifyChangeTable(this);

        // a list starting at index 0 replaces the whole table
        if (startIndex == 0) {
            String sql = "DELETE FROM " + TABLE_NAME;
            db.execSQL(sql);
        }

        // No transaction is opened here, so each insert call opens and commits its own transaction
        // unless the caller already holds one.
        for (int i = 0; i < repProjectList.size(); ++i) {
            CreditProjectInfo repProjectInfo = repProjectList.get(i);
            insert(repProjectInfo, i + startIndex);
        }

        // Reports success to the helper after the loop, whatever each insert call returned.
        helper.notifyTableChangeResult(true);
    }

    /**
     * Inserts one row and records the new row id in info.recordId. An empty-string id or a failed
     * insert returns false; a null id passes this check.
     */
    private boolean insert(CreditProjectInfo info, int sortOrder) {
        if ("".equals(info.cprjId)) {
            Log.w(TAG, "insert info id=null");
            return false;
        }
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addNotifyChangeTable(this);

        boolean existTransaction = db.inTransaction();
        if (!existTransaction) {
            db.beginTransaction();
        }

        ContentValues values = new ContentValues();

        values.put(CPRJ_ID, info.cprjId);
        values.put(CPRJ_NAME, info.cprjName);
        values.put(CPRJ_CREATE_TIME, info.cprjCreateTime);
        values.put(CPRJ_CREDIT_TOTAL, info.cprjCreditTotal);
        values.put(CPRJ_CREDIT_YRG, info.cprjYrg);
        values.put(CPRJ_CREDIT_RATE, info.cprjCreditRate);
        values.put(CPRJ_REPAY_DEADLINE, info.cprjRepayDeadline);
        values.put(CPRJ_PROGRESS, info.cprjProgress);
        values.put(CPRJ_REPAY_WAY, info.cprjRepayWay);
        values.put(CPRJ_CREDIT_MJTS, info.cprjMjts);
        values.put(CPRJ_DISCRIPTION, info.cprjDiscription);
        values.put(CPRJ_BORROWER_USER, info.cprjBorrowerIsUser ? 1 : 0);
        values.put(SORT_ORDER, sortOrder);

        long id = db.insert(TABLE_NAME, null, values);
        if (id != -1) {
            // recordId is the value that update and delete later use to find this row.
            info.recordId = id;
        } else {
            Log.w(TAG, "Insert Error.");
        }

        if (!existTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();

            helper.notifyTableChangeResult(true);
        }

        return id != -1;
    }


    /**
     * Overwrites every column except sort_order for the row whose _id equals id, so the row keeps
     * its place in the list. An id of 0 returns false without touching the database.
     */
    public boolean update(long id, CreditProjectInfo info) {
        if (id == 0) {
            Log.w(TAG, "update id=0");
            return false;
        }
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addNotifyChangeTable(this);

        boolean existTransaction = db.inTransaction();
        if (!existTransaction) {
            db.beginTransaction();
        }

        ContentValues values = new ContentValues();

        values.put(CPRJ_ID, info.cprjId);
        values.put(CPRJ_NAME, info.cprjName);
        values.put(CPRJ_CREATE_TIME, info.cprjCreateTime);
        values.put(CPRJ_CREDIT_TOTAL, info.cprjCreditTotal);
        values.put(CPRJ_CREDIT_YRG, info.cprjYrg);
        values.put(CPRJ_CREDIT_RATE, info.cprjCreditRate);
        values.put(CPRJ_REPAY_DEADLINE, info.cprjRepayDeadline);
        values.put(CPRJ_PROGRESS, info.cprjProgress);
        values.put(CPRJ_REPAY_WAY, info.cprjRepayWay);
        values.put(CPRJ_CREDIT_MJTS, info.cprjMjts);
        values.put(CPRJ_DISCRIPTION, info.cprjDiscription);
        values.put(CPRJ_BORROWER_USER, info.cprjBorrowerIsUser ? 1 : 0);


        // The id is a long concatenated into the selection, so no selection arguments are passed.
        String selection = _ID + "=" + id;
        int nUpdateNum = db.update(TABLE_NAME, values, selection, null);

        if (nUpdateNum > 0) {
            if (!existTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.notifyTableChangeResult(true);
            }

            return true;
        } else {
            // When no row matched, the transaction this call opened ends without being marked
            // successful, and the helper is told the change failed.
            if (!existTransaction) {
                db.endTransaction();
                helper.notifyTableChangeResult(false);
            }

            return false;
        }
    }

    /**
     * Deletes the row whose _id equals info.recordId. It returns false only when recordId is 0.
     * When no row matched, it still returns true but reports false to the helper if it owned the
     * transaction.
     */
    public boolean delete(CreditProjectInfo info) {
        if (info.recordId == 0) {
            Log.w(TAG, "delete id=0");
            return false;
        }
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addNotifyChangeTable(this);

        boolean existTransaction = db.inTransaction();
        if (!existTransaction) {
            db.beginTransaction();
        }

        String selection = _ID + "=?";
        int nUpdateNum = db.delete(TABLE_NAME, selection, new String[]{info.recordId + ""});
        if (nUpdateNum > 0) {
            if (!existTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.notifyTableChangeResult(true);
            }
            return true;
        } else {
            if (!existTransaction) {
                db.endTransaction();
                helper.notifyTableChangeResult(false);
            }
            return true;
        }
    }
}
