/*
 * Checks that CollectControl's asynchronous transaction runner keeps or discards the transaction's
 * work according to performTransaction's result. The test empties the favourites table and stores
 * one shop. It then runs a delete-everything transaction twice, first returning false and then
 * true.
 */
package com.ralbemex.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.ralbemex.data.POIResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Rule: work that returns false from performTransaction is rolled back; true commits it. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteTransactionTest {

    /** Runs the transaction on the controller's executor, as DBControl does, and waits for it. */
    private static void runAndWait(CollectControl control, final boolean result) throws Exception {
        control.runTransactionAsync(new SQLiteTransaction() {
            @Override
            protected boolean performTransaction(SQLiteDatabase db) {
                db.delete("collecttable", null, null);
                return result;
            }
        });
        final CountDownLatch done = new CountDownLatch(1);
        // This task is queued after the transaction on the same executor, so its countdown marks
        // the transaction's end only if that executor runs tasks one at a time in order.
        control.mExecutor.execute(done::countDown);
        // If the latch never opens, await gives up after ten seconds and the assertions run
        // anyway.
        done.await(10, TimeUnit.SECONDS);
    }

    @Test
    public void falseRollsBack() throws Exception {
        CollectControl favourites = CollectControl.getInstance(RuntimeEnvironment.getApplication());
        // Removes any rows already stored, so the final size check counts only this test's shop.
        for (POIResultData d : favourites.getAllData()) {
            favourites.deleteData(d.getStoreId());
        }
        POIResultData shop = new POIResultData();
        shop.setStoreId("1001");
        favourites.insertData(shop);

        runAndWait(favourites, false);
        assertEquals("1001", favourites.getStoreIdString());
        runAndWait(favourites, true);
        assertEquals(0, favourites.getAllData().size());
    }
}
