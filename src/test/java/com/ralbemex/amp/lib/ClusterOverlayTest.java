package com.ralbemex.amp.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.ralbemex.data.POIResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/** Which points join a cluster: within the cluster size (80 px on screen) of the first cluster that started. */
@RunWith(RobolectricTestRunner.class)
public class ClusterOverlayTest {

    private Activity mActivity;
    private AMap mAMap;
    private ClusterOverlay mOverlay;
    private final List<Integer> mTapped = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        Activity activity = mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        mapView.onCreate(null);
        activity.setContentView(mapView);
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        mAMap = mapView.getMap();
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.23, 121.47), 16f));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the constructor groups the points, none yet, on a worker, while the test adds its own
        overlay(null);
    }

    private void overlay(List<ClusterItem> points) {
        mOverlay = new ClusterOverlay(mAMap, points, 80, mActivity);
        mOverlay.setOnClusterClickListener(new ClusterClickListener() {
            @Override
            public void onClick(Marker marker, List<ClusterItem> items) {
                mTapped.add(items.size());
            }
        });
    }

    private RegionItem item(int x, int y) {
        LatLng at = mAMap.getProjection().fromScreenLocation(new Point(x, y));
        POIResultData data = new POIResultData();
        data.setPCategoryId("CHNFOOD");
        data.setName("黄浦区");
        data.setShopCount("17");
        return new RegionItem(at, data);
    }

    private void add(int x, int y) {
        mOverlay.addClusterItem(item(x, y));
    }

    /** Waits until the overlay's workers have grouped all that was asked of them; their drawing is still queued. */
    private void grouped() throws Exception {
        ThreadPoolExecutor executor = ReflectionHelpers.getField(mOverlay, "executor");
        long end = System.currentTimeMillis() + 10000;
        while (executor.getCompletedTaskCount() < executor.getTaskCount() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    private void zoom(float level) {
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(level));
        mOverlay.refreshCluster();
    }

    /** The item count of each cluster, in the order they started; each cluster's marker hands over its items. */
    @SuppressWarnings("unchecked")
    private List<Integer> clusters() throws Exception {
        grouped();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Field f = ClusterOverlay.class.getDeclaredField("mClusters");
        f.setAccessible(true);
        mTapped.clear();
        for (Cluster c : (List<Cluster>) f.get(mOverlay)) {
            mOverlay.onMarkerClick(c.getMarker());
        }
        return new ArrayList<Integer>(mTapped);
    }

    @Test
    public void pointsJoinTheFirstClusterWithinItsSize() throws Exception {
        add(300, 300);
        add(340, 300);  // 40 px: joins
        add(300, 379);  // 79 px: joins
        add(380, 300);  // exactly 80 px from the first centre: a new cluster, though 40 px from a member
        add(420, 300);  // 40 px from the second centre, 120 px from the first: joins the second
        assertEquals("[3, 2]", clusters().toString());
    }

    @Test
    public void withClusteringOffEveryPointIsItsOwnMarker() throws Exception {
        mOverlay.setAllowCluster(false);
        add(300, 300);
        add(310, 300);
        assertEquals("[1, 1]", clusters().toString());
    }

    @Test
    public void twoQuickZoomChangesWhileTheWorkersAreBusyGroupEachPointOnce() throws Exception {
        add(300, 300);
        add(340, 300);
        add(500, 300);
        assertEquals("[2, 1]", clusters().toString());
        // both workers busy: the two regroups wait, then run at once
        CountDownLatch busy = new CountDownLatch(1);
        ExecutorService executor = ReflectionHelpers.getField(mOverlay, "executor");
        for (int i = 0; i < 2; i++) {
            executor.submit(() -> {
                busy.await();
                return null;
            });
        }
        zoom(17f);
        zoom(16f);
        busy.countDown();
        assertEquals("[2, 1]", clusters().toString());
    }

    @Test
    public void aPointAddedBeforeTheGroupingIsDrawnJoinsItsCluster() throws Exception {
        overlay(new ArrayList<ClusterItem>(Arrays.asList(item(300, 300), item(340, 300))));
        grouped();
        add(320, 300);
        assertEquals("[3]", clusters().toString());
    }
}
