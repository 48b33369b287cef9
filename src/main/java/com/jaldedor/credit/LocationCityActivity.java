/*
 * Shows a city picker whose sections are a GPS row, a hot-city row and letters A to Z, and stores
 * the chosen city in Config. onCreate builds one bucket per section title and pre-fills the hot
 * cities. It then either starts GetCityinfoThread or, when the database already has cities, posts
 * MSG_SUCCESS at once, so both paths end in mHandler. The handler re-reads the database and
 * refreshCityData buckets every city by first letter for the adapter. Picking a city saves its
 * name, code and position, broadcasts a change and closes; a BC_NEWCITY broadcast refreshes the
 * GPS row.
 */
package com.jaldedor.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ralbemex.adapters.CityMainAdapter;
import com.ralbemex.data.CityInfoData;
import com.ralbemex.database.CityListControl;
import com.ralbemex.net.GetCityinfoThread;
import com.ralbemex.ui.CitySideBar;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.PinyinUtils;
import com.ralbemex.utils.Utility;

import java.util.ArrayList;

public class LocationCityActivity extends BaseActivity implements
        CitySideBar.OnTouchingLetterChangedListener, View.OnClickListener, CityMainAdapter.CitySelected {
    private static final boolean DEBUG = false;
    private static final String TAG = LocationCityActivity.class.getSimpleName();
    public static final String BC_NEWCITY = "com.ralbemex.ACTION.BC_NEWCITY";
    /**
     * Shown in the GPS row while Config has no GPS city name; tapping it only shows a toast.
     */
    public static String NOW_LOCATION = "定位中";

    private CitySideBar mSlideBarView;
    private ListView mListView;
    private CityMainAdapter adapter;
    /**
     * Filler row for a section with no cities, so each title keeps one row; tapping it does
     * nothing.
     */
    private String NONE_CITY = "暂无";
    /**
     * One bucket of names per entry of mTitleArrayList, in the same order; index 1 holds the hot
     * cities.
     */
    private ArrayList<ArrayList<String>> mCityList;

    private CityListControl mCityListControl;
    private ArrayList<CityInfoData> mOriginalCityList;
    private CityReceiver mCityReceiver = new CityReceiver();

    private ProgressDialog mProgressDialog;


    /**
     * Files each name under the title equal to the upper-cased first letter of its spelling, turns
     * every bucket into an array and hands titles plus arrays to the adapter. For example, a name
     * spelled from "b" becomes "B", which is index 3, since the titles run GPS 0, hot 1, A 2, B 3.
     */
    private void refreshCityData(ArrayList<CityInfoData> list){
        for(CityInfoData cityInfo : list){
            String cityname = cityInfo.getCityName();
            String firstspell;
            // These three names get a fixed letter rather than the PinyinUtils result.
            if("重庆市".equals(cityname))
                firstspell = "C";
            else if("厦门市".equals(cityname))
                firstspell = "X";
            else if("长沙市".equals(cityname))
                firstspell ="C";
            else
                firstspell =  PinyinUtils.getFirstSpell(cityname);
            int index = mTitleArrayList.indexOf(firstspell.substring(0, 1).toUpperCase());
            ArrayList<String> indexList = mCityList.get(index);
            indexList.add(cityname);
            mCityList.set(index, indexList);
        }
        ArrayList<String[]> strList = new ArrayList<String[]>();
        for(ArrayList<String> innerList : mCityList){
            // An empty bucket becomes a one-item array holding NONE_CITY.
            if(innerList.size() < 1){
                String[] city = new String[] { NONE_CITY };
                strList.add(city);
            }else{
                String[] city = new String[innerList.size()];
                for (int i=0;i<city.length;i++){
                    city[i] = innerList.get(i);
                }
                strList.add(city);
            }
        }


        // Titles and arrays must stay in the same order, because the adapter pairs them by
        // position.
        adapter.setData(mTitleArrayList, strList);
        adapter.notifyDataSetChanged();
    }
    private GetCityinfoThread mGetCityinfoThread = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPendingTransition(R.anim.slide_in_from_bottom,R.anim.hold, R.anim.hold, R.anim.slide_out_to_bottom);
        setContentView(R.layout.activity_locationcity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BC_NEWCITY);
        // Registered here and unregistered in onDestroy.
        registerReceiver(mCityReceiver, intentFilter);
        findViewById(R.id.city_close).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.city_list);
        mSlideBarView = (CitySideBar) findViewById(R.id.city_slidebar);
        mSlideBarView.setOnTouchingLetterChangedListener(this);

        adapter = new CityMainAdapter(this, this);
        // Uses the stored GPS city name when there is one, otherwise the NOW_LOCATION text.
        if(!TextUtils.isEmpty(Config.getInstance(this).getCityGPSName())){
            adapter.setNewLocation(Config.getInstance(this).getCityGPSName());
        }else{
            adapter.setNewLocation(NOW_LOCATION);
        }
        mListView.setAdapter(adapter);

        // Titles must exist before MSG_SUCCESS is handled, since refreshCityData looks letters up
        // here; the posted message runs only after onCreate returns.
        mTitleArrayList = new ArrayList<String>();
        for (int i = 0; i < TITLE.length; i++) {
            mTitleArrayList.add(TITLE[i]);
        }
        mCityList = new ArrayList<ArrayList<String>>();
        for(int i = 0;i<mTitleArrayList.size();i++){
            mCityList.add(new ArrayList<String>());
        }
        // Hot cities fill index 1 first; refreshCityData then adds the database cities into the
        // other buckets.
        ArrayList<String> hotCityList = mCityList.get(1);
        for(int i=0;i<HOTCITY.length;i++){
            hotCityList.add(HOTCITY[i]);
        }

        mCityListControl = CityListControl.getInstance(this);
        mOriginalCityList = mCityListControl.getAllCityList();

        // Null or empty database: fetch with the thread. Otherwise MSG_SUCCESS is posted directly.
        if(mOriginalCityList == null || mOriginalCityList.size()<1){
            getCityData();
        }else{
            mHandler.sendEmptyMessage(Constants.MSG_SUCCESS);
        }
    }

    /**
     * The thread reports back through mHandler; the dialog is created only once.
     */
    private void getCityData(){
        mGetCityinfoThread = new GetCityinfoThread(this,
                mHandler);
        mGetCityinfoThread.start();
        if(mProgressDialog == null){
            mProgressDialog = Utility.createProgressDialog(this);
        }
    }

    /**
     * Any message dismisses the dialog; only MSG_SUCCESS reloads the database list and rebuilds
     * the sections.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mProgressDialog != null)
                mProgressDialog.dismiss();
            switch (msg.what) {
                // city list is available in the database
                case Constants.MSG_SUCCESS:
                    mOriginalCityList = mCityListControl.getAllCityList();
                    refreshCityData(mOriginalCityList);
                    break;
            }
        }
    };

    @Override
    public void onCitySelected(String cityname) {
        // Filler rows are ignored and the GPS placeholder only toasts; any other name must be
        // found in the database.
        if(NONE_CITY.equals(cityname)){
            // do nothing
        }else if(NOW_LOCATION.equals(cityname)){
            showToast("正在定位");
        }else{
            CityInfoData cityInfo = getCityInfoByName(cityname);
            if(cityInfo == null){
                showToast("获取城市信息错误, 您所在的城市暂无优惠信息");
            }else{
                // The city is kept as the temp name, code and position before the broadcast, so
                // receivers can read it from Config.
                Config.getInstance(this).setTempCityName(cityname);
                Config.getInstance(this).setTempCityCode(cityInfo.getCityId());
                Config.getInstance(this).setTempCityPosition(cityInfo.getCityGps());

                sendBroadcast(new Intent("com.ralbemex.BC_CHANGECITY"));
                finish();
            }


        }
    }

    /**
     * Returns null when the name is not found, which onCitySelected reports with a toast.
     */
    public CityInfoData getCityInfoByName(String cityname){
        return mCityListControl.getAllCityInfo(cityname);
    }


    /**
     * The order here sets the section indexes used by refreshCityData.
     */
    private String[] TITLE = {"GPS定位城市", "热门城市", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private String[] HOTCITY = {"北京市", "上海市", "深圳市", "广州市",
            "天津市", "杭州市", "南京市", "济南市",
            "重庆市", "青岛市", "大连市", "厦门市"};
    private ArrayList<String> mTitleArrayList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_close:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTouchingLetterChanged(int index) {
        // The sidebar index is used directly as the list position.
        mListView.setSelection(index);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCityReceiver != null) {
            unregisterReceiver(mCityReceiver);
        }
    }


    private class CityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (BC_NEWCITY.equals(action)) {
                    // An empty GPS name leaves the current GPS row unchanged.
                    if (!TextUtils.isEmpty(Config.getInstance(LocationCityActivity.this).getCityGPSName())) {
                        adapter.setNewLocation(Config.getInstance(LocationCityActivity.this).getCityGPSName());
                        adapter.notifyDataSetChanged();
                    }

                }
            }

        }

    }
}
