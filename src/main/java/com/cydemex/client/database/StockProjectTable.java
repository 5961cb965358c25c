/*
 * Caches the basic list data of stock projects in sprj_basic_table and returns it as cursors in
 * list order. insertProjectList receives a page of StockProjectBasicInfo, clears the table when
 * the page starts at index 0, and inserts each item with SORT_ORDER set to its absolute position,
 * which queryAllBasicInfo sorts by. isExist reports whether a project id is already stored, and
 * queryAllMsgInfo picks projects referenced by msg_table rows of type 0. Every write registers
 * this table with WCDatabaseHelper, joins an open transaction or runs its own, and reports through
 * notifyTableChangeResult.
 */
package com.cydemex.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cydemex.client.WCApplication;
import com.cydemex.client.bean.StockProjectBasicInfo;

import java.util.List;

public class StockProjectTable implements WCTable {
    public static final String TABLE_NAME = "sprj_basic_table";
    private static final String TAG = "StockProjectBasicTable";
    public static final String _ID = "_id";	// primary key
    public static final String SPRJ_ID = "sprj_id";	// string
    public static final String SPRJ_NAME = "sprj_name";	// string
    public static final String SPRJ_TYPE = "sprj_type";	// string
    public static final String SPRJ_CREATE_TIME = "sprj_create_time";	// int64
    public static final String SPRJ_STATUS = "sprj_status";	// string
    public static final String SPRJ_COMPANY_NAME = "sprj_company_name";	// string
    public static final String SPRJ_COMPANY_ADDR = "sprj_company_addr";	// string
    public static final String SPRJ_INDTODUCTION = "sprj_indtoduction";	// string
    
    public static final String SPRJ_IMAGE1 = "sprj_image1";	// string
    public static final String SPRJ_IMAGE2 = "sprj_image2";	// string
    public static final String SPRJ_IMAGE3 = "sprj_image3";	// string
    public static final String SPRJ_VIDEO = "sprj_video";	// string
    
    public static final String SPRJ_FINANCING = "sprj_financing";	// int64
    public static final String SPRJ_TRANSFER_SHARES = "sprj_transfer_shares";	// double
    public static final String SPRJ_PAY_WAY = "sprj_pay_way";	// string
    public static final String SPRJ_OPEN_DAY = "sprj_open_day";	// int32
    public static final String SPRJ_LEFT_TIME = "sprj_left_time";	// int64
    public static final String SPRJ_RGJE = "sprj_rgje";	// double
    public static final String SPRJ_RGB = "sprj_rgb";	// double
    
    /**
     * Absolute position of the project in the received list across pages; only insert writes it,
     * so update keeps it.
     */
    public static final String SORT_ORDER = "sprj_sort_order";	// int32
    
    /**
     * Uri that notifyDataChanged broadcasts to ContentResolver observers of this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.cydemex.client/" + TABLE_NAME);

    public StockProjectTable() {
    }
    
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        // Builds the schema from the constants above; columns that insert does not put into its
        // ContentValues, such as SPRJ_STATUS or the company fields, stay NULL. IF NOT EXISTS makes
        // a repeat call do nothing.
        StringBuffer str = new StringBuffer();
        str.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" ( ");
        str.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(SPRJ_ID).append(" TEXT, ");
        str.append(SPRJ_NAME).append(" TEXT, ");
        str.append(SPRJ_TYPE).append(" TEXT, ");
        str.append(SPRJ_CREATE_TIME).append(" INTEGER, ");
        str.append(SPRJ_STATUS).append(" TEXT, ");
        str.append(SPRJ_COMPANY_NAME).append(" TEXT, ");
        str.append(SPRJ_COMPANY_ADDR).append(" TEXT, ");
        str.append(SPRJ_INDTODUCTION).append(" TEXT, ");
        
        str.append(SPRJ_IMAGE1).append(" TEXT, ");
        str.append(SPRJ_IMAGE2).append(" TEXT, ");
        str.append(SPRJ_IMAGE3).append(" TEXT, ");
        str.append(SPRJ_VIDEO).append(" TEXT, ");
        
        str.append(SPRJ_FINANCING).append(" INTEGER, ");
        str.append(SPRJ_TRANSFER_SHARES).append(" FLOAT, ");
        str.append(SPRJ_PAY_WAY).append(" TEXT, ");
        str.append(SPRJ_OPEN_DAY).append(" INTEGER, ");
        str.append(SPRJ_LEFT_TIME).append(" INTEGER, ");
        str.append(SPRJ_RGJE).append(" DOUBLE, ");
        str.append(SPRJ_RGB).append(" DOUBLE, ");
        str.append(SORT_ORDER).append(" INTEGER ");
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
     * Returns every row ordered by SORT_ORDER ascending, which is the order the pages were
     * received in; null if rawQuery throws, and the caller must close the cursor.
     */
    public Cursor queryAllBasicInfo() { 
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
     * Returns the rows whose SPRJ_ID appears as projid in a msg_table row of type 0
     * (RewardProjectTable uses type 1); null on an exception, and the caller closes the cursor.
     */
    public Cursor queryAllMsgInfo() { 
        WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
      
        String sql = "select * "
        		+ "from " + TABLE_NAME + " "
        		+ "where " + SPRJ_ID + " in (select projid from msg_table where type = 0 order by time desc)";
        Cursor cur = null;
        try { 
          cur = db.rawQuery(sql, null);
        } catch (Exception e) {
          e.printStackTrace();
        }return cur;
    }
    
    /**
     * Stores one page of projects. firstIndex 0 deletes all existing rows first, so a refresh
     * replaces the list, while other values append. Item i gets SORT_ORDER i + firstIndex: with
     * firstIndex 20 and a list of 5, the orders are 20 to 24. insert skips items with an empty id,
     * but those items still use up their index, leaving a gap.
     */
    public void insertProjectList(List<StockProjectBasicInfo> basicList, int firstIndex) {
        WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.addNotifyChangeTable(this);
        
        // The delete is its own statement and is not tied to the per-row transactions of the
        // inserts; an empty list with firstIndex 0 just empties the table.
        if(firstIndex == 0) {
        	String delSql = "DELETE FROM " + TABLE_NAME;
        	db.execSQL(delSql);
        }
        
        for (int i = 0; i < basicList.size(); i++) {
        	StockProjectBasicInfo info = basicList.get(i);
            insert(info, i + firstIndex);
        }
        
        dbHelper.notifyTableChangeResult(true);
    }
   
    /**
     * Writes one row and stores the new _id in info.recordId. Returns false only when sprjId is
     * the empty string; a null id passes, and a failed db.insert is logged, leaves recordId
     * unchanged and still returns true.
     */
    public boolean insert(StockProjectBasicInfo info, int sortOrder) {
        boolean ret = true;
        if ("".equals(info.sprjId)) {
          Log.w(TAG, "insert info id=null");
          ret = false;
        }
        else {
          WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
          SQLiteDatabase db = dbHelper.getWritableDatabase();
          dbHelper.addNotifyChangeTable(this);
          // If the caller already holds a transaction, this row joins it and the commit and
          // notification are left to the caller; otherwise a transaction is opened and committed
          // just around this insert.
          boolean isInTransaction = db.inTransaction();
          if (!isInTransaction) db.beginTransaction();
          ContentValues values = new ContentValues();
          values.put(StockProjectTable.SPRJ_ID, info.sprjId);
          values.put(StockProjectTable.SPRJ_NAME, info.sprjName);
          values.put(StockProjectTable.SPRJ_TYPE, info.sprjType);
          values.put(StockProjectTable.SPRJ_CREATE_TIME, info.sprjCreateTime);
          // The bean's sprjImageUrl goes to SPRJ_IMAGE1, sprjZrfe to SPRJ_TRANSFER_SHARES and
          // sprjMjsj to SPRJ_OPEN_DAY; update uses the same mapping.
          values.put(StockProjectTable.SPRJ_IMAGE1, info.sprjImageUrl);
          values.put(StockProjectTable.SPRJ_VIDEO, info.sprjVideoUrl);
          values.put(StockProjectTable.SPRJ_FINANCING, info.sprjFinancing);
          values.put(StockProjectTable.SPRJ_TRANSFER_SHARES, info.sprjZrfe);
          values.put(StockProjectTable.SPRJ_PAY_WAY, info.sprjPayWay);
          values.put(StockProjectTable.SPRJ_OPEN_DAY, info.sprjMjsj);
          values.put(StockProjectTable.SPRJ_RGJE, info.sprjRgje);
          values.put(StockProjectTable.SPRJ_RGB, info.sprjRgb);
          values.put(StockProjectTable.SORT_ORDER, sortOrder);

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
     * Overwrites the mapped columns of the row whose _id is recordId, leaving SORT_ORDER alone,
     * and returns true only if a row matched. recordId 0 means no stored row, since AUTOINCREMENT
     * keys start at 1.
     */
    private boolean update(long recordId, StockProjectBasicInfo info) {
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
          values.put(StockProjectTable.SPRJ_ID, info.sprjId);
          values.put(StockProjectTable.SPRJ_NAME, info.sprjName);
          values.put(StockProjectTable.SPRJ_TYPE, info.sprjType);
          values.put(StockProjectTable.SPRJ_CREATE_TIME, info.sprjCreateTime);
          values.put(StockProjectTable.SPRJ_IMAGE1, info.sprjImageUrl);
          values.put(StockProjectTable.SPRJ_VIDEO, info.sprjVideoUrl);
          values.put(StockProjectTable.SPRJ_FINANCING, info.sprjFinancing);
          values.put(StockProjectTable.SPRJ_TRANSFER_SHARES, info.sprjZrfe);
          values.put(StockProjectTable.SPRJ_PAY_WAY, info.sprjPayWay);
          values.put(StockProjectTable.SPRJ_OPEN_DAY, info.sprjMjsj);
          values.put(StockProjectTable.SPRJ_RGJE, info.sprjRgje);
          values.put(StockProjectTable.SPRJ_RGB, info.sprjRgb);

        	
        	// recordId is a long, so concatenating it into the where clause gives a plain numeric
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
     * Returns true when at least one row has SPRJ_ID equal to refId, reading only the row count;
     * the cursor is closed before returning.
     */
    public boolean isExist(String refId) {
      WCDatabaseHelper dbHelper = WCDatabaseHelper.instance();
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      Cursor csPlayhistory = db.query(
        TABLE_NAME, 
        null, 
        SPRJ_ID + "=?", 
        new String[] {refId},
        null, null, null );
      boolean exists = csPlayhistory != null && csPlayhistory.getCount() > 0;
      if(csPlayhistory != null) {
        csPlayhistory.close();
      }
      return exists;
    }

    /**
     * Deletes by the stored _id in info.recordId, not by SPRJ_ID; a recordId of 0 returns false
     * without touching the database.
     */
    private boolean delete(StockProjectBasicInfo info) {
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
