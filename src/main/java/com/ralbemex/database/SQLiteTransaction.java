package com.ralbemex.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * A unit of database work run inside one transaction. The work is committed only when
 * performTransaction returns true; returning false or throwing rolls it back.
 */
public abstract class SQLiteTransaction {

    protected abstract boolean performTransaction(SQLiteDatabase db);

    /**
     * Runs performTransaction inside a transaction on db and returns whether it was committed.
     */
    public boolean run(SQLiteDatabase db) {
        boolean result = false;
        db.beginTransaction();
        try {
            result = performTransaction(db);
            if (result) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
