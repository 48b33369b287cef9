/*
 * Shows one tab's list of PublishInfo items, fetched a page at a time by a GetPublishInfoThread
 * that posts its results back to mHandler. Pull-to-refresh asks for page 1 and replaces mData.
 * Stopping the scroll at the end of the list asks for the next page and appends it. The page
 * number, page size and page total live in mRecordCount, which the handler replaces when a
 * MSG_PAGE_INFO message arrives, so load-more depends on that message. Only one fetch thread runs
 * at a time.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ralbemex.adapters.GonglueAdapter;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.RecordCount;
import com.ralbemex.net.GetPublishInfoThread;
import com.ralbemex.ui.XListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GonglueFragment extends Fragment {
	private XListView mList;
	private GonglueAdapter mAdapter;
	View mFooter;
	GetPublishInfoThread mGetInfoThread;
	private int mPosition;

	/**
	 * Written by onScroll and read by onScrollStateChanged, so a load starts only when the list
	 * comes to rest with its last row visible.
	 */
	private boolean shouldLoadMore = false;

	List<PublishInfo> mData = new ArrayList<PublishInfo>();

	RecordCount mRecordCount = new RecordCount();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gonglue, container,
				false);
		mList = (XListView) view.findViewById(R.id.list);
		addFooterView();
		mAdapter = new GonglueAdapter(getActivity());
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
				if (shouldLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with 21 items a last visible position of 20 sets the flag, and any
				// earlier position clears it.
				if (view.getLastVisiblePosition() == totalItemCount - 1) {
					shouldLoadMore = true;
				} else {
					shouldLoadMore = false;
				}

			}
		});

		mList.HandleRefresh();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bund = getArguments();
		if(bund != null) {
			mPosition = bund.getInt("position");
		}
	}

	private void addFooterView() {
		if (mFooter == null) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.loadmore_list_footer, null, false);
			mList.addFooterView(view);
			mFooter = view.findViewById(R.id.progressbar);
			mFooter.setVisibility(View.GONE);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment is detached, when there is no activity for
			// showToast and no list to update.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case GonglueActivity.MSG_LOAD_SUCCESS:
				mList.stopRefresh();
				List<PublishInfo> info = (List<PublishInfo>) msg.obj;
				if (info != null) {
					// A refresh replaces every row, while a null payload leaves the old rows in
					// place.
					mData.clear();
					mData.addAll(info);
					mAdapter.updateData(mData);
				}
				break;
			case GonglueActivity.MSG_LOAD_FAIL:
				mList.stopRefresh();
				showToast(R.string.load_fail);
				break;

			case GonglueActivity.MSG_LOAD_MORE_SUCCESS:
				mFooter.setVisibility(View.GONE);
				List<PublishInfo> moreinfo = (List<PublishInfo>) msg.obj;
				if (moreinfo != null) {
					// Load-more only appends, so a page received twice shows its rows twice.
					mData.addAll(moreinfo);
					mAdapter.updateData(mData);
				}
				break;

			case GonglueActivity.MSG_LOAD_MORE_FAIL:
				mFooter.setVisibility(View.GONE);
				break;

			case GonglueActivity.MSG_PAGE_INFO:
				RecordCount record = (RecordCount) msg.obj;
				if (record != null) {
					mRecordCount = record;
				}
				break;
			}
		}
	};

	private void startLoadMore() {
		// For example, at pn 2 of tp 5 this requests page 3, and at pn 5 it requests nothing.
		int pn = mRecordCount.getPn();
		if (pn < mRecordCount.getTp()) {
			doGetData(true);
		}
	}

	private void doGetData(boolean loadmore) {
		if(!isAdded()) {
			return;
		}
		if (!Utility.isNetworkConnected(getActivity())) {
			showToast(R.string.network_not_connected);
		} else {
			// While a fetch is running, a new request is dropped, not queued, so a refresh started
			// during a load-more does nothing.
			if (mGetInfoThread == null || !mGetInfoThread.isRunning()) {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type","0");
				params.put("position", mPosition+"");
				params.put("ps", mRecordCount.getPs() + "");

				if (loadmore) {
					params.put("pn", String.valueOf(mRecordCount.getPn() + 1));
				} else {
					params.put("pn", "1");
				}
				String url = Config.getInstance(getActivity())
						.getOwnPagerUrl();
				mGetInfoThread = new GetPublishInfoThread(getActivity(),
						mHandler, url, params);
				mGetInfoThread.start();
				// Only load-more shows the footer spinner, and both MSG_LOAD_MORE_ replies hide it
				// again.
				if (loadmore) {
					mFooter.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
}
