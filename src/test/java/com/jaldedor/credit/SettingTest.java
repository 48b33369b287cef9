/*
 * Drives SettingActivity the way a user reaches it. openSettings builds MainActivity, switches its
 * TabHost to the third tab, clicks the setting button and takes the activity that click started.
 * The tests toggle the image loader flag kept in Config, clear the image loader's disk and memory
 * caches, run the upgrade prompt from values stored in the AppStartInfo preferences, follow about,
 * feedback and share, and log out. The MainActivity controller is kept in a field so the logout
 * test can pause and resume it around the logout.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TabHost;
import android.widget.TextView;

import com.avos.avoscloud.feedback.ThreadActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbemex.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** Job: SettingActivity, opened from the user centre's setting button. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Set by openSettings; the logout test reads it afterwards to reach the user centre's nickname
     * and drive its lifecycle.
     */
    private ActivityController<MainActivity> main;

    private SettingActivity openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        main.get().findViewById(R.id.setting).performClick();
        // TestSupport.next returns the activity that MainActivity started from the click on the
        // tab with index 2.
        return TestSupport.next(main.get(), SettingActivity.class);
    }

    @Test
    public void imageSwitchAndClearCache() throws Exception {
        // Called before building any activity; its returned base URL is not used in this test.
        TestSupport.backend();
        // Starting from true fixes the expected results: false after the first click, true after
        // the second.
        Config.getInstance(TestSupport.app()).setImageLoaderSwitch(true);
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.netswitch).performClick();
        assertFalse(Config.getInstance(TestSupport.app()).getImageLoaderSwitch());
        setting.findViewById(R.id.netswitch).performClick();
        assertTrue(Config.getInstance(TestSupport.app()).getImageLoaderSwitch());

        ImageLoader loader = ImageLoader.getInstance();
        String uri = "http://127.0.0.1/img/cached.png";
        loader.getDiskCache().save(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        // The key is the URI, an underscore and width x height, matching the 2 by 2 bitmap, so
        // clearing must remove entries beyond the plain URI.
        loader.getMemoryCache().put(uri + "_2x2", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        setting.findViewById(R.id.clear_mem).performClick();
        assertFalse(loader.getDiskCache().get(uri).exists());
        assertNull(loader.getMemoryCache().get(uri + "_2x2"));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAboutFeedbackShare() {
        TestSupport.backend();
        SettingActivity setting = openSettings();
        // The tests expect stored version 1 to give the up-to-date toast and version 2 with URL
        // and notes to give the upgrade dialog.
        setting.getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE).edit().putInt("APP_UPGRADE_VERSION", 1).commit();
        setting.findViewById(R.id.checkupdate).performClick();
        assertEquals("当前版本已是最新版", ShadowToast.getTextOfLatestToast());
        setting.getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE).edit().putInt("APP_UPGRADE_VERSION", 2)
                .putString("APP_UPGRADE_URL", "http://127.0.0.1/app.apk").putString("APP_UPGRADE_CONTENT", "修复问题;新增城市").commit();
        setting.findViewById(R.id.checkupdate).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Semicolons in the stored notes become line breaks: two notes give two lines.
        assertEquals("修复问题\n新增城市", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        Intent download = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
        // without notes the prompt still downloads
        setting.getSharedPreferences("AppStartInfo", Context.MODE_PRIVATE).edit().putString("APP_UPGRADE_CONTENT", "").commit();
        // A separate instance has its own queue of started activities, so its download intent is
        // not mixed with those of setting.
        SettingActivity bare = Robolectric.buildActivity(SettingActivity.class).setup().get();
        bare.findViewById(R.id.checkupdate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("http://127.0.0.1/app.apk", shadowOf(bare).getNextStartedActivity().getDataString());

        setting.findViewById(R.id.aboutus).performClick();
        AboutActivity about = TestSupport.next(setting, AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_versioname)).getText().toString());

        setting.findViewById(R.id.feebback).performClick();
        TestSupport.next(setting, ThreadActivity.class);

        setting.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        // The share button starts a chooser; the send intent it offers is carried in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("惠刷卡、惠生活 http://www.cardapp.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logoutClearsTokenAndUserCentreShowsLoggedOut() throws Exception {
        TestSupport.backend();
        // account returns two values that setToken stores in order; the nickname below ends in the
        // phone's last four digits, 1302.
        String[] token = TestSupport.account("13813001302", "setting1");
        Config.getInstance(TestSupport.app()).setToken(token[0], token[1]);
        SettingActivity setting = openSettings();
        TextView nickname = (TextView) main.get().findViewById(R.id.nickname);
        TestSupport.waitFor("the account's nickname", () -> "用户1302".equals(nickname.getText().toString()));
        // Pausing MainActivity before logout and resuming it after lets its resume path redraw the
        // user centre, which the last assertion checks.
        main.pause();

        setting.findViewById(R.id.logout).performClick();
        // Logout both finishes the settings screen and empties the token, after which isLogin is
        // false.
        assertTrue(setting.isFinishing());
        assertFalse(Config.getInstance(TestSupport.app()).isLogin());
        assertEquals("", Config.getInstance(TestSupport.app()).getToken());
        main.resume();
        assertEquals("点击登录", nickname.getText().toString());
    }
}
