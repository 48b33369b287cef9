/*
 * Checks MainActivity's showcase tab and the topic screen its banner opens, against the backend,
 * with city 101 set in Config before each test. openTab builds MainActivity, clicks tab 1 and
 * waits for four offer rows; tests then check the looping banner, the sort popup, load-more paging
 * and its retry after a failure, pull to refresh, a city-change broadcast and topic paging.
 * Failures are made by pointing Config's domain at a closed port or at a socket that never
 * answers, then pointing it back at BackendServer.start(). Rows are checked by tapping each one
 * and reading the SHOP_ID of the ShopDetailActivity it starts.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbemex.filter.VoucherFilterView;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.ui.LoadingDrawable;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stub.backend.BackendServer;

/** The 橱窗 tab (FragmentVoucher, qwindowpage.go) and a topic opened from its banner (TopicDetailActivity, qtopicInfo.go). */
@RunWith(RobolectricTestRunner.class)
public class VoucherTabTest {

    /**
     * Set by openTab; tests that do not call it leave both null.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // Called for its setup of the backend; the returned address is not needed here.
        TestSupport.backend();
        Config config = Config.getInstance(TestSupport.app());
        // City 101 is the one whose offers carry shop ids 10xx, as the tests check; city 102 gives
        // 20xx.
        config.setCityCode("101");
        config.setCityName("上海市");
    }

    /** Opens MainActivity as IntroActivity does and taps the 橱窗 tab; waits for the first page of offers. */
    private void openTab() {
        // The NEW_TASK flag matches how the intro screen starts MainActivity.
        Intent intent = new Intent(TestSupport.app(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Clicks the tab's own view so the tab widget's click path runs, then checks that it
        // landed on tab 1.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        TestSupport.idle();
        assertEquals(1, tabs.getCurrentTab());
        list = (ListView) main.findViewById(R.id.voucher_list);
        // The first page holds 4 offers; the layout after it lets the list see its end for later
        // load-more checks.
        TestSupport.waitFor("the first page of offers", () -> rows(list).getCount() == 4);
        layout(main);
    }

    @Test
    public void showcaseHasLoopingTopicBannerSortMenuAndRowsOpeningShops() {
        openTab();
        NewLooperPager pager = (NewLooperPager) main.findViewById(R.id.voucher_banner_pagger);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.voucher_banner_dots);
        // Three topics give 3 x 1000 = 3000 pager items for looping, with one dot per topic.
        assertEquals(3 * 1000, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        // The first dot shows the selected drawable.
        assertEquals(R.drawable.guide_pot_sel, dotRes(dots, 0));

        // Every offer row on the first page opens a shop whose id has the form 10 followed by two
        // digits.
        List<String> sale = shopIds(main, rows(list), list);
        for (String id : sale) {
            assertTrue(id, id.matches("10\\d\\d"));
        }

        main.findViewById(R.id.voucher_filter).performClick();
        // The sort menu opens as a popup; its list offers three orders.
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.filter_menu_list);
        assertEquals(3, menu.getAdapter().getCount());
        String[] labels = {"优惠最大", "离我最近", "人气最高"};
        for (int i = 0; i < 3; i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            assertEquals(labels[i], ((TextView) item.findViewById(R.id.voucher_filter_item_title)).getText().toString());
        }
        // Picks position 2, the third order; the filter button then shows its label.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        assertEquals("人气最高", ((TextView) main.findViewById(R.id.voucher_filter)).getText().toString());
        // Waits until the reloaded rows open shops in an order different from the first page.
        TestSupport.waitFor("the offers by popularity", () -> !shopIds(main, rows(list), list).equals(sale));
        // Starts at Integer.MAX_VALUE so the first row always passes, then requires each row's
        // count to be no larger than the one above it.
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < rows(list).getCount(); i++) {
            int raise = Integer.parseInt(text(rows(list).getView(i, null, list), R.id.voucher_item_raise));
            assertTrue("most liked first", raise <= last);
            last = raise;
        }
    }

    @Test
    public void sortMenuShowsTheCategoriesItWasResetTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A menu built with three labels and reset to two must list only the two.
        VoucherFilterView menu = new VoucherFilterView(activity, new String[]{"优惠最大", "离我最近", "人气最高"}, pos -> { });
        menu.resetData(new String[]{"离我最近", "人气最高"});
        menu.showMenu(activity.findViewById(android.R.id.content));
        ListView list = (ListView) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.filter_menu_list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void pullHeaderDrawableSizesToItsLatestBoundsAndHasNoAnimationToRun() {
        // Built the same way XListViewHeader builds it.
        LoadingDrawable drawable = new LoadingDrawable(TestSupport.app()); // as XListViewHeader builds it
        drawable.start();
        drawable.stop();
        // After start and stop the drawable reports that nothing is running.
        assertFalse(drawable.isRunning());
        drawable.setBounds(0, 0, 100, 100);
        drawable.setProgressValue(0, 150);
        // The bounds change after the progress is set, so the drawn square must follow the latest
        // bounds of 200 px and not the earlier 100 px.
        drawable.setBounds(0, 0, 200, 200);
        final List<Rect> squares = new ArrayList<Rect>();
        // This Canvas records each rectangle drawn and ignores text, so only the square's size is
        // checked.
        drawable.draw(new Canvas() {
            @Override
            public void drawRect(Rect r, Paint paint) {
                squares.add(new Rect(r));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
            }
        });
        assertEquals("a quarter of 200 px, halved", 25, squares.get(0).width());
    }

    @Test
    public void loadMoreAppendsShopsOnlyAndPullRefreshReloadsFirstPage() {
        openTab();
        List<String> first = shopIds(main, rows(list), list);
        // The list's scroll listener, read from its private field; an idle report while the end is
        // visible starts loading the next page and shows the footer progress.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, ((View) list.findViewById(R.id.progressbar).getParent()).getVisibility());
        TestSupport.waitFor("the second page", () -> rows(list).getCount() > 4);
        // Page 2 carries the topics again: only its shops become rows, each a shop the row opens.
        List<String> ids = shopIds(main, rows(list), list);
        for (String id : ids) {
            assertTrue("a shop id, not a topic id: " + id, id.matches("10\\d\\d"));
        }
        // Eight rows, all distinct shop ids, the first four unchanged: page 2 appended four shops
        // and no topic rows.
        assertEquals(8, ids.size());
        assertEquals(first, ids.subList(0, 4));
        assertEquals(8, new HashSet<String>(ids).size());

        // A pull gesture: down at y 10, ten moves from y 50 to y 410 in steps of 40, then up at y
        // 410, 400 px downward in all.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 410; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 410, 0));
        // The pull reloads page 1, so the list drops back to 4 rows in the first page's order.
        TestSupport.waitFor("page 1 again after the pull", () -> rows(list).getCount() == 4);
        assertEquals(first, shopIds(main, rows(list), list));
    }

    @Test
    public void aFailedLoadMoreCanBeRetriedAndASortChoiceReplacesARunningLoad() throws Exception {
        openTab();
        List<String> sale = shopIds(main, rows(list), list);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two pages of 4 give 8 rows before the failing request.
        TestSupport.waitFor("the second page", () -> rows(list).getCount() == 8);
        Config config = Config.getInstance(TestSupport.app());
        // Requests to this address fail, so the next load-more ends with the error toast and a
        // stopped thread.
        config.setDomain(deadDomain());
        layout(main);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        FragmentVoucher tab = (FragmentVoucher) main.getSupportFragmentManager().getFragments().get(1);
        TestSupport.waitFor("the error toast", () -> failed(tab, "mDoGetVoucherThread"));
        // After the failure the footer's progress is hidden again.
        assertEquals(View.GONE, ((View) list.findViewById(R.id.progressbar).getParent()).getVisibility());
        // With the server reachable again the same idle report loads the third page, 12 rows in
        // all.
        config.setDomain(BackendServer.start());
        layout(main);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor("the third page", () -> rows(list).getCount() == 12);

        // a load still waiting for its reply when another sort order is chosen
        try (ServerSocket silent = new ServerSocket(0)) {
            // This socket accepts the connection but never replies, so the load-more request stays
            // waiting.
            config.setDomain("http://127.0.0.1:" + silent.getLocalPort());
            layout(main);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The held connection stays open while a new sort order is chosen, so that choice
            // replaces a load still running.
            try (Socket held = silent.accept()) {
                config.setDomain(BackendServer.start());
                main.findViewById(R.id.voucher_filter).performClick();
                ListView menu = (ListView) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView()
                        .findViewById(R.id.filter_menu_list);
                menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
                // The popularity order's first page must replace the list, 4 rows in a new order,
                // even with the earlier load still waiting.
                TestSupport.waitFor("the offers by popularity", () -> rows(list).getCount() == 4
                        && !shopIds(main, rows(list), list).equals(sale));
            }
        }
    }

    private static String deadDomain() throws Exception {
        // Binds a free port and closes it on return, so connections to the returned address are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** The request's error is shown and its thread has ended. */
    private static boolean failed(Object owner, String thread) {
        // True only when the latest toast starts with the error text and the named thread field,
        // read by reflection, no longer runs.
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.startsWith("出问题啦")
                && !((com.ralbemex.net.AbstractThread) ReflectionHelpers.getField(owner, thread)).isRunning();
    }

    @Test
    public void voucherRefreshBroadcastReloadsForTheNewCity() {
        openTab();
        Config config = Config.getInstance(TestSupport.app());
        // City 102 with its name; the broadcast must reload the tab and show the new name in the
        // title.
        config.setCityCode("102");
        config.setCityName("北京市");
        TestSupport.app().sendBroadcast(new Intent(FragmentVoucher.BC_VOUCHER_REFRESH));
        TestSupport.idle();
        assertEquals("北京市", text(main.getWindow().getDecorView(), R.id.voucher_title));
        // Waits until the first row opens a Beijing shop, then checks that every row has the form
        // 20 followed by two digits.
        TestSupport.waitFor("Beijing's offers", () -> rows(list).getCount() > 0
                && shopIds(main, rows(list), list).get(0).startsWith("20"));
        for (String id : shopIds(main, rows(list), list)) {
            assertTrue(id, id.matches("20\\d\\d"));
        }
        NewLooperPager pager = (NewLooperPager) main.findViewById(R.id.voucher_banner_pagger);
        // A single topic gives a pager of one item and hidden dots.
        assertEquals("one topic, no looping", 1, pager.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.voucher_banner_dots).getVisibility());

        // A city code with no offers: after the broadcast the list hides and the no-data view
        // shows.
        config.setCityCode("999");
        TestSupport.app().sendBroadcast(new Intent(FragmentVoucher.BC_VOUCHER_REFRESH));
        TestSupport.waitFor("the no-data view", () -> main.findViewById(R.id.voucher_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void bannerOpensTopicWithIntroAndShopsPagedByEight() {
        openTab();
        NewLooperPager pager = (NewLooperPager) main.findViewById(R.id.voucher_banner_pagger);
        View page = null;
        // The pager holds several child pages; the one titled with this topic is found by its
        // text, and the last match is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("周末美食地图".equals(text(pager.getChildAt(i), R.id.voucher_title))) {
                page = pager.getChildAt(i);
            }
        }
        // Empties earlier started intents so the peek sees the one this click starts.
        drain(main);
        page.performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // The banner page passes the topic's id, "1", as the TOPIC_ID extra.
        assertEquals("1", intent.getStringExtra(TopicDetailActivity.TOPIC_ID));
        TopicDetailActivity topic = TestSupport.next(main, TopicDetailActivity.class);
        LoadMoreListView shops = (LoadMoreListView) topic.findViewById(R.id.other_shop_list);
        // Topic shops come in pages of 8.
        TestSupport.waitFor("the topic's shops", () -> rows(shops).getCount() == 8);
        View header = topic.getWindow().getDecorView();
        assertEquals("周末美食地图", text(header, R.id.voucher_title));
        assertEquals("刷卡吃遍魔都", text(header, R.id.voucher_subtitle));
        // The view count shown must be above 236.
        assertTrue("views counted", Integer.parseInt(text(header, R.id.voucher_look)) > 236);
        assertTrue(text(header, R.id.topic_brief_content).startsWith("精选上海市中心"));
        assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"),
                shopIds(topic, rows(shops), shops));

        layout(topic);
        // An idle report on the laid-out list loads the second page: shops 1009 to 1016 follow the
        // first eight.
        shops.onScrollStateChanged(shops, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor("the topic's second page", () -> rows(shops).getCount() == 16);
        assertEquals(List.of("1009", "1010", "1011", "1012", "1013", "1014", "1015", "1016"),
                shopIds(topic, rows(shops), shops).subList(8, 16));
    }

    @Test
    public void aFailedTopicRequestEndsItsProgressAndItsLoadingHint() throws Exception {
        Config config = Config.getInstance(TestSupport.app());
        // The topic request fails at once; the error toast appears and the progress dialog is no
        // longer showing.
        config.setDomain(deadDomain());
        Intent intent = new Intent(TestSupport.app(), TopicDetailActivity.class).putExtra(TopicDetailActivity.TOPIC_ID, "1");
        TopicDetailActivity failing = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        TestSupport.waitFor("the error toast", () -> failed(failing, "mDoGetTopicThread"));
        assertFalse("the progress dialog", ShadowDialog.getLatestDialog().isShowing());

        // Cleared so the next failure check cannot match the first toast.
        ShadowToast.reset();
        config.setDomain(BackendServer.start());
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        LoadMoreListView shops = (LoadMoreListView) topic.findViewById(R.id.other_shop_list);
        TestSupport.waitFor("the topic's shops", () -> rows(shops).getCount() == 8);
        layout(topic);
        // The first page loads, then a load-more against the closed port fails, and the retry
        // against the server again gives 16 rows.
        config.setDomain(deadDomain());
        shops.onScrollStateChanged(shops, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor("the error toast", () -> failed(topic, "mDoGetTopicThread"));
        config.setDomain(BackendServer.start());
        layout(topic);
        shops.onScrollStateChanged(shops, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor("the topic's second page", () -> rows(shops).getCount() == 16);
    }

    @Test
    public void aFailedOfferMarketPageCanBeRetried() throws Exception {
        YouhuiActivity youhui = Robolectric.buildActivity(YouhuiActivity.class).setup().get();
        ListView articles = (ListView) youhui.findViewById(R.id.youhui_list);
        TestSupport.waitFor("优惠市集 page 1", () -> rows(articles).getCount() == 6);
        Config config = Config.getInstance(TestSupport.app());
        config.setDomain(deadDomain());
        // Reports every item as visible, then idle, so the article list asks for its next page.
        AbsListView.OnScrollListener scroll = shadowOf(articles).getOnScrollListener();
        scroll.onScroll(articles, 0, articles.getCount(), articles.getCount());
        scroll.onScrollStateChanged(articles, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The failed page must leave the list able to retry: with the server back, the same idle
        // report gives 12 rows, two pages of 6.
        TestSupport.waitFor("the error toast", () -> failed(youhui, "mGetPublishInfoThread"));
        config.setDomain(BackendServer.start());
        scroll.onScrollStateChanged(articles, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitFor("优惠市集 page 2", () -> rows(articles).getCount() == 12);
    }

    private static ListAdapter rows(ListView list) {
        // The lists here add header or footer views, so their adapter is a HeaderViewListAdapter;
        // this returns the adapter inside, whose count holds data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps every row and collects the SHOP_ID of the ShopDetailActivity each one starts. */
    private static List<String> shopIds(Activity activity, ListAdapter rows, ViewGroup parent) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Empties the queue first so the intent read next is the one this row's click started.
            drain(activity);
            rows.getView(i, null, parent).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Each row must open ShopDetailActivity.
            assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
            ids.add(intent.getStringExtra("SHOP_ID"));
        }
        return ids;
    }

    private static void drain(Activity activity) {
        // Takes started intents off the shadow's queue until none is left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int dotRes(LinearLayout dots, int i) {
        // The resource id the dot's drawable was created from, as the shadow records it.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** Lays the window out tall enough for every row, so the lists see their end. */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An exact 720 by 6000 px window, laid out at the origin.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 6000);
    }
}
