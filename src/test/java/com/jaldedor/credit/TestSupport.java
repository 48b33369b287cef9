package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralbemex.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.backend.BackendServer;

/** What the job tests share: the backend stand-in, the main looper, the app's own Intents. */
final class TestSupport {

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in and points the app's domain setting at it. */
    static String backend() {
        String url = BackendServer.start();
        Config.getInstance(app()).setDomain(url);
        return url;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's threads do real HTTP: runs the main looper until the condition holds, 10 s at most. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts, as the system would, the activity that the given one started last, and checks its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started by " + from.getClass().getSimpleName());
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The SMS code that the backend stand-in wrote to its log for this phone number, the last one. */
    static String smsCode(String phone) {
        String code = null;
        Pattern pattern = Pattern.compile("SMS to " + Pattern.quote(phone) + ": (\\d{6})");
        List<String> log = BackendServer.log();
        for (String line : log) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        if (code == null) {
            fail("no SMS code for " + phone);
        }
        return code;
    }

    /** Puts a location fix, with its city name, where the AMap location stand-in reads it. */
    static void locate(double lat, double lng, String city) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("city", city);
        fix.setExtras(extras);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }
}
