/*
 * Shows a paged list of places from an AMap cloud table search, using the shared search keys in
 * FragmentMain and either the GPS center or the configured city center. A pull-to-refresh
 * (onRefresh) resets paging and calls searchByCondition, which builds mQuery and starts an
 * asynchronous search. onCloudSearched turns each returned CloudItem into a POIResultData and
 * appends the page to the adapter. Scrolling to the bottom while idle asks for the next page as
 * long as mCurrentPage is below mTotalPage. isLoading, mCurrentPage and mTotalPage are shared by
 * the scroll listener, the search and the callback, and dealNodata swaps the list for a no-data or
 * network-error view.
 */
package com.jaldedor.credit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.amap.api.cloud.model.AMapCloudException;
import com.amap.api.cloud.model.CloudItem;
import com.amap.api.cloud.model.CloudItemDetail;
import com.amap.api.cloud.model.LatLonPoint;
import com.amap.api.cloud.search.CloudResult;
import com.amap.api.cloud.search.CloudSearch;
import com.ralbemex.adapters.POIAdapter;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.POISearchkeyData;
import com.ralbemex.ui.XListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FragmentLBSList extends Fragment implements
		CloudSearch.OnCloudSearchListener, XListView.IXListViewListener,
		View.OnClickListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "FragmentLBSList";
	private XListView mListView;
	private CloudSearch mCloudSearch;
	private ArrayList<POIResultData> mPOIResult;
	/**
	 * Kept so that onCloudSearched can compare result.getQuery() with it and ignore responses to
	 * an older query.
	 */
	private CloudSearch.Query mQuery;// 当前检索配置，用于展示下一页数据
	/**
	 * mCurrentPage counts the pages already loaded and is sent as the page number of the next
	 * query; mTotalPage is the page count from the last non-empty result.
	 */
	private int mTotalPage = 0, mCurrentPage = 0;// 数据的总页数
	/**
	 * Applied to the query only when the city comes from GPS.
	 */
	private CloudSearch.Sortingrules mSortingrules = new CloudSearch.Sortingrules(
			1);
	private POIAdapter mPOIAdapter;
	private View mNoDataView;
	private View mNetErrorView;
	private SharedPreferences mSp;
	private View mUpFavorableNodata;
	/**
	 * Page size of every query.
	 */
	private static final int SEARCH_RESULT_MAX = 10;
	// 底部刷新
	private View mFooter;

	/**
	 * lastItem and totalItem are written in onScroll and compared in onScrollStateChanged to tell
	 * when the last row is visible.
	 */
	private int lastItem;
	private int totalItem;
	/**
	 * Starts true so that scrolling cannot load a page before the first result arrives; it is
	 * cleared in onCloudSearched and set again after each search is started.
	 */
	private boolean isLoading = true;
	/**
	 * Preference key for the time of the last non-empty result, formatted with mFormat and shown
	 * as the list's refresh time.
	 */
	final String spLastUpdate = "lbslist_detail_update";
	private SimpleDateFormat mFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds only the items of the page being parsed; it is cleared before each page and before
		// a refresh.
		mPOIResult = new ArrayList<POIResultData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lbslist, container, false);
		mCloudSearch = new CloudSearch(getActivity());
		// Registering the listener routes the search results into onCloudSearched.
		mCloudSearch.setOnCloudSearchListener(this);
		mSp = getActivity().getPreferences(Context.MODE_PRIVATE);
		initViews(v, inflater, container);
		mPOIAdapter = new POIAdapter(getActivity());
		mListView.setAdapter(mPOIAdapter);
		// The saved time is shown before the first refresh starts.
		mListView.setRefreshTime(mSp.getString(spLastUpdate, ""));
		mListView.HandleRefresh();
		return v;
	}

	private void initViews(View v, LayoutInflater inflater, ViewGroup container) {
		mListView = (XListView)v.findViewById(R.id.lbslist_list);
		mListView.setXListViewListener(this);
		mNoDataView = v.findViewById(R.id.lbslist_nodata);
		mUpFavorableNodata = mNoDataView.findViewById(R.id.upfavorable_nodata);
		mNoDataView.setOnClickListener(this);
		mUpFavorableNodata.setOnClickListener(this);
		mNetErrorView = v.findViewById(R.id.lbslist_neterror);
		mNetErrorView.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No paging while nothing is listed.
				if(!mPOIAdapter.isEmpty()){
					// Loads the next page only when the last row is visible, scrolling has
					// stopped, no search is running and pages remain; for example, after page 1 of
					// 3, mCurrentPage is 1 and mTotalPage is 3, so the request goes ahead.
					if (totalItem == lastItem
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !isLoading&&mCurrentPage < mTotalPage) {
						searchByCondition();
						// The footer acts as a loading indicator until a refresh or the last page
						// hides it.
						mFooter.setVisibility(View.VISIBLE);
							}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				totalItem = totalItemCount;
			}
		});

		// Inflated without a parent, added once and kept hidden until paging starts.
		mFooter = inflater.inflate(R.layout.loadmore_list_footer, null);
		mListView.addFooterView(mFooter);
		mFooter.setVisibility(View.GONE);
		mListView.setRefreshTime(mSp.getString(spLastUpdate, ""));

	}

	/**
	 * Does nothing before onCreateView has created the adapter; otherwise it stops any running
	 * refresh and starts a new one through the list view.
	 */
	public void startSearch(){
		if (mPOIAdapter != null) {
			mListView.stopRefresh();
			mListView.HandleRefresh();
		}
	}
	

	

	/**
	 * Builds mQuery from the shared key data and a center point, then starts an asynchronous
	 * search; when no center point can be found, no search runs and isLoading is left as it was.
	 */
	private void searchByCondition() {
		if (mCloudSearch != null) {
			POISearchkeyData data = FragmentMain.mPOISearchkeyData;
			LatLonPoint centerPoint = null;
			// Default radius; in GPS mode the radius from the key data is capped at this value.
			int r = 50 * 1000;
			if (Config.getInstance(getActivity()).isGPSCity()) {
				centerPoint = FragmentMain.mNewCenterLocation;
				r = Math.min(50 * 1000, data.getSearchR());
			} else {
				String cityCenter = Config.getInstance(getActivity())
						.getCityPosition();
				if (!TextUtils.isEmpty(cityCenter)) {
					// The city position is expected as "lat,lon"; a malformed value is swallowed
					// by the catch, which leaves centerPoint null, so no search is made.
					String[] cityCenterArr = cityCenter.split(",");
					try {
						double lat = Double.valueOf(cityCenterArr[0]);
						double lon = Double.valueOf(cityCenterArr[1]);
						centerPoint = new LatLonPoint(lat, lon);
					} catch (Exception e) {
					}
				}
			}
			if (centerPoint != null) {
				CloudSearch.SearchBound bound = new CloudSearch.SearchBound(
						centerPoint, r);
				try {
					if (data != null) {
					String keyWord = "";
					if (!TextUtils.isEmpty(data.getBankKey())) {
						String bankkey = data.getBankKey();
						// This special key stands for the user's focus banks, stored as
						// '#'-separated ids; their short names are joined with '|', so ids "a#b"
						// become "shortA|shortB".
						if ("FOCUSBANK_KEY".equals(bankkey)) {
							StringBuilder sb = new StringBuilder();
							String focusBankStr = Config.getInstance(
									getActivity()).getUserFocusBank();
							String[] tempBank = focusBankStr.split("#");
							for (int i = 0; i < tempBank.length; i++) {
								if (sb.length() > 0) {
									sb.append("|");
								}
								sb.append(RalbemexMap.getBankInfoById(
										tempBank[i]).getShortName());
							}
							bankkey = sb.toString();
						}
						keyWord = bankkey;
					}
					mQuery = new CloudSearch.Query(FragmentLBSMap.SHOP_TABLEID,
							keyWord, bound);
						// A level-2 channel filter is added only under a level-1 filter; in the
						// same way, the zone nests under the district and the district under the
						// city.
						if (!TextUtils.isEmpty(data.getChannelKeyLv1())) {
							mQuery.addFilterString("ipcategoryid",
									data.getChannelKeyLv1());
							if (!TextUtils.isEmpty(data.getChannelKeyLv2())) {
								mQuery.addFilterString("icategoryid",
										data.getChannelKeyLv2());
							}
						}
						if (!TextUtils.isEmpty(data.getCityKey())) {
							mQuery.addFilterString("icityid", data.getCityKey());
							if (!TextUtils.isEmpty(data.getPositionKeyLv1())) {
								mQuery.addFilterString("idistrictid",
										data.getPositionKeyLv1());
								if (!TextUtils.isEmpty(data.getPositionKeyLv2())) {
									mQuery.addFilterString("izoneid",
											data.getPositionKeyLv2());
								}
							}
						}
						if (!TextUtils.isEmpty(data.getTypeKey())) {
							mQuery.addFilterString("cptype", data.getTypeKey());
						}
					} else {
						mQuery = new CloudSearch.Query(FragmentLBSMap.SHOP_TABLEID, "",
								bound);
					}
					mQuery.setPageSize(SEARCH_RESULT_MAX);
					// Because mCurrentPage counts the loaded pages, it is also the number of the
					// next page: 0 after a refresh.
					mQuery.setPageNum(mCurrentPage);
					if (Config.getInstance(getActivity()).isGPSCity()) {
						mQuery.setSortingrules(mSortingrules);
					}
				} catch (AMapCloudException e) {
					e.printStackTrace();
				}
				mCloudSearch.searchCloudAsyn(mQuery);// 异步搜索
				// Set after the request is made, so the scroll listener holds off until the
				// callback clears it.
				isLoading = true;
			}
		}
	}

	@Override
	public void onCloudItemDetailSearched(CloudItemDetail cloudItemDetail,
			int rCode) {

	}

	@Override
	public void onCloudSearched(CloudResult result, int rCode) {
		// The callback can arrive after the fragment has been detached; its views are not touched
		// then.
		if (isAdded()) {
			mListView.stopRefresh();
			// On the first page the adapter is reset with mPOIResult, which onRefresh emptied, so
			// new items replace the old ones.
			if (mCurrentPage == 0) {
				mPOIAdapter.resetData(mPOIResult);
				mPOIAdapter.notifyDataSetChanged();
			}
			// Cleared before the result code is checked, so scrolling can retry after a failed
			// search.
			isLoading = false;
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {
					mListView.stopRefresh();
					// A result for a stale query is dropped, and no no-data view is shown for it.
					if (result.getQuery().equals(mQuery)) {// 是否是同一条
						ArrayList<CloudItem> cloudItems = result.getClouds();
						mPOIResult.clear();
						if (cloudItems != null && cloudItems.size() > 0) {
							mSp.edit()
									.putString(spLastUpdate,
											mFormat.format(new Date()))
									.commit();
							mListView.setRefreshTime(mSp.getString(
									spLastUpdate, ""));
							// For a result with 3 pages, the first page makes mCurrentPage 1 and
							// mTotalPage 3; after the third page both are 3, so the footer hides
							// and the scroll listener stops asking.
							mCurrentPage++;
							mTotalPage = result.getPageCount();
							if (mCurrentPage == mTotalPage) {
								mFooter.setVisibility(View.GONE);
							}
							for (CloudItem item : cloudItems) {
								POIResultData itemData = new POIResultData();
								itemData.setId(item.getID());
								itemData.setLongitude(item.getLatLonPoint()
										.getLongitude());
								itemData.setLatitude(item.getLatLonPoint()
										.getLatitude());
								itemData.setName(item.getTitle());
								itemData.setAddress(item.getSnippet());
								itemData.setDistance(item.getDistance() + "");
								// Custom table fields are mapped by column name, and unknown
								// columns are ignored.
								Iterator<Map.Entry<String, String>> iter = item.getCustomfield().entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, String> entry = iter.next();
									Object key = entry.getKey();
									Object val = entry.getValue();
									if ("ctel".equals(key)) {
										itemData.setTelphone(val + "");
									}else if("ctitle".equals(key)){
										itemData.setTitle(val+"");
									}else if("ccontent".equals(key)){
										itemData.setContent(val+"");
									}else if ("icategoryid".equals(key)) {
										itemData.setCategoryId(val + "");
									} else if ("ipcategoryid".equals(key)) {
										itemData.setPCategoryId(val + "");
									} else if ("cbusiness_logo".equals(key)) {
										itemData.setLogo(val + "");
									} else if ("cbank".equals(key)) {
										itemData.setBankList(val + "");
									} else if ("store_id".equals(key)) {
										itemData.setStoreId(val + "");
									} else if ("ipointtype".equals(key)) {
										itemData.setPointType(val + "");
									} else if ("icount".equals(key)) {
										itemData.setShopCount(val + "");
									}else if("cptype".equals(key)){
										itemData.setSaleType(val+"");
									}else if("cbusinessname".equals(key)){
										itemData.setBusinessName(val+"");
									}else if("salelevel".equals(key)){
										itemData.setSaleLevel(val+"");
									}
								}
								mPOIResult.add(itemData);
							}
							// addMore appends this page to the items already in the adapter.
							mPOIAdapter.addMore(mPOIResult);
							mPOIAdapter.notifyDataSetChanged();
						} else {
							dealNodata();
						}
					}
				} else {
					dealNodata();
				}
			} else {
				dealNodata();
			}
		} 
	}

	/**
	 * Hides the list only when mPOIResult is empty; it then shows the network-error view when
	 * offline and the no-data view otherwise.
	 */
	private void dealNodata() {
		if (mPOIResult.isEmpty()) {
			mListView.setVisibility(View.GONE);
			if (Utility.isNetworkConnected(getActivity())) {
				mNetErrorView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
			}else {
				mNetErrorView.setVisibility(View.VISIBLE);
				mNoDataView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// Reset before the network check so that both branches start from page 0.
		mCurrentPage = 0;
		if (Utility.isNetworkConnected(getActivity())) {
			mNoDataView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.GONE);
			mTotalPage = 0;
			mCurrentPage = 0;
			mPOIResult.clear();
			searchByCondition();
		} else {
			// When offline the no-data view keeps its current visibility.
			mNetErrorView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either placeholder retries through a refresh.
		case R.id.lbslist_nodata:
		case R.id.lbslist_neterror:
			mListView.stopRefresh();
			mListView.HandleRefresh();
			break;
		case R.id.upfavorable_nodata:
			Intent intent=new Intent();
			intent.setClass(getActivity(), UpFavorableActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
