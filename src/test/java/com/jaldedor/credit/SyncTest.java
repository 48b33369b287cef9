package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralbemex.data.POIResultData;
import com.ralbemex.database.CollectControl;
import com.ralbemex.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



/** Job: sync (Utility.doSync, DoSyncThread, /user/dataMerge.go) after login merges favourites and banks both ways. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static void clearFavourites() {
        CollectControl favourites = CollectControl.getInstance(TestSupport.app());
        for (POIResultData d : favourites.getAllData()) {
            favourites.deleteData(d.getStoreId());
        }
    }

    @Test
    public void loginMergesLocalAndAccountData() throws Exception {
        TestSupport.backend();
        String phone = "13813001301";
        String[] t = TestSupport.account(phone, "sync123");
        TestSupport.post("/user/cheapCollectAdd.go", "storeId", "1002", "accessToken", t[0], "appId", t[1]);
        TestSupport.post("/user/bankFocus.go", "bankId", "14", "accessToken", t[0], "appId", t[1]);
        // this device, not logged in: one favourite shop and one followed bank
        Config config = Config.getInstance(TestSupport.app());
        config.clearToken();
        clearFavourites();
        POIResultData shop = new POIResultData();
        shop.setStoreId("1001");
        shop.setName("福满楼(南京东路店)");
        CollectControl.getInstance(TestSupport.app()).insertData(shop);
        config.setUserFocusBank("16");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phonenumberinput)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordinput)).setText("sync123");
        login.findViewById(R.id.loginbtn).performClick();
        TestSupport.waitFor("the merged favourites", () ->
                CollectControl.getInstance(TestSupport.app()).getAllData().size() == 2);

        assertEquals("1002#1001", CollectControl.getInstance(TestSupport.app()).getStoreIdString());
        assertEquals("14#16", config.getUserFocusBank());
        String account = TestSupport.post("/user/dataMerge.go", "accessToken", config.getToken(), "appId", config.getAppId());
        assertTrue(account, account.contains("istoreid=\"1001\"") && account.contains("istoreid=\"1002\""));
        assertTrue(account, account.contains("ibankid=\"16\"") && account.contains("ibankid=\"14\""));
    }

    /** A failed merge (here a token the server no longer knows) leaves the local data as it was. */
    @Test
    public void failedSyncKeepsLocalData() throws Exception {
        TestSupport.backend();
        Config config = Config.getInstance(TestSupport.app());
        config.setToken("0000", "A0-none");
        clearFavourites();
        POIResultData shop = new POIResultData();
        shop.setStoreId("1003");
        CollectControl.getInstance(TestSupport.app()).insertData(shop);
        config.setUserFocusBank("1");
        final int[] what = {0};
        com.ralbemex.utils.Utility.doSync(TestSupport.app(), new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                what[0] = msg.what;
            }
        });
        TestSupport.waitFor("the sync reply", () -> what[0] != 0);
        assertEquals(1048590, what[0]);
        assertEquals("1003", CollectControl.getInstance(TestSupport.app()).getStoreIdString());
        assertEquals("1", config.getUserFocusBank());
        config.clearToken();
    }
}
