/*
 * Base for the table controllers: it holds the open helper, the executor for queued writes and a
 * context, and builds the schema for the whole database file. DbOpenHelper is a process-wide
 * singleton, so every controller that asks for it reads and writes the same database, and close
 * from any one of them closes that shared helper. A new file gets all five tables in onCreate,
 * while an upgrade from version 1 adds only the article history and city list tables. Subclasses
 * queue writes through runTransactionAsync, which opens the database on the executor's thread and
 * passes it to an SQLiteTransaction.
 */
package com.ralbemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.util.concurrent.Executor;

public abstract class DBControl implements Closeable {
    private static final boolean DEBUG = false;
    private static final String TAG = "DBControl";

    public static final String DB_NAME = "Ralbemex.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, so each
     * increase needs a matching case there.
     */
    public static final int DB_VERSION = 2;

    protected final SQLiteOpenHelper mOpenHelper;
    protected final Executor mExecutor;
    /**
     * Static, so all controllers share this one field and each constructor overwrites it with its
     * own context.
     */
    protected static Context mContext;

    protected DBControl(Context context, Executor executor, SQLiteOpenHelper openHelper) {
        mContext = context;
        mExecutor = executor;
        mOpenHelper = openHelper;
    }

    public static final class DbOpenHelper extends SQLiteOpenHelper {

        private static DbOpenHelper mDbOpenHelper = null;

        private String mPath;

        private DbOpenHelper(Context context, String name, int version, Executor executor) {
            super(context, name, null, version);
        }

        /**
         * The first call's name, version and context decide the database; later calls return that
         * same helper whatever they pass.
         */
        public static synchronized DbOpenHelper getInstance(Context context, String name,
                                                            int version, Executor executor) {
            if (mDbOpenHelper == null) {
                mDbOpenHelper = new DbOpenHelper(context, name, version, executor);
            }
            return mDbOpenHelper;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Records the file path of the database just opened.
            mPath = db.getPath();
        }

        /**
         * Runs only when the database file does not exist yet, so every table a version needs must
         * be created here as well as in onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            createBannerTable(db);
            createCityAreaTable(db);
            createCollectTable(db);
            createArticleHistoryTable(db);
            createCityListTable(db);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Apply each schema step between the old and the new version
            for (int db_version = oldVersion; db_version < newVersion; db_version++) {
                // With oldVersion 1 and newVersion 2, the loop runs once with db_version 1 and
                // adds the two tables that version 2 introduced. citylisttable is created without
                // IF NOT EXISTS, so this step expects a version 1 file that lacks it.
                switch (db_version) {
                    case 1:
                        createArticleHistoryTable(db);
                        createCityListTable(db);
                        break;
                }
            }
        }
    }

    /**
     * The database is opened inside the task, on the executor's thread, not on the caller's. Tasks
     * run in submission order when the executor is single-threaded, as the ones built in the
     * subclasses' getInstance methods are.
     */
    protected void runTransactionAsync(final SQLiteTransaction transaction) {
        mExecutor.execute(new Runnable() {

            public void run() {
                transaction.run(mOpenHelper.getWritableDatabase());
            }

        });

    }

    public void close() {
        mOpenHelper.close();
    }

    private static void createBannerTable(SQLiteDatabase db) {
        String sql = getBannerSql();
        db.execSQL(sql);
    }

    /**
     * bannerimg is a BLOB that defaults to NULL, while the other columns are TEXT and named after
     * BannerControl.Banner constants.
     */
    private static String getBannerSql() {
        return "CREATE TABLE banner("
                + "_id INTEGER PRIMARY KEY,"
                + BannerControl.Banner.bannerurl.name() + " TEXT,"
                + BannerControl.Banner.bannerimg.name() + " BLOB DEFAULT NULL" + ")";
    }

    private static void createCityAreaTable(SQLiteDatabase db) {
        String sql = getCityAreaSql();
        db.execSQL(sql);
    }

    private static String getCityAreaSql() {
        return "CREATE TABLE cityareatable("
                + "_id INTEGER PRIMARY KEY,"
                + CityAreaControl.CityAreaTable.areaid.name() + " TEXT,"
                + CityAreaControl.CityAreaTable.name.name() + " TEXT,"
                + CityAreaControl.CityAreaTable.parentid.name() + " TEXT,"
                + CityAreaControl.CityAreaTable.adcode.name() + " TEXT,"
                + CityAreaControl.CityAreaTable.lat.name() + " TEXT,"
                + CityAreaControl.CityAreaTable.lng.name() + " TEXT" + ")";
    }

    private static void createCollectTable(SQLiteDatabase db) {
        String sql = getCollectSql();
        db.execSQL(sql);
    }

    /**
     * Column order here differs from the enum's order; the controllers read columns by name, so
     * the order does not affect them.
     */
    private static String getCollectSql() {
        return "CREATE TABLE " + CollectControl.CollectTable.TABLE_NAME
                + "(" + CollectControl.CollectTable._id.name()
                + " INTEGER PRIMARY KEY," + CollectControl.CollectTable.storeid.name() + " TEXT,"
                + CollectControl.CollectTable.name.name() + " TEXT,"
                + CollectControl.CollectTable.logo.name() + " TEXT,"
                + CollectControl.CollectTable.banklist.name() + " TEXT,"
                + CollectControl.CollectTable.content.name() + " TEXT,"
                + CollectControl.CollectTable.saletype.name() + " TEXT,"
                + CollectControl.CollectTable.temp1.name() + " TEXT,"
                + CollectControl.CollectTable.temp2.name() + " TEXT,"
                + CollectControl.CollectTable.endTime.name() + " TEXT)";
    }

    private static void createArticleHistoryTable(SQLiteDatabase db) {
        db.execSQL(createArticleHistorySql());
    }

    /**
     * IF NOT EXISTS lets this statement run both in onCreate and in the version 1 upgrade step
     * without failing on a table that is already present.
     */
    private static String createArticleHistorySql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append("articlehistorytable");
        sql.append("(");
        sql.append("_id");
        sql.append(" integer primary key,");
        sql.append(ArticleHistoryControl.ArticleHistory.articleid.name() + " text,");
        sql.append(ArticleHistoryControl.ArticleHistory.read + " integer default 0,");
        sql.append(ArticleHistoryControl.ArticleHistory.type + " integer");
        sql.append(")");
        return sql.toString();
    }

    private static void createCityListTable(SQLiteDatabase db) {
        String sql = getCityListSql();
        db.execSQL(sql);
    }

    /**
     * Columns are named after CityListControl.CityListTable constants, so renaming one of them
     * changes this schema for new files only.
     */
    private static String getCityListSql() {
        return "CREATE TABLE citylisttable("
                + "_id INTEGER PRIMARY KEY,"
                + CityListControl.CityListTable.areaid.name() + " TEXT,"
                + CityListControl.CityListTable.name.name() + " TEXT,"
                + CityListControl.CityListTable.gps.name() + " TEXT,"
                + CityListControl.CityListTable.temp.name() + " TEXT" + ")";
    }

}
