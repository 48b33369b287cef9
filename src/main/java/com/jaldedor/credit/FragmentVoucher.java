/*
 * Voucher tab: loads pages of vouchers for the saved city, the chosen sort order and the focused
 * banks, puts type "1" items in a looping banner and the rest in a list, and loads further pages
 * as the user scrolls. A page-1 load comes from onRefresh via loadData(false); refreshCity, a
 * filter choice and a tap on the error or empty view call mListView.HandleRefresh, and so does
 * view creation. DoGetVoucherThread replies through mHandler: MSG_PAGE_SPLT stores paging state in
 * mRecordCount, MSG_UPDATE_DATA delivers items, MSG_EXCEPTION an error. isLoading and mRecordCount
 * are shared by the scroll listener, loadData and the handler, and the item branch reads
 * mRecordCount to tell the first page from later ones.
 */
package com.jaldedor.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapters.VoucherAdapter;
import com.ralbemex.adapters.VoucherBannerAdapter;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.VoucherData;
import com.ralbemex.filter.VoucherFilterView;
import com.ralbemex.net.DoGetVoucherThread;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.ui.XListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentVoucher extends Fragment implements MainActivity.ITabFocusChange,
		XListView.IXListViewListener, View.OnClickListener, VoucherFilterView.FilterMenuSelectedCallbak
{
	private static final String TAG = "FragmentVoucher";
	private static final boolean DEBUG = false;

	/**
	 * Receiving this action reloads the list from page 1 and updates the title to the saved city
	 * name.
	 */
	public static final String BC_VOUCHER_REFRESH = "com.ralbemex.Action.BC_VOUCHER_REFRESH";
	
    /**
     * Sent as the page size of each request, and also the least item count the list must hold
     * before scrolling may load more.
     */
    public static final int MAXPAGECOUNT = 4;
	
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private VoucherAdapter mAdapter;
	private XListView mListView;
	
	private View mNetErrorView;
	private View mNoDataView;
	private View mBannerHeader;
	private VoucherBannerAdapter mVBAdapter;
	private NewLooperPager mBannerPager;
	private TextView mTitleView;
	/**
	 * FILTER_MENU and FILTER_TYPE are parallel by index through mFilterPos: menu entry 1 sends
	 * "distance". An entry added to one needs its partner in the other.
	 */
	public static final String[] FILTER_MENU = { "优惠最大", "离我最近", "人气最高" };
	public static final String[] FILTER_TYPE = { "sale", "distance", "hot" };
	private int mFilterPos = 0;
	private VoucherFilterView mFilterMenu;
	private TextView mFilterView;
	private View mFooter;
	/**
	 * Starts true so scrolling cannot load more before the first page arrives. It is cleared when
	 * a voucher list or a request error arrives.
	 */
	private boolean isLoading = true;
	LinearLayout mDotsContainer;
	/**
	 * SharedPreferences key holding the last successful first-page load time as formatted text.
	 */
	final String spLastUpdate = "voucher_detail_update";
	/**
	 * Gap between banner dots in dp; showBanner turns it into pixels.
	 */
	final int  mBannerPaddingDp = 5;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BC_VOUCHER_REFRESH);
		// Registered in onCreate and removed in onDestroy, so the receiver outlives any single
		// view; refreshCity therefore checks the views for null.
		getActivity().registerReceiver(mVoucherBCReceiver, filter);
		
		// Built once per fragment; choices come back through onFilterMenuSelected.
		mFilterMenu = new VoucherFilterView(getActivity(), FILTER_MENU, this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mVoucherBCReceiver != null)
		{
			getActivity().unregisterReceiver(mVoucherBCReceiver);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.fragment_voucher, null);
		mNetErrorView = v.findViewById(R.id.voucher_neterror);
		mNetErrorView.setOnClickListener(this);
		mNoDataView = v.findViewById(R.id.voucher_nodata);
		mNoDataView.setOnClickListener(this);
		mTitleView = (TextView) v.findViewById(R.id.voucher_title);
		mListView = (XListView) v.findViewById(R.id.voucher_list);

		mFilterView = (TextView) v.findViewById(R.id.voucher_filter);
		mFilterView.setOnClickListener(this);
		mFilterView.setText(FILTER_MENU[mFilterPos]);

		mBannerHeader = inflater.inflate(R.layout.voucher_banner_header, null);
		mBannerPager = (NewLooperPager) mBannerHeader.findViewById(R.id.voucher_banner_pagger);
		mDotsContainer = (LinearLayout) mBannerHeader.findViewById(R.id.voucher_banner_dots);
		mVBAdapter = new VoucherBannerAdapter(inflater);
		mBannerPager.setAdapter(mVBAdapter);
		// ListView header and footer views are added before setAdapter, which older platform
		// ListViews require.
		mListView.addHeaderView(mBannerHeader);
		
        mFooter = inflater.inflate(R.layout.loadmore_list_footer, container, false);  
        mListView.addFooterView(mFooter);
        // Hidden until a load-more request starts, and hidden again on the last page or on an
        // error.
        mFooter.setVisibility(View.GONE); 

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() 
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Counts include the banner header and footer. Example: totalItem 10 and lastItem
                // 8 gives 8 <= 8, so load-more is tried once scrolling stops.
                if (totalItem >= MAXPAGECOUNT && (totalItem - 2) <= lastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
                {
            		// With mRecordCount null this passes, but loadData(true) then returns without
            		// a request.
            		if(!isLoading && (mRecordCount == null || mRecordCount.getPn() < mRecordCount.getTp()))
                    {
                        loadData(true);
                        mFooter.setVisibility(View.VISIBLE);                
                    }
                }
            }
 
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
            {  
	            // lastItem is the position just past the last visible row, i.e. the count of rows
	            // up to the bottom of the screen.
	            lastItem = firstVisibleItem + visibleItemCount ;  
	            totalItem = totalItemCount;  
            }  
        });
		mAdapter = new VoucherAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		
		mSp = getActivity().getPreferences(Context.MODE_PRIVATE);
		// Before any successful load the stored time is the empty default.
		mListView.setRefreshTime(mSp.getString(spLastUpdate, ""));
		mListView.HandleRefresh();

		return v;
	}
	
    private int lastItem; 
    private int totalItem; 

	private DoGetVoucherThread mDoGetVoucherThread;
	private RecordCount mRecordCount;
	private SharedPreferences mSp;
	
	private void loadData(boolean isMore)
	{
		// A page-1 reload, after a refresh or a filter or city change, takes over from a request
		// still running, whose replies then go nowhere. A load-more call while a request runs does
		// nothing.
		if (!isMore && mDoGetVoucherThread != null && mDoGetVoucherThread.isRunning())
		{
			// Giving the old thread a fresh Handler sends its later messages to a handler that
			// does nothing with them, so they cannot overwrite the new page 1.
			mDoGetVoucherThread.setHandler(new Handler());
			mDoGetVoucherThread = null;
		}
		if (mDoGetVoucherThread == null || !mDoGetVoucherThread.isRunning())
		{
			String url = Config.getInstance(getActivity()).getVoucherUrl();
			
	        String pn = "1";
	        if( isMore )
	        {
	            if(mRecordCount == null)
	            {
	                return;
	            }
	            
	            // Load-more asks for the page after the current one: pn 2 gives "3". Without
	            // paging info there is no next page to ask for, so nothing starts.
	            pn = "" + (mRecordCount.getPn() + 1);
	        }
	        
            String localGps = "";
            String cityCode = Config.getInstance(getActivity()).getCityCode();
            // GPS coordinates are sent only when the city was chosen by GPS; otherwise an empty
            // string goes out.
            if(Config.getInstance(getActivity()).isGPSCity())
            {
                localGps = Config.getInstance(getActivity()).getCityGPS();
            }
	        if(TextUtils.isEmpty(cityCode))
	        {
	        	// With no saved city code the request uses this fixed code.
	        	cityCode = "101";
	        }
	        
	        // Set before the thread starts so the scroll listener cannot queue a second request
	        // meanwhile.
	        isLoading = true;
	        
	        String bankId = Config.getInstance(getActivity()).getUserFocusBank();
			mDoGetVoucherThread = new DoGetVoucherThread(getActivity(), mHandler, url, cityCode, localGps, FILTER_TYPE[mFilterPos], bankId, pn, "" + MAXPAGECOUNT);
			mDoGetVoucherThread.start();
		}
	}
	
    private BroadcastReceiver mVoucherBCReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if(intent != null && BC_VOUCHER_REFRESH.equals(intent.getAction()))
        	{
        		refreshCity();
        	}
        }
    };

	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			if(!isAdded())
			{
				return;
			}
			
			super.handleMessage(msg);
			switch(msg.what)
			{
				case Constants.MSG_PAGE_SPLT: // 获取分页信息
				    // Stored for the item branch below and for the scroll listener's next-page
				    // check.
				    mRecordCount = (RecordCount)msg.obj;
                    
				    mListView.stopRefresh();
				    break;
				    
				case Constants.MSG_UPDATE_DATA: //获取城市商户优惠信息
				    isLoading = false;
					ArrayList<VoucherData> datas = (ArrayList<VoucherData>)msg.obj;
					ArrayList<VoucherData> bannerDatas = new ArrayList<VoucherData>();
					ArrayList<VoucherData> shopDatas = new ArrayList<VoucherData>();
					for (VoucherData vd : datas)
					{
						// Type "1" items go to the banner and all others to the list.
						if ("1".equals(vd.getType()))
						{
							bannerDatas.add(vd);
						} else
						{
							shopDatas.add(vd);
						}
					}
					
	                // Page 1, or no paging info, replaces the list; any other page appends.
	                // Example: pn 2 adds its shop items after the current ones.
	                if(mRecordCount != null && mRecordCount.getPn() != 1)
                    {
	                    // Later pages append the shop items only.
	                    mAdapter.setUpdateFlag(true, mAdapter.getCount());
	                    mAdapter.addMoredata(shopDatas);                    
	                }
	                else
	                {
	                    mListView.stopRefresh();
	                    // The stored time uses mFormat, such as "yyyy-MM-dd HH:mm:ss", and is
	                    // shown at once as the refresh time.
	                    mSp.edit().putString(spLastUpdate,  mFormat.format(new Date())).commit();
	                    mListView.setRefreshTime(mSp.getString(spLastUpdate, ""));
	                    // An empty first page shows the no-data view; break leaves the switch
	                    // before the notify and footer steps.
	                    if(null == datas || datas.size() < 1)
	                    {
	                        mNoDataView.setVisibility(View.VISIBLE);
	                    	mListView.setVisibility(View.GONE);
	                    	break;
	                    }
	                    else
	                    {
	                        mNoDataView.setVisibility(View.GONE);
	                    	mListView.setVisibility(View.VISIBLE);
							// The banner is set only from a first page; appended pages never touch
							// it.
							if (bannerDatas.size() > 0)
							{
								mBannerHeader.setVisibility(View.VISIBLE);
								mVBAdapter.updateBannerData(bannerDatas);
								mVBAdapter.notifyDataSetChanged();
								showBanner(bannerDatas);
							} else
							{
								mBannerHeader.setVisibility(View.GONE);
							}
		                    mAdapter.resetData(shopDatas);
	                    }
	                }
	                
					mAdapter.notifyDataSetChanged();
					
					// Example: pn 3 with tp 3 is the last page, so the footer hides; it also hides
					// without paging info.
					if(mRecordCount == null || mRecordCount.getPn() == mRecordCount.getTp())
					{
					    mFooter.setVisibility(View.GONE);
					}
					break;
				case Constants.MSG_EXCEPTION: // request error
					// Clearing isLoading lets the next scroll retry; dealNodata only changes views
					// for the first page, so a failed load-more keeps the rows already shown.
					isLoading = false;
					showToast("出问题啦:"+msg.obj);
					mListView.stopRefresh();
					mFooter.setVisibility(View.GONE);
					dealNodata();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onTabFocusChanged(boolean hasFocus)
	{
	}

	
	private void showBanner(ArrayList<VoucherData> bannerDatas)
	{
		if(bannerDatas == null || !isAdded())
		{
			return;
		}
		
		// Removes every pending message and runnable queued on mHandler, including any
		// voucher-thread messages still waiting in the queue.
		mHandler.removeCallbacksAndMessages(null);
		
		// Example: density 2.0 gives 2.0 * 5 = 10 px of left padding on each dot after the first.
		int padding = (int)(getResources().getDisplayMetrics().density * mBannerPaddingDp);
		mDotsContainer.removeAllViews();
		for(int i = 0; i < bannerDatas.size(); i++)
		{
			ImageView img = new ImageView(getActivity());
			if(i == 0)
			{
				img.setImageResource(R.drawable.guide_pot_sel);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else
			{
			    img.setImageResource(R.drawable.guide_pot_nor);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setPadding(padding, 0, 0, 0);
			}
			mDotsContainer.addView(img);
		}
		// With one banner or none the dots are hidden.
		if(mDotsContainer.getChildCount() <= 1)
		{
			mDotsContainer.setVisibility(View.GONE);
		}
		else
		{
			mDotsContainer.setVisibility(View.VISIBLE);
		}
		
        // The dot-tracking listener is set only when the banner adapter reports more than one
        // page.
        if(mVBAdapter.getCount() > 1)
        {
			mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
			{
				@Override
				public void onPageSelected(int position)
				{
					// The pager position is folded onto the adapter count: position 7 with count 3
					// selects dot 1.
					int realNum = position % mVBAdapter.getCount();
					for(int i = 0; i < mDotsContainer.getChildCount(); i++)
					{
						ImageView iv = (ImageView)mDotsContainer.getChildAt(i);
						if(i == realNum)
						{
							iv.setImageResource(R.drawable.guide_pot_sel);
						}
						else
						{
							iv.setImageResource(R.drawable.guide_pot_nor);
						}
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) 
				{
	
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) 
				{
	
				}
			});
		}
	}
	
	@Override
	public void onRefresh()
	{
		// Without a network no request starts; the network-error view replaces the list.
		if(Utility.isNetworkConnected(getActivity()))
		{
			mNoDataView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			loadData(false);
		}
		else
		{
			mNetErrorView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	private void showToast(String info)
	{
		Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
	}

	private void refreshCity()
	{
		// The broadcast can arrive before a view exists, when these fields are still null.
		if(mListView != null)
		{
			mListView.stopRefresh();
			mListView.HandleRefresh();
		}
		
		if(mTitleView != null)
		{
			mTitleView.setText(Config.getInstance(getActivity()).getCityName());
		}
	}

	private void dealNodata()
	{
		// Only a first page or unknown paging state switches views; connectivity picks the
		// network-error view or the no-data view.
		if(mRecordCount == null || mRecordCount.getPn() == 1)
		{
			mListView.setVisibility(View.GONE);

			if (Utility.isNetworkConnected(getActivity()))
			{
				mNetErrorView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
			}
			else
			{
				mNetErrorView.setVisibility(View.VISIBLE);
				mNoDataView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
        {
            case R.id.voucher_filter:
                mFilterMenu.showMenu(mFilterView);
                break;
            case R.id.voucher_neterror:  //加载失败
            case R.id.voucher_nodata:
                // Both the error view and the empty view retry by stopping any refresh in progress
                // and starting a new one.
                mListView.stopRefresh();
                mListView.HandleRefresh();
            	break;
        }
	}

	@Override
	public void onFilterMenuSelected(int pos)
	{
		// Stored before the refresh so the next request sends the matching FILTER_TYPE entry.
		mFilterPos = pos;
		mFilterView.setText(FILTER_MENU[mFilterPos]);
		mListView.HandleRefresh();
	}
	
}
