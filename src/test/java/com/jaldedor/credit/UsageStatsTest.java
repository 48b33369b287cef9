package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import com.ralbemex.stat.DataSend;
import com.ralbemex.stat.Installation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.log.LogServer;

/**
 * Job: usage stats. The app's start uploads the device line (activation) to the log server (the stand-in, reached
 * through the run's hosts file) until the server has taken it; DataSend's log goes up by itself past 500 KB.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {

    /** Listening before the Application of the test starts. */
    @BeforeClass
    public static void logServer() {
        LogServer.start();
    }

    @Test
    public void theStartActivatesOnceAndALogPast500KbGoesUp() throws Exception {
        // no READ_PHONE_STATE and no ANDROID_ID: the record names the device by this installation's id
        String name = ";activate";
        TestSupport.waitFor("the activation upload", () -> LogServer.uploads().containsKey(name)
                && TestSupport.app().getSharedPreferences("Userinfo", 0).getBoolean("ACTIVIATE", false));
        String record = LogServer.uploads().get(name);
        String[] fields = record.split(";");
        assertEquals(Arrays.asList("1.0", Build.BRAND, Build.DEVICE, Build.MODEL, Build.PRODUCT, "" + Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, Installation.id(TestSupport.app())), Arrays.asList(fields).subList(0, 8));
        assertEquals("10000", fields[9]);
        TestSupport.waitFor("the activation file removed", () -> !DataSend.checkPrivateExist(TestSupport.app(), name));

        // a second start after the server's success sends nothing
        TestSupport.app().onCreate();
        Thread.sleep(1000);
        assertEquals(record, LogServer.uploads().get(name));

        // the log, named by the ANDROID_ID, is uploaded by itself once it grows past 500 KB, the device line first
        String device = "a1b2c3d4";
        Settings.Secure.putString(TestSupport.app().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        char[] content = new char[100000];
        Arrays.fill(content, 'x');
        for (int i = 0; i < 6; i++) {
            DataSend.sendData(TestSupport.app(), "main", new String(content));
        }
        TestSupport.waitFor("the log upload", () -> LogServer.uploads().containsKey(device));
        String[] lines = LogServer.uploads().get(device).split("\r\n");
        assertEquals(7, lines.length);
        assertTrue(lines[0], lines[0].startsWith("1.0;" + Build.BRAND + ";"));
        assertTrue(lines[6], lines[6].startsWith("main;x"));
    }
}
