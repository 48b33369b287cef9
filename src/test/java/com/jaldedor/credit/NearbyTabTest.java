/*
 * Exercises the nearby tab of MainActivity: the paged shop list with its empty and offline views,
 * the map's clustered shop markers and district points, the four filter tabs, choosing or being
 * offered a city, and search with its history. Most tests start the activity with startMain, wait
 * with TestSupport.waitFor until a background load reaches a given row count, and then drive views
 * directly: row clicks, synthetic touch events for pull-to-refresh, scroll-listener calls to
 * trigger paging, and broadcasts to change city. Some checks read private fields by reflection,
 * namely the cluster overlay and the area download thread. The row counts asserted, such as 10 per
 * page, 7 for 北京市 and 36 search hits, are the backend's data.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.ralbemex.adapters.POIAdapter;
import com.ralbemex.amp.lib.ClusterOverlay;
import com.ralbemex.data.BankSaleItemData;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.filter.FilterTabView;
import com.ralbemex.filter.FilterViewMulti;
import com.ralbemex.filter.ViewBaseAction;
import com.ralbemex.ui.ListPopDialog;
import com.ralbemex.ui.POIListPopdialog;
import com.ralbemex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 逛逛 tab's jobs: nearby list, map, filters, city and search, from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTabTest {

    @Before
    public void setUp() throws Exception {
        // Each test needs the backend running before MainActivity starts its first list request.
        TestSupport.backend();
    }

    /**
     * Builds MainActivity up to resume, then lays it out and idles so the first requests have been
     * sent.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.layout(main); // the map has a visible region to search
        TestSupport.idle();
        return main;
    }

    private static POIAdapter shops(ListView list) {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter;
        // unwrapping it reaches the POIAdapter of the shops.
        return (POIAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Counts only shop data, so headers and footers never change the numbers waited for.
     */
    private static int rows(ListView list) {
        return shops(list).getCount();
    }

    /** Tells the list's scroll listener that all its rows are in view and the list has come to rest. */
    private static void settleAtEnd(ListView list) {
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First visible row 0 and as many visible rows as the list holds puts the last row in
        // view; the idle state that follows is what triggers loading the next page.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static ListView nearby(Activity main) {
        return (ListView) main.findViewById(R.id.lbslist_list);
    }

    /** Opens filter tab i of FilterTabView and taps row pos of its panel's list (child list for two-level panels). */
    private static void filter(Activity main, int tab, int listId, int pos) {
        // Passing -1 opens the tab without tapping a parent row, so listId picks the list as the
        // panel shows it.
        ListView list = (ListView) open(main, tab, -1).findViewById(listId);
        list.getAdapter().getView(pos, null, list).performClick();
        TestSupport.idle();
    }

    private static void pull(ListView list) {
        // A drag from y 10 to y 610: ten move events of 60 px, 20 ms apart, then the release at
        // 300 ms, far enough to trigger a refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    // ---- 1. nearby list -------------------------------------------------------------------------------

    @Test
    public void nearbyListPagesRefreshesAndOpensShop() {
        MainActivity main = startMain();
        final ListView list = nearby(main);
        // The default city's first page has 10 rows; reaching the end adds a second page of 10,
        // and a pull replaces both with a fresh first page.
        TestSupport.waitFor("first page of the default city", () -> rows(list) == 10);
        settleAtEnd(list);
        TestSupport.waitFor("second page", () -> rows(list) == 20);
        pull(list);
        TestSupport.waitFor("refreshed first page", () -> rows(list) == 10);

        POIResultData first = shops(list).getAllData().get(0);
        shops(list).getView(0, null, list).performClick();
        ShopDetailActivity detail = TestSupport.next(main, ShopDetailActivity.class);
        // The shop's id is handed to ShopDetailActivity in the "SHOP_ID" extra.
        assertEquals(first.getStoreId(), detail.getIntent().getStringExtra("SHOP_ID"));
    }

    @Test
    public void emptyAndNetErrorViewsRetry() {
        MainActivity main = startMain();
        ListView list = nearby(main);
        TestSupport.waitFor("first page", () -> rows(list) == 10);
        // The bank is found by its position in FragmentMain.ALL_BANK_LIST; filtering on it yields
        // no shops here, which brings up the no-data view.
        filter(main, 0, R.id.child_listView, FragmentMainBanks.indexOf("花旗银行"));
        View noData = main.findViewById(R.id.lbslist_nodata);
        TestSupport.waitFor("no-data view", () -> noData.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.upfavorable_nodata).performClick();
        assertEquals(UpFavorableActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With no active network the retry on the no-data view shows the network-error view and
        // hides the list, without a request.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        noData.performClick();
        View netError = main.findViewById(R.id.lbslist_neterror);
        assertEquals(View.VISIBLE, netError.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Puts a connected Wi-Fi network back, so the next retry can reach the server.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Row 0 of the bank list undoes the empty filter, so the retry brings back a full first
        // page.
        filter(main, 0, R.id.child_listView, 0);
        netError.performClick();
        TestSupport.waitFor("list back", () -> rows(list) == 10 && list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, netError.getVisibility());
    }

    /** Bank rows of the bank filter, as FragmentMain lists them. */
    private static final class FragmentMainBanks {
        /**
         * Gives a row index for a bank name, so the test follows the app's own order of banks.
         */
        static int indexOf(String name) {
            return java.util.Arrays.asList(FragmentMain.ALL_BANK_LIST).indexOf(name);
        }
    }

    // ---- 2. map ---------------------------------------------------------------------------------------

    private static FragmentLBSMap mapFragment(MainActivity main) {
        // The nearby tab is the first fragment of MainActivity; the map page is one of its child
        // fragments.
        FragmentMain tab = (FragmentMain) main.getSupportFragmentManager().getFragments().get(0);
        for (android.support.v4.app.Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentLBSMap) {
                return (FragmentLBSMap) f;
            }
        }
        throw new AssertionError("no map page");
    }

    private static ClusterOverlay overlay(FragmentLBSMap map) throws Exception {
        // The overlay is a private field of the map page, read by reflection to reach its marker
        // listener.
        Field f = FragmentLBSMap.class.getDeclaredField("mClusterOverlay");
        f.setAccessible(true);
        return (ClusterOverlay) f.get(map);
    }

    /** Taps, through the overlay's marker listener (the map's callback), each marker until one gives a popup. */
    private static Dialog tapUntilPopup(AMap amap, ClusterOverlay overlay, int minItems) {
        // Taps each marker on screen; popups with fewer than minItems shops are dismissed and the
        // next marker is tried, and the loop throws if none has enough.
        for (Marker m : amap.getMapScreenMarkers()) {
            overlay.onMarkerClick(m);
            TestSupport.idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                ListView l = (ListView) d.findViewById(R.id.poilist_list);
                if (l.getAdapter().getCount() >= minItems) {
                    return d;
                }
                d.dismiss();
            }
        }
        throw new AssertionError("no cluster of " + minItems);
    }

    @Test
    public void mapClustersShopsZoomsIntoAreasAndSearchesWithRadar() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.main_mapswitch).performClick();
        TestSupport.idle();
        // Page 1 of the view pager is the map; the switch button has to have moved there.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        FragmentLBSMap map = mapFragment(main);
        AMap amap = ((MapView) main.findViewById(R.id.lbsmap_mapview)).getMap();
        ClusterOverlay overlay = overlay(map);

        main.findViewById(R.id.lbsmap_radar).performClick();
        // The radar search puts shop markers on the map once its reply has been handled.
        TestSupport.waitFor("shop markers", () -> !amap.getMapScreenMarkers().isEmpty());
        Dialog pop = tapUntilPopup(amap, overlay, 2);
        assertTrue(pop.isShowing());
        pop.dismiss();

        // zoomed out to the city: the area table's district points, tapping one zooms in to 13.75
        LatLng shanghai = new LatLng(31.231706, 121.472644);
        // Zoom 10 is the city-wide view, where the map shows district points instead of shops.
        amap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(shanghai, 10f));
        // The camera callback is called directly with the same position so the page reacts to zoom
        // 10.
        map.onCameraChangeFinish(new CameraPosition(shanghai, 10f, 0, 0));
        // The city's four district points from the area table replace the shop markers.
        TestSupport.waitFor("district points", () -> amap.getMapScreenMarkers().size() == 4);
        overlay.onMarkerClick(amap.getMapScreenMarkers().get(0));
        TestSupport.idle();
        // Tapping a district point zooms the camera in to 13.75.
        assertEquals(13.75f, amap.getCameraPosition().zoom, 0.01f);
    }

    /** A recycled shop row shows only its own offers; the map's shop list and the string list follow later data. */
    @Test
    public void shopRowsAndPopupListsFollowTheirData() {
        Config.getInstance(TestSupport.app()).setUserFocusBank("99#16"); // a bank the app doesn't know, and 交通银行
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        POIAdapter adapter = new POIAdapter(activity);
        ArrayList<POIResultData> shops = new ArrayList<POIResultData>();
        // The first shop has two offers split at '@' and two banks; its first offer shows 交行, the
        // followed bank's short name.
        shops.add(shop("广发 交行", "满100减20@9折"));
        shops.add(shop(null, "满100减20"));
        adapter.resetData(shops);
        View row = adapter.getView(0, null, new ListView(activity));
        ListView offers = (ListView) row.findViewById(R.id.poilist_bksale);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals("交行", ((BankSaleItemData) offers.getAdapter().getItem(0)).getBankName());
        // The row is reused for a shop with no bank list, and its offers list must be empty rather
        // than keep the first shop's two.
        adapter.getView(1, row, new ListView(activity));
        assertEquals(0, offers.getAdapter().getCount());

        POIListPopdialog pop = new POIListPopdialog(activity);
        pop.setData(shops);
        pop.showPop();
        // Setting new data on an open popup must refresh the list it shows, here to zero rows.
        pop.setData(new ArrayList<POIResultData>());
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.poilist_list)).getCount());

        ListPopDialog names = new ListPopDialog(activity, position -> { });
        names.setData(new ArrayList<String>(Arrays.asList("a", "b")));
        names.showPop();
        names.setData(new ArrayList<String>(Arrays.asList("a", "b", "c")));
        // The string list likewise follows its new data while shown: three names after two.
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list)).getCount());
    }

    private static POIResultData shop(String banks, String offers) {
        POIResultData shop = new POIResultData();
        shop.setBankList(banks);
        shop.setTitle(offers);
        shop.setDistance("300");
        return shop;
    }

    // ---- 3. filters -----------------------------------------------------------------------------------

    @Test
    public void offerTypeFilterRerunsList() {
        MainActivity main = startMain();
        ListView list = nearby(main);
        TestSupport.waitFor("first page", () -> rows(list) == 10);
        filter(main, 3, R.id.single_listView, 3); // 免单 MD
        TestSupport.waitFor("only 免单 shops", () -> rows(list) > 0 && allRows(list, "MD"));
        // The chosen type key is kept in FragmentMain's static search key, which the list request
        // uses.
        assertEquals("MD", FragmentMain.mPOISearchkeyData.getTypeKey());
    }

    private static boolean allRows(ListView list, String type) {
        // An empty list passes, which is why callers also require at least one row.
        for (POIResultData d : shops(list).getAllData()) {
            if (!d.getSaleType().contains(type)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void categoryMyBanksRadiusAndEditBanks() {
        Config.getInstance(TestSupport.app()).setUserFocusBank("21"); // 招商银行, 招行
        // Places the fix in 上海市, so the radius filter below applies to a located city.
        TestSupport.locate(31.2381, 121.4811, "上海市");
        MainActivity main = startMain();
        ListView list = nearby(main);
        // "我的银行" expands to the followed banks' short names
        TestSupport.waitFor("my banks' shops", () -> rows(list) > 0 && allBanks(list, "招行"));
        // category 美食 > 火锅: its second level only under its first
        ViewGroup panel = open(main, 1, 1);
        // After parent row 1 (美食) is tapped, the child list holds its second level; child row 3 is
        // 火锅.
        ListView children = (ListView) panel.findViewById(R.id.child_listView);
        children.getAdapter().getView(3, null, children).performClick(); // 火锅 HG
        // Followed bank and category together leave 3 shops.
        TestSupport.waitFor("hot pot shops of 招行", () -> rows(list) == 3);
        // 附近 500 m (a located city): every row within 500 m
        filter(main, 2, R.id.child_listView, 1);
        // Child row 1 of the area tab is 500 m, which leaves one shop.
        TestSupport.waitFor("shops within 500 m", () -> rows(list) == 1);
        // Distances come as strings of metres and are parsed to check the limit.
        assertTrue(Float.parseFloat(shops(list).getAllData().get(0).getDistance()) <= 500);
        // 编辑关注 opens MyCreditActivity
        panel = open(main, 0, 1);
        children = (ListView) panel.findViewById(R.id.child_listView);
        // The last child row of the bank tab's 关注银行 group is 编辑关注.
        children.getAdapter().getView(children.getAdapter().getCount() - 1, null, children).performClick();
        TestSupport.next(main, MyCreditActivity.class);
    }

    private static boolean allBanks(ListView list, String bank) {
        // The same as allRows: an empty list passes.
        for (POIResultData d : shops(list).getAllData()) {
            if (!d.getBankList().contains(bank)) {
                return false;
            }
        }
        return true;
    }

    /** Opens filter tab i and returns its panel; taps parent row pos first when pos is not -1. */
    private static ViewGroup open(Activity main, int tab, int pos) {
        ((FilterTabView) main.findViewById(R.id.filtertab_view)).getChildAt(tab).performClick();
        // Idling lets the tab's popup window show before its content is read.
        TestSupport.idle();
        // The panel is the content of the last popup window the app showed.
        ViewGroup panel = (ViewGroup) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        if (pos != -1) {
            ListView parents = (ListView) panel.findViewById(R.id.parent_listView);
            // Tapping a parent row fills the child list with that group's entries.
            parents.getAdapter().getView(pos, null, parents).performClick();
        }
        return panel;
    }

    private static TextView row(ViewGroup panel, int listId, int pos) {
        ListView list = (ListView) panel.findViewById(listId);
        // Builds a fresh row view and returns its title, whose text colour tells whether the row
        // is marked.
        return (TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.filter_list_item_title);
    }

    @Test
    public void panelsMarkTheChoiceMadeAndANewCityClearsTheCategory() {
        Config config = Config.getInstance(TestSupport.app());
        config.setUserFocusBank("21"); // 招商银行
        MainActivity main = startMain();
        TestSupport.waitFor("my banks' shops", () -> rows(nearby(main)) > 0);
        // the bank tab opens on 关注银行: 招商银行 picked there is marked there
        filter(main, 0, R.id.child_listView, 1);
        // The selected-item colour is what a chosen row's title is drawn in.
        int marked = main.getResources().getColor(R.color.filter_item_selected_color);
        assertEquals(marked, row(open(main, 0, 1), R.id.child_listView, 1).getCurrentTextColor());
        // Child row 3 under 美食 is 火锅; tapping its row chooses it before the city changes.
        TextView hotPot = row(open(main, 1, 1), R.id.child_listView, 3); // 美食 > 火锅
        ((View) hotPot.getParent()).performClick();
        TestSupport.idle();
        // A new city is set as the temporary city and applied by the BC_CHANGECITY broadcast.
        config.setTempCityName("北京市");
        config.setTempCityCode("102");
        config.setTempCityPosition("39.9087,116.3975");
        main.sendBroadcast(new Intent(FragmentMain.BC_CHANGECITY));
        TestSupport.waitFor("北京市 chosen", () -> "北京市".equals(config.getCityName()));
        // the category tab is back on 全部分类, which has no second level
        ViewGroup panel = open(main, 1, -1);
        // 全部分类 has no second level, so the child list is empty.
        assertEquals(0, ((ListView) panel.findViewById(R.id.child_listView)).getAdapter().getCount());
        View food = (View) row(panel, R.id.parent_listView, 1).getParent();
        // The 美食 row's transparent background shows that it is no longer marked after the city
        // change.
        assertEquals(main.getResources().getColor(R.color.transparent), ((ColorDrawable) food.getBackground()).getColor());
    }

    private static ArrayList<FilterItemData> items(String... titles) {
        // Each item's key is its title, so keys and titles never differ in these panels.
        ArrayList<FilterItemData> list = new ArrayList<FilterItemData>();
        for (String title : titles) {
            FilterItemData item = new FilterItemData();
            item.setTitle(title);
            item.setKey(title);
            list.add(item);
        }
        return list;
    }

    @Test
    public void twoLevelPanelRecyclesRowsWithoutTheirIconsAndTakesFewerGroups() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterViewMulti panel = new FilterViewMulti(activity);
        ArrayList<FilterItemData> groups = items("附近", "全城", "黄浦区");
        // Only the first group has a left icon, so a row reused from it could carry that icon onto
        // another group.
        groups.get(0).setLeftIcorn(R.drawable.filter_other_all);
        // Three groups with their children; 全城 has none.
        panel.setData(groups, new ArrayList<ArrayList<FilterItemData>>(List.of(items("500米"), items(), items("外滩"))));
        ListView parents = (ListView) panel.findViewById(R.id.parent_listView);
        // The row is built for 附近 with its icon and then reused for 黄浦区.
        View row = parents.getAdapter().getView(0, null, parents);
        // the 附近 row recycled for 黄浦区, which has no icon, and tapped: 黄浦区 is browsed
        parents.getAdapter().getView(2, row, parents).performClick();
        // The reused row must have lost the icon, as 黄浦区 has none.
        assertNull(((TextView) row.findViewById(R.id.filter_list_item_title)).getCompoundDrawables()[0]);
        // the groups shrink to two: the first group's children show
        panel.setData(items("附近", "全城"), new ArrayList<ArrayList<FilterItemData>>(List.of(items("1000米"), items())));
        // With two groups given, the child list shows the first group's children: 1000米.
        assertEquals("1000米", row(panel, R.id.child_listView, 0).getText().toString());
    }

    /** A panel that writes down what FilterTabView tells it. */
    private static final class Panel extends View implements ViewBaseAction {
        /**
         * Records the calls in the order they arrive.
         */
        final List<String> heard = new ArrayList<String>();

        Panel(Activity activity) {
            super(activity);
        }

        @Override
        public void show() {
            heard.add("show");
        }

        @Override
        public void hide() {
            heard.add("hide");
        }
    }

    @Test
    public void anAppendedTabOpensItsOwnPanelWhichHearsWhenAnotherTabTakesOver() {
        MainActivity main = startMain();
        FilterTabView tabs = (FilterTabView) main.findViewById(R.id.filtertab_view);
        Panel panel = new Panel(main);
        // The extra tab is added after the four built-in ones, so it is child 4.
        tabs.setValue(new ArrayList<String>(List.of("更多")), new ArrayList<View>(List.of(panel)));
        tabs.setFirstMenuTitle("银行"); // the bank tab's own default title
        // The bank tab's title keeps the normal title colour after its title is set.
        assertEquals(main.getResources().getColor(R.color.filter_title_color),
                ((TextView) tabs.getChildAt(0).findViewById(R.id.downmenu_title)).getCurrentTextColor());
        tabs.getChildAt(4).performClick();
        TestSupport.idle();
        // The tab's popup holds the test panel as its first child.
        assertSame(panel, ((ViewGroup) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView()).getChildAt(0));
        tabs.getChildAt(0).performClick();
        TestSupport.idle();
        // Opening the tab shows its panel; tapping tab 0 hides it, so exactly these two calls
        // arrive in this order.
        assertEquals(List.of("show", "hide"), panel.heard);
    }

    // ---- 4. city --------------------------------------------------------------------------------------

    private static LocationCityActivity openCities(MainActivity main) {
        main.findViewById(R.id.main_location).performClick();
        // The city screen starts from the location label of the main screen.
        LocationCityActivity cities = TestSupport.next(main, LocationCityActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.city_list);
        // The city list is ready once its 28 rows have loaded.
        TestSupport.waitFor("city groups", () -> list.getAdapter().getCount() == 28);
        return cities;
    }

    private static String[] cityGroup(LocationCityActivity cities, int row) {
        ListView list = (ListView) cities.findViewById(R.id.city_list);
        View item = list.getAdapter().getView(row, null, list);
        // Each row holds a grid of city names; the names are read from its adapter.
        Adapter grid = ((GridView) item.findViewById(R.id.citymain_city)).getAdapter();
        String[] names = new String[grid.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) grid.getItem(i);
        }
        return names;
    }

    @Test
    public void pickingACityLoadsItsDistrictsAndShops() {
        MainActivity main = startMain();
        ListView list = nearby(main);
        TestSupport.waitFor("first page", () -> rows(list) == 10);
        LocationCityActivity cities = openCities(main);
        // A–Z groups by first letter (row 2 = A, so B = 3, C = 4)
        assertTrue(java.util.Arrays.asList(cityGroup(cities, 3)).contains("北京市"));
        // Row 4 is the group for C, which holds 重庆市.
        assertTrue(java.util.Arrays.asList(cityGroup(cities, 4)).contains("重庆市"));
        ListView cityList = (ListView) cities.findViewById(R.id.city_list);
        // Row 1 is the hot-city row, whose first cell is 北京市.
        View hot = cityList.getAdapter().getView(1, null, cityList);
        GridView grid = (GridView) hot.findViewById(R.id.citymain_city);
        View beijing = grid.getAdapter().getView(0, null, grid);
        // Choosing a city closes the city screen and reloads the tab for it.
        grid.performItemClick(beijing, 0, 0);
        assertTrue(cities.isFinishing());
        // 北京市 has 7 shops, and the location label must show the new city.
        TestSupport.waitFor("北京市 shops", () -> rows(list) == 7
                && "北京市".equals(((TextView) main.findViewById(R.id.main_location)).getText().toString()));
        // The chosen city's code is stored as its numeric string.
        assertEquals("102", Config.getInstance(main).getCityCode());
    }

    @Test
    public void aFixOutsideTheCityOffersToSwitch() {
        MainActivity main = startMain();
        ListView list = nearby(main);
        TestSupport.waitFor("first page", () -> rows(list) == 10);
        // Closing the city screen leaves the city as it was.
        openCities(main).findViewById(R.id.city_close).performClick();
        TestSupport.locate(39.9087, 116.3975, "北京市");
        // A relocation broadcast with a fix outside the current city brings up an offer to switch.
        main.sendBroadcast(new Intent(FragmentMain.BC_RELOCATION));
        TestSupport.idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Confirming makes the fix's city the current one and reloads the list around the fix.
        offer.findViewById(R.id.pop_confirm).performClick();
        TestSupport.waitFor("北京市 chosen", () -> "北京市".equals(Config.getInstance(main).getCityName()));
        TestSupport.waitFor("shops around the fix", () -> rows(list) == 7);
        // a later fix in another city offers that city
        TestSupport.locate(31.2304, 121.4737, "上海市");
        main.sendBroadcast(new Intent(FragmentMain.BC_RELOCATION));
        TestSupport.idle();
        // The second fix in 上海市 must again bring up the offer.
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        back.findViewById(R.id.pop_confirm).performClick();
        TestSupport.waitFor("上海市 chosen", () -> "上海市".equals(Config.getInstance(main).getCityName()));
    }

    /** The tab's view, destroyed and made again while the fragment lives on (as in a back stack), shows its city. */
    @Test
    public void aRecreatedTabViewKeepsCityDistrictsFiltersAndMap() {
        Config config = Config.getInstance(TestSupport.app());
        // The city is set in Config before the fragment exists, so the new tab starts in 北京市.
        config.setCityCode("102");
        config.setCityName("北京市");
        config.setCityPosition("39.904989,116.405285");
        // A bare FragmentActivity hosts the tab on its own, outside MainActivity.
        android.support.v4.app.FragmentActivity host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        FragmentMain tab = new FragmentMain();
        android.support.v4.app.FragmentManager fm = host.getSupportFragmentManager();
        fm.beginTransaction().add(android.R.id.content, tab).commit();
        fm.executePendingTransactions();
        TestSupport.layout(host);
        TestSupport.waitFor("北京市 shops", () -> rows(nearby(host)) > 0);
        // Detaching and attaching destroys and rebuilds the tab's views while the fragment
        // instance lives on.
        fm.beginTransaction().detach(tab).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(tab).commit();
        fm.executePendingTransactions();
        TestSupport.layout(host);
        TestSupport.idle();
        FilterTabView tabs = (FilterTabView) host.findViewById(R.id.filtertab_view);
        // The rebuilt filter bar must have four tabs, not a second set added to the first.
        assertEquals(4, tabs.getChildCount());
        TestSupport.waitFor("the city in the label", () -> "北京市".equals(
                ((TextView) host.findViewById(R.id.main_location)).getText().toString()));
        ListView districts = (ListView) open(host, 2, -1).findViewById(R.id.parent_listView);
        // The area tab lists 全城 and 北京市's three districts.
        assertEquals("全城 and 北京市's 3 districts", 4, districts.getAdapter().getCount());
        tabs.getChildAt(2).performClick();
        TestSupport.idle();
        // the filters and the radar drive the pages now shown
        host.findViewById(R.id.main_mapswitch).performClick();
        TestSupport.idle();
        AMap amap = ((MapView) host.findViewById(R.id.lbsmap_mapview)).getMap();
        // Zoom 16 over central 北京市 gives the radar shops to find.
        amap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLngZoom(new LatLng(39.917018, 116.407122), 16f));
        host.findViewById(R.id.lbsmap_radar).performClick();
        TestSupport.waitFor("shop markers on the new map", () -> !amap.getMapScreenMarkers().isEmpty());
        ListView list = nearby(host);
        // Row 1 of the offer-type tab is 打折, key DZ, as the inline comment says.
        filter(host, 3, R.id.single_listView, 1); // 打折 DZ
        TestSupport.waitFor("only 打折 shops", () -> rows(list) > 0 && allRows(list, "DZ"));
    }

    @Test
    public void leavingWhileTheCityAreasLoadDropsTheirReply() throws Exception {
        // The area store is a single shared instance; the test locks it below to hold up the
        // download.
        com.ralbemex.database.CityAreaControl areas = com.ralbemex.database.CityAreaControl.getInstance(TestSupport.app());
        Thread download;
        synchronized (areas) { // the download stores its first row only once the screen is gone
            org.robolectric.android.controller.ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class).setup();
            FragmentMain tab = (FragmentMain) controller.get().getSupportFragmentManager().getFragments().get(0);
            // The download thread is a private field of the tab, read by reflection.
            Field f = FragmentMain.class.getDeclaredField("mDoGetCityAreaThread");
            f.setAccessible(true);
            download = (Thread) f.get(tab);
            // The screen is torn down while the download is still held up by the lock.
            controller.pause().stop().destroy();
        }
        // Once the lock is released the download finishes; the join waits at most 10 s.
        download.join(10000);
        TestSupport.idle();
        // The reply reaches the store even though its screen is gone: city 101 has four areas.
        assertEquals("上海市's districts and zones stored", 4, areas.getAreaDataByParentId("101").size());
    }

    // ---- 5. search ------------------------------------------------------------------------------------

    @Test
    public void searchWithHotWordsPagesResults() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_search).performClick();
        SearchActivity search = TestSupport.next(main, SearchActivity.class);
        GridView hot = (GridView) search.findViewById(R.id.search_hot_gridview);
        // The search screen loads ten hot words.
        TestSupport.waitFor("hot words", () -> hot.getAdapter() != null && hot.getAdapter().getCount() == 10);
        ((TextView) search.findViewById(R.id.search_pop_input)).setText("店");
        search.findViewById(R.id.search_pop_search).performClick();
        SearchResultActivity result = TestSupport.next(search, SearchResultActivity.class);
        ListView list = (ListView) result.findViewById(R.id.search_result_list);
        // A search for "店" finds 36 shops in 上海市, loaded 20 at a time.
        TestSupport.waitFor("first 20 of 上海市's 36", () -> rows(list) == 20);
        // The upload footer appears only after the last page.
        assertNull("no upload footer before the last page", list.findViewById(R.id.upload_favorable_list_footer));
        settleAtEnd(list);
        TestSupport.waitFor("the last page", () -> rows(list) == 36);
        assertNotNull("the upload footer after the last page", list.findViewById(R.id.upload_favorable_list_footer));
        // Tapping the result screen's input reopens the search with the same keyword.
        result.findViewById(R.id.search_result_input).performClick();
        assertEquals("店", TestSupport.next(result, SearchActivity.class).getIntent()
                .getStringExtra(SearchResultActivity.SEARCH_KEY_WORD));
    }

    @Test
    public void searchWithoutResultsLeadsToUpload() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_search).performClick();
        SearchActivity search = TestSupport.next(main, SearchActivity.class);
        ((TextView) search.findViewById(R.id.search_pop_input)).setText("没有这家店");
        search.findViewById(R.id.search_pop_search).performClick();
        SearchResultActivity result = TestSupport.next(search, SearchResultActivity.class);
        View noData = result.findViewById(R.id.search_result_nodata);
        // A keyword with no hits shows the no-data view, whose button leads to the upload screen.
        TestSupport.waitFor("no-data view", () -> noData.getVisibility() == View.VISIBLE);
        result.findViewById(R.id.upfavorable_nodata).performClick();
        assertEquals(UpFavorableActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsLastFiveDeletesOneAndClears() {
        Config config = Config.getInstance(TestSupport.app());
        // History is stored oldest first, each word followed by '|'; the list shows the newest
        // five first, so "f" heads it and "b" ends it.
        config.resetUserSearchHistory("a|b|c|d|e|f|");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = (ListView) search.findViewById(R.id.search_history_listview);
        assertEquals(5, history.getAdapter().getCount());
        assertEquals("f", history.getAdapter().getItem(0));
        assertEquals("b", history.getAdapter().getItem(4));
        // Row 1 is "e"; deleting it leaves "a|b|c|d|f|" and four rows.
        View row = history.getAdapter().getView(1, null, history);
        row.findViewById(R.id.delete_history_item_btn).performClick();
        assertEquals("a|b|c|d|f|", config.getUserSearchHistory());
        assertEquals(4, history.getAdapter().getCount());
        // Clearing empties the stored history and hides the history section.
        search.findViewById(R.id.search_pop_history_clear).performClick();
        assertEquals("", config.getUserSearchHistory());
        assertEquals(View.GONE, search.findViewById(R.id.search_pop_history_main).getVisibility());
        // a word that ends an earlier one is an entry of its own, recorded and deleted alone
        config.resetUserSearchHistory("烘焙|西餐|");
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_pop_input)).setText("餐");
        search.findViewById(R.id.search_pop_search).performClick();
        // "餐" is added as its own entry though "西餐" ends with it.
        assertEquals("烘焙|西餐|餐|", config.getUserSearchHistory());
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        history = (ListView) search.findViewById(R.id.search_history_listview);
        // Row 0 is the newest entry, "餐"; deleting it must not touch "西餐".
        history.getAdapter().getView(0, null, history).findViewById(R.id.delete_history_item_btn).performClick();
        assertEquals("烘焙|西餐|", config.getUserSearchHistory());
        // a search already in the history moves to its end
        config.resetUserSearchHistory("a|b|c|");
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        history = (ListView) search.findViewById(R.id.search_history_listview);
        // Newest first, row 2 is "a"; searching it moves it to the end, giving "b|c|a|", and
        // starts a search.
        history.getAdapter().getView(2, null, history).performClick();
        assertEquals("b|c|a|", config.getUserSearchHistory());
        assertNotNull(shadowOf(search).getNextStartedActivity());
    }
}
