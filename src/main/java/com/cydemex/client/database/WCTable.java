/*
 * The contract each database table implements so WCDatabaseHelper can create and upgrade its
 * schema and announce changes on its content URI.
 */
package com.cydemex.client.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 数据库中的一张表：建表、升级，以及数据变化后的通知
 */
public interface WCTable {

    void onCreateTable(SQLiteDatabase db);

    void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * 数据变化时通知的 content:// 地址
     */
    Uri getUri();

    /**
     * 表中数据已变化（由 WCDatabaseHelper.notifyTableChangeResult(true) 调用）
     */
    void notifyDataChanged();
}
