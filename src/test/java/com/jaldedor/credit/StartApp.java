/*
 * Drives the app through its first launch in Robolectric with native graphics, saving a PNG of
 * each screen along the way. The launcher activity is looked up through the package manager
 * instead of being named. The splash is timed out, the intro pager is moved to its last page and
 * the start button is pressed. The bank-choice activity that this starts is built by hand, a bank
 * is tapped and confirmed, and its result is fed back into the intro so that the intro starts
 * MainActivity. Each of MainActivity's three tabs is captured after the app's network threads have
 * had time to answer, and the run passes only once the log server holds the activation upload.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.log.LogServer;


/**
 * The start: runs the app as a phone would, in Robolectric, against the backend stand-in, from the launcher
 * Intent through the splash, the first-run intro and bank choice to MainActivity's three tabs, writing a
 * screenshot of each screen under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The usage-statistics log server, listening before the Application starts and sends its activation. */
    @BeforeClass
    public static void logServer() {
        LogServer.start();
    }

    @Test
    public void start() throws Exception {
        // Clears the app's singletons and points its domain setting at a freshly started backend
        // server; the returned URL is not needed here.
        TestSupport.backend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Going through the package manager follows whatever activity the manifest marks as
        // launcher; if none matches, resolveActivity returns null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class name comes from the manifest, so the cast is unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity intro = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        screenshot(intro, "1-splash");

        // The splash test sees the splash still up at 1900 ms and gone at 2100 ms, so after 2100
        // ms of looper time the intro's views exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        View begin = intro.findViewById(R.id.intro_begin);
        screenshot(intro, "2-intro");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) intro.findViewById(R.id.gallery);
        // The start button only appears on the last page; jumping there without animation lets a
        // single idle settle the pager.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        TestSupport.idle();
        screenshot(intro, "3-intro-last");
        begin.performClick();
        TestSupport.idle();

        // Robolectric only records the Intent the intro started, so the bank screen is built from
        // it by hand.
        Intent next = shadowOf(intro).getNextStartedActivity();
        ActivityController<MyCreditActivity> credit = Robolectric.buildActivity(MyCreditActivity.class, next).setup();
        screenshot(credit.get(), "4-choose-banks");
        android.widget.GridView all = (android.widget.GridView) credit.get().findViewById(R.id.creditlist);
        all.getAdapter().getView(0, null, all).performClick();
        TestSupport.idle();
        credit.get().findViewById(R.id.header_right).performClick();
        TestSupport.idle();
        // Results are not routed between activities here, so the bank screen's result code and
        // Intent go straight to the intro, which answers by starting MainActivity.
        shadowOf(intro).receiveResult(next, shadowOf(credit.get()).getResultCode(), shadowOf(credit.get()).getResultIntent());
        TestSupport.idle();

        Intent main = shadowOf(intro).getNextStartedActivity();
        assertNotNull("MainActivity is started", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        // Tabs 0, 1 and 2 in turn; each waits for replies before the capture so the screenshot
        // shows loaded content.
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentTab(i);
            waitForReplies();
            screenshot(activity, "5-main-tab" + i);
        }
        // Polls the main looper for up to 10 s until the log server has recorded an upload under
        // the key ";activate".
        TestSupport.waitFor("the activation record", () -> LogServer.uploads().containsKey(";activate"));
    }

    /** The app's threads talk to the backend stand-in for real: let their replies arrive. */
    private static void waitForReplies() throws InterruptedException {
        // 20 rounds of 100 ms give the app's threads about two seconds of real time, running the
        // main looper after each round so their posted results are handled; nothing checks that
        // the replies actually arrived.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            TestSupport.idle();
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 720x1280 before drawing gives every
        // screenshot the same size, whatever Robolectric's display is.
        int w = 720, h = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory, and a file with the same name is
        // overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
