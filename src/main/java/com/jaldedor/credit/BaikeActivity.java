/*
 * Shows a paged list of publish entries that a background thread fetches. Pull-to-refresh reloads
 * page one, and scrolling to the bottom appends the next page. doGetData runs one
 * GetPublishInfoThread at a time, and its replies arrive on mHandler. mHandler either replaces or
 * extends mData, then hands it to the adapter. Page info from the same replies is kept in
 * mRecordCount, which startLoadMore reads to decide whether another page exists.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralbemex.adapters.BaikeAdapter;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.RecordCount;
import com.ralbemex.net.GetPublishInfoThread;
import com.ralbemex.ui.XListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaikeActivity extends BaseActivity implements View.OnClickListener {
	
	XListView mList;
	
	BaikeAdapter mAdapter;
	
	View mFooter;
	
	GetPublishInfoThread mGetInfoThread;
	
	/**
	 * Set by onScroll while the last item is on screen and read when scrolling stops, so a
	 * load-more starts only after the user comes to rest at the bottom.
	 */
	private boolean shouldLoadMore = false;
	
	List<PublishInfo> mData = new ArrayList<PublishInfo>();
	
	/**
	 * Holds the ps, pn and tp values that paging reads; each MSG_PAGE_INFO reply with a non-null
	 * record replaces it wholesale.
	 */
	RecordCount mRecordCount = new RecordCount();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gonglue);
		
		View back = this.findViewById(R.id.back);
		back.setOnClickListener(this);
		
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("信用卡中心");
		
		mList = (XListView) this.findViewById(R.id.list);
		addFooterView();
		mAdapter = new BaikeAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				doGetData(false);
				
			}
		});
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (shouldLoadMore && scrollState == SCROLL_STATE_IDLE) {
					startLoadMore();
				}				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getLastVisiblePosition() == totalItemCount - 1) {
					shouldLoadMore = true;
				}else {
					shouldLoadMore = false;
				}
				
			}
		});
		

		mList.HandleRefresh();
		
		
		
		
	}
	
	@SuppressWarnings("deprecation")
	private void addFooterView() {
		// Guards against adding the footer twice; it starts gone and only doGetData shows it.
		if (mFooter == null) {
			mFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null, false);
			mFooter.setVisibility(View.GONE);
			mList.addFooterView(mFooter);
			
		}
		
	}
	
	private void startLoadMore() {
		// Requests the next page only while pages remain: with pn 2 and tp 3 it asks for page 3,
		// and with pn 3 and tp 3 it does nothing.
		int pn = mRecordCount.getPn();
		if (pn < mRecordCount.getTp()) {
			doGetData(true);
		}
	}
	
	/**
	 * With loadmore false it always asks for page 1; with true it asks for the page after
	 * mRecordCount's current one. A call made while a fetch is still running is dropped without
	 * any message, so a refresh during a load-more, or the reverse, is ignored.
	 */
	private void doGetData(boolean loadmore) {
		if (!Utility.isNetworkConnected(BaikeActivity.this)) {
			showToast(R.string.network_not_connected);
			return;
		}
		if (mGetInfoThread == null || !mGetInfoThread.isRunning()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "1");
			params.put("ps", mRecordCount.getPs()+"");
			if (loadmore) {
				params.put("pn", String.valueOf(mRecordCount.getPn()+1));
			}else {
				params.put("pn", "1");
			}
			String url = Config.getInstance(BaikeActivity.this).getOwnPagerUrl();
			mGetInfoThread = new GetPublishInfoThread(this, mHandler,
					url, params);
			mGetInfoThread.start();
			if (loadmore) {
				// The footer is shown only for load-more; both load-more replies hide it again.
				mFooter.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so the fetch thread's replies run
	 * where views can be touched; the message codes are the ones GonglueActivity defines.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			
			switch (msg.what) {
			// A load replaces the whole list. A null list keeps the old data, but the refresh
			// indicator still stops.
			case GonglueActivity.MSG_LOAD_SUCCESS: {
				mList.stopRefresh();
				@SuppressWarnings("unchecked")
				List<PublishInfo> info = (List<PublishInfo>) msg.obj;
				if(info != null){
					mData.clear();
					mData.addAll(info);
					mAdapter.updateData(mData);
				}	
				break;
			}
			case GonglueActivity.MSG_LOAD_FAIL: {
				mList.stopRefresh();
				showToast(R.string.load_fail);
				break;
			}
			// A load-more appends a page, and a null list leaves the data as is.
			case GonglueActivity.MSG_LOAD_MORE_SUCCESS: {
				mFooter.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<PublishInfo> moreinfo = (List<PublishInfo>) msg.obj;
				if(moreinfo != null){
					mData.addAll(moreinfo);
					mAdapter.updateData(mData);
				}
				break;
			}
			case GonglueActivity.MSG_LOAD_MORE_FAIL: {
				mFooter.setVisibility(View.GONE);
				break;
			}
			// A null record keeps the previous page info, so startLoadMore goes on comparing
			// against the last known values.
			case GonglueActivity.MSG_PAGE_INFO: {
				RecordCount record = (RecordCount) msg.obj;
				if(record != null){
					mRecordCount = record;
				}				
				break;
			}

			}

			
		}	
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
		
	}
	
	
	
}
