/*
 * Drives the user-centre tab of MainActivity under Robolectric against the backend that
 * TestSupport.backend() provides, and checks each account flow from the first tap to the stored
 * result: the user centre's counts and entries, login, registration with an SMS code, password
 * reset, the avatar from camera or gallery, and changes of nickname and password. Tests set up
 * server state with TestSupport.account and TestSupport.post, put a token into Config when the
 * flow needs a logged-in user, then click views and follow each started screen with
 * TestSupport.next. Work on background threads is awaited with TestSupport.waitFor on a visible
 * outcome, while countdowns are moved on by idling the main looper for virtual seconds through
 * tick. The static helpers at the end open the user centre, copy streams, count logged requests,
 * register picture apps and write JPEG files.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.database.CollectControl;
import com.ralbemex.data.POIResultData;
import com.ralbemex.net.GetUserInfoThread;
import com.ralbemex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stub.backend.BackendServer;

/** The 我的 tab's account jobs: user centre, login, register, forgotten password, avatar, nickname, password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Base address of the backend, kept so the avatar test can tell that an image tag points at a
     * file this server serves under /img/avatar/.
     */
    private String domain;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so every test has a backend address before it builds any screen.
        domain = TestSupport.backend();
    }

    @Test
    public void userCentreShowsTheAccountAndOpensEachEntry() throws Exception {
        // The returned pair holds the access token at index 0 and the app id at index 1, the order
        // in which every later post passes them.
        String[] token = TestSupport.account("13900110001", "secret1");
        // The followed banks and the favourite store exist only on the server, so the user centre
        // has to fetch and merge them rather than find them locally.
        TestSupport.post("/user/bankFocus.go", "bankId", "3#5", "accessToken", token[0], "appId", token[1]);
        TestSupport.post("/user/cheapCollectAdd.go", "storeId", "1001", "accessToken", token[0], "appId", token[1]);
        // With the token in Config the app counts the user as logged in before MainActivity is
        // built, so the user centre queries the account at once.
        Config.getInstance(TestSupport.app()).setToken(token[0], token[1]);

        ActivityController<MainActivity> controller = userCenter();
        MainActivity main = controller.get();
        TextView nickname = (TextView) main.findViewById(R.id.nickname);
        // The expected nickname ends in the phone number's last four digits: 13900110001 gives
        // 用户0001, as 13900110005 gives 用户0005 in the avatar test.
        TestSupport.waitFor("queryUserAccount.go", () -> "用户0001".contentEquals(nickname.getText()));
        // dataMerge.go fills the local favourites table, whose '#'-joined store ids are then just
        // "1001", the store added on the server above.
        TestSupport.waitFor("dataMerge.go", () -> "1001".equals(CollectControl.getInstance(main).getStoreIdString()));
        assertEquals("3#5", Config.getInstance(main).getUserFocusBank());
        // Pausing and resuming makes the screen reread its counts from what the merge stored;
        // "3#5" holds two bank ids joined by '#', which gives "(2)", and the one favourite gives
        // "(1)".
        controller.pause().resume();
        assertEquals("(2)", ((TextView) main.findViewById(R.id.creditcount)).getText().toString());
        assertEquals("(1)", ((TextView) main.findViewById(R.id.favouratecount)).getText().toString());

        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so
        // both have to keep the same order and length.
        int[] entries = {R.id.setting, R.id.mycredit, R.id.myfavourate, R.id.youhui, R.id.gonglue, R.id.baike,
                R.id.upload_favorable_usercenter, R.id.avatarimage};
        Class<?>[] screens = {SettingActivity.class, MyCreditActivity.class, MyFavourateActivity.class,
                YouhuiActivity.class, GonglueActivity.class, BaikeActivity.class, UpFavorableActivity.class,
                ProfileActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the Intent it returns, so each pass sees only the
            // screen started by its own click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }

    /**
     * Checks that the account query writes only the followed banks to the focus-bank setting and
     * does not mix the favourite store into it.
     */
    @Test
    public void accountQueryKeepsTheFollowedBanksApartFromTheFavouritesBusinesses() throws Exception {
        String[] token = TestSupport.account("13900110007", "secret1");
        TestSupport.post("/user/bankFocus.go", "bankId", "3#5", "accessToken", token[0], "appId", token[1]);
        TestSupport.post("/user/cheapCollectAdd.go", "storeId", "1001", "accessToken", token[0], "appId", token[1]);
        Config config = Config.getInstance(TestSupport.app());
        config.setToken(token[0], token[1]);
        // The thread is run directly, with a Handler on the main looper, instead of through a
        // screen.
        Thread query = new GetUserInfoThread(TestSupport.app(), new Handler(Looper.getMainLooper()), config.getUserInfoUrl());
        query.start();
        // join waits at most 10 s; if the thread has not finished by then, the assertion below
        // fails on whatever is stored.
        query.join(10000);
        assertEquals("3#5", config.getUserFocusBank());
    }

    @Test
    public void loginKeepsTheTokenSyncsAndCloses() throws Exception {
        String phone = "13900110002";
        String[] token = TestSupport.account(phone, "secret1");
        TestSupport.post("/user/cheapCollectAdd.go", "storeId", "1002", "accessToken", token[0], "appId", token[1]);
        // A local favourite 1001 exists before login while the server holds 1002, so a correct
        // merge must end with both.
        POIResultData local = new POIResultData();
        local.setStoreId("1001");
        CollectControl.getInstance(TestSupport.app()).insertData(local);

        MainActivity main = userCenter().get();
        main.findViewById(R.id.avatarimage).performClick();
        LoginActivity login = TestSupport.next(main, LoginActivity.class);
        EditText phoneInput = (EditText) login.findViewById(R.id.phonenumberinput);
        EditText password = (EditText) login.findViewById(R.id.passwordinput);
        // Snapshot of the login requests so far, so the two refused attempts can be shown to send
        // nothing.
        int sent = count("POST /user/login.go");
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        phoneInput.setText(phone);
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing is sent", sent, count("POST /user/login.go"));

        password.setText("wrong12");
        login.findViewById(R.id.loginbtn).performClick();
        // Both conditions are needed: the thread has to have ended and its refusal toast has to be
        // the latest, or an earlier toast could pass the check.
        TestSupport.waitFor("login.go refused", () -> !login.mLoginThread.isRunning()
                && "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Config.getInstance(login).isLogin());

        password.setText("secret1");
        login.findViewById(R.id.loginbtn).performClick();
        // A successful login finishes LoginActivity, which is the signal waited for here.
        TestSupport.waitFor("login.go", login::isFinishing);
        assertTrue(Config.getInstance(login).isLogin());
        Config config = Config.getInstance(login);
        // The stored token is checked against the server itself: the account query answered for it
        // must carry this phone number.
        assertTrue("the kept token is the account's", TestSupport.post("/user/queryUserAccount.go", "accessToken", config.getToken(),
                "appId", config.getAppId()).contains("cphone=\"" + phone + "\""));
        TestSupport.waitFor("dataMerge.go brings the server's favourite", () -> favourites(login).contains("1002"));
        // Comparing TreeSets makes the check independent of the order in which the local table
        // returns its ids.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("1001", "1002")), favourites(login));
    }

    @Test
    public void registerWithTheSmsCodeAndTheResendTimer() throws Exception {
        String phone = "13900110003";
        MainActivity main = userCenter().get();
        main.findViewById(R.id.avatarimage).performClick();
        LoginActivity login = TestSupport.next(main, LoginActivity.class);
        login.findViewById(R.id.registerbtn).performClick();
        PhoneNumberActivity number = TestSupport.next(login, PhoneNumberActivity.class);
        EditText input = (EditText) number.findViewById(R.id.phonenumberinput);
        // A number starting with 12 is refused by the screen's own check, before any request, and
        // no screen is started.
        input.setText("12900110003");
        number.findViewById(R.id.nextbtn).performClick();
        assertEquals(number.getString(R.string.toast_phonenumbernotvalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(number).peekNextStartedActivity());
        input.setText(phone);
        number.findViewById(R.id.nextbtn).performClick();
        // Only after registerchk.go answers does the code screen start, so the test waits for a
        // started activity.
        TestSupport.waitFor("registerchk.go", () -> shadowOf(number).peekNextStartedActivity() != null);
        VerificationCodeActivity code = TestSupport.next(number, VerificationCodeActivity.class);

        // the timer counts 60 s at 1 s a step, then offers a resend, which starts one countdown again
        TextView redo = (TextView) code.findViewById(R.id.redo);
        // Idling lets the first countdown message run, which sets "60s".
        TestSupport.idle();
        assertEquals("60s", redo.getText().toString());
        // One virtual second moves 60s to 59s; 58 more reach 1s, and one more replaces the count
        // with the resend text.
        tick(1);
        assertEquals("59s", redo.getText().toString());
        tick(58);
        assertEquals("1s", redo.getText().toString());
        tick(1);
        assertEquals(code.getString(R.string.regetverificationcode), redo.getText().toString());
        redo.performClick();
        // The resend shows a progress dialog while the request runs; its hiding marks the reply,
        // after which the countdown starts again at 60s.
        TestSupport.waitFor("registerchk.go again", () -> !code.mProgress.isShowing());
        assertEquals("60s", redo.getText().toString());
        tick(1);
        assertEquals("59s", redo.getText().toString());

        ((EditText) code.findViewById(R.id.codeinput)).setText(TestSupport.smsCode(phone));
        EditText password = (EditText) code.findViewById(R.id.passwordinput);
        // A five-character password is refused with the six-character minimum before anything is
        // sent.
        password.setText("12345");
        code.findViewById(R.id.finish).performClick();
        assertEquals("密码长度至少为6位", ShadowToast.getTextOfLatestToast());
        password.setText("secret1");
        code.findViewById(R.id.finish).performClick();
        TestSupport.waitFor("register.go", code::isFinishing);
        assertTrue(Config.getInstance(code).isLogin());
        // A successful registration finishes the phone-number and login screens as well as the
        // code screen.
        assertTrue("login-success closes the earlier screens", number.isFinishing() && login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetThenLoginHasThePhone() throws Exception {
        String phone = "13900110004";
        TestSupport.account(phone, "secret1");
        MainActivity main = userCenter().get();
        main.findViewById(R.id.avatarimage).performClick();
        LoginActivity login = TestSupport.next(main, LoginActivity.class);
        login.findViewById(R.id.forgetpasswordtext).performClick();
        PhoneNumberActivity number = TestSupport.next(login, PhoneNumberActivity.class);
        ((EditText) number.findViewById(R.id.phonenumberinput)).setText(phone);
        number.findViewById(R.id.nextbtn).performClick();
        // For a registered number the next step is the code request; the code screen starts once
        // it answers.
        TestSupport.waitFor("sendYzm", () -> shadowOf(number).peekNextStartedActivity() != null);
        VerificationCodeActivity code = TestSupport.next(number, VerificationCodeActivity.class);

        // a successful resend keeps the user on the code screen with a new countdown
        TextView redo = (TextView) code.findViewById(R.id.redo);
        TestSupport.idle();
        // Sixty one-second steps run the whole countdown, so the resend text is showing and the
        // tap is accepted.
        tick(60);
        redo.performClick();
        TestSupport.waitFor("sendYzm again", () -> !code.mProgress.isShowing());
        assertFalse(code.isFinishing());
        assertNull(shadowOf(code).peekNextStartedActivity());
        assertEquals("60s", redo.getText().toString());

        ((EditText) code.findViewById(R.id.codeinput)).setText(TestSupport.smsCode(phone));
        ((EditText) code.findViewById(R.id.passwordinput)).setText("newpass1");
        code.findViewById(R.id.finish).performClick();
        TestSupport.waitFor("reSetPwd", code::isFinishing);
        // After the reset the code screen starts LoginActivity with the phone number already
        // filled in.
        LoginActivity again = TestSupport.next(code, LoginActivity.class);
        assertEquals(phone, ((EditText) again.findViewById(R.id.phonenumberinput)).getText().toString());
        ((EditText) again.findViewById(R.id.passwordinput)).setText("newpass1");
        again.findViewById(R.id.loginbtn).performClick();
        TestSupport.waitFor("login.go with the new password", again::isFinishing);
        assertTrue(Config.getInstance(again).isLogin());
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
        String[] token = TestSupport.account("13900110005", "secret1");
        Config.getInstance(TestSupport.app()).setToken(token[0], token[1]);
        // External storage has to be mounted and DCIM has to exist so the camera's output file can
        // be placed there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        // Without these registrations the package manager would resolve no activity for the
        // capture and pick Intents.
        handles(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        handles(new Intent(Intent.ACTION_PICK).setType("image/*"));

        ActivityController<MainActivity> controller = userCenter();
        MainActivity main = controller.get();
        TestSupport.waitFor("queryUserAccount.go", () -> "用户0005".contentEquals(
                ((TextView) main.findViewById(R.id.nickname)).getText()));
        main.findViewById(R.id.avatarimage).performClick();
        ProfileActivity profile = TestSupport.next(main, ProfileActivity.class);
        assertEquals("用户0005", ((TextView) profile.findViewById(R.id.username)).getText().toString());

        // gallery: the picked picture goes to the crop
        Intent gallery = pick(profile, R.id.selectpicture);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Any content URI works here; the crop request must simply carry it on as its data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(profile).getNextStartedActivity().getData());

        // camera: its photo is cropped into the avatar file, which is uploaded
        Intent camera = pick(profile, R.id.takepicture);
        // The camera Intent names the file the app expects the photo in; the test writes a
        // 640-pixel JPEG there itself.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(photo.getPath()), 640);
        // A null result Intent means the app must fall back on its own output URI for the photo to
        // crop.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        // the same when the camera app answers with an Intent that has no URI
        shadowOf(profile).receiveResult(pick(profile, R.id.takepicture), Activity.RESULT_OK, new Intent());
        assertEquals(photo, shadowOf(profile).getNextStartedActivity().getData());
        // The crop's EXTRA_OUTPUT names the avatar file; a 200-pixel JPEG written there is what
        // gets uploaded.
        File avatar = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(avatar, 200);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload thread exists only after the crop result, so the check for null comes before
        // the check that it has finished.
        TestSupport.waitFor("uploadIcon.go", () -> profile.mUploadThread != null && !profile.mUploadThread.isRunning());
        // Idling delivers the upload thread's messages to the main looper.
        TestSupport.idle();

        // back in the user centre the account's new avatar shows
        profile.finish();
        // Resuming the user centre makes it query the account again and pick up the new avatar
        // address.
        controller.pause().resume();
        android.view.View image = main.findViewById(R.id.avatarimage);
        // The avatar view's tag holds the image URL, which must point at the server's avatar
        // folder.
        TestSupport.waitFor("new avatar", () -> String.valueOf(image.getTag()).startsWith(domain + "/img/avatar/"));
        try (InputStream in = new URL((String) image.getTag()).openStream()) {
            // The bytes served at that URL must equal the cropped file, so the upload sent the
            // file unchanged.
            assertArrayEquals("the server has the cropped file", Files.readAllBytes(avatar.toPath()), read(in));
        }
    }

    @Test
    public void nicknameAndPasswordChangeThenLoginAgain() throws Exception {
        String phone = "13900110006";
        String[] token = TestSupport.account(phone, "secret1");
        Config.getInstance(TestSupport.app()).setToken(token[0], token[1]);
        MainActivity main = userCenter().get();
        main.findViewById(R.id.avatarimage).performClick();
        ProfileActivity profile = TestSupport.next(main, ProfileActivity.class);

        profile.findViewById(R.id.nicknamelayout).performClick();
        Intent request = shadowOf(profile).getNextStartedActivity();
        // The requested screen is built by hand from the captured Intent, so the result can be
        // passed back below.
        ChangeNickNameActivity nick = Robolectric.buildActivity(ChangeNickNameActivity.class, request).setup().get();
        EditText nickInput = (EditText) nick.findViewById(R.id.nicknameinput);
        // A one-letter nickname is refused by the screen's own check.
        nickInput.setText("a");
        nick.findViewById(R.id.confirm).performClick();
        assertEquals("用户名不合法", ShadowToast.getTextOfLatestToast());
        nickInput.setText("新名字_6");
        nick.findViewById(R.id.confirm).performClick();
        TestSupport.waitFor("chgNickName.go", nick::isFinishing);
        // Hands the nickname screen's result code and Intent to the profile, as the platform would
        // do for a request started for a result.
        shadowOf(profile).receiveResult(request, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("新名字_6", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        assertTrue(TestSupport.post("/user/queryUserAccount.go", "accessToken", token[0], "appId", token[1])
                .contains("cnickid=\"新名字_6\""));

        profile.findViewById(R.id.changepasswordlayout).performClick();
        ChangePasswordActivity change = TestSupport.next(profile, ChangePasswordActivity.class);
        EditText old = (EditText) change.findViewById(R.id.oldpasswordinput);
        EditText fresh = (EditText) change.findViewById(R.id.newpasswordinput);
        old.setText("secret1");
        // A new password of five characters is refused with the six-character minimum.
        fresh.setText("12345");
        change.findViewById(R.id.confirm).performClick();
        assertEquals("新密码长度至少为6位", ShadowToast.getTextOfLatestToast());
        old.setText("wrong12");
        fresh.setText("newpass1");
        change.findViewById(R.id.confirm).performClick();
        // The wrong old password reaches the server; the refusal toast must be the latest after
        // the thread ends.
        TestSupport.waitFor("modifyUserInfo.go refused", () -> !change.mChangePasswordThread.isRunning()
                && "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        old.setText("secret1");
        change.findViewById(R.id.confirm).performClick();
        TestSupport.waitFor("modifyUserInfo.go", change::isFinishing);
        // A successful change logs the user out, so the new password has to be used to log in
        // again.
        assertFalse(Config.getInstance(change).isLogin());

        LoginActivity login = TestSupport.next(change, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phonenumberinput)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordinput)).setText("newpass1");
        login.findViewById(R.id.loginbtn).performClick();
        TestSupport.waitFor("login.go with the new password", login::isFinishing);
        assertTrue(Config.getInstance(login).isLogin());
    }

    // ---- helpers of these tests

    static ActivityController<MainActivity> userCenter() {
        // setup() runs the activity from create to resume; tab 2 of the TabHost is the user
        // centre.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((android.widget.TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Idling runs the work the tab switch posted, so the user centre is shown before the test
        // goes on.
        TestSupport.idle();
        return main;
    }

    /**
     * Copies the stream through a 4 KB buffer until read reports the end.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The local favourites' store ids, in no particular order (the table is read without ORDER BY). */
    static java.util.Set<String> favourites(Activity activity) {
        // getStoreIdString returns the ids joined by '#', or null when there are none, which gives
        // an empty set.
        String ids = CollectControl.getInstance(activity).getStoreIdString();
        return new java.util.TreeSet<>(java.util.Arrays.asList(ids == null ? new String[0] : ids.split("#")));
    }

    /**
     * Counts log entries equal to the whole line, such as "POST /user/login.go", so a line is
     * counted only on an exact match.
     */
    static int count(String line) {
        int n = 0;
        for (String l : BackendServer.log()) {
            n += l.equals(line) ? 1 : 0;
        }
        return n;
    }

    static void tick(int seconds) {
        // idleFor moves the main looper's virtual clock on and runs each delayed message that
        // falls due, one per second of countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the profile's pick dialog, taps the given choice; returns the Intent it started for a result. */
    static Intent pick(ProfileActivity profile, int choice) {
        // The avatar row opens the picker dialog; the chosen button then starts a request for a
        // result.
        profile.findViewById(R.id.avatarlayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    /** A camera or gallery app on the device that answers the given Intent. */
    static void handles(Intent intent) {
        // The package and class named here only need to make the Intent resolve.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.pictures";
        info.activityInfo.name = "com.example.pictures.Pick";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Writes a square JPEG of the given side in one opaque colour at quality 90, creating the
     * parent folders first.
     */
    static void jpeg(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

}
