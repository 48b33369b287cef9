/*
 * Exercises ShopDetailActivity against the test backend. open builds it with the shop id, name and
 * coordinates as extras and waits until the address view fills, which marks cheap.go's reply as
 * shown. Each test then clicks a control and checks the started intent, the latest dialog or
 * toast, or the backend's record: cheap reads the shop back over HTTP as the current user sees it,
 * and reports filters BackendServer's log for error reports. login registers a fresh account and
 * stores its token in Config, so like and favourite requests run as that user.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ralbemex.database.CollectControl;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/** Shop detail (cheap.go) and the jobs it leads to, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    /**
     * Base URL returned by TestSupport.backend, assigned before each test.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the backend is up before any activity is built.
        url = TestSupport.backend();
    }

    /** Job 1: the detail shows the shop's data, with the followed banks' tabs first. */
    @Test
    public void detailShowsItsDataWithFollowedBanksFirst() {
        // With bank 1 followed, its tab comes first; the correction test shows id 1 is the bank
        // named on tab 0 here.
        Config.getInstance(TestSupport.app()).setUserFocusBank("1");
        ShopDetailActivity detail = open("1001", "福满楼(南京东路店)", "31.2376,121.483394");

        assertEquals("福满楼(南京东路店)", text(detail, R.id.detail_top_title1));
        assertEquals("黄浦区南京东路576号", text(detail, R.id.shop_detail_address1));
        assertTrue(text(detail, R.id.shop_detail_bottom_good).matches("\\d+"));
        assertTrue(text(detail, R.id.shop_detail_bottom_collect).matches("\\d+"));
        ViewGroup tabs = (ViewGroup) ((CaiyiSwitchTitle) detail.findViewById(R.id.shop_detail_banktab)).getChildAt(0);
        // This shop has three bank tabs; the offer shown at start belongs to tab 0, and clicking
        // tab 2 replaces title and period.
        assertEquals(3, tabs.getChildCount());
        assertEquals("广发银行", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("交通银行", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("刷卡赠送饮品一份", text(detail, R.id.detail_bank_msg_title));
        tabs.getChildAt(2).performClick();
        assertEquals("持卡人特价套餐39元", text(detail, R.id.detail_bank_msg_title));
        assertEquals("活动时间:2025-01-01至2026-12-31", text(detail, R.id.detail_bank_msg_time));

        // a followed bank that the app's bank table doesn't know is passed over
        Config.getInstance(TestSupport.app()).setUserFocusBank("99#1");
        // Ids in the value are separated by #; 99 is not in the bank table, so with 99#1 bank 1
        // still leads.
        detail = open("1001", "福满楼(南京东路店)", "31.2376,121.483394");
        tabs = (ViewGroup) ((CaiyiSwitchTitle) detail.findViewById(R.id.shop_detail_banktab)).getChildAt(0);
        assertEquals("广发银行", ((TextView) tabs.getChildAt(0)).getText().toString());
    }

    /** An error reply of cheap.go (a shop the server doesn't know) is told to the user and ends the spinner. */
    @Test
    public void unknownShopShowsError() {
        // Not built through open, because the address never fills for an unknown shop; the wait is
        // on the error toast instead.
        Intent intent = new Intent(TestSupport.app(), ShopDetailActivity.class).putExtra("SHOP_ID", "9999");
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        TestSupport.waitFor("the error", () -> "竟然出问题啦,程序猿们该去挖矿了!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The bottom bar with like, favourite and share stays INVISIBLE when no shop data arrived.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detail_bottom_main).getVisibility());
    }

    /** Jobs 2 and 3: the phone button opens the dialer; the address shows the shop on the map. */
    @Test
    public void callDialsAndAddressShowsMap() {
        ShopDetailActivity detail = open("1002", "福满楼(徐家汇店)", "31.193954,121.435821");
        detail.findViewById(R.id.shop_detail_call1).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02167016557", dial.getDataString());

        detail.findViewById(R.id.shop_detail_address1).performClick();
        LBSMapActivity map = TestSupport.next(detail, LBSMapActivity.class);
        // Exactly one marker is expected, placed from GPS_VALUE read as latitude then longitude:
        // 31.193954 and 121.435821.
        List<Marker> markers = ((MapView) map.findViewById(R.id.lbsmap_mapview)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("福满楼(徐家汇店)", markers.get(0).getTitle());
        assertEquals(31.193954, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(121.435821, markers.get(0).getPosition().longitude, 1e-6);
    }

    /** Job 4 logged out: a like opens LoginActivity and counts nothing. */
    @Test
    public void likeLoggedOutOpensLogin() {
        ShopDetailActivity detail = open("1005", "云间咖啡(南京西路店)", "31.225827,121.457023");
        // Kept as text so the count can be compared unchanged after the login screen opens.
        String before = text(detail, R.id.shop_detail_bottom_good);
        detail.findViewById(R.id.shop_detail_bottom_good_btn).performClick();
        TestSupport.next(detail, LoginActivity.class);
        assertEquals(before, text(detail, R.id.shop_detail_bottom_good));
    }

    /** Job 4 logged in: the count goes up, the server keeps it, and a second like is refused. */
    @Test
    public void likeCountsAndServerKeepsIt() throws Exception {
        login();
        ShopDetailActivity detail = open("1004", "云间咖啡(人民广场店)", "31.23273,121.474699");
        int before = Integer.parseInt(text(detail, R.id.shop_detail_bottom_good));
        detail.findViewById(R.id.shop_detail_bottom_good_btn).performClick();
        // The count rises on the screen at once, before the server is checked.
        assertEquals("" + (before + 1), text(detail, R.id.shop_detail_bottom_good));
        // In the user's view of the shop, ipraise="1" marks that this user liked it; waitFor polls
        // until the request has landed.
        TestSupport.waitFor("the like stored", () -> cheap("1004").contains("ipraise=\"1\""));

        ShopDetailActivity again = open("1004", "云间咖啡(人民广场店)", "31.23273,121.474699");
        // A fresh detail reloads the count from the server, so before+1 here shows it was stored.
        assertEquals("" + (before + 1), text(again, R.id.shop_detail_bottom_good));
        again.findViewById(R.id.shop_detail_bottom_good_btn).performClick();
        assertEquals("您已经点过一次赞了哦", ShadowToast.getTextOfLatestToast());
    }

    /** Job 5: the favourite toggles locally (CollectControl) and, logged in, on the server. */
    @Test
    public void favouriteTogglesLocallyAndOnServer() throws Exception {
        login();
        ShopDetailActivity detail = open("1006", "云间咖啡(新天地店)", "31.216327,121.474373");
        // CollectControl keeps the local favourites by shop id, checked alongside the server's
        // isave flag.
        CollectControl collect = CollectControl.getInstance(detail);
        int before = Integer.parseInt(text(detail, R.id.shop_detail_bottom_collect));
        View button = detail.findViewById(R.id.shop_detail_bottom_collect_btn);

        button.performClick();
        assertTrue(collect.hasData("1006"));
        assertEquals("" + (before + 1), text(detail, R.id.shop_detail_bottom_collect));
        TestSupport.waitFor("the favourite stored", () -> cheap("1006").contains("isave=\"1\""));

        // The second click undoes all three effects of the first: local entry, count and isave.
        button.performClick();
        assertFalse(collect.hasData("1006"));
        assertEquals("" + before, text(detail, R.id.shop_detail_bottom_collect));
        TestSupport.waitFor("the favourite removed", () -> cheap("1006").contains("isave=\"0\""));
    }

    /** Job 6: share hands the shown offer and the link to the ACTION_SEND chooser. */
    @Test
    public void shareReachesChooser() {
        ShopDetailActivity detail = open("1001", "福满楼(南京东路店)", "31.2376,121.483394");
        detail.findViewById(R.id.shop_detail_bottom_share_btn).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text joins the shown tab's bank name, the shop name and that offer's title, then a
        // fixed suffix and the share link.
        assertEquals("交通银行信用卡福满楼(南京东路店)持卡人特价套餐59元.来自乐购通客户端 http://www.shop-share.example",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Job 7: other branches list the business's shops of the city, each with its address and call. */
    @Test
    public void otherBranchesListWithCallPerRow() {
        ShopDetailActivity detail = open("1003", "福满楼(陆家嘴店)", "31.24097,121.503779");
        // The title ends with the number of branches in parentheses, (3) for this business in this
        // city.
        assertTrue(text(detail, R.id.detail_other_title).endsWith("(3)"));
        detail.findViewById(R.id.detail_other).performClick();
        OtherShopActivity other = TestSupport.next(detail, OtherShopActivity.class);
        ListView list = (ListView) other.findViewById(R.id.other_shop_list);
        // The adapter's count includes header and footer rows, so data rows are what remains after
        // subtracting them.
        TestSupport.waitFor("the branches", () -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position headers+1 is the second data row; its number matches the one dialed from shop
        // 1002.
        View row = adapter.getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("徐汇区漕溪北路46号", ((TextView) row.findViewById(R.id.other_shop_item_address)).getText().toString());
        row.findViewById(R.id.other_shop_item_call).performClick();
        Intent dial = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02167016557", dial.getDataString());
    }

    /** Job 8: an error kind, its confirm step, then submitWrong.go with that wrongType. */
    @Test
    public void reportErrorAfterConfirm() {
        ShopDetailActivity detail = open("1007", "云间咖啡(衡山路店)", "31.207199,121.44502");
        detail.findViewById(R.id.errorinfo_correction).performClick();
        // Choosing the phone error kind opens a second dialog, which then becomes the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.shoperror_phone).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认商户电话错误？", ((TextView) confirm.findViewById(R.id.shop_error_type)).getText().toString());
        // Counting before and after makes the check independent of reports already logged; the
        // trailing space keeps type=2 from matching type=20.
        int before = reports("store=1007 type=2 ").size();
        confirm.findViewById(R.id.shoperror_sure).performClick();
        TestSupport.waitFor("the report's reply", () -> "提交成功，感谢您对广大消费者提供准确的信息！"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, reports("store=1007 type=2 ").size());
    }

    /** Job 9: the correction screen with the shop's data and bank picker sends type 5 with the edited fields. */
    @Test
    public void correctionSendsEditedFields() {
        ShopDetailActivity detail = open("1001", "福满楼(南京东路店)", "31.2376,121.483394");
        detail.findViewById(R.id.errorinfo_correction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shoperror_modify).performClick();
        ShopCorrectActivity correct = TestSupport.next(detail, ShopCorrectActivity.class);
        // The correction screen starts from the shop's address and phone and the bank of its shown
        // tab.
        assertEquals("黄浦区南京东路576号", text(correct, R.id.shoperror_shop_address));
        assertEquals("021-67294727", text(correct, R.id.shoperror_shop_phone));
        assertEquals("交通银行", text(correct, R.id.shoperror_shop_bank));

        correct.findViewById(R.id.shoperror_shop_bank).performClick();
        ListView banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.shoperror_dialog_list);
        // The picker lists the shop's three banks; picking item 2 sets that bank and refills the
        // content field with its offer title.
        assertEquals(3, banks.getAdapter().getCount());
        shadowOf(banks).performItemClick(2);
        assertEquals("广发银行", text(correct, R.id.shoperror_shop_bank));
        assertEquals("刷卡赠送饮品一份", text(correct, R.id.shoperror_shop_content));
        ((TextView) correct.findViewById(R.id.shoperror_shop_phone)).setText("021-11112222");
        ((TextView) correct.findViewById(R.id.shoperror_shop_time)).setText("2026-01-01至2026-06-30");
        ((TextView) correct.findViewById(R.id.shoperror_shop_other)).setText("已涨价");
        int before = reports("store=1001 type=5 ").size();
        correct.findViewById(R.id.shoperror_btn_submit).performClick();
        assertTrue(correct.isFinishing());
        // Submitting finishes the screen at once, so the report is polled for; get(before) is then
        // the first new line.
        TestSupport.waitFor("the correction", () -> reports("store=1001 type=5 ").size() > before);
        String line = reports("store=1001 type=5 ").get(before);
        // Each edited field and the picked bank's id, 1, must appear in the logged report line.
        for (String field : new String[]{"name=福满楼(南京东路店)", "address=黄浦区南京东路576号", "bankId=1",
                "title=刷卡赠送饮品一份", "detail=已涨价", "phone=021-11112222", "time=2026-01-01至2026-06-30"}) {
            assertTrue(field + " in " + line, line.contains(field));
        }

        // opened without a shop's data, its bank picker is empty
        correct = Robolectric.buildActivity(ShopCorrectActivity.class).setup().get();
        correct.findViewById(R.id.shoperror_shop_bank).performClick();
        banks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.shoperror_dialog_list);
        // Without extras the screen has no shop data, so the picker's adapter has no rows.
        assertEquals(0, banks.getAdapter().getCount());
    }

    // ---- helpers

    /** Opens the detail with the extras that the 逛逛 list's row puts, and waits for cheap.go's reply. */
    private static ShopDetailActivity open(String id, String name, String gps) {
        // Extras as the list row puts them; GPS_VALUE is one string, latitude then longitude,
        // separated by a comma.
        Intent intent = new Intent(TestSupport.app(), ShopDetailActivity.class)
                .putExtra("SHOP_ID", id).putExtra("SHOP_NAME", name).putExtra("GPS_VALUE", gps);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        waitLoaded(detail);
        return detail;
    }

    private static void waitLoaded(ShopDetailActivity detail) {
        // The address view stays empty until cheap.go's reply is shown, so a non-empty address
        // marks the detail as loaded.
        TestSupport.waitFor("the shop detail", () -> !text(detail, R.id.shop_detail_address1).isEmpty());
    }

    private static String text(android.app.Activity activity, int id) {
        // Every id passed here must name a TextView or a subclass, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The backend's log lines of the error reports that start so. */
    private static List<String> reports(String what) {
        List<String> found = new ArrayList<String>();
        for (String line : BackendServer.log()) {
            // Matching lines begin with "wrong report " and then the given prefix, such as
            // "store=1007 type=2 ".
            if (line.startsWith("wrong report " + what)) {
                found.add(line);
            }
        }
        return found;
    }

    /** Registers a new account through the backend's HTTP API and stores its token as DoRegisterThread does. */
    private void login() throws Exception {
        // 139 plus eight clock digits: 12345678901234 ns gives 12345678901 microseconds, modulo
        // 10^8 is 45678901, so the phone is 13945678901; %08d pads shorter remainders with zeros.
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        String[] token = TestSupport.account(phone, "secret1");
        // token[0] and token[1] go to setToken in order; cheap later sends getToken and getAppId
        // with each request.
        Config.getInstance(TestSupport.app()).setToken(token[0], token[1]);
    }

    /** cheap.go's reply for the shop, as the logged-in user (if any) sees it. */
    private String cheap(String id) {
        try {
            Config config = Config.getInstance(TestSupport.app());
            // City id 101 is fixed; the token and app id make ipraise and isave in the reply
            // reflect the logged-in user.
            return TestSupport.post("/credit/cheap.go", "istoreid", id, "icityid", "101",
                    "accessToken", config.getToken(), "appId", config.getAppId());
        } catch (Exception e) {
            // Rethrowing as AssertionError means cheap declares no checked exception, so it can be
            // called inside the waitFor conditions.
            throw new AssertionError(e);
        }
    }

}
