/*
 * Checks that a push broadcast becomes a notification whose tap opens the right screen. push wraps
 * a JSON payload in a broadcast, sends it, waits with TestSupport.idle, then reads the
 * notification held under id 100984. The test rebuilds the activity each content intent would
 * launch: type 0 leads to WebActivity with the value as URL, type 1 to ShopDetailActivity for the
 * shop id in value, and type 2 to nothing posted.
 */
package com.jaldedor.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: a push broadcast to LeanCloudReceiver posts a notification that opens a web page or a shop. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Notification push(String json) {
        Intent intent = new Intent("com.ralbemex.credit.push_service");
        intent.putExtra("com.avos.avoscloud.Data", json);
        TestSupport.app().sendBroadcast(intent);
        TestSupport.idle();
        // getNotification returns null when nothing was posted under this id, which the last
        // assertion relies on.
        return shadowOf(TestSupport.app().getSystemService(NotificationManager.class)).getNotification(100984);
    }

    @Test
    public void notificationOpensWebPageOrShop() {
        String url = TestSupport.backend() + "/article/1.html";
        Notification web = push("{\"alert\":\"周末优惠\",\"data\":{\"type\":0,\"value\":\"" + url + "\"}}");
        assertEquals("周末优惠", shadowOf(web).getContentText().toString());
        // getSavedIntent recovers the Intent inside the PendingIntent, so the activity starts as a
        // tap would start it.
        Intent open = shadowOf(web.contentIntent).getSavedIntent();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals("周末优惠", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.alipay_web_view)).getLastLoadedUrl());

        Notification shop = push("{\"alert\":\"新店上线\",\"data\":{\"type\":1,\"value\":\"1001\"}}");
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
                shadowOf(shop.contentIntent).getSavedIntent()).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.detail_top_title1);
        TestSupport.waitFor("the shop", () -> "福满楼(南京东路店)".equals(title.getText().toString()));

        // another type posts nothing
        TestSupport.app().getSystemService(NotificationManager.class).cancelAll();
        // All pushes share id 100984, so the shop notification must be cancelled first or this
        // lookup would not be null.
        assertNull(push("{\"alert\":\"x\",\"data\":{\"type\":2,\"value\":\"1\"}}"));
    }
}
