/*
 * Checks the user-centre tab's sub-screens under Robolectric against the backend at
 * TestSupport.backend(), looking at both what each screen shows and what the server holds
 * afterwards. Each test opens MainActivity on tab index 2 through userCenter(), clicks into a
 * sub-screen and takes the activity it started. Tests that need an account call login first, so
 * Config holds a token the server accepts. Server state is read by posting to its HTTP endpoints
 * or by scanning BackendServer.log(). The static helpers at the end are package-visible and drive
 * touches, Back presses and list scrolling; some read private fields by reflection.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.os.Environment;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbemex.adapters.GonglueAdapter;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.RecordCount;
import com.ralbemex.database.CollectControl;
import com.ralbemex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.io.FileOutputStream;

import stub.backend.BackendServer;

/** The 我的 tab's sub-screens: my banks, favourites, the article lists with the web view. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {

    /**
     * Base address of the backend; the web-view test checks loaded pages against it and the upload
     * test fetches the stored picture from it.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test reads the backend's address afresh.
        url = TestSupport.backend();
    }

    @Test
    public void myBanksAreSavedLocallyAndOnTheServer() throws Exception {
        // A phone number no other test here uses, so the account starts with no followed bank and
        // the followed list holds only its add cell.
        login("13800001201");
        Activity main = userCenter();
        main.findViewById(R.id.mycredit).performClick();
        MyCreditActivity credit = TestSupport.next(main, MyCreditActivity.class);
        android.widget.AbsListView all = (android.widget.AbsListView) credit.findViewById(R.id.creditlist);
        android.widget.AbsListView followed = (android.widget.AbsListView) credit.findViewById(R.id.followlist);
        // Before any choice the followed adapter counts exactly one cell, the add cell.
        assertEquals("only the add cell", 1, followed.getAdapter().getCount());
        // Two separate getView calls with no convertView give two fresh views; the name is read
        // from one and the click goes to the other, which works because getView sets up the row's
        // click handling.
        String name = ((TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.name)).getText().toString();
        all.getAdapter().getView(0, null, all).performClick();
        // Lets posted main-thread work run so the followed list has updated before it is counted.
        TestSupport.idle();
        // One chosen bank plus the add cell makes 2.
        assertEquals(2, followed.getAdapter().getCount());
        assertEquals(name, ((TextView) followed.getAdapter().getView(0, null, followed).findViewById(R.id.name)).getText());

        credit.findViewById(R.id.header_right).performClick();
        // Config stores the followed bank as an id; mapping it back through RalbemexMap's bank
        // list must give the tapped name, so the stored id is the one that was clicked.
        String id = Config.getInstance(credit).getUserFocusBank();
        assertEquals(name, com.ralbemex.data.RalbemexMap.getAllBankList().get(id).getName());
        // The screen finishes only once the bankFocus.go reply arrives, so polling isFinishing
        // waits for the server round trip.
        TestSupport.waitFor("bankFocus.go reply", credit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(credit).getResultCode());
        // The account query must now carry an ibankid attribute equal to the locally stored id, so
        // the server and the device agree.
        assertTrue(TestSupport.post("/user/queryUserAccount.go", "accessToken", Config.getInstance(credit).getToken(),
                "appId", Config.getInstance(credit).getAppId()).contains("ibankid=\"" + id + "\""));
    }

    @Test
    public void favouriteOpensItsShopAndSwipesAway() throws Exception {
        login("13800001202");
        Config config = Config.getInstance(TestSupport.app());
        // The favourite is written to both places this screen relies on: the local CollectControl
        // table it lists from and the server's collect list that the delete must empty.
        POIResultData shop = new POIResultData();
        shop.setStoreId("1001");
        shop.setName("福满楼(南京东路店)");
        CollectControl.getInstance(TestSupport.app()).insertData(shop);
        TestSupport.post("/user/cheapCollectAdd.go", "storeId", "1001", "accessToken", config.getToken(), "appId", config.getAppId());

        Activity main = userCenter();
        main.findViewById(R.id.myfavourate).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the favourites screen from the exact intent main started, so any extras the
        // screen reads are present.
        MyFavourateActivity favs = Robolectric.buildActivity(MyFavourateActivity.class, intent).setup().get();
        ListView list = (ListView) favs.findViewById(R.id.list);
        // One stored favourite means the no-data view stays hidden.
        assertEquals(View.GONE, favs.findViewById(R.id.myfavor_nodata).getVisibility());
        TestSupport.layout(favs);
        // After a layout pass each row sits one child after its data index, so child 1 shows data
        // row 0.
        View row = list.getChildAt(1);
        assertEquals("福满楼(南京东路店)", ((TextView) row.findViewById(R.id.poilist_name)).getText());
        // A row click starts ShopDetailActivity with the store id as the SHOP_ID extra.
        row.performClick();
        Intent open = shadowOf(favs).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("SHOP_ID"));

        // a swipe to the left shows the delete button, which takes the row away here and on the server
        swipe(row);
        // The swipe has opened this row's delete button.
        View delete = row.findViewById(R.id.favorate_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The layout runs on every poll so the list keeps re-laying out while the row slides out;
        // the wait ends only when the local row is gone and the delete POST appears in the server
        // log.
        TestSupport.waitFor("the row to slide out and the delete reply", () -> {
            TestSupport.layout(favs);
            return !CollectControl.getInstance(favs).hasData("1001")
                    && BackendServer.log().contains("POST /user/cheapCollectDel.go");
        });
        TestSupport.waitFor("the server to forget the favourite", () -> {
            try {
                return !TestSupport.post("/user/queryUserAccount.go", "accessToken", config.getToken(),
                        "appId", config.getAppId()).contains("ibusinessid");
            } catch (Exception e) {
                // The poll body does not pass checked exceptions on, so a failed request ends the
                // test as an assertion error.
                throw new AssertionError(e);
            }
        });
        // Counts data rows only, taking away the list's header and footer views; zero means the
        // deleted row left the adapter too.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aSecondDeleteWhileTheFirstSlidesOutTakesAwayBothShopsHereAndOnTheServer() throws Exception {
        login("13800001203");
        Config config = Config.getInstance(TestSupport.app());
        // Three shops are stored locally and on the server, in the order 1001, 1004, 1003.
        for (String id : new String[]{"1001", "1004", "1003"}) {
            POIResultData shop = new POIResultData();
            shop.setStoreId(id);
            CollectControl.getInstance(TestSupport.app()).insertData(shop);
            TestSupport.post("/user/cheapCollectAdd.go", "storeId", id, "accessToken", config.getToken(), "appId", config.getAppId());
        }
        Activity main = userCenter();
        main.findViewById(R.id.myfavourate).performClick();
        MyFavourateActivity favs = TestSupport.next(main, MyFavourateActivity.class);
        ListView list = (ListView) favs.findViewById(R.id.list);
        TestSupport.layout(favs);
        View first = list.getChildAt(1), second = list.getChildAt(2);
        // The shop neither delete touches is read from the adapter's data, so the check does not
        // depend on how the adapter orders the three.
        String kept = favs.mAdapter.getAllData().get(2).getStoreId();

        // a row whose delete button is open, recycled for another shop, shows that shop without it
        swipe(first);
        assertEquals(View.VISIBLE, first.findViewById(R.id.favorate_delete).getVisibility());
        // Passing the open row as convertView for position 2 must bind it to another shop with the
        // button hidden; it is then bound back to position 0 so the next swipe deletes the first
        // shop.
        favs.mAdapter.getView(2, first, list);
        assertEquals(View.GONE, first.findViewById(R.id.favorate_delete).getVisibility());
        favs.mAdapter.getView(0, first, list);

        // First delete: the row starts sliding out, and the second row is swiped before that
        // finishes.
        swipe(first);
        first.findViewById(R.id.favorate_delete).performClick();
        swipe(second); // closes the first row's button
        // The second swipe on the second row opens its own button, which is then clicked while the
        // first row may still be sliding.
        swipe(second);
        second.findViewById(R.id.favorate_delete).performClick();
        TestSupport.waitFor("both rows to slide out and the server to forget both", () -> {
            TestSupport.layout(favs);
            try {
                // Splitting the dataMerge reply on "istoreid=" gives one more piece than there are
                // stores, so 2 pieces means exactly one store is left.
                return TestSupport.post("/user/dataMerge.go", "accessToken", config.getToken(), "appId", config.getAppId())
                        .split("istoreid=").length == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The one store the server still has must be the untouched shop.
        assertTrue(TestSupport.post("/user/dataMerge.go", "accessToken", config.getToken(), "appId", config.getAppId())
                .contains("istoreid=\"" + kept + "\""));
        // The local favourites hold only the untouched shop, and the list shows one row for it.
        assertEquals(java.util.Collections.singleton(kept), AccountJobsTest.favourites(favs));
        assertEquals(1, rows(list));
        assertEquals(kept, favs.mAdapter.getAllData().get(0).getStoreId());
    }

    /**
     * The whole gesture is a down at x 400 and a cancel at x 300, 100 px to the left, with no move
     * events between; that is enough for these rows to open their delete button, and on a row that
     * has one open it closes it.
     */
    static void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        // Down and cancel are given times 50 ms apart, measured from the uptime clock.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 300, 50, 0));
    }

    @Test
    public void noFavouritesShowTheNoDataView() {
        // No login here, so the favourites screen has nothing to list and shows its no-data view
        // with the hint text.
        Activity main = userCenter();
        main.findViewById(R.id.myfavourate).performClick();
        MyFavourateActivity favs = TestSupport.next(main, MyFavourateActivity.class);
        assertEquals(View.VISIBLE, favs.findViewById(R.id.myfavor_nodata).getVisibility());
        assertEquals("您还没收藏任何优惠信息哦", ((TextView) favs.findViewById(R.id.nodata_hint)).getText());
    }

    @Test
    public void offerMarketRowOpensTheWebViewWhichStepsBackThroughItsHistory() {
        Activity main = userCenter();
        main.findViewById(R.id.youhui).performClick();
        YouhuiActivity youhui = TestSupport.next(main, YouhuiActivity.class);
        ListView list = (ListView) youhui.findViewById(R.id.youhui_list);
        // The first page of the article list has 6 data rows.
        TestSupport.waitFor("优惠市集 page 1", () -> rows(list) == 6);
        // Position getHeaderViewsCount() on the list's own adapter is the first data row, past any
        // headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String title = ((TextView) row.findViewById(R.id.youhui_item_title)).getText().toString();
        row.performClick();

        WebActivity web = TestSupport.next(youhui, WebActivity.class);
        assertEquals(title, ((TextView) web.findViewById(R.id.header_title)).getText());
        WebView view = (WebView) web.findViewById(R.id.alipay_web_view);
        // The URL the WebView was last told to load, as the shadow records it, must be an article
        // page on the backend.
        String first = shadowOf(view).getLastLoadedUrl();
        assertTrue(first, first.startsWith(url + "/article/"));
        View progress = web.findViewById(R.id.progress_bar);
        // The progress bar shows while the page loads; a progress report of 100 through the
        // WebChromeClient must hide it after the posted work runs.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        TestSupport.idle();
        assertEquals(View.GONE, progress.getVisibility());

        // a link loads in the same view (the engine keeps each page in the history); Back steps back, then leaves
        shadowOf(view).pushEntryToHistory(first);
        // A second article page on the same backend, used as a link followed from the first.
        String link = url + "/article/2.html";
        // True means the screen's WebViewClient handled the link itself, and the shadow shows it
        // loaded the link into the same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(link);
        // With two history entries the first Back goes back to the first page and keeps the screen
        // open.
        back(web);
        assertEquals(first, view.getUrl());
        assertFalse(web.isFinishing());
        // With no history left the second Back finishes the screen.
        back(web);
        assertTrue(web.isFinishing());
    }

    /**
     * Sends a full down-and-up Back pair through the activity, then runs pending main-thread work
     * so whatever either event triggered has run before asserting.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
    }

    @Test
    public void guidesShowEachLevelAndOpenInTheWebView() throws Exception {
        Activity main = userCenter();
        // Opens the guide screen, whose header is checked by its title text.
        main.findViewById(R.id.gonglue).performClick();
        GonglueActivity gonglue = TestSupport.next(main, GonglueActivity.class);
        assertEquals("卡神攻略", ((TextView) gonglue.findViewById(R.id.header_title)).getText());
        // The switchtitle view's first child holds the strip of level entries, three of them.
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) gonglue.findViewById(R.id.switchtitle)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        // Clicking the third entry must move the pager to item 2.
        strip.getChildAt(2).performClick();
        TestSupport.idle();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gonglue.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The third fragment the manager holds is taken as the pager's third page.
        GonglueFragment page = (GonglueFragment) gonglue.getSupportFragmentManager().getFragments().get(2);
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        // The first page of the third level holds 10 rows.
        TestSupport.waitFor("大神级 page 1", () -> rows(list) == 10);
        // before any reply it asked for RecordCount's default page size, and got that many rows
        assertEquals(String.valueOf(new RecordCount().getPs()), sent(page.mGetInfoThread, "ps"));
        // The list thread sent its page index, 2, as the position parameter.
        assertEquals("2", sent(page.mGetInfoThread, "position"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        // Every title of this level is expected to carry the level's bracketed prefix.
        assertTrue(title, title.startsWith("【大神级】"));
        row.performClick();
        // The row opens WebActivity with the guide's title in the header.
        WebActivity web = TestSupport.next(gonglue, WebActivity.class);
        assertEquals(title, ((TextView) web.findViewById(R.id.header_title)).getText());

        // a guide without content is listed with an empty second line
        GonglueAdapter guides = new GonglueAdapter(gonglue);
        // A single PublishInfo with an id and title but no content, fed straight into a fresh
        // adapter, so the row binding is checked without the server.
        PublishInfo bare = new PublishInfo();
        bare.setId("0");
        bare.setTitle("【小白级】无内容");
        guides.updateData(java.util.Collections.singletonList(bare));
        row = guides.getView(0, null, list);
        assertEquals("", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void cardCentreLoadsMoreOnlyWhileThePageIsBelowTheTotal() throws Exception {
        Activity main = userCenter();
        main.findViewById(R.id.baike).performClick();
        BaikeActivity baike = TestSupport.next(main, BaikeActivity.class);
        ListView list = (ListView) baike.findViewById(R.id.list);
        // Pages hold 10 rows: one page gives 10, two give 20.
        TestSupport.waitFor("page 1", () -> rows(list) == 10);
        scrollToEnd(baike, list);
        TestSupport.waitFor("page 2", () -> rows(list) == 20);
        // The second request asked for page number 2.
        assertEquals("2", sent(baike.mGetInfoThread, "pn"));
        scrollToEnd(baike, list);
        // The third and last page holds a single row, giving 21, and RecordCount then reports 3
        // pages in total.
        TestSupport.waitFor("page 3, the last", () -> rows(list) == 21);
        assertEquals(3, baike.mRecordCount.getTp());
        // Scrolling to the end on the last page must start no new thread, so the thread field
        // still holds the same object and no rows are added.
        Thread last = baike.mGetInfoThread;
        scrollToEnd(baike, list);
        assertTrue("no request past the last page", last == baike.mGetInfoThread);
        assertEquals(21, rows(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadAnOfferWithBanksAndAPhoto() throws Exception {
        // Mounted storage and an activity registered for the capture intent let the screen offer a
        // camera shot written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Capture";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(camera, cameraApp);
        Activity main = userCenter();
        main.findViewById(R.id.upload_favorable_usercenter).performClick();
        UpFavorableActivity up = TestSupport.next(main, UpFavorableActivity.class);

        // Submitting an empty form shows a toast and leaves the screen open.
        up.findViewById(R.id.upload_favorable_btn_submit).performClick();
        assertEquals("请填写商户名称或添加图片", ShadowToast.getTextOfLatestToast());
        assertFalse("an empty form stays", up.isFinishing());

        ((TextView) up.findViewById(R.id.upload_favorable_shopname)).setText("新开的店");
        ((TextView) up.findViewById(R.id.upload_favorable_shopaddress)).setText("南京东路1号");
        ((TextView) up.findViewById(R.id.upload_favorable_favorableinfo)).setText("满100减20");
        // The bank selector starts MyCreditActivity; peekNextStartedActivity keeps the intent
        // queued so TestSupport.next can still take it.
        up.findViewById(R.id.upload_favorable_bank_selector).performClick();
        Intent pick = shadowOf(up).peekNextStartedActivity();
        MyCreditActivity banks = TestSupport.next(up, MyCreditActivity.class);
        android.widget.AbsListView all = (android.widget.AbsListView) banks.findViewById(R.id.creditlist);
        View first = all.getAdapter().getView(0, null, all);
        String bank = ((TextView) first.findViewById(R.id.name)).getText().toString();
        first.performClick();
        banks.findViewById(R.id.header_right).performClick();
        // Robolectric does not carry a result back to the caller by itself, so the bank screen's
        // result code and intent are handed to the upload screen by hand.
        shadowOf(up).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals(bank, ((TextView) up.findViewById(R.id.upload_favorable_bank)).getText().toString());

        // Choosing to take a picture starts the capture intent, whose EXTRA_OUTPUT URI names the
        // file the photo must be written to.
        up.findViewById(R.id.upload_photo1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takepicture).performClick();
        Intent shot = shadowOf(up).getNextStartedActivity();
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 800 x 600 solid-colour JPEG is written to that file as a camera would, and the shot
        // is reported with RESULT_OK and no data.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (OutputStream file = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(up).receiveResult(shot, Activity.RESULT_OK, null);

        // Log size before submitting, so only lines added by this upload are searched.
        int before = BackendServer.log().size();
        up.findViewById(R.id.upload_favorable_btn_submit).performClick();
        // The screen finishes at once; the server's reply shows up later as the thanks toast.
        assertTrue(up.isFinishing());
        TestSupport.waitFor("the upload reply", () -> "您的支持，会让我们更好！".equals(ShadowToast.getTextOfLatestToast()));
        String line = null;
        // Keeps the last matching line among the new ones.
        for (String l : BackendServer.log().subList(before, BackendServer.log().size())) {
            if (l.startsWith("offer upload name=新开的店")) {
                line = l;
            }
        }
        assertNotNull("the server keeps the offer", line);
        // Removes everything up to and including " pic=", leaving the picture's path on the
        // backend.
        String pic = line.replaceAll(".* pic=", "");
        Bitmap kept = BitmapFactory.decodeStream(new URL(url + pic).openStream());
        // The stored picture is scaled down from 800 px wide, to somewhere between 380 and 799.
        assertTrue("the server keeps the picture, about 380 px", kept.getWidth() < 800 && kept.getWidth() >= 380);
    }

    /** Without mounted storage the upload screen opens; a picked image that the gallery gives no path for is refused. */
    @Test
    public void uploadScreenWithoutStorageRefusesAPickWithoutPath() {
        // No mounted storage, and a gallery activity registered for the image pick intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "gallery";
        galleryApp.activityInfo.name = "gallery.Pick";
        shadowOf(TestSupport.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), galleryApp);
        // The two query replies in order: a cursor without the DATA column, then one with that
        // column but no row.
        MatrixCursor noColumn = new MatrixCursor(new String[]{"_id"});
        MatrixCursor noRow = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // A mutable list, so remove(0) hands each cursor out once and in order, one per pick.
        java.util.List<Cursor> replies = new java.util.ArrayList<Cursor>(java.util.Arrays.asList(noColumn, noRow));
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return replies.remove(0); }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        UpFavorableActivity up = Robolectric.buildActivity(UpFavorableActivity.class).setup().get();
        // Two picks of the same content URI, one for each cursor reply; both must end with the
        // failure toast.
        for (int i = 0; i < 2; i++) {
            // Cleared each round so the toast check sees only this pick's toast.
            ShadowToast.reset();
            up.findViewById(R.id.upload_photo1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.selectpicture).performClick();
            // The gallery's reply carries only a content URI under the authority registered above,
            // so the screen must query it for a path.
            shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery/images/1")));
            assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        }
        // The screen must close both cursors it was given, even though neither gave a path.
        assertTrue(noColumn.isClosed() && noRow.isClosed());
    }

    // ---- shared by these tests

    /** Lays the list out at its end and lets it come to rest there, as a scroll to the end would. */
    static void scrollToEnd(Activity activity, ListView list) throws Exception {
        // Lays out first so the list knows its row count before being told to select the last row.
        TestSupport.layout(activity);
        // Selecting the last position, then laying out again, brings the list's end into view.
        list.setSelection(list.getCount() - 1);
        TestSupport.layout(activity);
        // AbsListView has no public getter for its scroll listener, so the private field is read
        // by reflection.
        Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        android.widget.AbsListView.OnScrollListener l = (android.widget.AbsListView.OnScrollListener) f.get(list);
        // Reports the visible range as the list now stands, then the idle state, which is when the
        // listener decides to load the next page.
        l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A request parameter that a list thread sent. */
    static String sent(Thread thread, String key) throws Exception {
        // Reads the private request map of GetGoDataThread; a key that was not sent gives a
        // NullPointerException.
        Field f = com.ralbemex.net.GetGoDataThread.class.getDeclaredField("mRequestParameters");
        f.setAccessible(true);
        return ((java.util.Map<?, ?>) f.get(thread)).get(key).toString();
    }


    /** MainActivity on its 我的 tab. */
    static Activity userCenter() {
        // Builds and resumes MainActivity, then switches to tab index 2 and runs the posted work
        // so that tab's views are ready.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestSupport.idle();
        return main;
    }

    static int rows(ListView list) {
        // Data rows only: the adapter's count without the list's header and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Registers an account through the backend's HTTP API and logs the app in with its token. */
    static void login(String phone) throws Exception {
        // Creates the account on the backend and passes the two values it returns straight to
        // Config.setToken.
        String[] token = TestSupport.account(phone, "secret1");
        Config.getInstance(TestSupport.app()).setToken(token[0], token[1]);
    }


}
