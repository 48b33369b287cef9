package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralbemex.stat.DataSend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.log.LogServer;

/**
 * Job: usage stats. DataSend writes the device line (activation) and log lines to private files,
 * zips them and posts them to its log server (the stand-in, reached through the run's hosts file).
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {

    @Test
    public void activationAndLogAreUploaded() {
        LogServer.start();
        // a phone whose IMEI is one of the shared ones DataSend won't name a file after: ANDROID_ID is used
        shadowOf(TestSupport.app().getSystemService(TelephonyManager.class)).setDeviceId("000000000000000");
        shadowOf(TestSupport.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        DataSend.sendActivateData(TestSupport.app());
        String[] device = LogServer.uploads().get("a1b2c3d4;activate").split(";");
        assertEquals(Arrays.asList("1.0", Build.BRAND, Build.DEVICE, Build.MODEL, Build.PRODUCT, "" + Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, "a1b2c3d4"), Arrays.asList(device).subList(0, 8));
        assertEquals("10000", device[9]);
        assertTrue(TestSupport.app().getSharedPreferences("Userinfo", 0).getBoolean("ACTIVIATE", false));
        assertFalse(DataSend.checkPrivateExist(TestSupport.app(), "a1b2c3d4;activate"));

        DataSend.sendData(TestSupport.app(), "main", "open");
        DataSend.sendData(TestSupport.app(), "shop", "1001");
        DataSend.uploadLog();
        TestSupport.waitFor("the log upload", () -> LogServer.uploads().containsKey("a1b2c3d4"));
        String[] lines = LogServer.uploads().get("a1b2c3d4").split("\r\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0], lines[0].startsWith("1.0;" + Build.BRAND + ";"));
        assertTrue(lines[1], lines[1].startsWith("main;open;"));
        assertTrue(lines[2], lines[2].startsWith("shop;1001;"));
        TestSupport.waitFor("the log file removed", () -> !DataSend.checkPrivateExist(TestSupport.app(), "a1b2c3d4"));
    }
}
