/*
 * Lets the user submit corrections to a shop's name, address, phone and bank offer. onCreate takes
 * an optional serialized ShopInfoData and a shop id from the intent, binds the form, and fills it
 * from the shop and its first bank offer. Tapping the bank field opens a dialog that lists the
 * shop's banks, and choosing one refills the offer fields. Submitting collects the fields into a
 * map, resolves the bank id from the shown bank name and hands everything to
 * ShopInfoCorrectThread. That thread's success message reaches mHandler and appears as a toast.
 * The activity finishes right after the thread is started.
 */
package com.jaldedor.credit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.data.BankSaleData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.ShopInfoData;
import com.ralbemex.net.ShopInfoCorrectThread;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopCorrectActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private TextView mRight;
    private EditText mShopNameEditText;
    private EditText mShopAddressEditText;
    private EditText mShopPhoneEditText;
    private LinearLayout mShopCorrectLinear;
    private TextView mShopBank;
    private EditText mBankFavorableTitle;
    private EditText mBankFavorableTime;
    private EditText mOtherRemark;
    private Button mSubmitButton;

    /**
     * Recreated on each tap of the bank field; the item listener dismisses whichever instance is
     * current.
     */
    private Dialog bankDialog;
    private String mBankName;

    private ShopInfoData mShopInfoData;
    private String mShopId;
    private String mShopName;
    private String mShopAddress;
    private String mShopPhone;
    private String mFavorableTitle;
    private String mTime; 
    private String mDetail;
    private String mBankId;
    /**
     * Kept so that a second submit does not start another request while one is still running.
     */
    private ShopInfoCorrectThread shopInfoCorrectThread;
    /**
     * Starts as an empty list and is replaced by the shop's list when shop data is passed in; the
     * adapter and the dialog's item listener both read it by position.
     */
    private ArrayList<BankSaleData> mBankList = new ArrayList<BankSaleData>();
    /**
     * Rebuilt on every submit; its keys are the request field names handed to the correction
     * thread.
     */
    private Map<String, String> shopDetails;
    /**
     * Created when the activity is constructed, so it handles messages on the UI thread. Only
     * MSG_SUCCESS_OTHER produces feedback; any other message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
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
        setContentView(R.layout.shoperror_correct);

        // Both extras may be absent. With no shop data, the bank list stays empty and the form
        // starts empty.
        mShopInfoData = (ShopInfoData) getIntent().getSerializableExtra(
                "shopData");
        mShopId = getIntent().getStringExtra("shopId");
        if (mShopInfoData != null) {
            mBankList = mShopInfoData.getBankList();
        }
        // initViews must run before loadData, because loadData writes into the views that
        // initViews binds.
        initViews();
        loadData();
    }

    public void initViews() {
        mTitle = (TextView) findViewById(R.id.header_title);
        mRight = (TextView) findViewById(R.id.header_right);
        // The right-hand header text is made visible and sent to onClick, which has no case for
        // it, so tapping it does nothing.
        mRight.setVisibility(TextView.VISIBLE);
        mShopNameEditText = (EditText) findViewById(R.id.shoperror_shop_name);
        mShopAddressEditText = (EditText) findViewById(R.id.shoperror_shop_address);
        mShopPhoneEditText = (EditText) findViewById(R.id.shoperror_shop_phone);
        mShopCorrectLinear = (LinearLayout) findViewById(R.id.shoperror_correct_linear);
        mShopBank = (TextView) findViewById(R.id.shoperror_shop_bank);
        mBankFavorableTitle = (EditText) findViewById(R.id.shoperror_shop_content);
        mBankFavorableTime = (EditText)findViewById(R.id.shoperror_shop_time);
        mOtherRemark = (EditText) findViewById(R.id.shoperror_shop_other);
        mSubmitButton = (Button) findViewById(R.id.shoperror_btn_submit);

        findViewById(R.id.header_back).setOnClickListener(this);
        mRight.setOnClickListener(this);
        mShopBank.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        // The remark hint is removed while the field has focus and set again when focus leaves.
        mOtherRemark.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mOtherRemark.setHint(null);
                } else {
                    String remark = mOtherRemark.getText().toString();
                    if (remark != null || "".equals(remark)) {
                        mOtherRemark.setHint("添加优惠详情");
                    }
                }
            }
        });
    }

    /**
     * Sets the title and, when shop data exists, the shop fields. The bank fields come only from
     * the first entry of a non-empty bank list; otherwise they keep what the layout defines.
     */
    public void loadData() {
        mTitle.setText("修改商家信息"); 
        if (mShopInfoData != null) {
            mShopNameEditText.setText(mShopInfoData.getName());
            mShopNameEditText.setSelection(mShopInfoData.getName().length());
            mShopAddressEditText.setText(mShopInfoData.getAddress());
            mShopPhoneEditText.setText(mShopInfoData.getPhoneNum());

            if (mBankList != null && mBankList.size() > 0) {
                BankSaleData bankSaleData = mBankList.get(0);
                mShopBank.setText(bankSaleData.getBankName());
                mBankFavorableTitle.setText(bankSaleData.getTitle());
                mBankFavorableTime.setText(bankSaleData.getActivityTime());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            finish();
            break;
        case R.id.shoperror_shop_bank:
            // With exactly one bank there is nothing to choose, so only a toast naming that bank
            // is shown. With zero or several banks, the selection dialog opens.
            if (mBankList != null && mBankList.size() == 1) {
                showToast("只有" + mBankList.get(0).getBankName());
            } else {
                bankDialog = new AlertDialog.Builder(this).create();
                View bankSelector = LayoutInflater.from(this).inflate(
                        R.layout.alert_dialog_banklist, null);
                ListView bankListView = (ListView) bankSelector
                        .findViewById(R.id.shoperror_dialog_list);
                BankListAdapter bankListAdapter = new BankListAdapter();
                bankListView.setAdapter(bankListAdapter);
                // Returning true for ACTION_MOVE consumes drag events before the ListView handles
                // them, so dragging does not scroll the list. Other events, taps included, still
                // reach it.
                bankListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean move = false;
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            move = true;
                            break;
                        default:
                            move = false;
                            break;
                        }

                        return move;
                    }
                });
                // setContentView comes after show() because an AlertDialog installs its own layout
                // when it is first shown, and that layout would replace content set earlier.
                bankDialog.show();
                bankDialog.setContentView(bankSelector);
                bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The position indexes mBankList directly, which matches the adapter,
                        // since it lists the same entries in the same order.
                        BankSaleData bankSaleData = mBankList.get(position);
                        mShopBank.setText(bankSaleData.getBankName());
                        mBankFavorableTitle.setText(bankSaleData.getTitle());
                        mBankFavorableTime.setText(bankSaleData.getActivityTime());
                        bankDialog.dismiss();
                    }
                });
            }
            break;
        case R.id.shoperror_btn_submit:
            // Submitting starts the background request, and the activity finishes without waiting
            // for it.
            saveShopInfo();
            finish();
            break;
        default:
            break;
        }
    }

    public void saveShopInfo() {
        shopDetails = new HashMap<String, String>();
        mShopName = mShopNameEditText.getText().toString();
        mShopAddress = mShopAddressEditText.getText().toString();
        mShopPhone = mShopPhoneEditText.getText().toString();
        mFavorableTitle = mBankFavorableTitle.getText().toString();
        mDetail = mOtherRemark.getText().toString();
        mTime = mBankFavorableTime.getText().toString();
        mBankName = mShopBank.getText().toString();
        // The bank id is looked up from the text currently shown in the bank field, whether it was
        // filled in at load time or chosen in the dialog.
        mBankId = RalbemexMap.getBankIdByName(mBankName);

        shopDetails.put("name", mShopName);
        shopDetails.put("address", mShopAddress);
        shopDetails.put("bankId", mBankId);
        shopDetails.put("title", mFavorableTitle);
        shopDetails.put("detail", mDetail);
        shopDetails.put("phone", mShopPhone);
        shopDetails.put("time", mTime);
        // Sends wrong type 5 together with the shop id taken from the intent.
        correctShopInfo(mShopId, 5, shopDetails);
    }

    /**
     * 商家信息纠错。
     */
    private void correctShopInfo(String shopId, int wrongType,
            Map<String, String> shopErrorDetail) {
        // A new thread starts only if none has been created yet or the previous one reports that
        // it is no longer running. Otherwise the call is dropped together with its map.
        if (shopInfoCorrectThread == null || !shopInfoCorrectThread.isRunning()) {
            String url = Config.getInstance(this).getShopCorrectUrl();
            shopInfoCorrectThread = new ShopInfoCorrectThread(this, mHandler,
                    url, shopId, wrongType, shopErrorDetail);
            shopInfoCorrectThread.start();
        }
    }

    /**
     * 为每个银行优惠添加一行信息视图，并带有优惠开关。
     */
    public void addBankInfo() {
        // One layout-params object is shared by every row, and each row gets a top margin of 20
        // pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        // Adds one inflated row per bank to mShopCorrectLinear; calling it again appends a second
        // set instead of replacing the first.
        for (int i = 0; i < mBankList.size(); i++) {
            final BankSaleData bankSaleData = mBankList.get(i);
            View bankInfo = LayoutInflater.from(this).inflate(
                    R.layout.shop_correct_bank_info, null);

            TextView bankNameTextView = (TextView) bankInfo
                    .findViewById(R.id.shoperror_bank_name);
            TextView bankTitleTextView = (TextView) bankInfo
                    .findViewById(R.id.shoperror_bank_title);
            final EditText bankDetailEditText = (EditText) bankInfo
                    .findViewById(R.id.shoperror_bank_detail);
            final ImageView bankSwitch = (ImageView) bankInfo
                    .findViewById(R.id.bankswitch);

            bankNameTextView.setText(bankSaleData.getBankName());
            bankTitleTextView.setText(bankSaleData.getTitle());

            bankDetailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        bankDetailEditText.setHint(null);
                    } else {
                        String txtString = bankDetailEditText.getText()
                                .toString();
                        // The hint is restored only when focus leaves; gaining focus always
                        // removes it.
                        if (txtString == null || "".endsWith(txtString)) {
                            bankDetailEditText.setHint("正确优惠信息:");
                        }
                    }
                }
            });

            // The switch flips hasFavorable on the BankSaleData entry itself and updates the icon;
            // turning it off also shows a toast naming the bank.
            bankSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bankSaleData.isHasFavorable()) {
                        bankSaleData.setHasFavorable(false);
                        bankSwitch.setImageResource(R.drawable.switch_off);
                        showToast("没有" + bankSaleData.getBankName() + "的优惠");
                    } else {
                        bankSaleData.setHasFavorable(true);
                        bankSwitch.setImageResource(R.drawable.switch_on);
                    }
                }
            });

            bankInfo.setLayoutParams(lp);
            mShopCorrectLinear.addView(bankInfo);
        }
    }

    /**
     * Backs the bank-choice dialog with the names in mBankList, reading the list on each call.
     */
    class BankListAdapter extends BaseAdapter {
        public BankListAdapter() {

        }

        @Override
        public int getCount() {
            return mBankList.size(); // 错误界面提供商家所参加的银行优惠活动列表
        }

        @Override
        public Object getItem(int position) {
            // Returns the bank name rather than the BankSaleData; getItemId below simply returns
            // the position.
            return mBankList.get(position).getBankName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and convertView is not used.
            TextView textView = (TextView) LayoutInflater.from(
                    ShopCorrectActivity.this).inflate(
                    R.layout.alert_dialog_list_item, null);
            textView.setText(mBankList.get(position).getBankName());
            return textView;
        }

    }
}
