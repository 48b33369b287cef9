/*
 * Keeps a local list of saved store entries in the collecttable table of the shared database,
 * turning each POIResultData into a row and back. Every instance method is synchronized on the
 * single instance and runs its SQL at once on the calling thread through the open helper held by
 * DBControl. insertData checks hasData first, so a store id added through that path is stored only
 * once. syncData instead replaces the whole table with a given list. getStoreIdString builds on
 * the private getStoreIdList to return every stored id as one '#'-joined string.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralbemex.data.POIResultData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CollectControl extends DBControl {

    private static final boolean DEBUG = false;
    private static final String TAG = "CollectControl";

    /**
     * Each constant's name() is used as a column name, both in the queries here and in the CREATE
     * TABLE built by DBControl. Renaming a constant therefore renames the column only for newly
     * created databases, and queries on an existing file would then name a column it lacks.
     */
    public enum CollectTable {
        _id, storeid, logo, name, banklist, content, saletype, endTime, temp1, temp2;

        /**
         * Shared with DBControl's table creation, so both sides address the same table.
         */
        static final String TABLE_NAME = "collecttable";
    }

    private static CollectControl sInstance;

    protected CollectControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        super(context, executor, openHelper);
    }

    /**
     * Builds a single-thread executor and takes the process-wide DbOpenHelper on the application
     * context. Once sInstance is set, later calls return it and ignore their context argument.
     */
    public static CollectControl getInstance(Context context) {
        if (sInstance == null) {
            final ThreadFactory threadFactory = Executors.defaultThreadFactory();
            final Executor executor = Executors.newSingleThreadExecutor(threadFactory);
            final Context appContext = context.getApplicationContext();
            SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(appContext, DB_NAME, DB_VERSION, executor);
            sInstance = new CollectControl(appContext, executor, openHelper);
        }
        return sInstance;
    }

    /**
     * Returns -1 when item is null or its store id is already present; otherwise it returns the
     * new row's _id, narrowed from the long row id. temp1 and temp2 are left null, and a failed
     * insert throws SQLException rather than returning -1.
     */
    public synchronized int insertData(POIResultData item) {
        int id = -1;
        if (item == null || hasData(item.getStoreId())) {
            return id;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CollectTable.storeid.name(), item.getStoreId());
        values.put(CollectTable.logo.name(), item.getLogo());
        values.put(CollectTable.name.name(), item.getName());
        values.put(CollectTable.banklist.name(), item.getBankList());
        values.put(CollectTable.content.name(), item.getTitle());
        values.put(CollectTable.endTime.name(), item.getEndTime());
        values.put(CollectTable.saletype.name(), item.getSaleType());
        id = (int) db.insertOrThrow(CollectTable.TABLE_NAME, null, values);
        return id;
    }

    /**
     * Deletes every row and then inserts one row per item. A null or empty list returns before the
     * delete, so this cannot be used to empty the table. Items are not checked against each other,
     * so two items with the same store id both end up stored.
     */
    public synchronized void syncData(List<POIResultData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // A null where clause makes delete remove all rows.
        db.delete(CollectTable.TABLE_NAME, null, null);
        for (POIResultData item : list) {
            ContentValues values = new ContentValues();
            values.put(CollectTable.storeid.name(), item.getStoreId());
            values.put(CollectTable.logo.name(), item.getLogo());
            values.put(CollectTable.name.name(), item.getName());
            values.put(CollectTable.banklist.name(), item.getBankList());
            values.put(CollectTable.content.name(), item.getTitle());
            values.put(CollectTable.endTime.name(), item.getEndTime());
            values.put(CollectTable.saletype.name(), item.getSaleType());
            db.insertOrThrow(CollectTable.TABLE_NAME, null, values);
        }
    }

    /**
     * Returns -1 for a null or empty id; otherwise it returns the number of rows removed, which is
     * 0 when nothing matches and more than 1 if syncData stored duplicates.
     */
    public synchronized int deleteData(String storeid) {
        int deletedRows = -1;
        if (TextUtils.isEmpty(storeid)) {
            return deletedRows;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        deletedRows = db.delete(CollectTable.TABLE_NAME, CollectTable.storeid.name() + "=?", new String[]{storeid});
        return deletedRows;
    }

    public synchronized boolean hasData(String storeid) {
        boolean hasData = false;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Appending "" turns a null id into the text "null", so a null id only matches a row whose
        // storeid is literally that text.
        Cursor cursor = db.query(CollectTable.TABLE_NAME, null, CollectTable.storeid.name() + "=? ", new String[]{storeid + ""}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            hasData = true;
        }
        if (cursor != null)
            cursor.close();
        return hasData;
    }

    /**
     * Returns rows in ascending _id order as new POIResultData objects, or an empty list, never
     * null, when the table has no rows; temp1 and temp2 are not read.
     */
    public synchronized ArrayList<POIResultData> getAllData() {
        ArrayList<POIResultData> list = new ArrayList<POIResultData>();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(CollectTable.TABLE_NAME, null, null, null, null, null, CollectTable._id.name() + " asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    POIResultData item = new POIResultData();
                    item.setStoreId(cursor.getString(cursor
                            .getColumnIndex(CollectTable.storeid.name())));
                    item.setName(cursor.getString(cursor.getColumnIndex(CollectTable.name.name())));
                    item.setBankList(cursor.getString(cursor.getColumnIndex(CollectTable.banklist.name())));
                    item.setTitle(cursor.getString(cursor.getColumnIndex(CollectTable.content.name())));
                    item.setEndTime(cursor.getString(cursor.getColumnIndex(CollectTable.endTime.name())));
                    item.setLogo(cursor.getString(cursor.getColumnIndex(CollectTable.logo.name())));
                    item.setSaleType(cursor.getString(cursor.getColumnIndex(CollectTable.saletype.name())));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Reads only the storeid column and skips null or empty values, so the result can be shorter
     * than the row count.
     */
    private synchronized ArrayList<String> getStoreIdList() {
        ArrayList<String> idlist = new ArrayList<String>();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(CollectTable.TABLE_NAME, new String[]{CollectTable.storeid.name()}, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String storeid = cursor.getString(cursor
                        .getColumnIndex(CollectTable.storeid.name()));
                if (!TextUtils.isEmpty(storeid))
                    idlist.add(storeid);
            } while (cursor.moveToNext());
            cursor.close();
        }
        if (cursor != null)
            cursor.close();
        return idlist;
    }

    /**
     * Joins the ids with '#' between neighbours and none at the end; for example, the stored ids
     * 12, 34 and 56 give "12#34#56".
     */
    public synchronized String getStoreIdString() {
        String idstring = null;
        List<String> storeIds = getStoreIdList();
        if (storeIds.size() > 0) {
            StringBuilder idb = new StringBuilder();
            int size = storeIds.size();
            for (int i = 0; i < size; i++) {
                idb.append(storeIds.get(i));
                if (i < size - 1) {
                    idb.append("#");
                }
            }
            idstring = idb.toString();
        }
        // With no usable ids, this returns null rather than an empty string.
        return idstring;
    }

}
