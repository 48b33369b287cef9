/*
 * Keeps one read flag per article in articlehistorytable, keyed by article id plus article type.
 * Callers get the single shared instance from getInstance, mark articles with setAsRead, and read
 * the flags back in bulk with getHistoryData. Every write goes through updateReadStatus, which
 * asks hasRecord whether a row for that id and type already exists and then either updates that
 * row or inserts a new one, so each id and type pair keeps a single row. All queries run on the
 * caller's thread through the open helper inherited from DBControl.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 文章阅读历史数据管理类
 */
public class ArticleHistoryControl extends DBControl {

    // 文章类型：攻略
    public static final int GONGLUE = 1;

    // 状态 已读
    public static final int READ = 1;
    // 状态 未读
    public static final int UNREAD = 0;

    /**
     * 文章记录表信息
     */
    public enum ArticleHistory {
        /**
         * Each constant's name() is used as the column name in the queries below, so renaming a
         * constant changes the column that every query uses.
         */
        _id, articleid, read, type;

        static final String TABLE_NAME = "articlehistorytable";
    }

    /**
     * Upper bound on how many non-empty article ids getHistoryData puts into its map.
     */
    private static final int MAX_RECORDS = 100;

    private static final String TAG = "GonglueControl";
    private static final boolean DEBUG = false;
    private static ArticleHistoryControl sInstance;

    protected ArticleHistoryControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        super(context, executor, openHelper);
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance; the application
     * context is kept instead of the context passed in.
     */
    public static synchronized ArticleHistoryControl getInstance(Context context) {
        if (sInstance == null) {
            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            Executor executor = Executors.newSingleThreadExecutor(threadFactory);

            context = context.getApplicationContext();
            SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(context,
                    DB_NAME, DB_VERSION, executor);
            sInstance = new ArticleHistoryControl(context, executor, openHelper);
        }
        return sInstance;
    }

    /**
     * 读取指定类型已阅读攻略的里面的id及只读状态
     *
     * @param articleType      文章类型
     * @return <id, 是否已读>
     */
    public HashMap<String, Boolean> getHistoryData(int articleType) {
        HashMap<String, Boolean> dataMap = new HashMap<>();

        String[] columns = new String[] { ArticleHistory.articleid.name(), ArticleHistory.read.name() };
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(ArticleHistory.TABLE_NAME, columns, ArticleHistory.type.name() + "=?",
                new String[]{ String.valueOf(articleType) }, null, null, null);
        if (cursor != null) {
            // 取最新的100个文章是否已读的数据
            if (cursor.moveToLast()) {
                // The walk starts at the cursor's last row and moves backwards with this counter,
                // so with 150 matching rows only the last 100 visited are taken; rows with an
                // empty id are skipped and are not counted.
                int count = 0;
                do {
                    String articleId = cursor.getString(cursor.getColumnIndex(columns[0]));
                    int read = cursor.getInt(cursor.getColumnIndex(columns[1]));

                    if (!TextUtils.isEmpty(articleId)) {
                        // A stored flag equal to READ (1) becomes true and any other value becomes
                        // false; if an id appears twice, the row visited later, nearer the
                        // cursor's start, overwrites the earlier value.
                        dataMap.put(articleId, read == READ);

                        // Pre-increment, so the loop stops right after the 100th entry is stored.
                        if (++ count >= MAX_RECORDS) {
                            break;
                        }
                    }
                } while (cursor.moveToPrevious());
            }

            cursor.close();
        }

        return dataMap;
    }

    /**
     * 设置指定攻略为已读
     *
     * @param articleId        攻略id
     */
    public long setAsRead(String articleId, int articleType) {
        // Returns updateReadStatus's result: the number of updated rows, the new row id, or 0 for
        // an empty id.
        return updateReadStatus(articleId, true, articleType);
    }

    private long updateReadStatus(String articleId, boolean read, int articleType) {
        // A null or empty id writes nothing and reports 0.
        if (TextUtils.isEmpty(articleId)) {
            return 0;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ArticleHistory.articleid.name(), articleId);
        // The boolean is stored as 1 or 0, which lines up with READ and UNREAD when getHistoryData
        // reads it back.
        cv.put(ArticleHistory.read.name(), read);
        cv.put(ArticleHistory.type.name(), articleType);

        long rst;
        // Checking first keeps one row per id and type: a known pair is overwritten in place and
        // only an unknown pair is inserted, where insertOrThrow raises an exception on failure
        // instead of returning -1.
        if (hasRecord(articleId, articleType)) {
            rst = db.update(ArticleHistory.TABLE_NAME, cv, ArticleHistory.articleid.name() + "=? " +
                    "and " + ArticleHistory.type.name() + "=?",
                    new String[]{ articleId, String.valueOf(articleType) });
        } else {
            rst = db.insertOrThrow(ArticleHistory.TABLE_NAME, null, cv);
        }

        return rst;
    }

    private boolean hasRecord(String articleId, int articleType) {
        if (TextUtils.isEmpty(articleId)) {
            return false;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(ArticleHistory.TABLE_NAME, null, ArticleHistory.articleid.name() + "=? " +
                "and " + ArticleHistory.type.name() + "=?",
                new String[] { articleId , String.valueOf(articleType)  }, null, null, null);
        if (cursor != null) {
            try {
                // moveToFirst is true only when at least one row matched; the finally block closes
                // the cursor on either result.
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } else {
            return false;
        }
    }

}
