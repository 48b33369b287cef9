/*
 * A point that can be clustered, exposing only its map coordinates.
 */
package com.ralbemex.amp.lib;

import com.amap.api.maps2d.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
