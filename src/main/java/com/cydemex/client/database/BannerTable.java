/*
 * Stores banner rows in an SQLite table keyed by project type and hands them back in display
 * order. onCreateTable builds the schema from the column constants. replaceAllBannerInfo swaps out
 * every row of one project type through insertBannerInfo, and getBannerInfoList reads one type
 * back sorted by the sort column. Writes go through the shared WCDatabaseHelper and join any
 * transaction already open on its database, so a caller can group several table updates into one
 * commit.
 */
package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerTable implements WCTable {
    public static final String _ID = "_id";/* id (autoincrement) */
    public static final String IMAGE_URL = "image_url";/* text */
    public static final String TITLE = "title";/* text */
    public static final String PROJECT_ID = "project_id";                        /* text */
    public static final String PROJECT_TYPE = "project_type"; /* integer */
    public static final String SORT = "sort"; /* integer */

    public static final String TABLE_NAME = "banner_table";

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.cydemex.client/" + TABLE_NAME);

    @Override
    public void onCreateTable(SQLiteDatabase db) {
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ");
        str.append(TABLE_NAME);
        str.append(" ( ");
        // AUTOINCREMENT makes SQLite never reuse an _id, even after the rows of a project type are
        // deleted and written again.
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(IMAGE_URL).append(" TEXT, ");
        str.append(TITLE).append(" TEXT, ");
        str.append(PROJECT_ID).append(" TEXT, ");
        str.append(PROJECT_TYPE).append(" INTEGER, ");
        str.append(SORT).append(" INTEGER ");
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
     * Returns false for a null or empty list without touching the database, and true otherwise.
     * Banners of other project types are left as they are.
     */
    public boolean replaceAllBannerInfo(List<BannerInfo> bannerInfoList) {
        boolean result = false;
        if (null == bannerInfoList || bannerInfoList.size() == 0) {
            return result;
        }
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addNotifyChangeTable(this);
        // Only the call that opened the transaction commits it and reports the result to the
        // helper. Inside a caller's transaction, both steps are left to that caller.
        boolean existTransaction = db.inTransaction();
        if (!existTransaction) {
            db.beginTransaction();
        }
        // all banners in the list share the project type of the first one
        BannerInfo binfo = bannerInfoList.get(0);
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(TABLE_NAME);
        sql.append(" WHERE ").append(PROJECT_TYPE).append("=?");
        // Deleting first means a banner missing from the new list disappears; for example, all old
        // type 1 rows are removed before the new type 1 rows are written.
        db.execSQL(sql.toString(), new String[]{binfo.projectType + ""});
        for (BannerInfo bi : bannerInfoList) {
            insertBannerInfo(db, bi);
        }
        if (!existTransaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
            helper.notifyTableChangeResult(true);
        }

        return true;
    }

    private void insertBannerInfo(SQLiteDatabase db, BannerInfo bannerInfo) {
        ContentValues values = new ContentValues();
        values.put(IMAGE_URL, bannerInfo.imageUrl);
        values.put(TITLE, bannerInfo.prjectTitle);
        values.put(PROJECT_ID, bannerInfo.prjectId);
        values.put(PROJECT_TYPE, bannerInfo.projectType);
        values.put(SORT, bannerInfo.sort);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Returns one project type's banners ordered by sort ascending, or an empty list when none
     * match. The int is bound as a string, so 1 becomes "1", which still matches a stored 1
     * because the column has INTEGER affinity.
     */
    public List<BannerInfo> getBannerInfoList(int type) {
        List<BannerInfo> result = new ArrayList<BannerInfo>();
        WCDatabaseHelper helper = WCDatabaseHelper.instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + PROJECT_TYPE + "=? ORDER BY " + SORT;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{type + ""});
            while (cursor.moveToNext()) {
                BannerInfo bannerInfo = BannerInfo.createFromCursor(cursor);
                result.add(bannerInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
