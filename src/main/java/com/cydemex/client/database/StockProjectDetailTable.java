/*
 * Caches the detail record of a stock project in sprj_detail_table, one row per insert, for later
 * lookup by the project's SPRJ_ID through queryWithProjectId. insert, update and delete share one
 * write pattern: register this table with WCDatabaseHelper, join an already open transaction or
 * run their own, and report the result through notifyTableChangeResult. insert stores the
 * generated _id in info.recordId, and update and delete use that value as the row key.
 */
package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.StockProjectDetailInfo;

public class StockProjectDetailTable implements WCTable {
    public static final String TABLE_NAME = "sprj_detail_table";
    private static final String TAG = "StockProjectDetailTable";
    public static final String _ID = "_id";	// primary key
    public static final String SPRJ_ID = "sprj_id";	// string
    public static final String SPRJ_BUZINESS_MODE = "sprj_buziness_mode";	// string
    public static final String SPRJ_TEAM = "sprj_team";	// string
    public static final String SPRJ_HISTORY = "sprj_history";	// string
    public static final String SPRJ_PLAN = "sprj_plan";	// string
    public static final String SPRJ_ATTACHMENT = "sprj_attachment";	// string

    
    /**
     * notifyDataChanged broadcasts on this Uri so ContentResolver observers can reload.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.cydemex.client/" + TABLE_NAME);

    public StockProjectDetailTable() {
    }
    
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Builds the schema from the column constants; IF NOT EXISTS makes a second call do
        // nothing once the table exists.
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" ( ");
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(SPRJ_ID).append(" TEXT, ");
        str.append(SPRJ_BUZINESS_MODE).append(" TEXT, ");
        str.append(SPRJ_TEAM).append(" TEXT, ");
        str.append(SPRJ_HISTORY).append(" INTEGER, ");
        str.append(SPRJ_PLAN).append(" TEXT, ");
        str.append(SPRJ_ATTACHMENT).append(" TEXT ");
        str.append(" ) ");
        db.execSQL(str.toString());
    }

    /**
     * Does nothing on a version change, so an existing table keeps its columns.
     */
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public Uri getUri() {
        return CONTENT_URI;
    }
    
    @Override
    public void notifyDataChanged() { 
      WCApplication.getInst().getContentResolver().notifyChange(getUri(), null);
    }
        
  
    /**
     * Appends a row without checking for an existing SPRJ_ID, so inserting the same project twice
     * gives two rows, and queryWithProjectId returns whichever one the cursor yields first.
     * Returns false only for an empty sprjId; a failed db.insert is logged, leaves recordId
     * unchanged and still returns true.
     */
    public boolean insert(StockProjectDetailInfo info) {
        boolean ret = true;
        if ("".equals(info.sprjId)) {
          Log.w(TAG, "insert info id=null");
          ret = false;
        }
        else {
          WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          dbHelper.addNotifyChangeTable(this);
          // When a caller's transaction is open, this write joins it and leaves the commit and the
          // notification to the caller.
          boolean isInTransaction = db.inTransaction();
          if (!isInTransaction) db.beginTransaction();
          ContentValues values = new ContentValues();
          values.put(StockProjectDetailTable.SPRJ_ID, info.sprjId);
          values.put(StockProjectDetailTable.SPRJ_BUZINESS_MODE, info.sprjBuzinessMode);
          values.put(StockProjectDetailTable.SPRJ_TEAM, info.sprjTeam);
          values.put(StockProjectDetailTable.SPRJ_HISTORY, info.sprjHistory);
          values.put(StockProjectDetailTable.SPRJ_PLAN, info.sprjPlan);
          values.put(StockProjectDetailTable.SPRJ_ATTACHMENT, info.sprjAttachment);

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
     * Overwrites every mapped column, SPRJ_ID included, of the row whose _id is recordId and
     * returns true only when a row matched. recordId 0 is treated as no row because AUTOINCREMENT
     * keys start at 1.
     */
    public boolean update(long recordId, StockProjectDetailInfo info) {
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
          values.put(StockProjectDetailTable.SPRJ_ID, info.sprjId);
          values.put(StockProjectDetailTable.SPRJ_BUZINESS_MODE, info.sprjBuzinessMode);
          values.put(StockProjectDetailTable.SPRJ_TEAM, info.sprjTeam);
          values.put(StockProjectDetailTable.SPRJ_HISTORY, info.sprjHistory);
          values.put(StockProjectDetailTable.SPRJ_PLAN, info.sprjPlan);
          values.put(StockProjectDetailTable.SPRJ_ATTACHMENT, info.sprjAttachment);
        	
        	int nRows = db.update(TABLE_NAME, values, _ID+ "=" + recordId, null);
            if (nRows > 0) {
            	if (!isInTransaction) {
                    db.setTransactionSuccessful();
                  	db.endTransaction();
                  	dbHelper.notifyTableChangeResult(true);
                }
                ret = true;
            } else {
            	// Ending without setTransactionSuccessful rolls back, and the helper is told the
            	// change failed.
            	if (!isInTransaction) {
           			db.endTransaction();
                	dbHelper.notifyTableChangeResult(false);
            	}
            }
        }
        return ret;
    }

    /**
     * Deletes by info.recordId rather than by project id, so info must carry the _id that insert
     * stored; a recordId of 0 skips the database and returns false.
     */
    public boolean delete(StockProjectDetailInfo info) {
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
          }
        }
      return ret;
    }
    
    /**
     * Reads the first row matching projectId, builds the bean with
     * StockProjectDetailInfo.createFromCursor and closes the cursor; returns null when nothing
     * matches. projectId + "" turns a null argument into the text "null", so a null id searches
     * for that string instead of failing.
     */
    public StockProjectDetailInfo queryWithProjectId(String projectId) {
        StockProjectDetailInfo info = null;
        WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor csPlayhistory = db.query(
          TABLE_NAME, 
          null, 
          SPRJ_ID + "=?", 
          new String[] {projectId + ""},
          null, null, null );
        if(csPlayhistory.moveToNext()) {
          info = StockProjectDetailInfo.createFromCursor(csPlayhistory);
        }
        csPlayhistory.close();
        return info;
    }
}
