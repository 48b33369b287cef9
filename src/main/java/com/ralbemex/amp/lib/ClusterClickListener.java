/*
 * Callback receiving a clicked cluster marker together with the points grouped under it.
 */
package com.ralbemex.amp.lib;

import com.amap.api.maps2d.model.Marker;

import java.util.List;

public interface ClusterClickListener {
    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
