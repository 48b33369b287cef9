package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralbemex.data.BannerInfo;
import com.ralbemex.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BannerControl extends DBControl {
    private static final String TAG = "BannerControl";
    private static final boolean DEBUG = false;
    public static final String CGQ = "caiyiCGQ";

    public enum Banner{
        /**
         * Each constant's name() is the column name used in the queries below.
         */
        _id, bannerimg, bannerurl;

        static final String TABLE_NAME = "banner";
    }

    private static BannerControl sInstance;

    protected BannerControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        super(context, executor, openHelper);
    }

    /**
     * Builds the shared instance on the first call, with its own single-thread executor and the
     * application context, and returns that same instance on later calls.
     */
    public static BannerControl getInstance(Context context){
        if (sInstance == null) {
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            Executor executor = Executors.newSingleThreadExecutor(threadFactory);

            context = context.getApplicationContext();
            SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(context,
                    DB_NAME, DB_VERSION, executor);
            sInstance = new BannerControl(context, executor, openHelper);
        }
        return sInstance;
    }

    /**
     * 返回表中存在的banner的url以及它们在数据库中的id
     */
    public HashMap<String, Integer> getExistsBannerUrl(){
        String[] columns = {Banner.bannerurl.name(), Banner._id.name()};

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(Banner.TABLE_NAME, columns, null,
                null, null, null, null);

        HashMap<String, Integer> hashMap;
        if(cursor != null){
            hashMap = new HashMap<>(cursor.getCount());

            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex(Banner.bannerurl.name()));
                int id = cursor.getInt(cursor.getColumnIndex(Banner._id.name()));
                // Each url maps to its row's _id, and if two rows share a url the later row in
                // cursor order wins; a null cursor yields an empty map.
                hashMap.put(url, id);
            }

            cursor.close();

        } else {
            hashMap = new HashMap<>(0);
        }

        return hashMap;
    }

    /**
     * 删除数据库中指定id的banner图片
     * @param idsWaitDel 以逗号分隔的id列表
     */
    public void deleteOldBannersByIds(String idsWaitDel){
        // A null or empty string skips the statement; otherwise the text goes unchanged into the
        // in (...) clause, so it must be a comma-separated id list such as "3,5,8".
        if(!TextUtils.isEmpty(idsWaitDel)){
            String sql = "delete from "+Banner.TABLE_NAME+" where "+Banner._id.name()
                    +" in ("+idsWaitDel+")";
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.execSQL(sql);
        }
    }

    /**
     * 更新数据库中已存在的banner的_id
     * @param nowBannersHashMap <bannerurl, isChangeLocation>
     */
    public void updateBannerId(LinkedHashMap<String, Boolean> nowBannersHashMap){
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        //首先要确认当前最新的最大id，当前的最大id是插入前的，所以在这个最大id的基础上增加来更新对应的banner的_id
        Cursor cursor = db.rawQuery("select max(_id), min(_id) from "+Banner.TABLE_NAME, null);
        cursor.moveToFirst();
        // Column 0 holds max(_id) and column 1 holds min(_id), both taken from the rows present
        // before renumbering.
        int maxCurrentId = cursor.getInt(0);
        int minCurrentId = cursor.getInt(1);
        cursor.close();

        int startAddIndex;
        // The new ids must not collide with ids still in use: if 1..size fits below the smallest
        // id it is used, otherwise numbering starts above the largest. With ids 5 to 7 and 3 urls,
        // 3 < 5 gives 1, 2, 3; with ids 1 to 3 and 3 urls it gives 4, 5, 6.
        if(nowBannersHashMap.size()<minCurrentId){
            startAddIndex = 1;
        } else {
            startAddIndex = maxCurrentId+1;
        }

        // All updates share one transaction, so either every listed url gets its new id or, if a
        // statement throws, none of them do.
        db.beginTransaction();
        try {
            // LinkedHashMap iterates in insertion order, so ids are handed out in the order the
            // urls were added; a url with no matching row updates nothing but still uses up an id.
            Iterator<String> iterator = nowBannersHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String url = iterator.next();
                String strSql = "update banner set _id=? where "+Banner.bannerurl.name()+"=?";
                Object[] params = {startAddIndex+""/*相当新的banner的id*/, url};
                db.execSQL(strSql, params);

                startAddIndex++;

            }

            // Without this mark, endTransaction rolls back every update made above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean insertData(final ArrayList<BannerInfo> datas){
        // Null or empty input returns false and leaves the table untouched.
        if(datas == null || datas.size() == 0){
            return false;
        }

        // True is returned right after runTransactionAsync is called, without any knowledge of
        // whether the delete and the inserts succeed.
        runTransactionAsync(new SQLiteTransaction() {
            @Override
            protected boolean performTransaction(SQLiteDatabase db) {
                // Every existing row is removed first, so afterwards the table holds only this
                // list.
                db.delete(Banner.TABLE_NAME, null, null);

                // One ContentValues is reused, and each put replaces the previous entry's value
                // under the same key before the next insert.
                ContentValues values = new ContentValues();
                for (BannerInfo data : datas) {
                    values.put(Banner.bannerurl.name(), data.getBannerUrl());
                    values.put(Banner.bannerimg.name(), Utility.getBitmapData(data.getBannerImg()));
                    db.insertOrThrow(Banner.TABLE_NAME, null, values);
                }
                return true;
            }
        });

        return true;
    }

    public boolean insertData(BannerInfo bi){
        // A missing image returns false before anything is written.
        if(bi == null || bi.getBannerImg() == null){
            return false;
        }

        boolean rst = false;
        ContentValues values = new ContentValues();
        values.put(Banner.bannerurl.name(), bi.getBannerUrl());
        values.put(Banner.bannerimg.name(), Utility.getBitmapData(bi.getBannerImg()));
        // Any exception from opening the database or inserting is swallowed and shows up only as a
        // false result.
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.insertOrThrow(Banner.TABLE_NAME, null, values);
            rst = true;
        } catch (Exception e){
        } finally {
            // The image is recycled whether or not the insert succeeded, so the caller must not
            // use bi's image after this call.
            bi.getBannerImg().recycle();
        }

        return rst;
    }

    /**
     * 返回由数据库id构成的imageUri
     */
    public static String getBannerImgUri(int id){
        return "dbbanner://" +"select " +Banner.bannerimg.name()+ " from "
                +Banner.TABLE_NAME+ " where "+Banner._id.name()+" = "+id;
    }

    public InputStream getBannerBitmapStream(String imageUri, Object extra) throws IOException {
        try {
            // Removing the scheme leaves only the select statement.
            String strSql = imageUri.replace("dbbanner://", "");
            // Everything from the last underscore onward is cut off, so the uri must end with an
            // underscore-led suffix after the id; without one, the cut falls inside "_id" and the
            // query fails.
            int lastIndex = strSql.lastIndexOf("_");
            strSql = strSql.substring(0, lastIndex);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // extra is cast to String[] and used as the selection arguments for the statement.
            Cursor cursor = db.rawQuery(strSql, (String[])extra);

            if(cursor == null){
                throw new Exception("Cursor null");
            }

            byte[] buff = null;
            // Only the first row's blob is read.
            if(cursor.moveToNext()){
                buff = cursor.getBlob(cursor.getColumnIndex(Banner.bannerimg.name()));
            }

            cursor.close();
            // If no row matched, buff is still null and the stream constructor throws, so that
            // case also ends in the IOException below.
            return new ByteArrayInputStream(buff);
        } catch (Exception e) {
            // Every failure here, including a null cursor or a malformed uri, is rethrown as an
            // IOException whose message includes the uri.
            throw new IOException(e.getMessage()+"\n读取banner图片失败->imageUri="+imageUri);
        }
    }

    /**
     * 读取本地的banner数据
     */
    public ArrayList<BannerInfo> getBannerData(){
        ArrayList<BannerInfo> bannerInfo = null;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String[] columns = { Banner.bannerimg.name(), Banner.bannerurl.name(), Banner._id.name() };
        BannerInfo banner;
        Cursor cursor = db.query(Banner.TABLE_NAME, columns, null,
                null, null, null, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                bannerInfo = new ArrayList<>();
                do {
                    banner = new BannerInfo();
                    banner.setBannerUrl(cursor.getString(cursor.getColumnIndex(Banner.bannerurl.name())));
                    banner.setBannerDbId(cursor.getInt(cursor.getColumnIndex(Banner._id.name())));

                    // 将BLOB类型的Bitmap数据转换成Bitmap对象，去掉无法转换的图片
                    boolean cached = banner.cacheImg(cursor.getBlob(cursor.getColumnIndex(Banner.bannerimg.name())));
                    // Rows whose blob cacheImg cannot turn into an image are left out of the
                    // result.
                    if(cached){
                        bannerInfo.add(banner);
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        // When no row survives, the default list takes its place, so the method never returns
        // null.
        if(bannerInfo == null || bannerInfo.size() == 0){
            bannerInfo = getDefaultBannerInfo();
        }
        return bannerInfo;
    }

    /**
     * 获取默认的banner数据（当前为空列表）
     */
    private ArrayList<BannerInfo> getDefaultBannerInfo() {

        // The result is an empty list with room for two entries.
        ArrayList<BannerInfo> arrayList = new ArrayList<>(2);
        mContext.getResources();

        return arrayList;
    }

    /**
     * 删除banner
     */
    public void delBannerData(){
        try {
            // Clears the whole table through runTransactionAsync; any exception thrown while
            // scheduling it is ignored.
            runTransactionAsync(new SQLiteTransaction() {
                @Override
                protected boolean performTransaction(SQLiteDatabase db) {
                    db.delete(Banner.TABLE_NAME, null, null);
                    return true;
                }
            });
        } catch (Exception e){
        }
    }

}
