/*
 * Shows one topic: a banner header, an intro header and a paged list of places below them.
 * onCreate reads the topic id, builds both headers in initViews, attaches a POIAdapter and asks
 * loadData for page 1. loadData runs DoGetTopicThread, which reports back through mHandler.
 * mHandler stores paging data, fills the headers, and replaces or appends list rows. The list's
 * load-more callback requests the next page while pages remain.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapters.POIAdapter;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.VoucherData;
import com.ralbemex.net.DoGetTopicThread;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.ArrayList;

public class TopicDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private final static boolean DEBUG = false;
    private final static String TAG = "TopicDetailActivity";

    public static final String TOPIC_ID = "TOPIC_ID";
    private String mTopicId;
    /**
     * Paging state from the latest MSG_PAGE_SPLT. getPn is treated as the page just loaded and
     * getTp as the last page; null means no page has been reported yet.
     */
    private RecordCount mRecordCount;

    private View mTopBarView;

    private LoadMoreListView mListView;
    private POIAdapter mAdapter;

    private ImageView mImgView;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private TextView mLookNumView;
    private TextView mIntroView;

    private DoGetTopicThread mDoGetTopicThread;

    /**
     * Built with the no-argument Handler constructor while the activity object is created, so it
     * delivers messages on that thread's looper and may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.MSG_EXCEPTION:
                    dismissProgress();
                    showToast("出问题啦:" + msg.obj);
                    // Called here as after a normal page, so a failed request ends the list's
                    // loading the same way a finished one does.
                    mListView.onLoadComplete();
                    break;
                case Constants.MSG_PAGE_SPLT:
                    mRecordCount = (RecordCount) msg.obj;
                    break;
                case Constants.MSG_TOPIC_INFO:
                    dismissProgress();
                    VoucherData voucherData = (VoucherData) msg.obj;
                    if (voucherData != null) {
                        // Once topic data arrives, the separate top bar is hidden and the banner
                        // header's own back button remains. A null object leaves the screen as it
                        // was.
                        mTopBarView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);

                        String imgUrl = voucherData.getImage();
                        Utility.loadImagePerSwitch(TopicDetailActivity.this, mImgView, imgUrl, R.drawable.default_big_banner, null);
                        mTitleView.setText(voucherData.getTitle());
                        mSubTitleView.setText(voucherData.getSubTitle());
                        mLookNumView.setText(voucherData.getLookNum());
                        mIntroView.setText(voucherData.getIntro());
                    }
                    break;
                case Constants.MSG_UPDATE_DATA:
                    @SuppressWarnings("unchecked")
                    ArrayList<POIResultData> datas = (ArrayList<POIResultData>) msg.obj;
                    // A page number other than 1 means the rows come from a load-more, so they are
                    // appended even if empty. Otherwise they replace the rows, but only when at
                    // least one arrived: with pn 1 and an empty list, the break skips
                    // onLoadComplete and notifyDataSetChanged. The choice reads mRecordCount as
                    // last stored, so it depends on MSG_PAGE_SPLT coming first.
                    if (mRecordCount != null && mRecordCount.getPn() != 1) {// load more
                        mAdapter.addMore(datas);
                    } else if (datas != null && datas.size() >= 1) {// refresh
                        mListView.setVisibility(View.VISIBLE);
                        mAdapter.resetData(datas);
                    } else {
                        break;
                    }
                    mListView.onLoadComplete();
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicdetail);

        mTopicId = getIntent().getStringExtra(TOPIC_ID);
        // initViews adds both list headers, so it runs before the adapter is attached below.
        initViews();

        mAdapter = new POIAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setLoadMoreListen(new LoadMoreListView.OnLoadMore() {

            @Override
            public void loadMore() {
                // Example: pn 2 and tp 3 requests page 3; at pn 3 nothing more is loaded. Before
                // any paging data arrives, the list never loads more.
                if (mRecordCount != null
                        && mRecordCount.getPn() < mRecordCount.getTp()) {
                    loadData(true);
                    mListView.showLoadingHint();
                }
            }
        });
        mListView.onLoadComplete();
        // Progress stays up until MSG_TOPIC_INFO or MSG_EXCEPTION dismisses it.
        loadData(false);
        showProgress();
    }

    private void initViews() {
        mListView = (LoadMoreListView) findViewById(R.id.other_shop_list);

        View view = LayoutInflater.from(this).inflate(R.layout.voucher_banner, null);
        mImgView = (ImageView) view.findViewById(R.id.voucher_banner_img);
        mTitleView = (TextView) view.findViewById(R.id.voucher_title);
        mSubTitleView = (TextView) view.findViewById(R.id.voucher_subtitle);
        mLookNumView = (TextView) view.findViewById(R.id.voucher_look);

        // The banner carries its own back button, made visible here; onClick treats it like
        // topic_back.
        view.findViewById(R.id.voucher_top_back).setOnClickListener(this);
        View topbar = view.findViewById(R.id.voucher_top_back);
        topbar.setVisibility(View.VISIBLE);
        mListView.addHeaderView(view);

        view = LayoutInflater.from(this).inflate(R.layout.topic_brief_intro, null);
        mIntroView = (TextView) view.findViewById(R.id.topic_brief_content);
        mListView.addHeaderView(view);

        // Looked up in the activity layout, not in a header, so mHandler can hide it once data
        // arrives.
        mTopBarView =TopicDetailActivity.this.findViewById(R.id.topic_topbar_main);
        findViewById(R.id.topic_back).setOnClickListener(this);
    }

    private void loadData(boolean isLoadMore) {
        // Only one request at a time: while a thread is still running, a call does nothing.
        if (mDoGetTopicThread == null || !mDoGetTopicThread.isRunning()) {
            String url = Config.getInstance(this).getTopicUrl();
            String pageNum = "1";
            if (isLoadMore) {
                // Without paging data there is no next page number, so a load-more call returns.
                // With pn 2 the request asks for "3".
                if (mRecordCount == null) {
                    return;
                }
                pageNum = (mRecordCount.getPn() + 1) + "";
            }
            String gps = "";
            String cityCode = Config.getInstance(this).getCityCode();
            // GPS coordinates are sent only with a GPS-located city; otherwise an empty string
            // goes out.
            if (Config.getInstance(this).isGPSCity())
                gps = Config.getInstance(this).getCityGPS();

            // 兼容没选择城市
            if (TextUtils.isEmpty(cityCode)) {
                cityCode = "101";
            }

            mDoGetTopicThread = new DoGetTopicThread(this, mHandler, url, cityCode,
                    gps, mTopicId, pageNum, "8");
            mDoGetTopicThread.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topic_back:
            case R.id.voucher_top_back:
                finish();
                break;
        }
    }

}
