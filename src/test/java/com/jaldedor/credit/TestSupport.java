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
import android.view.View;

import com.ralbemex.data.POISearchkeyData;
import com.ralbemex.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

    /**
     * Gives the test a fresh app: the app's singletons and FragmentMain's statics outlive the application of an
     * earlier test in this JVM. Then starts the backend stand-in and points the app's domain setting at it.
     */
    static String backend() {
        try {
            String[][] fields = {{"com.ralbemex.utils.Config", "sIntance"},
                    {"com.ralbemex.database.CityListControl", "sInstance"},
                    {"com.ralbemex.database.CityAreaControl", "sInstance"},
                    {"com.ralbemex.database.CollectControl", "sInstance"},
                    {"com.ralbemex.database.BannerControl", "sInstance"},
                    {"com.ralbemex.database.ArticleHistoryControl", "sInstance"},
                    {"com.ralbemex.database.ContentCacheController", "sInstance"},
                    {"com.ralbemex.database.DBControl$DbOpenHelper", "mDbOpenHelper"}};
            for (String[] f : fields) {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        FragmentMain.mNewCenterLocation = null;
        FragmentMain.mLocationInfo = null;
        FragmentMain.mPOISearchkeyData = new POISearchkeyData();
        FragmentUserCenter.phoneNumber = null;
        String url = BackendServer.start();
        Config.getInstance(app()).setDomain(url);
        return url;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone-sized layout of the activity's window. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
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

    /** Posts a form to the backend stand-in, as test setup does; returns the XML reply. */
    static String post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers an account through the backend's HTTP API; returns its {accessToken, appId}. */
    static String[] account(String phone, String password) throws Exception {
        post("/user/registerchk.go", "uid", phone);
        String reply = post("/user/register.go", "uid", phone, "pwd", password, "yzm", smsCode(phone), "userType", "1");
        Matcher m = Pattern.compile("accessToken=\"([^\"]+)\" appId=\"([^\"]+)\"").matcher(reply);
        if (!m.find()) {
            fail(reply);
        }
        return new String[]{m.group(1), m.group(2)};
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
