/*
 * Handles the first step of either registration or password recovery, chosen by the KEY_PROCEDURE
 * int extra (TYPE_REGISTER when absent). After the phone number passes validation,
 * doGetVerificationCode starts a background request with the endpoint and parameters for the
 * current type and shows a progress dialog. Results come back to mHandler, which closes the dialog
 * and shows an error toast, or on success opens VerificationCodeActivity. MSG_SEND_CODE_SUCCESS
 * sends TYPE_REGISTER to that screen, and Constants.MSG_SUCCESS sends TYPE_FORGET_PASSWORD. A
 * broadcast receiver lives from onCreate to onDestroy and finishes this screen when the
 * login-success action arrives.
 */
package com.jaldedor.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.net.DoGetVerificationCodeThread;
import com.ralbemex.net.DoNormalResponseThread;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.HashMap;

public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterPhoneNumber";
    private static final boolean DEBUG = false;

    /**
     * Flow types read from the KEY_PROCEDURE extra; they choose the title, the step labels, the
     * endpoint and the request parameters.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGET_PASSWORD = 2;
    
    public static final String KEY_PROCEDURE = "KEY_PROCEDURE";
    public static final String KEY_PHONENUMBER = "KEY_PHONENUMBER";

    /**
     * Result codes handled by mHandler alongside the shared Constants codes.
     */
    public static final int MSG_SEND_CODE_SUCCESS = 0;
    public static final int MSG_SEND_CODE_FAIL = 1;

    private int mProcedureType = TYPE_REGISTER;

    EditText mPhoneNumberInput;

    Button mNextBtn;
    TextView mStep2Text;
    TextView mStep3Text;

    DoGetVerificationCodeThread mGetVerificationCodeThread;
    DoNormalResponseThread mGetForgetPasswordCodeThread;

    ProgressDialog mProgress;
    
    /**
     * Set in doGetVerificationCode once a request is under way and read by mHandler, so the next
     * screen gets the number as it was when the request was sent.
     */
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phonenumber);
        
        mProcedureType = getIntent().getIntExtra(KEY_PROCEDURE, TYPE_REGISTER);
        View back = findViewById(R.id.header_back);
        back.setOnClickListener(this);
        
        TextView title = (TextView) findViewById(R.id.header_title);
        // Any type other than TYPE_REGISTER gets the forget-password title.
        if (mProcedureType == TYPE_REGISTER) {
            title.setText("注册");
        } else {
            title.setText("忘记密码");
        }

        mPhoneNumberInput = (EditText) findViewById(R.id.phonenumberinput);
        mStep2Text = (TextView) findViewById(R.id.step2text);
        mStep3Text = (TextView) findViewById(R.id.step3text);
        // Only the forget-password flow replaces the step labels; registration keeps the labels
        // from the layout.
        if (mProcedureType == TYPE_FORGET_PASSWORD) {
            mStep2Text.setText("填写验证码设置新密码");
            mStep3Text.setText("成功");
        }

        mNextBtn = (Button) findViewById(R.id.nextbtn);
        mNextBtn.setOnClickListener(this);
        
        // Paired with the unregister in onDestroy. A login-success broadcast therefore closes this
        // screen even while a later screen such as VerificationCodeActivity is on top, as long as
        // this activity has not been destroyed.
        registerReceiver();
    }
    
    @Override
    protected void onDestroy() {
        unRegisterReceiver();
        super.onDestroy();
    };
    
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralbemex.action_login_success");
        registerReceiver(mReceiver, intentFilter);
    }
    
    private void unRegisterReceiver() {
        unregisterReceiver(mReceiver);
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralbemex.action_login_success".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextbtn:
                // The input is trimmed, then checked for emptiness and then with
                // Utility.checkIsPhoneNumber; each failure shows its own toast and starts no
                // request.
                String phoneNumber = mPhoneNumberInput.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(getResources().getString(R.string.toast_phonenumberempty));
                    break;
                }
                if (!Utility.checkIsPhoneNumber(phoneNumber)) {
                    showToast(getResources().getString(R.string.toast_phonenumbernotvalid));
                    break;
                }
                doGetVerificationCode(phoneNumber);
                break;
            case R.id.header_back:
                finish();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Closed before the switch, so every message, including codes not handled below, ends
            // the waiting state.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (msg.what) {
                case Constants.MSG_EXCEPTION:
                    showToast(R.string.request_exception);
                    break;
                // Opens the code screen with the phone number and TYPE_REGISTER; the
                // Constants.MSG_SUCCESS case below does the same with TYPE_FORGET_PASSWORD.
                case MSG_SEND_CODE_SUCCESS: {
                    Intent intent = new Intent();
                    intent.setClass(PhoneNumberActivity.this, VerificationCodeActivity.class);
                    intent.putExtra(KEY_PHONENUMBER, mPhoneNumber);
                    intent.putExtra(KEY_PROCEDURE, TYPE_REGISTER);
                    startActivity(intent);
                    break;
                }
                case Constants.MSG_FAIL:
                case MSG_SEND_CODE_FAIL: {
                    // Both failure codes expect msg.obj to hold the String to show.
                    String message = (String) msg.obj;
                    showToast(message);
                    break;
                }
                case Constants.MSG_SUCCESS: {
                    Intent intent = new Intent();
                    intent.setClass(PhoneNumberActivity.this, VerificationCodeActivity.class);
                    intent.putExtra(KEY_PHONENUMBER, mPhoneNumber);
                    intent.putExtra(KEY_PROCEDURE, TYPE_FORGET_PASSWORD);
                    startActivity(intent);
                    break;
                }
            }
        };
    };

    private void doGetVerificationCode(String number) {
        // With no network the method does nothing: no request, no toast and no dialog.
        if(Utility.isNetworkConnected(this)){
            if (mProcedureType == TYPE_REGISTER) {
                // A tap while the register request is still running is ignored, and the dialog is
                // not shown again.
                if (mGetVerificationCodeThread != null && mGetVerificationCodeThread.isRunning()) {
                    return;
                }
                String url = Config.getInstance(this).getVerificationCodeUrl();
                HashMap<String, String> map = new HashMap<String, String>();
                // The register endpoint takes the number under "uid", while the forget-password
                // endpoint below takes it under "mobileNo" plus an actionName value.
                map.put("uid", number);
                mGetVerificationCodeThread = new DoGetVerificationCodeThread(this, mHandler, url, map);
                mGetVerificationCodeThread.start();
            } else if (mProcedureType == TYPE_FORGET_PASSWORD) {
                if (mGetForgetPasswordCodeThread != null && mGetForgetPasswordCodeThread.isRunning()) {
                    return;
                }
                String url = Config.getInstance(this).getForgetPasswordUrl();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("mobileNo", number);
                params.put("actionName", "sendYzm");
                mGetForgetPasswordCodeThread = new DoNormalResponseThread(this, mHandler, url, params);
                mGetForgetPasswordCodeThread.start();
            }
            mPhoneNumber = number;
            // The dialog is built on the first request and reused for later ones; the user can
            // cancel it.
            if (mProgress == null) {
                mProgress = Utility.createProgressDialog(this);
                mProgress.setCancelable(true);
            }
            mProgress.show();
        }
    }
}
