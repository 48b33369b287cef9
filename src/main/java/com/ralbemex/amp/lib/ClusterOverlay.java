/*
 * Groups map points into clusters by on-screen pixel distance and draws one marker per cluster on
 * an AMap map. A full regroup runs on a two-thread pool under the overlay's lock, then posts to a
 * Handler that clears and redraws all markers. A single added point instead joins or starts a
 * cluster and is drawn at once. refreshCluster regroups only when the zoom level changes. With
 * clustering turned off, every point becomes its own cluster and is drawn as a circle with a name
 * label.
 */
package com.ralbemex.amp.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ralbemex.data.POIResultData;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ClusterOverlay implements AMap.OnMarkerClickListener{

    private AMap mAMap;
    private List<ClusterItem> mPoints;
    private List<Cluster> mClusters;
    private Projection mProjection;
    private int mClusterSize;
    private static final String TAG = "OnMarkerClickListener";
    private static final boolean DEBUG = false;
    private ClusterRender mClusterRender;
    private ArrayList<Marker> mMarkerList;
    private ClusterClickListener mClusterClickListener;
    private Context mContext;
    /**
     * Zoom level of the last regroup started by refreshCluster. It starts at 0, so the first call
     * at any other zoom regroups.
     */
    private float level = 0;
    private ExecutorService executor;
    /**
     * When false, getCluster never matches, so each point stays alone and gets the district-style
     * icon.
     */
    private boolean allowCluster = true;
    private int mTextSizeDp = 25;
    private final static int CIRCLE_R = 36;

    public ClusterOverlay(AMap amap, int clusterSize, Context context) {
        this(amap, null, clusterSize, context);
    }

    /**
     * A non-null list is kept by reference, so addClusterItem and clearPoints change the caller's
     * list too.
     */
    public ClusterOverlay(AMap amap,
                          List<ClusterItem> clusterItems, int clusterSize,
                          Context context) {
        if (clusterItems != null) {
            mPoints = clusterItems;
        } else {
            mPoints = new ArrayList<ClusterItem>();
        }
        if (null == mMarkerList) {
            mMarkerList = new ArrayList<Marker>();
        }
        this.allowCluster = true;
        this.mContext = context;
        mClusters = new ArrayList<Cluster>();
        mAMap = amap;
        // Registers this overlay as the map's marker click listener, so clicks reach
        // onMarkerClick.
        mAMap.setOnMarkerClickListener(this);
        mProjection = amap.getProjection();
        mClusterSize = clusterSize;
        // Idle workers end after a minute, so they do not keep running once the map screen is gone.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        // Starts the first background regroup before the caller can add a render or click
        // listener.
        assignClusters();
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * Adds a point to the overlay and places it into a cluster.
     * @param item
     */
    public synchronized void addClusterItem(ClusterItem item) {
        // Synchronized so the point and cluster lists are not changed while a worker regroups. The
        // marker is added or updated right away on the calling thread.
        mPoints.add(item);
        assignSingleCluster(item);
    }

    /**
     * Sets the marker renderer.
     * 
     * @param render
     */
    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
    }

    private synchronized void addClusterToMap() {
        // Removes every marker drawn before, including those of clusters dropped by the regroup,
        // before drawing one per current cluster.
        clearAllMarker();
        for (Cluster cluster : mClusters) {
            addSingleClusterToMap(cluster);
        }
    }

    private void addSingleClusterToMap(Cluster cluster) {
        LatLng latlng = cluster.getCenterLatLng();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f)
                .icon(getBitmapDes(cluster.getClusterCount(), cluster.getClusterItems()))
                .position(latlng);
        Marker marker = mAMap.addMarker(markerOptions);
        mMarkerList.add(marker);
        // The cluster keeps its marker so updateCluster and onMarkerClick can find it again.
        cluster.setMarker(marker);
    }

    /**
     * Builds the marker icon for a cluster.
     * 
     * @param num
     *            number of items in the cluster
     * @return
     */
    private BitmapDescriptor getBitmapDes(int num, List<ClusterItem> list) {
        TextView textView = new TextView(mContext);
        // Assumes every item is a RegionItem and that the cluster holds at least one item. Only
        // the first item's POI data picks the icon.
        POIResultData poiData = ((RegionItem) list.get(0)).getData();

        // The district drawing is used only for a single point with clustering off. Otherwise a
        // cluster of two or more shows its count, and a lone point gets an icon chosen by its POI
        // class.
        if(getDrawable(num, poiData) != null){
            textView.setBackgroundDrawable(getDrawable(num, poiData));
        }else if(num > 1){
            textView.setBackgroundResource(R.drawable.map_cluster);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(mContext.getResources().getColor(R.color.map_clustor_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setPadding(0,mContext.getResources().getDimensionPixelSize(R.dimen.clustor_padding),0,0);
            textView.setText(num+"");
        }else{
            textView.setBackgroundResource(Utility.getMarkerIcornByClass(poiData));
        }

        return BitmapDescriptorFactory.fromView(textView);
    }

    /**
     * Refreshes the marker icon of a cluster.
     * 
     * @param cluster
     */
    private void updateCluster(Cluster cluster) {
        Marker marker = cluster.getMarker();
        // A regrouped cluster has no marker until the handler draws it, with the count it has then.
        if (marker != null)
            marker.setIcon(getBitmapDes(cluster.getClusterCount(), cluster.getClusterItems()));
    }

    /**
     * Regroups all points into clusters in the background, then redraws the markers.
     */
    private void assignClusters() {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                // The lists are shared with the UI thread and the other worker. Old clusters are
                // dropped when the regroup runs, but their markers stay on the map until
                // addClusterToMap clears them.
                synchronized (ClusterOverlay.this) {
                    // Each point joins the first earlier cluster within mClusterSize pixels, or
                    // starts a new one centered on itself, so the result depends on the order of
                    // mPoints.
                    mClusters.clear();
                    for (ClusterItem clusterItem : mPoints) {
                        LatLng latlng = clusterItem.getPosition();
                        Point point = mProjection.toScreenLocation(latlng);
                        Cluster cluster = getCluster(point);
                        if (cluster != null) {
                            cluster.addClusterItem(clusterItem);
                        } else {
                            cluster = new Cluster(point, latlng);
                            mClusters.add(cluster);
                            cluster.addClusterItem(clusterItem);
                        }
                    }
                }
                // Sent after the lock is released. The handler's addClusterToMap takes the same
                // lock, so the redraw waits for any regroup still running.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Places a single point into an existing cluster or a new one.
     * 
     * @param clusterItem
     */
    private void assignSingleCluster(ClusterItem clusterItem) {
        LatLng latlng = clusterItem.getPosition();
        Point point = mProjection.toScreenLocation(latlng);
        Cluster cluster = getCluster(point);
        if (cluster != null) {
            cluster.addClusterItem(clusterItem);
            updateCluster(cluster);
        } else {
            cluster = new Cluster(point, latlng);
            mClusters.add(cluster);
            cluster.addClusterItem(clusterItem);
            addSingleClusterToMap(cluster);
        }
    }

    /**
     * Created with no Looper argument, so it delivers to the thread that built the overlay,
     * normally the UI thread that owns the map.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            addClusterToMap();
        };

    };

    /**
     * Finds the cluster whose center lies within the cluster size of the given screen point.
     * 
     * @param clusterCenterPoint
     * @return
     */
    private Cluster getCluster(Point clusterCenterPoint) {
        Cluster findCluster = null;
        Point center = null;
        double distance = 0;

        for (Cluster cluster : mClusters) {
            center = cluster.getCenterPoint();
            distance = getDistanceBetweenTwoPoints(clusterCenterPoint.x, clusterCenterPoint.y, center.x, center.y);
            // The comparison is strict. A point 50 px from a center, such as (130,140) against
            // (100,100), does not join when mClusterSize is 50 but does when it is 60. The first
            // match in list order wins, not the nearest.
            if (allowCluster && distance < mClusterSize) {
                findCluster = cluster;
                break;
            }
        }

        return findCluster;
    }

    /**
     * Returns the distance between two points.
     * 
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return
     */
    private double getDistanceBetweenTwoPoints(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public void refreshCluster() {
        float newLevel = mAMap.getCameraPosition().zoom;
        // Only the zoom is compared, so panning at the same zoom keeps the old grouping.
        if (newLevel != level) {
            assignClusters();
            level = newLevel;
        }
    }

    /**
     * Forwards a marker click to the cluster click listener.
     */
    @Override
    public synchronized boolean onMarkerClick(final Marker marker) {
        // Synchronized so the cluster list is not iterated while a worker is rebuilding it.
        if (mClusterClickListener != null) {
            Iterator< Cluster> it = mClusters.iterator();
            Cluster cluster;
            while(it.hasNext()){
            	cluster = it.next();
	            if (marker.equals(cluster.getMarker())) {
	                mClusterClickListener.onClick(marker, cluster.getClusterItems());
	                // Every path returns false, so the map still applies its default handling of
	                // the marker click.
	                return false;
	            }
            }
            return false;
        }
        return false;
    }

    private Drawable getDrawable(int clusterNum, POIResultData poiData) {
        int radius = dp2px(mContext, CIRCLE_R);
        Drawable drawable = null;

        // Returns null in all other cases, which sends getBitmapDes to its resource-based icons.
        if (clusterNum == 1 && !allowCluster) {
            // The shop count goes inside the circle and the POI name in the label under it.
            drawable = new BitmapDrawable(drawDistrict(radius, mContext.getResources().getColor(R.color.map_circle_color),
                    poiData.getShopCount(), poiData.getName()));
        }

        return drawable;
    }

    private Bitmap drawCircle(int radius, int color, String text) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dp2px(mContext, mTextSizeDp));

        setTextCenterVer(text, true, 0, 0, radius * 2, radius * 2, paint, canvas);

        return bitmap;
    }

    // Draws a circle with the body text above a rounded label holding the foot text
    private Bitmap drawDistrict(int radius, int color, String textBody, String textFoot){
        Paint paint = new Paint();
        paint.setTextSize(dp2px(mContext, mTextSizeDp));
        int footLength = (int) paint.measureText(textFoot);
        // The label must fit the name, so the bitmap widens beyond the circle for long names. Its
        // height is the circle plus half its diameter for the label.
        int width = Math.max(footLength, radius * 2);
        int height = (int)(radius * 2 * 1.5f);
        // Centers the circle horizontally over a wider label. With a 108 px radius and a 300 px
        // name, the width is 300 and the circle spans x 42 to 258. A name of 150 px gives width
        // 216 and offset 0.
        int preLabel = width / 2 - radius;
        if(preLabel < 0){
            preLabel = 0;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setAntiAlias(true);
        RectF rectF = new RectF(preLabel, 0, preLabel + radius * 2, radius * 2);
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        setTextCenterVer(textBody, true, preLabel, 0, preLabel + radius * 2, radius * 2, paint, canvas);

        paint.setAntiAlias(true);
        // The label fills the band below the circle, from y = 2r to 3r.
        RectF rectFRect = new RectF(0, radius * 2, width, height);
        paint.setColor(color);
        canvas.drawRoundRect(rectFRect, 10, 10, paint);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        setTextCenterVer(textFoot, true, 0, radius * 2, width, height, paint, canvas);

        return bitmap;
    }

    /**
     * Draws text vertically centered in the given rectangle.
     *
     * @param text
     * @param isCenterHor
     * @param startx
     * @param starty
     * @param endx
     * @param endy
     * @param paint
     * @param canvas
     */
    private void setTextCenterVer(String text, boolean isCenterHor, int startx, int starty, int endx, int endy, Paint paint, Canvas canvas) {
        Rect rect = new Rect(startx, starty, endx, endy);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Centers the text's full top-to-bottom extent in the rectangle. fmi.top is negative, so
        // subtracting it moves the baseline below the top edge. With a rectangle 0..216 high, top
        // -80 and bottom 20, the baseline is 0 + (216 - 100) / 2 + 80 = 138.
        int baseline = rect.top + ((rect.bottom - rect.top) - fmi.bottom + fmi.top) / 2 - fmi.top;

        if (isCenterHor) {
            // The alignment stays set on the paint, which drawDistrict reuses for the foot text.
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, rect.centerX(), baseline, paint);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, rect.left, baseline, paint);
        }

    }

    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. At density 1.5, 25 dp gives 37.5 + 0.5 = 38 px.
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * Removes all markers from the map.
     */
    public void clearAllMarker() {
        if (mMarkerList != null) {
            for (Marker item : mMarkerList) {
                if (item != null)
                    item.remove();
            }
            // The markers are removed from the map first, then forgotten, so addClusterToMap
            // starts from an empty list.
            mMarkerList.clear();
        }
    }

    public synchronized void clearPoints() {
        // Dropping points does not remove their markers or clusters. A later regroup or
        // clearAllMarker is needed for the map to match.
        mPoints.clear();
    }

    public synchronized void clearClusters() {
        mClusters.clear();
    }

    public void setAllowCluster(boolean allow){
        // Takes effect at the next grouping. Existing clusters and icons stay until a regroup or
        // redraw.
        allowCluster = allow;
    }

}
