/*
 * Caches, per string key, a header name, a header value and a content string in the contentcache
 * table of the shared database. Reads run at once on the calling thread. Deletes and inserts are
 * queued through runTransactionAsync to the single-thread executor built in getInstance, so they
 * apply in the order they were called, but only after the calling method has returned. A
 * getContentCache call made right after insertContentCache may therefore still see the old row or
 * none at all.
 */
package com.ralbemex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbemex.data.ContentCache;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ContentCacheController extends DBControl {

    /**
     * Columns are looked up by name with getColumnIndex, so their order in this array does not
     * matter.
     */
    private static final String[] PROJECTIONS = new String[]{"key", "header_name",
            "header_value", "content"};

    private static final boolean DEBUG = false;
    private static final String TAG = "ContentCacheController";

    private static ContentCacheController sInstance;

    private ContentCacheController(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        super(context, executor, openHelper);
    }

    /**
     * Synchronized, so concurrent first calls still create one instance. That instance uses the
     * same process-wide DbOpenHelper as the other controllers, but gets its own executor.
     */
    public static synchronized ContentCacheController getInstance(Context context) {
        if (sInstance == null) {
            final ThreadFactory threadFactory = Executors.defaultThreadFactory();
            final Executor executor = Executors.newSingleThreadExecutor(threadFactory);
            final Context appContext = context.getApplicationContext();
            SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(appContext, DB_NAME, DB_VERSION, executor);
            sInstance = new ContentCacheController(appContext, executor, openHelper);
        }
        return sInstance;
    }

    /**
     * Builds a ContentCache from the first row whose key matches, or returns null when no row
     * matches.
     */
    public synchronized ContentCache getContentCache(String key) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cursor = db.query("contentcache", PROJECTIONS, "key =?", new String[]{key}, null,
                null, null);
        ContentCache contentCache = null;
        if (cursor != null && cursor.moveToFirst()) {
            String ckey = cursor.getString(cursor.getColumnIndex("key"));
            String headerName = cursor.getString(cursor
                    .getColumnIndex("header_name"));
            String headerValue = cursor.getString(cursor
                    .getColumnIndex("header_value"));
            String content = cursor.getString(cursor
                    .getColumnIndex("content"));
            contentCache = new ContentCache(ckey, headerName, headerValue, content);
        }
        // Closes the cursor only: the database handle is shared with the executor's writes.
        // Errors from closing are ignored.
        try {
            cursor.close();
        } catch (Exception e) {
        }
        return contentCache;
    }

    /**
     * The delete runs later on the executor, after any insert queued before it.
     */
    public synchronized void deleteContentCache(final String key) {
        runTransactionAsync(new SQLiteTransaction() {

            @Override
            protected boolean performTransaction(SQLiteDatabase db) {
                db.delete("contentcache", "key =?", new String[]{key});
                return true;
            }
        });
    }

    /**
     * A null cache or a cache with a null key is dropped without queuing anything.
     */
    public synchronized void insertContentCache(final ContentCache cache) {
        if (cache == null) {
            return;
        }
        final String key = cache.getKey();
        if (key == null) {
            return;
        }
        // The values are copied out of the cache now, on the caller's thread, so later changes to
        // the cache object do not reach the queued insert.
        final ContentValues values = new ContentValues();
        values.put("key", cache.getKey());
        values.put("header_name", cache.getHeaderName());
        values.put("header_value", cache.getHeaderValue());
        values.put("content", cache.getContent());
        runTransactionAsync(new SQLiteTransaction() {

            @Override
            protected boolean performTransaction(SQLiteDatabase db) {
                // Deleting any existing row for the key before inserting keeps this a replace
                // rather than adding a second row for the same key.
                db.delete("contentcache", "key =?", new String[]{key});
                // Reports true once the insert succeeds; a failed insert throws instead of
                // yielding -1.
                return (db.insertOrThrow("contentcache", null, values) != -1);
            }
        });
    }
}
