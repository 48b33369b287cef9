/*
 * Keeps the city list (area id, name and gps text) in citylisttable. insertData adds a city only
 * when hasData finds no row with the same area id, so each id is stored once. Reads return every
 * city, one city by exact name, or whether the table has any rows at all. The methods that query
 * or write directly are synchronized on the shared instance, so they do not interleave across
 * threads.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.CityInfoData;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class CityListControl extends DBControl {

    public enum CityListTable {
        /**
         * Each constant's name() is the column name used in the queries below.
         */
        _id, areaid, name, gps, temp;

        static final String TABLE_NAME = "citylisttable";
    }

    private static final String TAG = "CityListControl";
    private static final boolean DEBUG = false;
    private static CityListControl sInstance;

    protected CityListControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        super(context, executor, openHelper);
    }

    /**
     * Creates the shared instance on the first call, with a single-thread executor and the
     * application context; later calls return it.
     */
    public static CityListControl getInstance(Context context) {
        if (sInstance == null) {
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            Executor executor = Executors.newSingleThreadExecutor(threadFactory);

            context = context.getApplicationContext();
            SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(context,
                    DB_NAME, DB_VERSION, executor);
            sInstance = new CityListControl(context, executor, openHelper);
        }
        return sInstance;
    }

    /**
     * 添加定位城市列表数据
     *
     * @param data 数据信息
     * @return 插入操作成功的偏移id, 小于0代表失败
     */
    public synchronized int insertData(CityInfoData data) {
        // Null input, or an existing row with the same city id, gives -1 without writing anything.
        if (data == null || hasData(data)) {
            return -1;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CityListTable.areaid.name(), data.getCityId());
        values.put(CityListTable.name.name(), data.getCityName());
        values.put(CityListTable.gps.name(), data.getCityGps());
        // The new row id is cast to int; a failed insert throws instead of returning -1.
        return (int) db.insertOrThrow(CityListTable.TABLE_NAME, null, values);
    }

    /**
     * 是否有相同数据
     *
     * @param data 数据信息
     */
    public synchronized boolean hasData(CityInfoData data) {
        boolean exists = false;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Duplicates are judged by area id alone, so a second entry with the same id but another
        // name or gps is rejected.
        Cursor cursor = db.query(CityListTable.TABLE_NAME, null, CityListTable.areaid.name()+"=?",
                new String[]{data.getCityId()}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            exists = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    /**
     * 获取所有城市列表信息
     */
    public synchronized ArrayList<CityInfoData> getAllCityList(){
        ArrayList<CityInfoData> cities = new ArrayList<>();

        CityInfoData data;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(CityListTable.TABLE_NAME, null, null,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    data = new CityInfoData();
                    data.setCityId(cursor.getString(cursor.getColumnIndex(CityListTable.areaid.name())));
                    data.setCityName(cursor.getString(cursor.getColumnIndex(CityListTable.name.name())));
                    data.setCityGps(cursor.getString(cursor.getColumnIndex(CityListTable.gps.name())));
                    cities.add(data);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return cities;
    }

    /**
     * 判断数据库中是否有城市列表数据
     * @return true:没有数据，false:有数据
     */
    public boolean isEmptyData(){
        // Loads the whole list only to test its size; true means the table has no rows.
        ArrayList<CityInfoData> data = getAllCityList();
        return data == null || data.size()<1;
    }
    
    public synchronized CityInfoData getAllCityInfo(String cityName){
        CityInfoData data = null;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the first row whose name equals cityName exactly, or null when none matches.
        Cursor cursor = db.query(CityListTable.TABLE_NAME, null, CityListTable.name.name()+"=?",
                new String[]{cityName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = new CityInfoData();
                data.setCityId(cursor.getString(cursor.getColumnIndex(CityListTable.areaid.name())));
                data.setCityName(cursor.getString(cursor.getColumnIndex(CityListTable.name.name())));
                data.setCityGps(cursor.getString(cursor.getColumnIndex(CityListTable.gps.name())));
            }

            cursor.close();
        }

        return data;
    }
}
