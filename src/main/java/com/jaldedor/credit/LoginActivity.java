/*
 * Logs a user in with phone number and password, and sends them to the register or forgot-password
 * steps. doLogin checks the input, hashes the password with a fixed suffix, signs the parameters
 * with MD5, and runs DoLoginThread, which reports the result to mHandler. On success the handler
 * broadcasts ACTION_LOGIN_SUCCESS within this package and starts a sync. This activity's own
 * receiver catches that broadcast and finishes, so every open LoginActivity closes after a login.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbemex.net.DoLoginThread;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	EditText mPhoneInput;
	EditText mPasswordInput;
	TextView mForgetPasswordText;
	Button mLoginBtn;
	Button mRegisterBtn;
	ImageButton mCloseBtn;
	/**
	 * Sent after a successful login and also heard by mReceiver, which closes the screen.
	 */
	public final static String ACTION_LOGIN_SUCCESS = "com.ralbemex.action_login_success";
	public final static String ACTION_LOGOUT = "com.ralbemex.action_logout";
	/**
	 * Outcome codes mHandler handles; MSG_LOGIN_FAIL carries its error text in msg.obj.
	 */
	public final static int MSG_LOGIN_FAIL = 101;
	public final static int MSG_LOGIN_SUCCESS = 100;
	/**
	 * Appended to the password before hashing, so changing it changes every pwd value sent.
	 */
	public final static String PASSWORD_MIX = "http://www.cardservice.example/";
	DoLoginThread mLoginThread;
	ProgressDialog mProgress;
	/**
	 * Dismisses the progress dialog first, whatever the outcome.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				showToast("登录成功");
				Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
				// setPackage limits delivery to receivers in this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

				// The handler itself is passed on to the sync.
				Utility.doSync(LoginActivity.this,this);
				break;
			case MSG_LOGIN_FAIL:
				showToast((String) msg.obj);
				break;
			// request failed with an exception
			case Constants.MSG_EXCEPTION:
				showToast(R.string.request_exception);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mPhoneInput = (EditText) findViewById(R.id.phonenumberinput);
		mPasswordInput = (EditText) findViewById(R.id.passwordinput);
		mForgetPasswordText = (TextView) findViewById(R.id.forgetpasswordtext);
		mLoginBtn = (Button) findViewById(R.id.loginbtn);
		mRegisterBtn = (Button) findViewById(R.id.registerbtn);
		mCloseBtn = (ImageButton) findViewById(R.id.close);
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mForgetPasswordText.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);

		initPhoneNumber();
		registerReceiver();
	}

	/**
	 * A phone extra in the starting intent wins over FragmentUserCenter.phoneNumber; if both are
	 * empty the field stays blank.
	 */
	private void initPhoneNumber() {
		String phone = getIntent().getStringExtra("phone");
		if (!TextUtils.isEmpty(phone)) {
			mPhoneInput.setText(phone);
		} else if (!TextUtils.isEmpty(FragmentUserCenter.phoneNumber)){
			mPhoneInput.setText(FragmentUserCenter.phoneNumber);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with registerReceiver in onCreate.
		unRegisterReceiver();
		super.onDestroy();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LoginActivity.ACTION_LOGIN_SUCCESS);
		registerReceiver(mReceiver, intentFilter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Register and forgot-password both open PhoneNumberActivity and differ only in the
		// KEY_PROCEDURE value.
		case R.id.loginbtn: {
			doLogin();
		}
			break;
		case R.id.forgetpasswordtext: {
			// procedure 2: find password
			Intent intent = new Intent();
			intent.setClass(this, PhoneNumberActivity.class);
			intent.putExtra("KEY_PROCEDURE", PhoneNumberActivity.TYPE_FORGET_PASSWORD);
			startActivity(intent);
		}
			break;
		case R.id.registerbtn: {
			// procedure 1: register
			Intent intent = new Intent();
			intent.setClass(this, PhoneNumberActivity.class);
			intent.putExtra("KEY_PROCEDURE", PhoneNumberActivity.TYPE_REGISTER);
			startActivity(intent);
		}
			break;
		case R.id.close:{
			finish();
		}
		break;
		}
	}

	private void doLogin() {
		// Both fields are trimmed, so input of only spaces counts as empty.
		String phone = mPhoneInput.getText().toString().trim();
		String password = mPasswordInput.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			showToast("用户名不能为空");
		}else if(TextUtils.isEmpty(password)){
			showToast("密码不能为空");
		}else if(!Utility.isNetworkConnected(this)){
			showToast(R.string.network_not_connected);
		}else if(mLoginThread == null || !mLoginThread.isRunning()){
			String url = Config.getInstance(this).getUserLoginUrl();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", phone);

			// The server gets the MD5 of password plus PASSWORD_MIX, never the plain password.
			final String passwordmix = password + PASSWORD_MIX;
			String md5password = Utility.getMd5(passwordmix, false);
			params.put("pwd", md5password);

			final String merchantacctId = "YOUR_MERCHANT_ACCOUNT_ID";
			params.put("merchantacctId",merchantacctId);
			final String signType = "1";
			params.put("signType", signType);
			final String key = "YOUR_SIGN_KEY";
			// The signature joins the fields in a fixed order ending with key; key is used only
			// here and is not sent as its own parameter.
			final String signSource = "signType="+signType+"&merchantacctId="+merchantacctId+"&uid="+phone+"&pwd="+md5password+"&key="+key;

			final String signMsg = Utility.getMd5(signSource, true);

			params.put("signMsg",signMsg);

			mLoginThread = new DoLoginThread(this, mHandler, url,
					params);
			mLoginThread.setNeedAccessToken(false);
			mLoginThread.start();
			// The dialog is built once, reused on later logins, and the user can cancel it.
			if(mProgress == null){
				mProgress = Utility.createProgressDialog(this);
				mProgress.setCancelable(true);
			}
			mProgress.show();
		}
	}

	/**
	 * Closes this screen on the login-success broadcast, including the one this activity sent
	 * itself.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_LOGIN_SUCCESS.equals(action)) {
				finish();
			}
		}
	};
}
