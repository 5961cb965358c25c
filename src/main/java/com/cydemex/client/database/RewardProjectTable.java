/*
 * Keeps a local SQLite cache of reward projects in reward_project_table and exposes it under a
 * content URI. insertProjectList is the bulk entry point: a page with firstIndex 0 clears the
 * table, then each item goes through insert with a sort position offset by firstIndex, so
 * queryAllProjectInfo can return rows in paging order. Every write follows one pattern: register
 * this table with WCDatabaseHelper, join the caller's transaction if one is open or else run a
 * private one, and report the outcome through notifyTableChangeResult. queryAllMsgInfo uses
 * msg_table to pick the projects that have messages of type 1.
 */
package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.RewardProjectInfo;

import java.util.List;

public class RewardProjectTable implements WCTable {
    public static final String TABLE_NAME = "reward_project_table";
    private static final String TAG = "RewardProjectTable";
    public static final String _ID = "_id";	// primary key
    public static final String RPRJ_ID = "rprj_id";	// string
    public static final String RPRJ_FOUNDER = "rprj_founder";	// string
    public static final String RPRJ_NAME = "rprj_name";	// string
    public static final String RPRJ_DESCRIPTION = "rprj_description";	// string
    public static final String RPRJ_TOTAL_MONEY = "rprj_total_money";	// double
    public static final String RPRJ_CURRENT_MONEY = "rprj_current_money";	// double
    public static final String RPRJ_IMAGE = "rprj_image";	// string
    public static final String RPRJ_MJTS = "rprj_mjts";	// int32
    public static final String RPRJ_KSTIME = "rprj_kstime";	// int64
    
    /**
     * Position of the row in the list received; set from the list index plus the page offset in
     * insertProjectList and read by the ORDER BY in queryAllProjectInfo.
     */
    public static final String SORT_ORDER = "sort_order";	// int32 

    /**
     * notifyDataChanged broadcasts on this Uri so ContentResolver observers registered on it can
     * reload.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.cydemex.client/" + TABLE_NAME);

    public RewardProjectTable() {
    }
    
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Column order follows the constants above; CREATE TABLE IF NOT EXISTS makes a repeated
        // call do nothing once the table exists.
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" ( ");
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(RPRJ_ID).append(" TEXT, ");
        str.append(RPRJ_FOUNDER).append(" TEXT, ");
        str.append(RPRJ_NAME).append(" TEXT, ");
        str.append(RPRJ_DESCRIPTION).append(" TEXT, ");
        str.append(RPRJ_TOTAL_MONEY).append(" TEXT, ");
        str.append(RPRJ_CURRENT_MONEY).append(" TEXT, ");
        str.append(RPRJ_IMAGE).append(" TEXT, ");
        str.append(RPRJ_MJTS).append(" INTEGER, ");
        str.append(RPRJ_KSTIME).append(" INTEGER, ");
        str.append(SORT_ORDER).append(" INTEGER ");
        str.append(" ) ");
        db.execSQL(str.toString());
    }

    /**
     * Does nothing on a version change, so an existing table keeps the columns it was created
     * with.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public Uri getUri() {
        return CONTENT_URI;
    }
    
    /**
     * Passes a null observer to notifyChange, so no registered observer is excluded from the
     * broadcast.
     */
    @Override
    public void notifyDataChanged() { 
      WCApplication.getInst().getContentResolver().notifyChange(getUri(), null);
    }
        
    /**
     * Returns every row ordered by SORT_ORDER ascending, or null if rawQuery throws; the caller
     * owns the cursor and must close it.
     */
    public Cursor queryAllProjectInfo() { 
        WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
      
        String sql = "SELECT * " 
          + "FROM " + TABLE_NAME + "  "
          + "ORDER BY " + SORT_ORDER;
        Cursor cur = null;
        try { 
          cur = db.rawQuery(sql, null);
        } catch (Exception e) {
          e.printStackTrace();
        }return cur;
    }
    
    /**
     * Returns the rows whose RPRJ_ID appears as projid in a msg_table row of type 1
     * (StockProjectTable uses type 0); like queryAllProjectInfo, it yields null on an exception
     * and the caller closes the cursor.
     */
    public Cursor queryAllMsgInfo() { 
        WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
      
        String sql = "select * "
        		+ "from  " + TABLE_NAME + "  "
        		+ "where " + RPRJ_ID + " in (select projid from msg_table where type = 1 order by time desc)";
        Cursor cur = null;
        try { 
          cur = db.rawQuery(sql, null);
        } catch (Exception e) {
          e.printStackTrace();
        }return cur;
    }
    
    /**
     * Stores one page of projects. firstIndex 0 marks the first page, so the old rows are deleted
     * before inserting; any other value appends. Item i gets sort order i + firstIndex: a second
     * page of 10 with firstIndex 10 gets orders 10 to 19, continuing after the first page's 0 to
     * 9.
     */
    public void insertProjectList(List<RewardProjectInfo> repProjectList, int firstIndex) {
        WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.addNotifyChangeTable(this);
        
        // The delete is a separate statement from the inserts that follow; an empty list with
        // firstIndex 0 just leaves the table empty.
        if(firstIndex == 0) {
        	String delSql = "DELETE FROM " + TABLE_NAME;
        	db.execSQL(delSql);
        }
        
        for (int i = 0; i < repProjectList.size(); i++) {
        	RewardProjectInfo info = repProjectList.get(i);
            insert(info, i + firstIndex);
        }
        
        dbHelper.notifyTableChangeResult(true);
    }
   
    /**
     * Writes one row and copies the new _id into info.recordId so update and delete can find it
     * later. Returns false only when rprjId is the empty string; a null id passes the check, and a
     * failed db.insert is logged, leaves recordId as it was and still returns true.
     */
    private boolean insert(RewardProjectInfo info, int sortOrder) {
        boolean ret = true;
        if ("".equals(info.rprjId)) {
          Log.w(TAG, "insert info id=null");
          ret = false;
        }
        else {
          WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          dbHelper.addNotifyChangeTable(this);
          // If a caller already opened a transaction, this row joins it and the caller commits and
          // notifies; otherwise the method begins, commits and ends its own.
          boolean isInTransaction = db.inTransaction();
          if (!isInTransaction) db.beginTransaction();
          ContentValues values = new ContentValues();
          values.put(RewardProjectTable.RPRJ_ID, info.rprjId);
          values.put(RewardProjectTable.RPRJ_NAME, info.rprjName);
          values.put(RewardProjectTable.RPRJ_DESCRIPTION, info.rprjDescription);
          values.put(RewardProjectTable.RPRJ_TOTAL_MONEY, info.rprjTotalMoney);
          values.put(RewardProjectTable.RPRJ_CURRENT_MONEY, info.rprjCurrentMoney);
          values.put(RewardProjectTable.RPRJ_IMAGE, info.rprjImageUrl);
          values.put(RewardProjectTable.RPRJ_MJTS, info.rprjMjts);
          values.put(RewardProjectTable.RPRJ_KSTIME, info.rprjKstime);
          
          // SORT_ORDER is written only here and not in update, so an update keeps a row's list
          // position.
          values.put(RewardProjectTable.SORT_ORDER, sortOrder);

          long insertId = db.insert(TABLE_NAME, null, values);
          if(insertId != -1) {
              info.recordId = insertId;
          } else {
              Log.w(TAG, "Insert Error.");
          }
          if (!isInTransaction) {
            db.setTransactionSuccessful();
          	db.endTransaction();
          	dbHelper.notifyTableChangeResult(true);
          }
        }
        return ret;
    }
    
    /**
     * Overwrites the row whose _id is recordId with the values from info and returns true only if
     * a row matched. recordId 0 is treated as no row, since SQLite assigns AUTOINCREMENT keys from
     * 1.
     */
    public boolean update(long recordId, RewardProjectInfo info) {
        boolean ret = false;
        if (recordId == 0) {
          Log.w(TAG, "update id=0");
        }
        else {
          WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          dbHelper.addNotifyChangeTable(this);
          boolean isInTransaction = db.inTransaction();
          if (! isInTransaction) {
              db.beginTransaction();
          }
          ContentValues values = new ContentValues();
          values.put(RewardProjectTable.RPRJ_ID, info.rprjId);
          values.put(RewardProjectTable.RPRJ_NAME, info.rprjName);
          values.put(RewardProjectTable.RPRJ_DESCRIPTION, info.rprjDescription);
          values.put(RewardProjectTable.RPRJ_TOTAL_MONEY, info.rprjTotalMoney);
          values.put(RewardProjectTable.RPRJ_CURRENT_MONEY, info.rprjCurrentMoney);
          values.put(RewardProjectTable.RPRJ_IMAGE, info.rprjImageUrl);
          values.put(RewardProjectTable.RPRJ_MJTS, info.rprjMjts);
          values.put(RewardProjectTable.RPRJ_KSTIME, info.rprjKstime);
        	
        	// recordId is a long, so concatenating it into the where clause yields a plain numeric
        	// comparison.
        	int nRows = db.update(TABLE_NAME, values, _ID+ "=" + recordId, null);
            if (nRows > 0) {
            	if (!isInTransaction) {
                    db.setTransactionSuccessful();
                  	db.endTransaction();
                  	dbHelper.notifyTableChangeResult(true);
                }
                ret = true;
            } else {
            	// Ending without setTransactionSuccessful rolls the transaction back, and the
            	// helper is told the change failed.
            	if (!isInTransaction) {
           			db.endTransaction();
                	dbHelper.notifyTableChangeResult(false);
            	}
            }
        }
        return ret;
    }

    /**
     * Removes the row whose _id is info.recordId, the key that insert fills in; returns true only
     * if a row was deleted, and a zero recordId skips the database entirely.
     */
    public boolean delete(RewardProjectInfo info) {
        boolean ret = false;
        if (info.recordId == 0) {
          Log.w(TAG, "delete id=0");
        }
        else {
          WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          dbHelper.addNotifyChangeTable(this);
          boolean isInTransaction = db.inTransaction();
          if (! isInTransaction) db.beginTransaction();
          int nRows = db.delete(TABLE_NAME, _ID + "=?", new String[] {info.recordId + ""});
          if (nRows > 0) {
          	if (!isInTransaction) {
                db.setTransactionSuccessful();
              	db.endTransaction();
              	dbHelper.notifyTableChangeResult(true);
            }
            ret = true;
          } else {
           	if (!isInTransaction) {
       			db.endTransaction();
            	dbHelper.notifyTableChangeResult(false);
        	}
            ret = false;
          }
        }
      return ret;
    }
}
