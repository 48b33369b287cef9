/*
 * Pairs a map position with its POI record. ClusterOverlay casts cluster items to this type to
 * choose marker icons and labels.
 */
package com.ralbemex.amp.lib;

import com.amap.api.maps2d.model.LatLng;
import com.ralbemex.data.POIResultData;

public class RegionItem implements ClusterItem {

    private LatLng mLatLng;
    private POIResultData mPOIData;

	public RegionItem(LatLng latLng, POIResultData data) {
	    this.mLatLng = latLng;
        this.mPOIData = data;
	}

	@Override
	public LatLng getPosition() {
		return mLatLng;
	}

    public POIResultData getData(){
        return mPOIData;
    }

}
