package com.ralbemex.amp.lib;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of nearby items shown as one marker. Its centre is the point of the item that started
 * it, both on screen (for the distance test in ClusterOverlay) and on the map (marker position).
 */
public class Cluster {

    private Point mCenterPoint;
    private LatLng mCenterLatLng;
    private List<ClusterItem> mClusterItems;
    private Marker mMarker;

    public Cluster(Point centerPoint, LatLng centerLatLng) {
        mCenterPoint = centerPoint;
        mCenterLatLng = centerLatLng;
        mClusterItems = new ArrayList<ClusterItem>();
    }

    public void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public Point getCenterPoint() {
        return mCenterPoint;
    }

    public LatLng getCenterLatLng() {
        return mCenterLatLng;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }
}
