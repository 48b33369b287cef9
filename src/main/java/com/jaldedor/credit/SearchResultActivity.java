/*
 * Shows paged AMap cloud-search results for the keyword received under SEARCH_KEY_WORD.
 * handleIntent resets paging and results and calls searchByCondition, which sends an asynchronous
 * query bounded either by a 50000 radius around FragmentMain.mNewCenterLocation or by the
 * configured city name. onCloudSearched turns each returned item into POIResultData, appends the
 * page to the adapter and advances mCurrentPage. The load-more list asks for further pages while
 * pages remain, and after the last page an upload footer replaces the list's own footer.
 */
package com.jaldedor.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.amap.api.cloud.model.AMapCloudException;
import com.amap.api.cloud.model.CloudItem;
import com.amap.api.cloud.model.CloudItemDetail;
import com.amap.api.cloud.model.LatLonPoint;
import com.amap.api.cloud.search.CloudResult;
import com.amap.api.cloud.search.CloudSearch;
import com.ralbemex.adapters.POIAdapter;
import com.ralbemex.data.POIResultData;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.utils.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener, CloudSearch.OnCloudSearchListener {

	private static final String TAG = "SearchResultActivity";
	private static final boolean DEBUG = false;
	public static final String SEARCH_KEY_WORD = "SEARCH_KEY_WORD";
	private String mInputValue;
	/**
	 * The last query sent; a result whose query does not equal this one is ignored in
	 * onCloudSearched.
	 */
	private CloudSearch.Query mQuery;
	private EditText mInputView;
	private CloudSearch mCloudSearch;
	private POIAdapter mPOIAdapter;
	private ArrayList<POIResultData> mPOIResult;
	private LoadMoreListView mListView;
	private int mTotalPage = 0;
	/**
	 * Counts the pages loaded so far and also serves as the page number of the next request, so
	 * the first request asks for page 0.
	 */
	private int mCurrentPage = 0;
	private static final int SEARCH_RESULT_MAX = 20;
	private CloudSearch.Sortingrules mSortingrules = new CloudSearch.Sortingrules(1);
	private View mNoDataView;
	private View mUpFavorableNodata;
	private View upFavorableFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		mPOIResult = new ArrayList<POIResultData>();
		mCloudSearch = new CloudSearch(this);
		mCloudSearch.setOnCloudSearchListener(this);
		initViews();
		mPOIAdapter = new POIAdapter(this);
		mListView.setAdapter(mPOIAdapter);
		handleIntent(this.getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * onNewIntent sends a new keyword here, so the page counters and shown results are cleared
	 * before the first page of the new search is requested.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			mInputValue = intent.getStringExtra(SEARCH_KEY_WORD);
			mInputView.setText(mInputValue);
			mInputView.setSelection(mInputValue.length());
			mTotalPage = 0;
			mCurrentPage = 0;
			mPOIResult.clear();
			mPOIAdapter.resetData(mPOIResult);
			mPOIAdapter.notifyDataSetChanged();
			searchByCondition();
		}
	}

	private void initViews() {
		mInputView = (EditText) findViewById(R.id.search_result_input);
		mNoDataView = findViewById(R.id.search_result_nodata);
		mUpFavorableNodata = mNoDataView.findViewById(R.id.upfavorable_nodata);
		mNoDataView.setOnClickListener(this);
		mListView = (LoadMoreListView) findViewById(R.id.search_result_list);
		mListView.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {
			@Override
			public void loadMore() {
				// Another page is requested while pages remain: mCurrentPage counts those loaded.
				if (mCurrentPage < mTotalPage) {
					searchByCondition();
				}
			}
		});
		findViewById(R.id.search_result_close).setOnClickListener(this);
		findViewById(R.id.search_result_input).setOnClickListener(this);
		findViewById(R.id.search_result_clear).setOnClickListener(this);
		mUpFavorableNodata.setOnClickListener(this);
	}

	/**
	 * In GPS mode with no center point yet, the method returns before any request, so no loading
	 * hint and no results appear.
	 */
	private void searchByCondition() {
		if (null != mCloudSearch) {
			// 默认上海全城搜索
			String cityName = Config.getInstance(this).getCityName();
			if (TextUtils.isEmpty(cityName)) {
				// An empty configured city name falls back to a fixed default city.
				cityName = "上海市";
			}
			CloudSearch.SearchBound searchBound = null;
			// GPS定位城市时以中心点周边搜索，否则按城市搜索
			if (Config.getInstance(this).isGPSCity()) {
				LatLonPoint centerPoint = FragmentMain.mNewCenterLocation;
				if (null == centerPoint) {
					return;
				}
				searchBound = new CloudSearch.SearchBound(centerPoint, 50000);
			} else {
				searchBound = new CloudSearch.SearchBound(cityName);
			}
			try {
				mQuery = new CloudSearch.Query(FragmentLBSMap.SHOP_TABLEID, mInputValue,
						searchBound);
				mQuery.setPageSize(SEARCH_RESULT_MAX);
				mQuery.setPageNum(mCurrentPage);
			} catch (AMapCloudException e) {
				e.printStackTrace();
			}
			// The loading hint is cleared by onLoadComplete at the start of onCloudSearched,
			// whatever the result code.
			mListView.showLoadingHint();
			mCloudSearch.searchCloudAsyn(mQuery);// 异步搜索
		}
	}

	@Override
	public void onClick(View v) {
		// One intent is built for every click; only the two upload cases use it.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.search_result_close:
			this.finish();
			break;
		case R.id.search_result_input:
			callSearchPop(mInputValue);
			break;
		case R.id.search_result_clear:
			callSearchPop("");
			// When the list reports footViewType 1 and an upload footer has been added, that
			// footer is swapped back for the list's own footer.
			if (mListView.footViewType == 1 && upFavorableFooter != null) {
				mListView.removeFooterView(upFavorableFooter);
				mListView.addFooter();
			}
			break;
		case R.id.search_result_nodata:
			// Tapping the no-data view retries the same keyword from page 0 and hides the view
			// until a new result arrives.
			mTotalPage = 0;
			mCurrentPage = 0;
			searchByCondition();
			mNoDataView.setVisibility(View.GONE);
			break;
		case R.id.upfavorable_nodata:
			intent.setClass(this, UpFavorableActivity.class);
			this.startActivity(intent);
			break;
		case R.id.upload_favorable_list_footer:
			intent.setClass(this, UpFavorableActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * SearchActivity prefills its box with this value; passing "" opens it blank. This screen
	 * finishes so only one of the two screens remains.
	 */
	private void callSearchPop(String value) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(SEARCH_KEY_WORD, value);
		SearchResultActivity.this.startActivity(intent);
		SearchResultActivity.this.finish();
	}

	@Override
	public void onCloudItemDetailSearched(CloudItemDetail item, int rCode) {

	}

	@Override
	public void onCloudSearched(CloudResult result, int rCode) {
		mListView.onLoadComplete();
		// A result code of 0 is the success path here; any other code shows the no-data view only
		// if nothing has been listed yet.
		if (rCode == 0) {
			if (null != result && result.getQuery() != null) {
				if (result.getQuery().equals(mQuery)) {
					ArrayList<CloudItem> cloudItems = result.getClouds();
					// mPOIResult holds only the current page. addMore appends it to the adapter,
					// so the adapter keeps every page loaded so far.
					mPOIResult.clear();
					if (cloudItems != null && cloudItems.size() > 0) {
						mNoDataView.setVisibility(View.GONE);
						// The counter advances only for a non-empty page; an empty page leaves
						// paging unchanged.
						mCurrentPage += 1;
						mTotalPage = result.getPageCount();

						for (CloudItem item : cloudItems) {
							POIResultData itemData = new POIResultData();
							itemData.setId(item.getID());
							itemData.setLongitude(item.getLatLonPoint()
									.getLongitude());
							itemData.setLatitude(item.getLatLonPoint()
									.getLatitude());
							itemData.setName(item.getTitle());
							itemData.setAddress(item.getSnippet());
							// Values are turned into strings with + "", so a null distance or
							// custom field becomes the text "null".
							itemData.setDistance(item.getDistance() + "");
							// Custom fields are copied by exact key name; keys not listed below
							// are ignored.
							Iterator iter = item.getCustomfield().entrySet()
									.iterator();
							while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter.next();
								Object key = entry.getKey();
								Object val = entry.getValue();
								if ("ctel".equals(key)) {
									itemData.setTelphone(val + "");
								} else if ("ctitle".equals(key)) {
									itemData.setTitle(val + "");
								} else if ("ccontent".equals(key)) {
									itemData.setContent(val + "");
								} else if ("icategoryid".equals(key)) {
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
								} else if ("cptype".equals(key)) {
									itemData.setSaleType(val + "");
								} else if ("salelevel".equals(key)) {
									itemData.setSaleLevel(val + "");
								}
							}
							mPOIResult.add(itemData);
						}
						mPOIAdapter.addMore(mPOIResult);
						mPOIAdapter.notifyDataSetChanged();
						
						// 添加有奖上传

						Log.d("UpFavorableActivity", "mTotalPage=" + mTotalPage);
						Log.d("UpFavorableActivity", "mCurrentPage=" + mCurrentPage);
						// The upload footer replaces the loading footer once the last page is in.
						if (mCurrentPage == mTotalPage) {
							upFavorableFooter = LayoutInflater.from(this).inflate(
									R.layout.upfavorable_list_footer, null);
							upFavorableFooter.setOnClickListener(this);
							mListView.removeFooter();
							mListView.addFooterView(upFavorableFooter);
						}
					} else if (mPOIAdapter.isEmpty()) {
						mNoDataView.setVisibility(View.VISIBLE);
						mUpFavorableNodata.setVisibility(View.VISIBLE);
					}
				}
			} else if (mPOIAdapter.isEmpty()) {
				mNoDataView.setVisibility(View.VISIBLE);
				mUpFavorableNodata.setVisibility(View.VISIBLE);
			}

		} else if (mPOIAdapter.isEmpty()) {
			mNoDataView.setVisibility(View.VISIBLE);
			mUpFavorableNodata.setVisibility(View.VISIBLE);
		}
	}

}
