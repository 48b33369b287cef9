/*
 * Lists shops for the business id passed in the BUSINESS_ID extra, one page at a time. loadData
 * starts a DoGetOthershopThread with the configured URL, the city code, the business id and a page
 * string, and the thread reports back through mHandler. MSG_PAGE_SPLT stores the paging state in
 * mRecordCount, and MSG_UPDATE_DATA delivers a list of shops. The handler replaces or appends that
 * list depending on the current mRecordCount. The load-more callback, loadData and the handler all
 * read mRecordCount, so the page requested next depends on the last paging message received.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ralbemex.adapters.OtherShopAdapter;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.ShopInfoData;
import com.ralbemex.net.DoGetOthershopThread;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;

import java.util.ArrayList;

public class OtherShopActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OtherShopActivity";
    private static final boolean DEBUG = false;
    
    /**
     * Intent extra key for the business id; if the extra is absent, mBusinessId stays null and is
     * passed to the thread as is.
     */
    public static final String BUSINESS_ID = "BUSINESS_ID";
    
    private String mBusinessId;
    private LoadMoreListView mListView;
    private View mNodataView;
    private DoGetOthershopThread mDoGetOthershopThread;
    /**
     * Set only by MSG_PAGE_SPLT messages. Until the first one arrives, load-more requests nothing
     * and every data message is treated as the first page.
     */
    private RecordCount mRecordCount;
    
    private OtherShopAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othershop);
        
        mBusinessId = getIntent().getStringExtra(BUSINESS_ID);
        
        mListView = (LoadMoreListView) findViewById(R.id.other_shop_list);
        View back = findViewById(R.id.other_shop_back);
        back.setOnClickListener(this);
        
        mNodataView = findViewById(R.id.othershop_nodata);
        
        mAdapter = new OtherShopAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {
            @Override
            public void loadMore() {
                // Example: with getPn() 1 and getTp() 3, this requests page 2; once getPn()
                // reaches 3, the callback does nothing.
                if (mRecordCount != null) {
                    if (mRecordCount.getPn() < mRecordCount.getTp()) {
                        loadData(true);
                        mListView.showLoadingHint();
                    }
                }
            }
        });
        
        loadData(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.other_shop_back:
            finish();
            break;
        }
    }
    
    private void loadData(boolean more) {
        // Only one request runs at a time; a call made while the thread is still running is
        // dropped, not queued.
        if (mDoGetOthershopThread == null || !mDoGetOthershopThread.isRunning()) {
            String url = Config.getInstance(this).getOtherShopUrl();
            String pnStr = "1";
            if (more) {
                if (mRecordCount == null) {
                    return;
                }
                // The next page is one past the last reported one; for example, getPn() 2 gives
                // "3".
                pnStr = "" + (mRecordCount.getPn() + 1);
            }
            String cityId = Config.getInstance(this).getCityCode();
            // A null or empty city code falls back to the fixed value "101".
            if (TextUtils.isEmpty(cityId)) {
                cityId = "101";
            }
            mDoGetOthershopThread = new DoGetOthershopThread(this, mHandler, url, cityId, mBusinessId, pnStr, "15");
            mDoGetOthershopThread.start();
        }
    }
    
    /**
     * Created with no Looper while the activity is constructed, so messages are handled on the
     * main thread and may change views directly.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.MSG_EXCEPTION: {
                    String text = "出问题啦:" + msg.obj;
                    showToast(text);
                    break;
                }
                case Constants.MSG_PAGE_SPLT: {
                    mRecordCount = (RecordCount) msg.obj;
                    break;
                }
                case Constants.MSG_UPDATE_DATA: {
                    ArrayList<ShopInfoData> result = (ArrayList<ShopInfoData>) msg.obj;
                    // Chooses between replace and append from whatever mRecordCount holds when the
                    // data arrives: null or page 1 replaces the adapter data, and any later page
                    // appends.
                    if (mRecordCount == null || mRecordCount.getPn() == 1) {
                        if (result == null || result.size() < 1) {
                            mNodataView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            // An empty first page hides the list and leaves before onLoadComplete
                            // and notifyDataSetChanged run.
                            break;
                        }
                        mNodataView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mAdapter.resetData(result);
                    } else {
                        mAdapter.addMore(result);
                    }
                    
                    // Reached after both a replace and an append, ending the loading state begun
                    // by the load-more callback.
                    mListView.onLoadComplete();
                    mAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
