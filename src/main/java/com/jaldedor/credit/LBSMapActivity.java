/*
 * Shows one shop on an AMap 2D map and closes on its back button. onCreate reads the shop name and
 * "lat,lng" position from the Intent extras that ShopDetailActivity defines, places a marker and
 * centres the camera on it. The MapView keeps its own state, so each lifecycle callback of the
 * activity is passed on to it in turn.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ralbemex.utils.Utility;

/**
 * Shows one shop on the map: a marker titled with the shop name (extra SHOP_NAME) at the position
 * given as "lat,lng" (extra GPS_VALUE).
 */
public class LBSMapActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Zoom level used for the camera move in onCreate.
	 */
	private static final float ZOOM = 16;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbsmap);
		findViewById(R.id.lbsmap_back).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.lbsmap_mapview);
		// The map view must get the saved state before getMap is used below.
		mMapView.onCreate(savedInstanceState);

		String name = getIntent().getStringExtra(ShopDetailActivity.SHOP_NAME);
		LatLng shop = Utility.getLatLngByGpsStr(getIntent().getStringExtra(ShopDetailActivity.GPS_VALUE));
		// A missing or unreadable position leaves the map at its default view.
		if (shop != null) {
			AMap map = mMapView.getMap();
			Marker marker = map.addMarker(new MarkerOptions().position(shop).title(name)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.lbsmap_target)));
			// Opens the info window now, so the shop name shows without a tap on the marker.
			marker.showInfoWindow();
			// Centres on the shop at ZOOM in one step, with no animation.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(shop, ZOOM));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map only draws and updates while it is resumed along with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view store its own state in the same bundle that its onCreate call reads
		// back.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base class has dismissed the loading dialog and dropped this activity
		// from its list.
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lbsmap_back:
			finish();
			break;
		}
	}
}
