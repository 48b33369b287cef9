/*
 * Changes the account password. The user types the old and new password, the new one is checked
 * for a minimum of six characters, and a DoNormalResponseThread posts both. mHandler receives the
 * reply; on success the stored token is cleared and LoginActivity is opened. An eye icon switches
 * the new-password field between plain and masked text.
 */
package com.jaldedor.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.net.DoNormalResponseThread;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	
	EditText mOldPasswordInput;
	EditText mNewPasswordInput;
	Button mConfirm;
	ProgressDialog mProgress;
	ImageView mEye;

	/**
	 * Tracks the state the eye icon shows; switchShowPassword flips it first and then applies the
	 * matching icon and transformation.
	 */
	private boolean mShowPassword = true;
	
	DoNormalResponseThread mChangePasswordThread;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_changepassword);
		
		View back = this.findViewById(R.id.header_back);
		back.setOnClickListener(this);
		TextView title = (TextView) this.findViewById(R.id.header_title);
		title.setText("修改密码");
		mOldPasswordInput = (EditText) this.findViewById(R.id.oldpasswordinput);
		mNewPasswordInput = (EditText) this.findViewById(R.id.newpasswordinput);
		// The hint is filled with 6, the same minimum doChangePassword enforces, so both must
		// change together.
		mNewPasswordInput.setHint(String.format(getResources().getString(R.string.hint_setpassword), 6));
		mEye = (ImageView) this.findViewById(R.id.eye);
		mConfirm = (Button) this.findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		mEye.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.confirm:
			doChangePassword();
			break;
		case R.id.eye:
			switchShowPassword();
			break;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void switchShowPassword() {
		mShowPassword = !mShowPassword;
		if (mShowPassword) {
			mEye.setImageResource(R.drawable.eye_open);
			mNewPasswordInput.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			String password = mNewPasswordInput.getText().toString().trim();
			if (!TextUtils.isEmpty(password)) {
				int length = password.length();
				mNewPasswordInput.setSelection(length);

			}

		} else {
			mEye.setImageResource(R.drawable.eye_closed);
			mNewPasswordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			String password = mNewPasswordInput.getText().toString().trim();
			if (!TextUtils.isEmpty(password)) {
				int length = password.length();
				mNewPasswordInput.setSelection(length);

			}
		}
	}
	
	/**
	 * The old password is only checked for being non-empty. The new one must be at least six
	 * characters after trimming, so "  12345 " with five visible characters is refused. Network
	 * and in-flight checks follow, and a tap during a running request does nothing.
	 */
	private void doChangePassword() {
		String oldpassword = mOldPasswordInput.getText().toString().trim();
		String newpassword = mNewPasswordInput.getText().toString().trim();
		if (TextUtils.isEmpty(oldpassword)) {
			showToast("原密码不能为空");
			return;
		}
		if (TextUtils.isEmpty(newpassword) || newpassword.length() < 6) {
			showToast("新密码长度至少为6位");
			return;
		}
		if (!Utility.isNetworkConnected(ChangePasswordActivity.this)) {
			showToast(R.string.network_not_connected);
			return;
		}
		if (mChangePasswordThread != null && mChangePasswordThread.isRunning()) {
			return;
		}
		String url = Config.getInstance(this).getChangePasswordUrl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oldPwd", oldpassword);
		params.put("newPwd", newpassword);
		params.put("modifFlag", "0");
		mChangePasswordThread = new DoNormalResponseThread(this, mHandler, url, params);
		mChangePasswordThread.start();
		if (mProgress == null) {
			mProgress = Utility.createProgressDialog(this);
			mProgress.setCancelable(true);
		}
		mProgress.show();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (msg.what) {
			case Constants.MSG_EXCEPTION:
				showToast("请求失败");
				break;
			// MSG_FAIL is expected to carry a String in obj, which becomes the toast text.
			case Constants.MSG_FAIL:
				showToast((String) msg.obj);
				break;
			case Constants.MSG_SUCCESS:
				showToast("修改成功,请重新登录");
				// The token is cleared before LoginActivity starts, and this screen then finishes,
				// so going back does not return to this form.
				Config.getInstance(ChangePasswordActivity.this).clearToken();
				Intent intent = new Intent();
				intent.setClass(ChangePasswordActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		};
	};
	
	
	
}
