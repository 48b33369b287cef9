/*
 * Checks that when the server rejects a merge, Utility.doSync reports a failure code and leaves
 * the local favourites and the followed bank as they were. clearFavourites empties the favourites
 * store so that the single shop the test inserts is the only one. The test then polls the main
 * looper until its handler has received a message.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;

import com.ralbemex.data.POIResultData;
import com.ralbemex.database.CollectControl;
import com.ralbemex.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



/** Job: sync (Utility.doSync, DoSyncThread, /user/dataMerge.go); the merge after login is AccountJobsTest's. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static void clearFavourites() {
        CollectControl favourites = CollectControl.getInstance(TestSupport.app());
        for (POIResultData d : favourites.getAllData()) {
            favourites.deleteData(d.getStoreId());
        }
    }

    /** A failed merge (here a token the server no longer knows) leaves the local data as it was. */
    @Test
    public void failedSyncKeepsLocalData() throws Exception {
        TestSupport.backend();
        Config config = Config.getInstance(TestSupport.app());
        // clearToken at the end removes this token again.
        config.setToken("0000", "A0-none");
        clearFavourites();
        POIResultData shop = new POIResultData();
        shop.setStoreId("1003");
        CollectControl.getInstance(TestSupport.app()).insertData(shop);
        config.setUserFocusBank("1");
        // The one-element array lets the anonymous handler write a code that the test thread
        // reads; 0 means no reply yet.
        final int[] what = {0};
        com.ralbemex.utils.Utility.doSync(TestSupport.app(), new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                what[0] = msg.what;
            }
        });
        TestSupport.waitFor("the sync reply", () -> what[0] != 0);
        assertEquals(1048590, what[0]);
        // getStoreIdString still gives only the shop that was inserted before the sync.
        assertEquals("1003", CollectControl.getInstance(TestSupport.app()).getStoreIdString());
        assertEquals("1", config.getUserFocusBank());
        config.clearToken();
    }
}
