/*
 * Runs the second step of both sign-up and password reset, chosen by the procedure type in the
 * starting intent: the user types the texted code and a password, and the activity sends them to
 * the register or reset endpoint. A sixty-second countdown on the resend button starts when the
 * screen opens and again after each successful resend. Every network call runs on its own thread
 * object and reports back through mHandler, which first dismisses the shared progress dialog. It
 * then restarts the countdown, broadcasts a login, or clears the token and returns to
 * LoginActivity with the phone number.
 */
package com.jaldedor.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.ralbemex.net.DoRegisterThread;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.HashMap;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener{

    private static final int ONE_SECOND = 1000;
    /**
     * Seconds the resend button stays disabled; countDown resets mCurrentSeconds to this before
     * every run.
     */
    private static final int COUNTDOWN = 60;
    public static final int MSG_REGISTER_SUCCESS = 10;
    public static final int MSG_REGISTER_FAIL = 11;
    public static final int PASSWORD_MIN_LENGTH = 6;

    EditText mCodeInput;
    EditText mPasswordInput;
    Button mRedoBtn;
    Button mNextBtn;
    TextView mStep2Text;
    TextView mStep3Text;

    /**
     * Seconds left in the current countdown, decremented once per tick by mCountDownRunnable on
     * the main thread.
     */
    private int mCurrentSeconds = COUNTDOWN;
    private String mPhoneNumber;
    private DoGetVerificationCodeThread mGetCodeThread;
    /**
     * Either PhoneNumberActivity.TYPE_REGISTER or TYPE_FORGET_PASSWORD; it picks the title, the
     * step labels, the endpoints and the request fields throughout.
     */
    private int mProcedureType = PhoneNumberActivity.TYPE_REGISTER;
    private DoRegisterThread mRegisterThread;
    private DoNormalResponseThread mGetForgetCodeThread;
    private DoNormalResponseThread mResetPasswordThread;

    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verificationcode);
        
        // A missing extra falls back to registration, so the screen still works when the caller
        // omits the type.
        mProcedureType=getIntent().getIntExtra("KEY_PROCEDURE", PhoneNumberActivity.TYPE_REGISTER);
        mPhoneNumber=getIntent().getStringExtra("KEY_PHONENUMBER");

        View back=findViewById(R.id.header_back);
        back.setOnClickListener(this);
        TextView title=(TextView)findViewById(R.id.header_title);
        if (mProcedureType==PhoneNumberActivity.TYPE_REGISTER) title.setText("注册");
        else title.setText("忘记密码");
        mCodeInput=(EditText)findViewById(R.id.codeinput);
        mPasswordInput=(EditText)findViewById(R.id.passwordinput);
        mPasswordInput.setHint(String.format(getResources().getString(R.string.hint_setpassword),PASSWORD_MIN_LENGTH));
        mRedoBtn=(Button)findViewById(R.id.redo);
        mNextBtn=(Button)findViewById(R.id.finish);
        mStep2Text=(TextView)findViewById(R.id.step2text);
        mStep3Text=(TextView)findViewById(R.id.step3text);
        if (mProcedureType==PhoneNumberActivity.TYPE_FORGET_PASSWORD) {
            mStep2Text.setText("填写验证码设置新密码");
            mStep3Text.setText("成功");
        }
        mNextBtn.setOnClickListener(this);

        //开始倒计时，准许重新获取
        countDown();
    }

    /**
     * Each tick shows the remaining seconds, then reposts itself one second later. With COUNTDOWN
     * 60 it shows "60s" down to "1s", and on the sixty-first run, about sixty seconds in, it
     * re-enables the button as a resend action.
     */
    private Runnable mCountDownRunnable=new Runnable() {
        @Override
        public void run(){
            if (mCurrentSeconds>0) {
                //正在倒计时，灰色
                mRedoBtn.setText(mCurrentSeconds + "s");
                mRedoBtn.setTextColor(Color.parseColor("#d0d0d0"));
                mCurrentSeconds--;
                mRedoBtn.postDelayed(this,ONE_SECOND);
            }
            else{
                //倒计时结束，显示【重新获取】按钮
                mRedoBtn.setText(getResources().getString(R.string.regetverificationcode));
                mRedoBtn.setClickable(true);
                mRedoBtn.setTextColor(Color.parseColor("#333333"));
                // Registering a click listener also makes the view clickable, so the resend action
                // is live only after the countdown ends.
                mRedoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doGetVerificationCode(mPhoneNumber);
                    }
                });
            }
        }
    };

    /**
     * Disabling the button before posting the first tick keeps it from being pressed while the
     * seconds count down.
     */
    private void countDown(){
        mCurrentSeconds=COUNTDOWN;

        mRedoBtn.setClickable(false);
        mRedoBtn.post(mCountDownRunnable);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the runnable never updates the button after the activity is
        // gone.
        mRedoBtn.removeCallbacks(mCountDownRunnable);
        super.onDestroy();
    }

    /**
     * Sends a new code request for the current procedure, with each type using its own thread
     * field. A request already running for that type makes this return early without showing the
     * dialog again.
     */
    private void doGetVerificationCode(String phoneNumber){
        if (!Utility.isNetworkConnected(VerificationCodeActivity.this))
            showToast(R.string.network_not_connected);
        else{
            if(mProcedureType==PhoneNumberActivity.TYPE_REGISTER){
                if (mGetCodeThread!=null&&mGetCodeThread.isRunning())
                    return;
                HashMap<String,String> params=new HashMap<>();
                params.put("uid",phoneNumber);
                String url=Config.getInstance(this).getVerificationCodeUrl();
                mGetCodeThread=new DoGetVerificationCodeThread(this,mHandler,url,params);
                mGetCodeThread.start();
            }
            else if(mProcedureType==PhoneNumberActivity.TYPE_FORGET_PASSWORD){
                if(mGetForgetCodeThread!=null&&mGetForgetCodeThread.isRunning())
                    return;
                HashMap<String,String> params=new HashMap<>();
                params.put("mobileNo", phoneNumber);
                params.put("actionName", "sendYzm");
                String url=Config.getInstance(this).getForgetPasswordUrl();
                mGetForgetCodeThread=new DoNormalResponseThread(this,mHandler,url,params);
                // Custom result codes let mHandler tell a send-code reply apart from the
                // reset-password reply, which goes through the same handler.
                mGetForgetCodeThread.setSuccessCode(PhoneNumberActivity.MSG_SEND_CODE_SUCCESS);
                mGetForgetCodeThread.setFailCode(PhoneNumberActivity.MSG_SEND_CODE_FAIL);
                mGetForgetCodeThread.start();
            }
            // The progress dialog is made once and reused; being cancelable lets the user dismiss
            // it while a request is still running.
            if (mProgress==null) {
                mProgress = Utility.createProgressDialog(this);
                mProgress.setCancelable(true);
            }
            mProgress.show();
        }
    }

    /**
     * Validates the form, then submits registration or password reset. Nothing is sent while
     * either submit thread is running, so a double tap does not send twice.
     */
    private void doRegister(){
        if (!Utility.isNetworkConnected(VerificationCodeActivity.this))
            showToast(R.string.network_not_connected);
        else {
            if (mRegisterThread!=null&&mRegisterThread.isRunning()) return;
            if (mResetPasswordThread!=null&&mResetPasswordThread.isRunning()) return;
            final String verificationCode=mCodeInput.getText().toString().trim();
            String password="";
            if (TextUtils.isEmpty(verificationCode))
                showToast(R.string.toast_verificationcodeempty);
            else {
                password=mPasswordInput.getText().toString().trim();
                // Length is checked after trimming: "  abc12 " becomes "abc12", which has 5
                // characters and is rejected against the minimum of 6.
                if(TextUtils.isEmpty(password)||password.length()<PASSWORD_MIN_LENGTH)
                    showToast("密码长度至少为"+PASSWORD_MIN_LENGTH+"位");
                else{
                    //请求注册
                    String url;
                    HashMap<String,String> params;
                    if (mProcedureType==PhoneNumberActivity.TYPE_REGISTER){
                        params=new HashMap<>();
                        params.put("uid",mPhoneNumber);
                        params.put("pwd", password);
                        params.put("yzm",verificationCode);
                        params.put("userType","1");
                        params.put("imei", Utility.getUid(this));
                        url=Config.getInstance(this).getUserRegisterUrl();
                        mRegisterThread=new DoRegisterThread(this,mHandler,url,params);
                        // Registration is sent without an access token, as is the reset request
                        // below.
                        mRegisterThread.setNeedAccessToken(false);
                        mRegisterThread.start();
                    }
                    else if(mProcedureType==PhoneNumberActivity.TYPE_FORGET_PASSWORD){
                        //忘记密码
                        url=Config.getInstance(this).getForgetPasswordUrl();
                        params=new HashMap<>();
                        params.put("mobileNo",mPhoneNumber);
                        params.put("yzm",verificationCode);
                        params.put("newPwd",password);
                        params.put("actionName","reSetPwd");
                        mResetPasswordThread=new DoNormalResponseThread(this,mHandler,url,params);
                        mResetPasswordThread.setNeedAccessToken(false);
                        mResetPasswordThread.start();
                    }
                    if (mProgress==null) {
                        mProgress = Utility.createProgressDialog(this);
                        mProgress.setCancelable(true);
                    }
                    mProgress.show();
                }
            }
        }
    }


    /**
     * Created on the main thread, so every reply is handled there and may touch views. The dialog
     * is dismissed first for any message, including unknown codes.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (mProgress!=null&&mProgress.isShowing())
                mProgress.dismiss();
            switch (msg.what){
                case PhoneNumberActivity.MSG_SEND_CODE_SUCCESS:
                    countDown();
                    break;
                case PhoneNumberActivity.MSG_SEND_CODE_FAIL:
                    showToast((String)msg.obj);
                    break;
                case LoginActivity.MSG_LOGIN_SUCCESS:
                    // setPackage limits the login broadcast to receivers inside this app.
                    Intent sIntent=new Intent("com.ralbemex.action_login_success");
                    sIntent.setPackage(getPackageName());
                    sendBroadcast(sIntent);
                    Utility.doSync(VerificationCodeActivity.this,this);
                    finish();
                    break;
                case LoginActivity.MSG_LOGIN_FAIL:
                case Constants.MSG_FAIL:
                    showToast((String)msg.obj);
                    break;
                case Constants.MSG_EXCEPTION:
                    showToast(R.string.request_exception);
                    break;
                case Constants.MSG_SUCCESS:
                    // After a reset the stored token is dropped. FLAG_ACTIVITY_CLEAR_TOP returns
                    // to an existing LoginActivity and removes the activities above it, and the
                    // phone extra lets it prefill the number.
                    Config.getInstance(VerificationCodeActivity.this).clearToken();
                    Intent intent = new Intent();
                    intent.setClass(VerificationCodeActivity.this, LoginActivity.class);
                    intent.putExtra("phone", mPhoneNumber);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.finish:
                doRegister();
                break;
        }
    }
}
