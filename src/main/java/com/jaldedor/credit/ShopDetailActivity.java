/*
 * Shows one shop's detail page. It reads the shop id, name and GPS extras from the launching
 * intent, starts a background detail request, and fills the header, address, like and collect
 * counts, branch entry and per-bank offer tabs when mHandler receives the result. The same handler
 * receives messages from the like, collect and correction requests, and it dismisses the progress
 * indicator on every message. onClick drives all user actions, including a two-step error report
 * whose chosen type waits in wrongType until the user confirms. Most click paths read
 * mShopInfoData, so they expect the detail to have loaded.
 */
package com.jaldedor.credit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.data.BankInfo;
import com.ralbemex.data.BankSaleData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.ShopInfoData;
import com.ralbemex.database.CollectControl;
import com.ralbemex.net.DoGetDetailThread;
import com.ralbemex.net.PraiseCollectThread;
import com.ralbemex.net.ShopInfoCorrectThread;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.NewScrollView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.ArrayList;

/**
 * LBS商户详情页面
 */
public class ShopDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra keys. This screen reads all three in onCreate and writes SHOP_NAME and
     * GPS_VALUE into the intent that opens the map screen.
     */
    public final static String SHOP_ID = "SHOP_ID";
    public final static String GPS_VALUE = "GPS_VALUE";
    public final static String SHOP_NAME = "SHOP_NAME";
    /**
     * Scroll offset at which the floating top bar switches between shown and hidden; see the
     * scroll listener in initViews.
     */
    private static final int SCROLL_TOP_VALUE = 10;
    private final static boolean DEBUG = false;
    private static final String TAG = "ShopDetailActivity";

    private String mShopName;
    private String mShopId;
    private String mGps;
    /**
     * Share text for the bank tab shown last, built in setBankMsg; it stays null until a bank tab
     * has been shown.
     */
    private String mShareStr;
    /**
     * Bank short names joined by spaces and sale types joined by "_", built in showDetailInfo and
     * stored in the local collection record.
     */
    private String mBankList;
    private String errorNotifyFlagString;
    private ShopInfoData mShopInfoData;
    /**
     * Whether the top bar was last animated in, so each animation starts only when the state
     * changes. It starts true, and showDetailInfo sets it to false after playing the out
     * animation.
     */
    private boolean mTopIsShow = true;
    private Animation mTranInAnimation;
    private Animation mTranOutAnimation;
    /**
     * Local store of collected shops, keyed by shop id; the collect icon reflects this store, not
     * the server.
     */
    private CollectControl mCollectControl;
    private ShopInfoCorrectThread shopInfoCorrectThread;

    private View mTopBarView;
    private View mHideAddress;
    private View mBottomBarView;
    private View mOtherEnterView;
    private NewScrollView mScrollView;
    private TextView mTitleView1;
    private TextView mTitleView2;
    private TextView mAddressView1;
    private TextView mAddressView2;
    private ImageView mCallView1;
    private ImageView mCallView2;
    private ImageView mImgView;
    private TextView mGoodView;
    private TextView mCollectView;
    private TextView mShareView;
    private TextView mOtherTitleView;
    private TextView mBankMsgContent;
    private TextView mBankMsgTitle;
    private TextView mBankMsgTime;
    private CaiyiSwitchTitle mSwitchView;
    private Dialog correctDialog;
    private Dialog shopErrorNotifyDialog;

    /**
     * One reference per request kind, so a tap is ignored while a request of that kind is still
     * running.
     */
    private DoGetDetailThread mDoGetDetailThread;
    private PraiseCollectThread mPraiseThread;
    private PraiseCollectThread mAddCollectThread;
    private PraiseCollectThread mDelCollectThread;
    private String mSaleType;

    /**
     * Error type picked in the correction dialog: 0 no offer, 1 wrong offer, 2 wrong phone, 3
     * wrong address, 4 closed, 5 edit screen. It stays -1 until one is picked.
     */
    private int wrongType = -1;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, and
     * results from the worker threads are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so progress is dismissed for any message, including replies
            // to requests that never showed progress.
            dismissProgress();
            switch (msg.what) {
                case Constants.MSG_EXCEPTION:
                    showToast("竟然出问题啦,程序猿们该去挖矿了!");
                    break;
                case Constants.MSG_SUCCESS:
                    // The object sent with MSG_SUCCESS replaces the current data, and the whole
                    // page is redrawn from it.
                    mShopInfoData = (ShopInfoData) msg.obj;
                    showDetailInfo();
                    break;
                case Constants.MSG_SUCCESS_OTHER:
                    showToast("提交成功，感谢您对广大消费者提供准确的信息！");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views.
        setContentView(R.layout.activity_shopdetail);

        // Each extra may be missing. The name is shown in both titles until the detail arrives,
        // and the id and GPS are used before the detail has loaded.
        mShopId = getIntent().getStringExtra(SHOP_ID);
        mGps = getIntent().getStringExtra(GPS_VALUE);
        mShopName = getIntent().getStringExtra(SHOP_NAME);

        mTranInAnimation = AnimationUtils.loadAnimation(this, R.anim.detail_titlebar_in);
        mTranOutAnimation = AnimationUtils.loadAnimation(this, R.anim.title_out);

        mCollectControl = CollectControl.getInstance(this);

        // Views are bound before the request starts because the handler writes into them when the
        // result arrives.
        initViews();
        loadDetailData();

    }

    /**
     * Binds every view, shows the intent's shop name at once, registers this activity as click
     * listener for all buttons, and installs the scroll listener that drives the top bar and the
     * duplicate address bar.
     */
    private void initViews() {
        mTopBarView = findViewById(R.id.shop_detail_topbar);
        mImgView = (ImageView) findViewById(R.id.detail_top_img);
        mTitleView1 = (TextView) findViewById(R.id.detail_top_title1);
        mTitleView1.setText(mShopName);
        mTitleView2 = (TextView) findViewById(R.id.shop_detail_topbar_title);
        mTitleView2.setText(mShopName);
        mAddressView1 = (TextView) findViewById(R.id.shop_detail_address1);
        mAddressView2 = (TextView) findViewById(R.id.shop_detail_address2);
        mCallView1 = (ImageView) findViewById(R.id.shop_detail_call1);
        mCallView2 = (ImageView) findViewById(R.id.shop_detail_call2);

        mSwitchView = (CaiyiSwitchTitle) findViewById(R.id.shop_detail_banktab);
        mHideAddress = findViewById(R.id.detail_address_top_main);
        mGoodView = (TextView) findViewById(R.id.shop_detail_bottom_good);
        mCollectView = (TextView) findViewById(R.id.shop_detail_bottom_collect);
        mShareView = (TextView) findViewById(R.id.shop_detail_bottom_share);
        mOtherTitleView = (TextView) findViewById(R.id.detail_other_title);
        mOtherEnterView = findViewById(R.id.detail_other);

        mScrollView = (NewScrollView) findViewById(R.id.detail_scroll);
        mBankMsgTitle = (TextView) findViewById(R.id.detail_bank_msg_title);
        mBankMsgTime = (TextView) findViewById(R.id.detail_bank_msg_time);
        mBankMsgContent = (TextView) findViewById(R.id.detail_bank_msg_content);
        mBottomBarView = findViewById(R.id.detail_bottom_main);

        mAddressView1.setOnClickListener(this);
        mAddressView2.setOnClickListener(this);
        mCallView1.setOnClickListener(this);
        mCallView2.setOnClickListener(this);
        findViewById(R.id.shop_detail_bottom_good_btn).setOnClickListener(this);
        findViewById(R.id.shop_detail_bottom_collect_btn).setOnClickListener(this);
        findViewById(R.id.shop_detail_bottom_share_btn).setOnClickListener(this);

        findViewById(R.id.shop_detail_topbar_back).setOnClickListener(this);
        findViewById(R.id.detail_top_back).setOnClickListener(this);
        findViewById(R.id.detail_other).setOnClickListener(this);
        findViewById(R.id.errorinfo_correction).setOnClickListener(this);

        // With the threshold at 10, a scrollY of 11 while the bar is hidden animates it in, and a
        // scrollY of 10 while it is shown animates it out. Between the two changes no animation
        // restarts.
        mScrollView.setOnScrollListener(new NewScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (scrollY > SCROLL_TOP_VALUE && !mTopIsShow) {
                    mTopIsShow = true;
                    mTopBarView.startAnimation(mTranInAnimation);
                } else if (scrollY <= SCROLL_TOP_VALUE && mTopIsShow) {
                    mTopIsShow = false;
                    mTopBarView.startAnimation(mTranOutAnimation);
                }

                // The second address bar shows once the page has scrolled past the image height
                // minus the top bar title height. For example, with an image of 400 and a title of
                // 60 it is visible above 340. Before layout both heights are 0, so any positive
                // scroll shows it.
                if (scrollY > mImgView.getMeasuredHeight() - mTitleView2.getMeasuredHeight()) {
                    mHideAddress.setVisibility(View.VISIBLE);
                } else {
                    mHideAddress.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a non-empty SHOP_ID replaces the current shop. The new intent's name and GPS extras
        // are not read; the map screen gets the name and coordinates of the loaded shop. A request
        // still running for the earlier shop no longer reports here, so the new shop is loaded.
        String shopId = intent.getStringExtra(SHOP_ID);
        if (!TextUtils.isEmpty(shopId)) {
            mShopId = shopId;
            if (mDoGetDetailThread != null) {
                mDoGetDetailThread.setHandler(new Handler());
                mDoGetDetailThread = null;
            }
            // Because the old reference was cleared, the guard in loadDetailData lets this request
            // start even while the earlier thread still runs.
            loadDetailData();
        }

    }

    /**
     * Builds a DoGetDetailThread from the configured detail URL, the current shop id and a city
     * code; its result comes back through mHandler.
     */
    private void loadDetailData() {
        // A request that is still running is kept. A second load asked for meanwhile is dropped,
        // and no progress is shown for it; onNewIntent first lets go of the running one.
        if (mDoGetDetailThread == null || !mDoGetDetailThread.isRunning()) {
            String url = Config.getInstance(this).getShopDetailUrl();

            String cityCode = Config.getInstance(this).getCityCode();
            if (TextUtils.isEmpty(cityCode)) {// 没有城市码时使用默认城市码
                cityCode = "101";
            }
            mDoGetDetailThread = new DoGetDetailThread(this, mHandler, url, mShopId, cityCode);
            mDoGetDetailThread.start();

            // Progress is shown only when a request actually starts; mHandler dismisses it.
            showProgress();
        }
    }

    /**
     * Does nothing when no data arrived. Otherwise it rebuilds every part of the page from
     * mShopInfoData and can run again for a new shop.
     */
    private void showDetailInfo() {
        if (mShopInfoData != null) {
            // The bar is animated out and marked hidden so that the next scroll past the threshold
            // brings it back in.
            mTopBarView.startAnimation(mTranOutAnimation);
            mTopIsShow = false;
            mScrollView.setVisibility(View.VISIBLE);
            mBottomBarView.setVisibility(View.VISIBLE);

            mTitleView1.setText(mShopInfoData.getName());
            mTitleView2.setText(mShopInfoData.getName());
            mAddressView1.setText(mShopInfoData.getAddress());
            mAddressView2.setText(mShopInfoData.getAddress());
            // An empty picture URL uses the local big default. Otherwise the image is loaded with
            // a different banner placeholder.
            if (TextUtils.isEmpty(mShopInfoData.getPic())) {
                mImgView.setImageResource(R.drawable.default_big);
            } else {
                Utility.loadImagePerSwitch(this, mImgView, mShopInfoData.getPic(),
                        R.drawable.default_big_banner, null);
            }
            // Coordinates are passed on as "lat,lng", e.g. "31.2,121.4". They and the name replace
            // the GPS and name extras given to the map screen.
            mGps = mShopInfoData.getLat() + "," + mShopInfoData.getLng();
            mShopName = mShopInfoData.getName();

            // Counts are shown as the server text; numPlus later parses this text to adjust them.
            mGoodView.setText(mShopInfoData.getGoodNum());

            mCollectView.setText(mShopInfoData.getCollectNum());
            // The collect icon comes from the local store, not from any server flag.
            refreshCollect();

            // Only the value "1" counts as liked; any other value, including null, shows the
            // unliked icon.
            if ("1".equals(mShopInfoData.getHasGood())) {
                mGoodView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.detail_good_done), null, null);
            } else {
                mGoodView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.detail_good), null, null);
            }

            // A missing or non-numeric branch count leaves 0, which hides the branch entry.
            int otherCount = 0;
            try {
                otherCount = Integer.valueOf(mShopInfoData.getBCount());
            } catch (Exception e) {
            }

            if (otherCount > 0) {
                mOtherEnterView.setVisibility(View.VISIBLE);
                // A count of 3 gives the title 其他分店(3), also when the detail is loaded again.
                mOtherTitleView.setText("其他分店(" + otherCount + ")");
            } else {
                mOtherEnterView.setVisibility(View.GONE);
            }

            ArrayList<String> bankTitles = new ArrayList<String>();
            // The bank list is reordered in place below, and the tab callback keeps this same list
            // for later taps.
            final ArrayList<BankSaleData> bankList = mShopInfoData.getBankList();
            String fbankStr = Config.getInstance(this).getUserFocusBank();
            // Reordering only happens with more than one bank and a saved focus string, which
            // holds bank ids separated by '#'.
            if (bankList.size() > 1 && !TextUtils.isEmpty(fbankStr)) {
                // 关注的银行排在前面
                String[] fbankArr = fbankStr.split("#");
                ArrayList<String> focusBankNames = new ArrayList<String>();
                // A followed id that the app's bank table doesn't know is skipped.
                for (String bankId : fbankArr) {
                    BankInfo bank = RalbemexMap.getBankInfoById(bankId);
                    if (bank != null) {
                        focusBankNames.add(bank.getName());
                    }
                }
                ArrayList<BankSaleData> fBankList = new ArrayList<BankSaleData>();
                ArrayList<BankSaleData> otherBankList = new ArrayList<BankSaleData>();
                // A stable split: followed banks keep their order at the front, and the rest
                // follow. For example, A, B, C with only B followed becomes B, A, C. Entries with
                // an empty bank name go into neither list and are dropped from the page.
                for (BankSaleData data : bankList) {
                    if (!TextUtils.isEmpty(data.getBankName())) {
                        if (focusBankNames.contains(data.getBankName())) {
                            fBankList.add(data);
                        } else {
                            otherBankList.add(data);
                        }
                    }
                }
                bankList.clear();
                bankList.addAll(fBankList);
                bankList.addAll(otherBankList);
            }

            // Built from the final order, so followed banks also come first in the collection
            // record.
            StringBuilder bankSb = new StringBuilder();
            StringBuilder saleSb = new StringBuilder();
            for (int i = 0; i < bankList.size(); i++) {
                bankTitles.add(bankList.get(i).getBankName());
                // Separators go only between items. Names "A", "B" with sale types "1", "2" give
                // "A B" and "1_2", also when a short name is empty.
                if (i > 0) {
                    bankSb.append(" ");
                    saleSb.append("_");
                }
                bankSb.append(bankList.get(i).getBankShortName());
                saleSb.append(bankList.get(i).getSaleType());
            }
            mBankList = bankSb.toString();
            mSaleType = saleSb.toString();

            // The first bank's offer is shown at once. Each tab tap shows the offer at the tapped
            // position in the same list.
            if (bankTitles.size() >= 1) {
                setBankMsg(bankList, 0);
                mSwitchView.setParams(bankTitles, new CaiyiSwitchTitle.OnClickCallback() {
                    @Override
                    public void onTitleClick(final int pos) {
                        setBankMsg(bankList, pos);
                    }
                });
            }

        }

    }

    /**
     * Fills the offer title, the "活动时间:" time and the detail, which is parsed as HTML. It also
     * sets the share text to bank name, "信用卡", shop name and offer title plus the app suffix. pos
     * must be a valid index of bklist.
     */
    private void setBankMsg(ArrayList<BankSaleData> bklist, int pos) {
        mBankMsgTitle.setText(bklist.get(pos).getTitle());
        mBankMsgTime.setText("活动时间:" + bklist.get(pos).getActivityTime());
        String detail = bklist.get(pos).getDetail();
        mBankMsgContent.setText(Html.fromHtml(detail));
        mShareStr = bklist.get(pos).getBankName()
                + "信用卡" + mShopInfoData.getName() + bklist.get(pos).getTitle() + ".来自乐购通客户端";

    }

    /**
     * Handles the page buttons and the dialog buttons, since both dialogs register this activity.
     * A fresh intent with FLAG_ACTIVITY_NEW_TASK is built on every click, but only the branches
     * that start a screen use it.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (v.getId()) {
            case R.id.detail_top_back:
            case R.id.shop_detail_topbar_back:
                finish();
                break;
            // Before the detail arrives, the map gets the name and GPS from the launching intent;
            // afterwards it gets the values from the loaded data.
            case R.id.shop_detail_address1:
            case R.id.shop_detail_address2:
                intent.setClass(this, LBSMapActivity.class);
                intent.putExtra(SHOP_NAME, mShopName);
                intent.putExtra(GPS_VALUE, mGps);
                startActivity(intent);
                break;
            case R.id.shop_detail_call1:
            case R.id.shop_detail_call2:
                if (mShopInfoData != null) {
                    String phoneNum = mShopInfoData.getPhoneNum();
                    if (TextUtils.isEmpty(phoneNum)) {// 没有电话号码，弹Toast
                        showToast("该商户暂无电话");
                    } else {
                        // Hyphens are removed before dialing, so "021-1234" becomes "0211234".
                        phoneNum = phoneNum.replaceAll("-", "");
                        Utility.makeCall(this, phoneNum);
                    }
                }
                break;
            case R.id.detail_other:
                intent.setClass(this, OtherShopActivity.class);
                intent.putExtra("BUSINESS_ID", mShopInfoData.getBId());
                startActivity(intent);
                break;
            // Without a login token, the user is sent to login and nothing else happens.
            case R.id.shop_detail_bottom_good_btn:
                if (TextUtils.isEmpty(Config.getInstance(this)
                        .getToken())) {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                if ("1".equals(mShopInfoData.getHasGood())) {
                    showToast("您已经点过一次赞了哦");
                } else {
                    // The icon and count change before the server answers. Setting hasGood to "1"
                    // makes a second tap show the toast instead of sending again.
                    mGoodView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                            .getDrawable(R.drawable.detail_good_done), null, null);
                    doPraise();
                    numPlus(mGoodView, true);
                    mShopInfoData.setHasGood("1");// 避免重复发点赞请求
                }
                break;
            case R.id.shop_detail_bottom_collect_btn:
                // Toggles the local record first. The server is told only when a token exists, and
                // the toast and count change whatever the server later answers.
                if (mCollectControl.hasData(mShopId)) {
                    mCollectControl.deleteData(mShopId);
                    if (!TextUtils.isEmpty(Config.getInstance(this).getToken())) {
                        delCollect();
                    }
                    showToast("取消成功");
                    numPlus(mCollectView, false);
                } else {
                    // The record combines detail fields with the joined bank and sale type strings
                    // built in showDetailInfo.
                    POIResultData collectData = new POIResultData();
                    collectData.setLogo(mShopInfoData.getLogo());
                    collectData.setName(mShopInfoData.getName());
                    collectData.setStoreId(mShopId);
                    collectData.setBankList(mBankList);
                    collectData.setTitle(mShopInfoData.getBriefContent());
                    collectData.setSaleType(mSaleType);
                    mCollectControl.insertData(collectData);
                    numPlus(mCollectView, true);
                    showToast("收藏成功");
                    if (!TextUtils.isEmpty(Config.getInstance(this).getToken())) {
                        addCollect();
                    }
                }
                // Reads the store again, so the icon matches the record just inserted or deleted.
                refreshCollect();
                break;
            case R.id.shop_detail_bottom_share_btn:
                Utility.shareByUmeng(ShopDetailActivity.this, mShareStr, "http://www.shop-share.example");
                break;
            case R.id.errorinfo_correction:// 商户信息纠错功能
                // The correction dialog lists the error types. Each option's click returns here
                // with its own view id.
                correctDialog = new AlertDialog.Builder(this).create();
                View dialogView = LayoutInflater.from(this).inflate(
                        R.layout.alert_dialog_list, null);
                shopErrorNotifyDialog = new AlertDialog.Builder(this).create();
                // 添加错误 并添加监听
                dialogView.findViewById(R.id.shoperror_address).setOnClickListener(this);
                dialogView.findViewById(R.id.shoperror_cancle).setOnClickListener(this);
                dialogView.findViewById(R.id.shoperror_close).setOnClickListener(this);
                dialogView.findViewById(R.id.shoperror_modify).setOnClickListener(this);
                dialogView.findViewById(R.id.shoperror_phone).setOnClickListener(this);
                dialogView.findViewById(R.id.shoperror_no_favorable).setOnClickListener(this);
                dialogView.findViewById(R.id.shoperror_favorable).setOnClickListener(this);
                correctDialog.show();
                correctDialog.setContentView(dialogView);
                break;
            // Each error type records its flag and wrongType, opens a confirm dialog and closes
            // the list. Nothing is sent until the confirm button is tapped.
            case R.id.shoperror_no_favorable:// 无优惠消息
                errorNotifyFlagString = "shoperror_repeat";
                showNotifyDialog("确认没有优惠信息？");
                wrongType = 0;
                correctDialog.dismiss();
                break;
            case R.id.shoperror_favorable:// 优惠内容错误
                errorNotifyFlagString = "shoperror_favorableinfo";
                showNotifyDialog("确认优惠内容错误？");
                wrongType = 1;
                correctDialog.dismiss();
                break;
            case R.id.shoperror_phone:// 商户电话有错误
                errorNotifyFlagString = "shoperror_phone";
                showNotifyDialog("确认商户电话错误？");
                wrongType = 2;
                correctDialog.dismiss();
                break;
            case R.id.shoperror_address:// 商户地址有误
                errorNotifyFlagString = "shoperror_address";
                showNotifyDialog("确认商户地址有误？");
                wrongType = 3;
                correctDialog.dismiss();
                break;
            case R.id.shoperror_close:// 门店关闭
                errorNotifyFlagString = "shoperror_close";
                showNotifyDialog("确认商家已关/停业/装修？");
                wrongType = 4;
                correctDialog.dismiss();
                break;
            // Editing goes to a separate screen with the loaded data and shop id; this path sends
            // no correction from here.
            case R.id.shoperror_modify:
                correctDialog.dismiss();
                intent.setClass(this, ShopCorrectActivity.class);
                intent.putExtra("shopData", mShopInfoData);
                intent.putExtra("shopId", mShopId);
                startActivity(intent);
                wrongType = 5;
                break;
            case R.id.shoperror_cancle:
                correctDialog.dismiss();
                break;
            case R.id.shoperror_notify_cancle:
                shopErrorNotifyDialog.dismiss();
                break;
            // Sends the last chosen wrongType for the current shop.
            case R.id.shoperror_sure:
                shopErrorNotifyDialog.dismiss();

                correctShopInfo(mShopId, wrongType);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new confirm dialog on each call and stores it in shopErrorNotifyDialog, so the
     * cancel and confirm buttons dismiss the one shown most recently.
     */
    public void showNotifyDialog(String errorContent) {

        shopErrorNotifyDialog = new AlertDialog.Builder(this).create();
        View notifyDialogView = LayoutInflater.from(this).inflate(
                R.layout.alert_dialog_notify, null);
        TextView textView = (TextView) notifyDialogView
                .findViewById(R.id.shop_error_type);
        textView.setText(errorContent);
        notifyDialogView.findViewById(R.id.shoperror_notify_cancle).setOnClickListener(this);
        notifyDialogView.findViewById(R.id.shoperror_sure).setOnClickListener(this);
        shopErrorNotifyDialog.show();
        shopErrorNotifyDialog.setContentView(notifyDialogView);
    }

    /**
     * Chooses the filled or empty collect icon by whether the local store holds the current shop
     * id.
     */
    private void refreshCollect() {
        if (mCollectControl.hasData(mShopId)) {
            mCollectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.detail_collect_done), null, null);
        } else {
            mCollectView.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                    .getDrawable(R.drawable.detail_collect), null, null);
        }

    }

    /**
     * Sends a like for the current shop. A call while an earlier like request runs is ignored; the
     * reply goes to mHandler.
     */
    private void doPraise() {
        if (mPraiseThread == null || !mPraiseThread.isRunning()) {
            String url = Config.getInstance(this).getPraiseUrl();
            mPraiseThread = new PraiseCollectThread(this, mHandler, url, mShopId);
            mPraiseThread.start();
        }
    }

    /**
     * Removes the shop from the server collection when no delete request is running; the local
     * record is already gone.
     */
    private void delCollect() {
        if (mDelCollectThread == null || !mDelCollectThread.isRunning()) {
            String url = Config.getInstance(this).getDelCollectUrl();
            mDelCollectThread = new PraiseCollectThread(this, mHandler, url, mShopId);
            mDelCollectThread.start();
        }
    }

    /**
     * Adds the shop to the server collection when no add request is running; the local record is
     * already stored.
     */
    private void addCollect() {
        if (mAddCollectThread == null || !mAddCollectThread.isRunning()) {
            String url = Config.getInstance(this).getAddCollectUrl();
            mAddCollectThread = new PraiseCollectThread(this, mHandler, url, mShopId);
            mAddCollectThread.start();
        }
    }

    /**
     * Parses the view's text as a number and adds or subtracts one. "5" with add becomes "6", and
     * "0" with subtract stays "0". Text that does not parse, such as an empty string, is left
     * unchanged.
     */
    private void numPlus(TextView view, boolean isAdd) {
        String value = view.getText().toString();
        try {
            int count = Integer.valueOf(value);
            if (isAdd) {
                count += 1;
            } else {
                count -= 1;
                if (count < 0) {
                    count = 0;
                }
            }
            view.setText(count + "");
        } catch (Exception e) {
        }
    }

    /**
     * 提交商户纠错信息
     *
     * @param shopId
     * @param wrongType
     */
    private void correctShopInfo(String shopId, int wrongType) {
        // Only one correction request runs at a time; a confirm during a running request sends
        // nothing.
        if (shopInfoCorrectThread == null
                || !shopInfoCorrectThread.isRunning()) {
            String url = Config.getInstance(this).getShopCorrectUrl();
            shopInfoCorrectThread = new ShopInfoCorrectThread(this,
                    mHandler, url, shopId, wrongType, null);
            shopInfoCorrectThread.start();
        }
    }
}
