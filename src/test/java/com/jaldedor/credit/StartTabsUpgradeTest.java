/*
 * Checks the app's start-up path and main screen in Robolectric, against a local backend server
 * whose URL setUp stores after resetting the app's singletons. The intro tests time the splash by
 * advancing the paused main looper, page through the intro and follow the Intents it starts,
 * feeding the bank screen's result back by hand. The tab tests drive MainActivity's TabHost and
 * send Back as key events. The upgrade tests either let MainActivity's real version request reach
 * the server, or inject a version reply into its private handler by reflection, and then inspect
 * the dialogs that Robolectric records.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbemex.data.AppVersion;
import com.ralbemex.net.DoAppUpgradeThread;
import com.ralbemex.ui.UpgradeDialog;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.backend.BackendServer;

/** Splash and first-run intro, first-run bank choice, the three tabs with Back, the upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartTabsUpgradeTest {

    /**
     * The backend's base URL, used to build the expected download URL.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with cleared singletons and the domain
        // pointing at the server.
        url = TestSupport.backend();
    }

    // ---- job 1: splash, then the intro pages on first run

    @Test
    public void splashShowsForTwoSecondsThenIntroPagesWithDotsAndStartOnLastPage() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // At 1900 ms the splash is still shown and the pager is not yet in the view tree; 200 ms
        // more, 2100 in all, crosses the point where the intro replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_main).getVisibility());
        assertNull(intro.findViewById(R.id.gallery));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, intro.findViewById(R.id.intro_main).getVisibility());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.gallery);
        LinearLayout dots = (LinearLayout) intro.findViewById(R.id.bottom_dot);
        View begin = intro.findViewById(R.id.intro_begin);
        // Three pages and one dot per page, with the start button hidden until the last page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.GONE, begin.getVisibility());

        // Index 2 is the last of three pages; there the button shows and the dots hide.
        pager.setCurrentItem(2, false);
        TestSupport.idle();
        assertEquals(View.VISIBLE, begin.getVisibility());
        assertEquals(View.GONE, dots.getVisibility());
        begin.performClick();
        assertNotNull("the start button leads on", shadowOf(intro).getNextStartedActivity());
    }

    // ---- job 2: first run picks banks, then MainActivity; the second start goes straight there

    @Test
    public void firstRunChoosesBanksThenMainAndSecondStartSkipsIntro() {
        IntroActivity intro = startIntroAndPressBegin();
        MyCreditActivity credit = TestSupport.next(intro, MyCreditActivity.class);
        GridView all = (GridView) credit.findViewById(R.id.creditlist);
        // Taps the first bank cell through a view the grid's adapter makes; header_right then
        // confirms the choice.
        all.getAdapter().getView(0, null, all).performClick();
        credit.findViewById(R.id.header_right).performClick();
        TestSupport.idle();
        // The for-result record keeps the Intent of the original request, which receiveResult
        // needs in order to match it.
        Intent asked = shadowOf(intro).peekNextStartedActivityForResult().intent;
        shadowOf(intro).receiveResult(asked, shadowOf(credit).getResultCode(), shadowOf(credit).getResultIntent());
        TestSupport.idle();
        // The chosen bank is already saved in Config when MainActivity is started, and the intro
        // finishes.
        assertFalse(Config.getInstance(intro).getUserFocusBank().isEmpty());
        TestSupport.next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());

        // Config still holds a followed bank, so after the splash this start goes to MainActivity
        // without inflating the pager.
        IntroActivity second = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull("no intro pages on the second start", second.findViewById(R.id.gallery));
        TestSupport.next(second, MainActivity.class);

        // Back during the splash finishes the intro, and running the splash's delay out with
        // idleFor still starts nothing.
        IntroActivity left = Robolectric.buildActivity(IntroActivity.class).setup().get();
        left.onBackPressed();
        assertTrue(left.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull("Back during the splash opens nothing", shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void startButtonSkipsBankChoiceOnlyWhenABankIsFollowed() {
        // With "#" the start button still leads to bank choice.
        Config.getInstance(TestSupport.app()).setUserFocusBank("#");
        assertEquals(MyCreditActivity.class.getName(),
                shadowOf(startIntroAndPressBegin()).getNextStartedActivity().getComponent().getClassName());

        Config.getInstance(TestSupport.app()).setUserFocusBank("1#");
        // With the intro preferences cleared, the next start shows the pages again, so the button
        // can be pressed while "1#" is followed.
        TestSupport.app().getSharedPreferences("userintroinfo", Context.MODE_PRIVATE).edit().clear().commit();
        IntroActivity intro = startIntroAndPressBegin();
        TestSupport.next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());
    }

    // ---- job 3: the three tabs, Back

    @Test
    public void tabsShowTheirOwnFragment() {
        MainActivity main = startMain();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // contents[i] is the fragment container of tab i and names[i] is its label.
        int[] contents = {R.id.fragment_main, R.id.fragment_voucher, R.id.fragment_usercenter};
        String[] names = {"逛逛", "橱窗", "我的"};
        // The order 1, 2, 0 makes every click a real change of tab, including the return to the
        // initial tab 0.
        for (int i : new int[] {1, 2, 0}) {
            View indicator = tabs.getTabWidget().getChildTabViewAt(i);
            assertEquals(names[i], ((TextView) indicator.findViewById(R.id.tab_label)).getText().toString());
            indicator.performClick(); // onTabFocusChanged on the fragments, cast by tab position
            TestSupport.idle();
            assertEquals(i, tabs.getCurrentTab());
            for (int j = 0; j < 3; j++) {
                // Only the selected tab's fragment is shown; the other two are not.
                assertEquals(i == j, main.findViewById(contents[j]).isShown());
            }
        }
    }

    @Test
    public void backReturnsToFirstTabThenTwoBacksWithinTwoSecondsExit() {
        MainActivity main = startMain();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // From another tab, the first Back only returns to tab 0.
        tabs.setCurrentTab(2);
        back(main);
        assertEquals(0, tabs.getCurrentTab());
        assertFalse(main.isFinishing());
        // On tab 0, one Back shows the exit toast and a second Back within two seconds finishes
        // the activity.
        back(main);
        assertEquals(main.getString(R.string.double_back_exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsOnlyShowsTheToastAgain() throws InterruptedException {
        MainActivity main = startMain();
        back(main);
        Thread.sleep(2100); // MainActivity times the presses with System.currentTimeMillis, the real clock
        back(main);
        // Both presses showed the toast: after the gap, the second press starts the count again
        // instead of exiting.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    // ---- job 4: the upgrade prompt

    @Test
    public void newerVersionOffersOptionalUpgradeOpeningTheDownloadUrl() {
        MainActivity main = startMain();
        // The real request from MainActivity brings the server's optional offer, so the cancel
        // area is visible.
        UpgradeDialog dialog = waitForUpgradeDialog();
        assertEquals("修复已知问题\n优化列表加载速度", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancelview).getVisibility());
        dialog.findViewById(R.id.confirm).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Confirm opens the download URL with ACTION_VIEW and dismisses the dialog, and the
        // activity stays open, unlike in the forced case.
        assertEquals(url + "/download/credit-2.apk", view.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void upgradeIsOfferedAtMostOnceADay() {
        startMain();
        // The cancelled dialog stays the latest one recorded; the later checks compare against it
        // by identity.
        waitForUpgradeDialog().findViewById(R.id.cancel).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());

        startMainAndWaitForVersionReply();
        // The reply was stored, yet no new dialog was made on the same day.
        assertSame("no second prompt the same day", first, ShadowDialog.getLatestDialog());

        // Overwriting the stored check day with an earlier day makes the next start prompt again.
        TestSupport.app().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.CHECK_UPDATE_TIME, "2000-01-01").commit(); // last asked on an earlier day
        startMainAndWaitForVersionReply();
        assertTrue("prompted again the next day", ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noDialogWhenTheAppIsUpToDate() {
        // Sets the installed versionCode to 2; the test asserts that no upgrade prompt follows
        // against the server's offer.
        shadowOf(TestSupport.app().getPackageManager())
                .getInternalMutablePackageInfo(TestSupport.app().getPackageName()).versionCode = 2;
        int asked = upgradeRequests();
        startMain();
        // Counting the requests before the start proves a new request was sent, and waiting for
        // DoAppUpgradeThread to end means its reply has been posted; the idle then handles it.
        TestSupport.waitFor("the version check", () -> upgradeRequests() > asked && !upgradeThreadRunning());
        TestSupport.idle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("no upgrade prompt", shown instanceof UpgradeDialog);
        }
    }

    @Test
    public void aVersionReplyAfterTheScreenHasGoneShowsNoDialog() throws Exception {
        ConnectivityManager cm = TestSupport.app().getSystemService(ConnectivityManager.class);
        // The active network is removed before the activity starts, and the version reply is then
        // injected by hand.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        gone.pause().stop().destroy(); // closed, or turned and built anew, before the check replied
        // The message reaches the handler of an activity already destroyed, and no upgrade dialog
        // may appear.
        reply(gone.get(), forcedVersion());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("no upgrade prompt", shown instanceof UpgradeDialog);
        }
    }

    @Test
    public void forcedUpgradeCannotBeSkippedAndExitsOnceTheDownloadOpens() throws Exception {
        ConnectivityManager cm = TestSupport.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        AppVersion version = forcedVersion();
        reply(main, version);
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Type "1" hides the cancel area, and Back does not dismiss the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancelview).getVisibility());
        dialog.onBackPressed();
        assertTrue("Back keeps a forced prompt", dialog.isShowing());

        // With checkActivities on, an Intent that no activity resolves cannot start; the test
        // expects the no-activity toast and an activity that stays open.
        shadowOf(TestSupport.app()).checkActivities(true); // nothing can open the URL: stay, say so
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(main.getString(R.string.no_activity_found_download), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        shadowOf(TestSupport.app()).checkActivities(false);
        dialog.findViewById(R.id.confirm).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(version.getUrl(), view.getDataString());
        // Once the download opens, the forced dialog stays shown while the activity finishes.
        assertTrue(dialog.isShowing());
        assertTrue(main.isFinishing());

        // A forced prompt is shown again on a new start the same day, unlike the optional one.
        reply(startMain(), version); // started again the same day
        assertTrue("asked again", ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers

    private static IntroActivity startIntroAndPressBegin() {
        // Advances past the splash, moves to the last intro page, presses start and idles so the
        // Intent it starts is recorded.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ViewPager pager = (ViewPager) intro.findViewById(R.id.gallery);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        TestSupport.idle();
        intro.findViewById(R.id.intro_begin).performClick();
        TestSupport.idle();
        return intro;
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void back(MainActivity main) {
        // Sends both down and up, as a real key press does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
    }

    private static UpgradeDialog waitForUpgradeDialog() {
        // The dialog follows the reply to a real HTTP request, so this polls the main looper for
        // up to 10 s.
        TestSupport.waitFor("the upgrade dialog",
                () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    /** MainActivity stores the reply's version in AppStartInfo before it checks: wait for that store. */
    private static void startMainAndWaitForVersionReply() {
        // Removing APP_UPGRADE_URL first makes its return a sign that this start's reply was
        // stored.
        SharedPreferences prefs = TestSupport.app().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(MainActivity.APP_UPGRADE_URL).commit();
        startMain();
        TestSupport.waitFor("the version reply", () -> prefs.contains(MainActivity.APP_UPGRADE_URL));
    }

    /**
     * The backend's seed offers only an optional version: a forced reply goes to the handler that
     * DoAppUpgradeThread answers, as it would parse {@code <app type="1">}.
     */
    private AppVersion forcedVersion() {
        // Type "1" is what the dialog treats as forced; the URL points at the local backend.
        AppVersion version = new AppVersion();
        version.setType("1");
        version.setVersionCode(2);
        version.setContent("必须更新;旧版停用");
        version.setUrl(url + "/download/credit-2.apk");
        return version;
    }

    /**
     * Reads MainActivity's private mHandler by reflection, sends it message 1048591 with the
     * version as obj, then idles so the message is handled at once.
     */
    private static void reply(MainActivity main, AppVersion version) throws Exception {
        ((Handler) field(MainActivity.class, "mHandler").get(main)).obtainMessage(1048591, version).sendToTarget();
        TestSupport.idle();
    }

    private static int upgradeRequests() {
        // Counts the log lines that equal exactly the upgrade POST line.
        return (int) BackendServer.log().stream().filter(l -> l.equals("POST /credit/androidUpgrade.go")).count();
    }

    private static boolean upgradeThreadRunning() {
        // Looks through every live thread for a DoAppUpgradeThread.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DoAppUpgradeThread);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and setAccessible
        // lifts the private check.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

}
