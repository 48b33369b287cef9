/*
 * Lists offers in a pull-to-refresh XListView, fetching them in pages of six through
 * GetPublishInfoThread, which reports to mHandler. A refresh asks for page 1 and replaces the
 * list, while scrolling to the end while idle asks for the next page and appends it. A separate
 * page-info message stores mRecordCount, whose current page (pn) and page total (tp) decide
 * whether a batch is a first page and whether more remain. The time of the last first-page load is
 * kept in this activity's preferences and shown as the refresh time.
 */
package com.jaldedor.credit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralbemex.adapters.YouhuiAdapter;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.RecordCount;
import com.ralbemex.net.GetPublishInfoThread;
import com.ralbemex.ui.XListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class YouhuiActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView mListView;
    private YouhuiAdapter mAdapter;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Preference key holding the formatted time of the last successful first-page load.
     */
    final String spLastUpdate = "daily_detail_update";
    private View mNodataView;

    private View mFooter;
    /**
     * Set on every scroll: lastItem is one past the last visible row and totalItem is the adapter
     * count, footer and headers included.
     */
    private int lastItem, totalItem;
    /**
     * Starts true so scroll-triggered paging is blocked until the first response arrives.
     */
    private boolean isLoading = true;
    private TextView mTitleView;
    private SharedPreferences mSp;
    private RecordCount mRecordCount;
    private GetPublishInfoThread mGetPublishInfoThread;
    private static final boolean DEBUG=false;
    private static final String TAG="YouhuiActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhui);

        // getPreferences is private to this activity class, so the saved refresh time is not
        // shared with other screens.
        mSp = getPreferences(MODE_PRIVATE);
        mListView = (XListView) findViewById(R.id.youhui_list);
        mTitleView = (TextView) findViewById(R.id.header_title);
        mTitleView.setText("优惠市集");
        mNodataView = findViewById(R.id.youhui_nodata);
        findViewById(R.id.header_back).setOnClickListener(this);

        mFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
        mListView.addFooterView(mFooter);
        // The footer is attached once and only toggled visible while a next page is being fetched.
        mFooter.setVisibility(View.GONE);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging needs three conditions: the list must be scrolled to its last row, have
                // stopped moving, and have no load in flight. It also needs pages left (pn < tp),
                // or no page info yet, in which case loadData(true) itself returns.
                if (totalItem == lastItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    if (mRecordCount == null || mRecordCount.getPn() < mRecordCount.getTp()) {
                        loadData(true);
                        mFooter.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                totalItem = totalItemCount;
            }
        });
        mListView.setXListViewListener(this);

        mAdapter = new YouhuiAdapter(this);

        mListView.setAdapter(mAdapter);
        // An empty string is shown on first launch, before any refresh time has been saved.
        mListView.setRefreshTime(mSp.getString(spLastUpdate, ""));

        // Triggers the list's refresh handling once views, adapter and listener are all in place.
        mListView.HandleRefresh();
    }



    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GonglueActivity.MSG_LOAD_SUCCESS:
                case GonglueActivity.MSG_LOAD_MORE_SUCCESS:
                    isLoading = false;
                    mListView.stopRefresh();
                    ArrayList<PublishInfo> datas = (ArrayList<PublishInfo>) msg.obj;
                    // No page info, or page 1, counts as a fresh load. The refresh time is saved,
                    // and an empty result shows the no-data view and breaks before notifying the
                    // adapter.
                    if (mRecordCount == null || mRecordCount.getPn() == 1) {
                        mSp.edit().putString(spLastUpdate, mFormat.format(new Date())).commit();
                        mListView.setRefreshTime(mSp.getString(spLastUpdate, ""));
                        if (datas == null || datas.size() < 1) {
                            mNodataView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            break;
                        } else {
                            mNodataView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mAdapter.resetData(datas);
                        }
                    } else {
                        // For a later page, the adapter gets the row count before appending, then
                        // the new rows are added after the existing ones.
                        mAdapter.setUpdateFlag(true, mAdapter.getCount());
                        mAdapter.addMoredata(datas);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The footer stays visible while pages remain (pn != tp) and is hidden on the
                    // last page or when no page info exists.
                    if (mRecordCount != null && mRecordCount.getPn() != mRecordCount.getTp()) {

                    } else {
                        // 隐藏加载更多
                        mFooter.setVisibility(View.GONE);
                    }
                    break;
                case GonglueActivity.MSG_PAGE_INFO:
                    // The data case reads mRecordCount, so which page a batch is treated as
                    // depends on the page info received before it.
                    mRecordCount = (RecordCount) msg.obj;
                    mListView.stopRefresh();
                    break;
                case GonglueActivity.MSG_LOAD_FAIL:
                case GonglueActivity.MSG_LOAD_MORE_FAIL:
                case Constants.MSG_EXCEPTION:
                    // Any failure clears isLoading so scrolling can retry, stops the refresh
                    // header, hides the footer and shows msg.obj in a toast.
                    isLoading = false;
                    showToast("出问题啦:" + msg.obj);
                    mListView.stopRefresh();
                    mFooter.setVisibility(View.GONE);
                    break;

            }
        }
    };

    /**
     * Starts at most one request at a time and silently ignores calls while one runs. A refresh
     * asks for page "1"; loading more asks for the stored page plus one, so pn 2 becomes "3".
     * Loading more before any page info arrives sends nothing.
     */
    private void loadData(boolean more) {
        if (mGetPublishInfoThread==null||!mGetPublishInfoThread.isRunning()){
            String url= Config.getInstance(this).getOwnPagerUrl();
            String pn="1";
            if (more&&mRecordCount!=null){
                pn=""+(mRecordCount.getPn()+1);
            }
            else if (more&&mRecordCount==null){
                return;
            }
            HashMap<String,String> reqData=new HashMap<>();
            reqData.put("pn",pn);
            // Each request asks for 6 items of type "2", all sent as strings.
            reqData.put("ps","6");
            reqData.put("type","2");
            isLoading=true;
            mGetPublishInfoThread=new GetPublishInfoThread(this,mHandler,url,reqData);
            mGetPublishInfoThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }
}
