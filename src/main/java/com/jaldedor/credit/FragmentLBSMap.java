/*
 * Shows an AMap 2D map and loads points from one of three AMap cloud tables, picked by zoom level,
 * within a circle around the visible area. When the camera settles, or the radar view is tapped,
 * searchByBound runs. It builds a CloudSearch.Query, using FragmentMain.mPOISearchkeyData filters
 * only for the shop table, starts the radar spin and sends the query asynchronously.
 * onCloudSearched keeps only the result for the latest query, turns each CloudItem into a
 * POIResultData and feeds the ClusterOverlay. Marker clicks open a list popup or zoom into the
 * tapped point.
 */
package com.jaldedor.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.cloud.model.AMapCloudException;
import com.amap.api.cloud.model.CloudItem;
import com.amap.api.cloud.model.CloudItemDetail;
import com.amap.api.cloud.model.LatLonPoint;
import com.amap.api.cloud.search.CloudResult;
import com.amap.api.cloud.search.CloudSearch;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.VisibleRegion;
import com.ralbemex.amp.lib.ClusterClickListener;
import com.ralbemex.amp.lib.ClusterItem;
import com.ralbemex.amp.lib.ClusterOverlay;
import com.ralbemex.amp.lib.RegionItem;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.POISearchkeyData;
import com.ralbemex.ui.POIListPopdialog;
import com.ralbemex.utils.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 高德SDK,地图搜索方式接入
 * <p/>
 * activate()  deactivate()    分别在定位开始结束的时候调用
 */
public class FragmentLBSMap extends Fragment implements LocationSource, CloudSearch.OnCloudSearchListener, View.OnClickListener, AMap.OnCameraChangeListener, ClusterClickListener {

    private static final String TAG = "FragmentLBSMapTAG";
    private static final boolean DEBUG = false;
    private MapView mapView;
    private AMap mAMap;
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private CloudSearch mCloudSearch;
    /**
     * Table searched at zoom ZOOMLEVEL_A and above, and the only table for which keyword and
     * filters from the search key data are applied.
     */
    public static final String SHOP_TABLEID = "5566d2aee4b0c7832b4245c7";
    /**
     * Table searched when the zoom is at least ZOOMLEVEL_B but below ZOOMLEVEL_A.
     */
    private static final String DISTRICT_TABLEID = "5578003ee4b0b2971627abc3";
    /**
     * Table searched when the zoom is below ZOOMLEVEL_B.
     */
    private static final String AREA_TABLEID = "55780063e4b0b2971627abf6";

    private List<CloudItem> mCloudItems;
    /**
     * Converted results of the last accepted search; the same list is cleared and refilled each
     * time a non-empty result arrives.
     */
    private ArrayList<POIResultData> mPOIResult;
    /**
     * mTableID starts at the shop table and is reassigned by onCameraChangeFinish.
     */
    private String mTableID = SHOP_TABLEID, mId = "", mKeyWord = "";
    /**
     * The query most recently sent; onCloudSearched compares against it to drop results of older
     * queries.
     */
    private CloudSearch.Query mQuery;
    private OnLocationChangedListener mListener;
    private static final float ZOOMLEVEL_A = 16f;
    private static final float ZOOMLEVEL_B = 11.5f;
    private static final int SEARCH_RESULT_MAX = 100;
    private POIListPopdialog mPOIListPopdialog;
    private ClusterOverlay mClusterOverlay;
    /**
     * Reset only in onCreate, so the city centering in onCreateView runs once per fragment
     * instance even if the view is created again.
     */
    private boolean mHasInitLocation = false;
    private ImageView mRadarView;
    private Animation mRotateAnim;


    /**
     * Stops the radar a short delay after a search returns, but only while mCanStopRadar is still
     * true; startRefresh clears that flag, so a delayed stop from an earlier result does not cut
     * short the spin of a newer search.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STOPANIM:
                    if (mCanStopRadar)
                        stopRefresh();
                    break;
            }
        }
    };
    private boolean mCanStopRadar = false;
    private static final int MSG_STOPANIM = 1001;
    private static final int MSG_STOPANIM_TIME = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPOIResult = new ArrayList<POIResultData>();
        mHasInitLocation = false;
        // A linear interpolator keeps the rotation at constant speed instead of easing at each
        // turn.
        mRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        mRotateAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lbsmap, container, false);
        mRadarView=(ImageView) v.findViewById(R.id.lbsmap_radar);
        mRadarView.setOnClickListener(this);
        mapView = (MapView) v.findViewById(R.id.lbsmap_mapview);
        // MapView needs the fragment's lifecycle calls forwarded to it, starting here and
        // continuing in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        mPOIListPopdialog = new POIListPopdialog(getActivity());
        // Must run after mapView is assigned, since init reads the map from it.
        init();
        if(!mHasInitLocation){
            mHasInitLocation=true;
            //根据城市gps设置地图的中心点,1.判断当前定位是否是所选城市的定位,true  则定位到当前位置,false 定位到城市的gps的位置
            String gpsStr;
            // When the selected city is the city found by GPS its GPS string is used, otherwise
            // the stored city position; both are expected as "lat,lon".
            if(Config.getInstance(getActivity()).isGPSCity()){
                gpsStr=Config.getInstance(getActivity()).getCityGPS();
            }else {
                gpsStr=Config.getInstance(getActivity()).getCityPosition();
            }
            if(TextUtils.isEmpty(gpsStr))
                gpsStr="31.231706,121.472644";
            // Parsing assumes a comma-separated pair: "31.5,121.2" gives latitude 31.5 and
            // longitude 121.2; text without a comma or with non-numeric parts throws.
            String[] gpsArr = gpsStr.split(",");
            double latValue = Double.valueOf(gpsArr[0]);
            double lonValue = Double.valueOf(gpsArr[1]);
            LatLng ll = new LatLng(latValue, lonValue);

            zoomTo(ZOOMLEVEL_A,ll);
        }

        return v;
    }

    /**
     * 初始化amap对象
     */
    private void init() {

        // The map, cloud search and listeners are set up once for each new MapView.
        if (mAMap != mapView.getMap()) {
            mAMap = mapView.getMap();
            mUiSettings = mAMap.getUiSettings();
            // A new CloudSearch is made for each new map, with this fragment receiving its
            // results.
            mCloudSearch = new CloudSearch(getActivity());
            mCloudSearch.setOnCloudSearchListener(this);
            mAMap.setOnCameraChangeListener(this);
            setUpMap();

        }
    }

    private void setUpMap() {

        mUiSettings.setScaleControlsEnabled(true);//显示比例尺控件，默认不显示
        mUiSettings.setCompassEnabled(false);// 默认显示指南针控件 ，设置不显示

        //设置缩放级别
        zoomTo(ZOOMLEVEL_A , null);
        mClusterOverlay = new ClusterOverlay(mAMap, 80, getActivity());
        // 设置标记点击事件监听器。
        mClusterOverlay.setOnClusterClickListener(this);

        // Location setup comes last because it needs mAMap ready.
        setUpLocation();
    }

    /**
     * 设置定位点
     */
    private void setUpLocation() {

        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(getResources().getColor(R.color.transparent));
        //自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));
        myLocationStyle.strokeWidth(1.0f);
        mAMap.setMyLocationStyle(myLocationStyle);
        // With this fragment as location source, the map calls activate when the location layer is
        // enabled.
        mAMap.setLocationSource(this);// 设置定位监听
        // The built-in location button is shown only when the selected city is the GPS city;
        // showorhideLocationButton applies the same rule later.
        if (Config.getInstance(getActivity()).isGPSCity()) {
            mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        } else {
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        }
        mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // No location is obtained here: a relocation broadcast is sent and the listener is kept,
        // and searchByCondition later pushes FragmentMain.mLocationInfo into it.
        getActivity().sendBroadcast(new Intent("com.ralbemex.BC_RELOCATION"));
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {

    }

    /**
     * 根据地图可见区域获取搜索区域边界 并设置搜索区域和设置搜索关键字
     */
    public void searchByBound() {
        // Does nothing until init has obtained the map.
        if (mAMap != null) {
            VisibleRegion visibleRegion = mAMap.getProjection()
                    .getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            //取西南角和东北角的对角线距离
            POISearchkeyData data = FragmentMain.mPOISearchkeyData;
            // Distance in metres from the south-west to the north-east corner of the visible
            // rectangle, the rectangle's diagonal.
            float visibleR = AMapUtils.calculateLineDistance(new LatLng(latLngBounds.southwest.latitude,
                    latLngBounds.southwest.longitude), new LatLng(latLngBounds.northeast.latitude,
                    latLngBounds.northeast.longitude));
            LatLng target = mAMap.getCameraPosition().target;
            LatLonPoint centerPoint = new LatLonPoint(target.latitude,
                    target.longitude);
            // Half the diagonal, centred on the camera target, gives a circle that encloses the
            // whole visible rectangle. The cast binds before the division, so a diagonal of 3001.8
            // m gives 3001 / 2 = 1500 m by integer division.
            CloudSearch.SearchBound bound = new CloudSearch.SearchBound(centerPoint, (int) visibleR / 2);
            try {
                // Filters are applied only for the shop table and only when search key data
                // exists; every other case searches by bound alone with an empty keyword.
                if (data != null && SHOP_TABLEID.equals(mTableID)) {
                    String keyWord = "";
                    if (!TextUtils.isEmpty(data.getBankKey())) {
                        String bankkey = data.getBankKey();
                        // The marker value FOCUSBANK_KEY is replaced by the user's focus banks: a
                        // "#"-separated id list is mapped to short names joined by "|", so "a#b"
                        // becomes "NameA|NameB".
                        if ("FOCUSBANK_KEY".equals(bankkey)) {
                            StringBuilder sb = new StringBuilder();
                            String focusBankStr = Config.getInstance(getActivity()).getUserFocusBank();
                            String[] tempBank = focusBankStr.split("#");
                            for (int i = 0; i < tempBank.length; i++) {
                                if (sb.length() > 0) {
                                    sb.append("|");
                                }
                                sb.append(RalbemexMap.getBankInfoById(tempBank[i]).getShortName());
                            }
                            bankkey = sb.toString();
                        }
                        keyWord = bankkey;
                    }
                    mQuery = new CloudSearch.Query(mTableID, keyWord, bound);
                    // The second-level category is only used when a first-level category is set.
                    if (!TextUtils.isEmpty(data.getChannelKeyLv1())) {
                        mQuery.addFilterString("ipcategoryid", data.getChannelKeyLv1());
                        //如果一级分类有值，查询二级分类
                        if (!TextUtils.isEmpty(data.getChannelKeyLv2())) {
                            mQuery.addFilterString("icategoryid", data.getChannelKeyLv2());
                        }
                    }
                    //设置城市信息
                    if (!TextUtils.isEmpty(data.getCityKey())) {
                        mQuery.addFilterString("icityid", data.getCityKey());
                        //如果有城市，且有position一级的数据，则根据position过滤
                        if (!TextUtils.isEmpty(data.getPositionKeyLv1())) {
                            mQuery.addFilterString("idistrictid",
                                    data.getPositionKeyLv1());
                            //如果二级position有值，按position二级过滤
                            if (!TextUtils.isEmpty(data.getPositionKeyLv2())) {
                                mQuery.addFilterString("izoneid",
                                        data.getPositionKeyLv2());
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(data.getTypeKey())){
                        mQuery.addFilterString("cptype", data.getTypeKey());
                    }
                } else {
                    mQuery = new CloudSearch.Query(mTableID, "", bound);
                }
                // Only the first page is requested, so at most SEARCH_RESULT_MAX points come back
                // per search.
                mQuery.setPageSize(SEARCH_RESULT_MAX);// 设置每页返回多少条数据
                // Results arrive later in onCloudSearched.
                mCloudSearch.searchCloudAsyn(mQuery);// 异步搜索
                // The radar starts only after the query is sent; if building or sending the query
                // throws, no animation starts.
                startRefresh();
            } catch (AMapCloudException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCloudItemDetailSearched(CloudItemDetail item, int rCode) {

    }

    @Override
    public void onCloudSearched(CloudResult result, int rCode) {
        // Results arriving after the fragment is detached are ignored, since getActivity would be
        // null.
        if (isAdded()) {
            mCanStopRadar = true;
            // The radar keeps spinning for MSG_STOPANIM_TIME ms after the response unless another
            // search starts first.
            mHandler.sendEmptyMessageDelayed(MSG_STOPANIM, MSG_STOPANIM_TIME);
            // Zero is success; any other code only shows a toast and leaves the markers as they
            // are.
            if (rCode == 0) {
                if (result != null && result.getQuery() != null) {
                    // Results for an older query are dropped without touching the overlay.
                    if (result.getQuery().equals(mQuery)) { // 是否是同一条
                        mCloudItems = result.getClouds();
                        if (mCloudItems != null && mCloudItems.size() > 0) {
                            mPOIResult.clear();
                            for (CloudItem item : mCloudItems) {
                                POIResultData itemData = new POIResultData();
                                itemData.setId(item.getID());
                                itemData.setLongitude(item.getLatLonPoint().getLongitude());
                                itemData.setLatitude(item.getLatLonPoint().getLatitude());
                                itemData.setName(item.getTitle());
                                itemData.setAddress(item.getSnippet());
                                // Custom fields are copied by key and unknown keys are ignored;
                                // prefixing "" turns a null value into the text "null".
                                Iterator<Map.Entry<String, String>> iter = item.getCustomfield().entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<String, String> entry = iter.next();
                                    Object key = entry.getKey();
                                    Object val = entry.getValue();
                                    if ("ctel".equals(key)) {
                                        itemData.setTelphone("" + val);
                                    } else if ("ctitle".equals(key)) {
                                        itemData.setTitle("" + val);
                                    } else if ("ccontent".equals(key)) {
                                        itemData.setContent("" + val);
                                    } else if ("icategoryid".equals(key)) {
                                        itemData.setCategoryId("" + val);
                                    } else if ("ipcategoryid".equals(key)) {
                                        itemData.setPCategoryId("" + val);
                                    } else if ("cbusiness_logo".equals(key)) {
                                        itemData.setLogo("" + val);
                                    } else if ("cbank".equals(key)) {
                                        itemData.setBankList("" + val);
                                    }else if ("store_id".equals(key)) {
                                        itemData.setStoreId("" + val);
                                    }else if ("ipointtype".equals(key)) {
                                        itemData.setPointType("" + val);
                                    }else if ("icount".equals(key)) {
                                        itemData.setShopCount("" + val);
                                    }else if ("cptype".equals(key)) {
                                        itemData.setSaleType("" + val);
                                    }else if ("salelevel".equals(key)) {
                                        itemData.setSaleLevel("" + val);
                                    }
                                }
                                // Only points whose type is empty or "1" get a distance; other
                                // types keep none.
                                if(TextUtils.isEmpty(itemData.getPointType())||"1".equals(itemData.getPointType())) {
                                    // With a known current location in the GPS city, points
                                    // farther than getSearchR() metres are skipped entirely. With
                                    // search radius 2000, a point 2500.4 m away is not added.
                                    if (Config.getInstance(getActivity()).isGPSCity() && FragmentMain.mNewCenterLocation != null) {
                                        //将当前位置与点的位置求距离
                                        LatLng gpsL = new LatLng(FragmentMain.mNewCenterLocation.getLatitude(), FragmentMain.mNewCenterLocation.getLongitude());
                                        LatLng targL = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                                        float fDistance = AMapUtils.calculateLineDistance(gpsL, targL);
                                        POISearchkeyData data = FragmentMain.mPOISearchkeyData;
                                        if (data != null && fDistance>data.getSearchR()){
                                            continue;
                                        }
                                        // Stored as the float's text, for example "1234.5".
                                        String distance = "" + fDistance;
                                        itemData.setDistance(distance);
                                    } else {
                                        itemData.setDistance("");
                                    }
                                }
                                mPOIResult.add(itemData);
                            }

                            // The overlay is emptied before the new points are added so markers
                            // from the previous search do not remain.
                            mClusterOverlay.clearAllMarker();
                            mClusterOverlay.clearPoints();
                            mClusterOverlay.clearClusters();

                            //需要从里面剔除数据
                            for(POIResultData item:mPOIResult){
                                //根据type 显示是否使用cluster
                                if(TextUtils.isEmpty(item.getPointType())||"1".equals(item.getPointType())){
                                    // Type empty or "1" points are added with clustering allowed;
                                    // other types only when their shop count is set and not "0",
                                    // with clustering off, and the rest are skipped.
                                    mClusterOverlay.setAllowCluster(true);
                                }else if(!TextUtils.isEmpty(item.getShopCount())&&!"0".equals(item.getShopCount())){
                                    mClusterOverlay.setAllowCluster(false);
                                }else {
                                    continue;
                                }
                                mClusterOverlay.addClusterItem(new RegionItem(
                                        new LatLng(item.getLatitude(), item.getLongitude()), item));
                            }

                            // Draws the markers and clusters for the points just added.
                            mClusterOverlay.refreshCluster();
                        } else {
                            // An empty result clears the map and forces a redraw.
                            mClusterOverlay.clearAllMarker();
                            mClusterOverlay.clearPoints();
                            mClusterOverlay.clearClusters();
                            mAMap.postInvalidate();
                        }
                    }
                } else {
                    // A result without a query is treated like an empty one.
                    mClusterOverlay.clearAllMarker();
                    mClusterOverlay.clearPoints();
                    mClusterOverlay.clearClusters();
                    mAMap.postInvalidate();
                }
            } else {
                Toast.makeText(getActivity(), "网络超时", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lbsmap_radar:
                // Tapping the radar reruns the search for the current view and filters.
                searchByBound();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Picks the table from the settled zoom, then searches: zoom 10 gives the area table, 12
        // the district table, 16 or more the shop table.
        if (cameraPosition.zoom < ZOOMLEVEL_B) {
            mTableID = AREA_TABLEID;
        } else if (cameraPosition.zoom < ZOOMLEVEL_A) {
            mTableID = DISTRICT_TABLEID;
        } else {
            mTableID = SHOP_TABLEID;
            // At shop zoom the existing points are clustered again for the new zoom before the new
            // search returns.
            mClusterOverlay.refreshCluster();
        }
        searchByBound();
    }

    /**
     * Moves the camera at once without animation; a null position changes only the zoom, and
     * nothing happens before the map exists.
     */
    private void zoomTo(float lev, LatLng ll) {
        if (mAMap != null) {
            CameraUpdate cu;
            if (ll == null) {
                cu = CameraUpdateFactory.zoomTo(lev);
            } else {
                cu = CameraUpdateFactory.newLatLngZoom(ll, lev);
            }
            mAMap.moveCamera(cu);
        }
    }

    /**
     * 点击事件回掉方法
     *
     * @param marker       被点击的Marker
     * @param clusterItems 被点击的聚合信息
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // Clicks without cluster items are ignored.
        if (clusterItems == null || clusterItems.size() < 1) {
            return;
        }

        ArrayList<POIResultData> listData = new ArrayList<POIResultData>();
        for (ClusterItem item : clusterItems) {
            listData.add(((RegionItem)item).getData());
        }
        // A cluster of several points always opens the list popup.
        if (clusterItems.size() > 1) {
            mPOIListPopdialog.setData(listData);
            mPOIListPopdialog.showPop();
        } else {
            POIResultData data = listData.get(0);
            String type=data.getPointType();
            // A single point of type "2" or "3" zooms into its position instead of opening the
            // popup; any other type besides empty or "1" does nothing.
            if(!TextUtils.isEmpty(type)&&!"1".equals(type)){
                if("2".equals(type)){
                    marker.remove();
                    //如果是区级地点，点击完后地图进行缩放，缩放之前隐藏掉cluster的marker
                    zoomTo(18f, new LatLng(data.getLatitude(),data.getLongitude()));
                }else if("3".equals(type)){
                    marker.remove();
                    // 13.75 lies between ZOOMLEVEL_B and ZOOMLEVEL_A, so the district table is
                    // chosen when onCameraChangeFinish runs for the new view; the 18 above selects
                    // the shop table.
                    zoomTo(13.75f, new LatLng(data.getLatitude(),data.getLongitude()));
                }

            }else {
                mPOIListPopdialog.setData(listData);
                mPOIListPopdialog.showPop();
            }
        }
    }

    /**
     * 通过筛选项进行查询
     */
    public void searchByCondition() {
        // The location is pushed only when activate has stored a listener and the selected city is
        // the GPS city, so the location dot updates before the filtered search.
        if(mListener!=null && Config.getInstance(getActivity()).isGPSCity()){
            mListener.onLocationChanged(FragmentMain.mLocationInfo);
        }
        searchByBound();
    }

    /**
     * An empty string is ignored; otherwise the same "lat,lon" format as in onCreateView is parsed
     * and the map centres there at ZOOMLEVEL_A.
     */
    public void zoomToCityLocation(String gpsStr){
        if(!TextUtils.isEmpty(gpsStr)){
            String[] gpsArr = gpsStr.split(",");
            double latValue = Double.valueOf(gpsArr[0]);
            double lonValue = Double.valueOf(gpsArr[1]);
            LatLng ll = new LatLng(latValue, lonValue);
            zoomTo(ZOOMLEVEL_A,ll);
        }
    }

    public void showorhideLocationButton(){
        // Does nothing before init has set mAMap.
        if(mAMap!=null){
            if (Config.getInstance(getActivity()).isGPSCity()) {
                mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            } else {
                mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            }
        }
    }

    private void startRefresh(){
        if(mRadarView!=null) {
            // Clearing the flag makes any stop message already queued for an earlier result leave
            // this animation running.
            mCanStopRadar=false;
            mRadarView.startAnimation(mRotateAnim);
        }
    }

    private void stopRefresh(){
        if(mRadarView!=null) {
            mRadarView.clearAnimation();
        }
    }

}
