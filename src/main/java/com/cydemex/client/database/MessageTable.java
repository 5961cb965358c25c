/*
 * Keeps messages in an SQLite table and reads them back by kind: project messages (type 0) and
 * common messages (type 2), each oldest first. insert adds one message to the shared
 * WCDatabaseHelper database. It does not open a transaction or register the table for change
 * reporting.
 */
package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.MsgInfo;

public class MessageTable implements WCTable {

    public static final String _ID = "_id"; /* id (autoincrement) */
    public static final String MSG = "msg"; /* text */
    public static final String TYPE = "type"; /* 0:project 2:common */
    public static final String PROJID = "projid"; /* text */
    public static final String TIME = "time";/*long*/


    public static final String TABLE_NAME = "msg_table";
    public static final String TAG = "MessageTable";

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.cydemex.client/" + TABLE_NAME);

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ");
        str.append(TABLE_NAME);
        str.append(" ( ");
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(MSG).append(" TEXT, ");
        str.append(TYPE).append(" INTEGER, ");
        str.append(PROJID).append(" TEXT, ");
        str.append(TIME).append(" INTEGER ");
        str.append(" ) ");
        db.execSQL(str.toString());
    }

    /**
     * Whenever the database version rises, all messages are deleted. onCreateTable then does
     * nothing if the table still exists, so the columns stay as they were.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            db.delete(TABLE_NAME, null, null);
            onCreateTable(db);
        }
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
     * Returns type 0 messages ordered by time ascending, or null if the query throws. The caller
     * must close the cursor.
     */
    public Cursor queryProjMsg() {
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = null;

        String sql = "SELECT * FROM " + TABLE_NAME +"  where  type = 0 order by time";

        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Works like queryProjMsg but for type 2. Messages of any other type are read by neither
     * query.
     */
    public Cursor queryCommonMsg() {
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = null;

        String sql = "SELECT * FROM " + TABLE_NAME +"  where  type =2 order by time";

        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns false only for a null info. The result of db.insert is not checked, so true only
     * means the insert was attempted.
     */
    public boolean insert(MsgInfo info ) {
        if(info == null) {
            return false;
        }
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(MSG, info.msg);
        values.put(TYPE, info.type);
        values.put(TIME, info.time);
        values.put(PROJID, info.projid);

       db.insert(TABLE_NAME, null, values);

        return true;
    }

}

/* vim: :set tabstop=4 expandtab : */
