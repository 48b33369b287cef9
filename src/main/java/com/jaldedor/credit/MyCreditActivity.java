/*
 * Lets the user move banks into a "followed" grid from a grid of all banks, in a mode chosen by
 * the "requestType" extra. With 0 it seeds the followed list from the stored "#"-joined bank ids;
 * saving writes them back locally and posts them to the server. With UPFAVORABLE it seeds from the
 * "bankIdList" extra and hands names and ids back to the caller instead. Both adapters call onAdd
 * and onRemove, which move a bank between the two lists and refresh both grids.
 */
package com.jaldedor.credit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapters.CreditAdapter;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.net.DoNormalResponseThread;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCreditActivity extends BaseActivity implements CreditAdapter.OnFollowListChangedListener, View.OnClickListener {
    InnerGridView mFollowList;
    InnerGridView mCreditList;
    CreditAdapter mFollowAdapter;
    CreditAdapter mAllAdapter;

    List<BankInfo> mFollowInfo;
    List<BankInfo> mAllInfo;

    DoNormalResponseThread mFollowBankThread;
    ProgressDialog mProgress;
    /**
     * Mode for choosing discount banks. Only mode 0 seeds from the stored banks, and any mode
     * other than this one saves through saveBankListToLocal.
     */
    private final int UPFAVORABLE = 2001;
    private int requestType;

    public final static int LIST_TYPE_FOLLOW = 1;
    public final static int LIST_TYPE_ALL = 2;

    TextView mSaveBtn;
    private String mBankIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycredit);
        requestType = getIntent().getIntExtra("requestType",0);
        TextView title = (TextView) this.findViewById(R.id.header_title);
        this.findViewById(R.id.header_back).setOnClickListener(this);
        mSaveBtn = (TextView) findViewById(R.id.header_right);
        if (requestType == UPFAVORABLE) {
            mSaveBtn.setText("保存");
            title.setText("选择优惠银行");
        }else{
            mSaveBtn.setText("保存");  //关注银行显示保存钮
            title.setText("关注信用卡");
        }
        mSaveBtn.setOnClickListener(this);
        mFollowList = (InnerGridView) findViewById(R.id.followlist);
        mCreditList = (InnerGridView) findViewById(R.id.creditlist);

        // Passing this as the listener sends the adapters' add, remove and editing events to the
        // methods below.
        mFollowAdapter = new CreditAdapter(this, LIST_TYPE_FOLLOW, this);
        mAllAdapter = new CreditAdapter(this, LIST_TYPE_ALL, this);
        mFollowList.setAdapter(mFollowAdapter);
        mCreditList.setAdapter(mAllAdapter);
        initBankInfo();
    }

    /**
     * Looks up each id in order and skips ids with no match. Matches are removed from the map so a
     * bank sits in only one grid. Example: stored "3#7" where only 3 exists gives followed [3],
     * and every other bank goes to the all list.
     */
    private void initBankInfo() {
        mFollowInfo = new ArrayList<BankInfo>();
        mAllInfo = new ArrayList<BankInfo>();
        String bankList = Config.getInstance(this).getUserFocusBank();
        String[] ids = null;
        if (!TextUtils.isEmpty(bankList) && requestType == 0) {
            ids = bankList.split("#");
        }

        HashMap<String, BankInfo> banks = RalbemexMap.getAllBankList();

        if (requestType == UPFAVORABLE) { //由更新优惠返回带来的优惠银行列表
            ArrayList<String> bankIdList = getIntent().getStringArrayListExtra("bankIdList"); //优惠银行的列表
            if (bankIdList != null && bankIdList.size() > 0) {
                ids = new String[bankIdList.size()];
                for (int i=0; i<bankIdList.size(); i++) {
                    ids[i] = bankIdList.get(i);
                }
            }
        }

        BankInfo info = null;
        if (ids != null) {
            for (String id : ids) {
                info = banks.get(id);
                if (info != null) {
                    mFollowInfo.add(info);
                    banks.remove(id);
                }
            }
        }

        // The remaining banks follow the HashMap's iteration order.
        mAllInfo.addAll(banks.values());

        mFollowAdapter.updateData(mFollowInfo);
        mAllAdapter.updateData(mAllInfo);
        // The screen opens in editing mode with the save button shown.
        onEditing(true);
    }

    @Override
    public void onRemove(BankInfo bank) {
        // The moved bank goes to the front of the other list, in both this method and onAdd.
        mFollowInfo.remove(bank);
        mAllInfo.add(0, bank);
        mFollowAdapter.updateData(mFollowInfo);
        mAllAdapter.updateData(mAllInfo);
    }

    @Override
    public void onAdd(BankInfo bank) {
        mAllInfo.remove(bank);
        mFollowInfo.add(0, bank);
        mFollowAdapter.updateData(mFollowInfo);
        mAllAdapter.updateData(mAllInfo);
    }

    @Override
    public void onEditing(boolean isEdit) {
        mFollowAdapter.setEditing(isEdit);
        mAllAdapter.setEditing(isEdit);
        mSaveBtn.setVisibility(View.VISIBLE);
        if(isEdit){
            mSaveBtn.setVisibility(View.VISIBLE);
        }else{
            mSaveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.header_right:
                if (requestType == UPFAVORABLE) {
                    getSelectedBankAndBack();
                } else {
                    saveBankListToLocal();
                }
                break;

            default:
                break;
        }
    }

    //更新优惠后返回的结果--优惠银行名称列表
    public void getSelectedBankAndBack() {
        StringBuilder builder= new StringBuilder();
        StringBuilder bankIdBuilder = new StringBuilder();
        ArrayList<String> bankIdList = new ArrayList<String>();
        int length = mFollowInfo.size();

        for (int i=0; i<length; i++) {
            builder.append(mFollowInfo.get(i).getName());
            bankIdBuilder.append(mFollowInfo.get(i).getId());
            bankIdList.add(mFollowInfo.get(i).getId());
            if (i < length - 1) {
                builder.append(",");
                bankIdBuilder.append("#");
            }
        }

        Intent intent = new Intent();
        intent.putExtra("bankName", builder.toString());
        intent.putExtra("bankId", bankIdBuilder.toString());
        intent.putStringArrayListExtra("bankIdList", bankIdList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void saveBankListToLocal() {
        // Saved locally before the request, so the choice is kept even when offline. Without a
        // network nothing is posted and the screen stays open with editing turned off.
        mBankIds = getBankListString(mFollowInfo);
        Config.getInstance(this).setUserFocusBank(mBankIds);
        mSaveBtn.setVisibility(View.GONE);
        mFollowAdapter.setEditing(false);
        mAllAdapter.setEditing(false);
        saveBankList(mBankIds);
    }

    private void saveBankList(String ids) {
        if (Utility.isNetworkConnected(this)) {
            // Only one request runs at a time. A tap while the thread is running does nothing.
            if (mFollowBankThread == null || !mFollowBankThread.isRunning()) {
                String url = Config.getInstance(this).getFollowBankUrl();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("bankId", ids);
                mFollowBankThread = new DoNormalResponseThread(this, mHandler, url, params);
                mFollowBankThread.start();
                if (mProgress == null) {
                    mProgress = Utility.createProgressDialog(this);
                    mProgress.setCancelable(true);
                }
                mProgress.show();
            }
        }
    }

    /**
     * Produces the same "#" format that initBankInfo splits, e.g. ids 3 and 7 give "3#7", and an
     * empty list gives "".
     */
    private String getBankListString(List<BankInfo> banks) {
        StringBuilder builder= new StringBuilder();
        int length = banks.size();
        for (int i=0; i<length; i++) {
            builder.append(banks.get(i).getId());
            if (i < length - 1) {
                builder.append("#");
            }
        }
        return builder.toString();
    }



    /**
     * Created while the activity is constructed, so results from the request thread are handled on
     * the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed for every message. Only the listed results close the
            // screen with RESULT_OK; any other result keeps it open.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (msg.what) {
                case Constants.MSG_EXCEPTION:
                case Constants.MSG_SUCCESS:

                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                case Constants.MSG_FAIL:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }

    };
}
