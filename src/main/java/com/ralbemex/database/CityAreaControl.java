/*
 * Stores city and area records (area id, parent id, name, code and coordinates) in cityareatable
 * and reads them back by parent id or by area id. insertData first asks hasData whether a row with
 * the same area id and name exists, and inserts only when none does. Every data method is
 * synchronized on the shared instance, so calls from different threads run one at a time.
 * getAreaDataByParentId returns one parent's children sorted by area id, and getGpsById joins one
 * area's latitude and longitude into a single string.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.CityAreaData;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 城市地区数据管理类
 */
public class CityAreaControl extends DBControl {

    public enum CityAreaTable {
        /**
         * Each constant's name() is the column name used in the queries below.
         */
        _id, areaid, parentid, name, adcode, lat, lng, temp;

        static final String TABLE_NAME = "cityareatable";
    }

    private static final String TAG = "CityAreaControl";
    private static final boolean DEBUG = false;
    private static CityAreaControl sInstance;

    protected CityAreaControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        super(context, executor, openHelper);
    }

    /**
     * Creates the shared instance on the first call, with a single-thread executor and the
     * application context; later calls return it.
     */
    public static CityAreaControl getInstance(Context context) {
        if (sInstance == null) {
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            Executor executor = Executors.newSingleThreadExecutor(threadFactory);

            context = context.getApplicationContext();
            SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(context,
                    DB_NAME, DB_VERSION, executor);
            sInstance = new CityAreaControl(context, executor, openHelper);
        }
        return sInstance;
    }

    /**
     * 添加子级城市地区数据
     *
     * @param data 数据信息
     * @return 插入操作成功的偏移id, 小于0代表失败
     */
    public synchronized int insertData(CityAreaData data) {
        // Null input, or an existing row with the same area id and name, gives -1 without writing
        // anything.
        if (data == null || hasData(data)) {
            return -1;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CityAreaTable.areaid.name(), data.getId());
        values.put(CityAreaTable.parentid.name(), data.getParentId());
        values.put(CityAreaTable.name.name(), data.getName());
        values.put(CityAreaTable.adcode.name(), data.getAdCode());
        values.put(CityAreaTable.lat.name(), data.getLat());
        values.put(CityAreaTable.lng.name(), data.getLng());
        // The new row id is cast to int; a failed insert throws instead of returning -1.
        return (int) db.insertOrThrow(CityAreaTable.TABLE_NAME, null, values);
    }

    /**
     * 是否有相同数据
     *
     * @param data 数据信息
     */
    public synchronized boolean hasData(CityAreaData data) {
        boolean exists = false;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // A row matches only when both area id and name are equal, so the same id with a different
        // name counts as new data.
        Cursor cursor = db.query(CityAreaTable.TABLE_NAME, null, CityAreaTable.areaid.name()+"=? AND "
                +CityAreaTable.name.name()+"=?", new String[]{data.getId()+"", data.getName()},
                null, null, null);
        // A single matching row is enough for the record to count as present.
        if (cursor != null && cursor.getCount() > 0) {
            exists = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    /**
     * 根据父id获取所有城市地区信息
     * @param pid 父id
     */
    public synchronized ArrayList<CityAreaData> getAreaDataByParentId(String pid) {
        ArrayList<CityAreaData> areas = new ArrayList<>();

        CityAreaData area;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Children come back ordered by areaid ascending; an unknown parent id yields an empty
        // list, never null.
        Cursor cursor = db.query(CityAreaTable.TABLE_NAME, null, CityAreaTable.parentid.name()+"=?",
                new String[]{pid}, null, null, CityAreaTable.areaid.name()+" asc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    area = new CityAreaData();
                    area.setId(cursor.getString(cursor.getColumnIndex(CityAreaTable.areaid.name())));
                    area.setParentId(cursor.getString(cursor.getColumnIndex(CityAreaTable.parentid.name())));
                    area.setName(cursor.getString(cursor.getColumnIndex(CityAreaTable.name.name())));
                    area.setAdCode(cursor.getString(cursor.getColumnIndex(CityAreaTable.adcode.name())));
                    area.setLat(cursor.getString(cursor.getColumnIndex(CityAreaTable.lat.name())));
                    area.setLng(cursor.getString(cursor.getColumnIndex(CityAreaTable.lng.name())));
                    areas.add(area);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return areas;
    }

    public synchronized String getGpsById(String areaId){
        String gps = "";

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Only the first matching row is used: lat "31.2" and lng "121.5" give "31.2,121.5", and
        // no match gives an empty string.
        Cursor cursor = db.query(CityAreaTable.TABLE_NAME, null, CityAreaTable.areaid.name()+"=?",
                new String[]{areaId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String lat = cursor.getString(cursor.getColumnIndex(CityAreaTable.lat.name()));
                String lng = cursor.getString(cursor.getColumnIndex(CityAreaTable.lng.name()));
                gps = lat+","+lng;
            }

            cursor.close();
        }
        return gps;
    }
}
