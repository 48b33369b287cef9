/*
 * Lets the user enter a new nickname, checks it locally and sends it with a
 * DoNormalResponseThread. On success it returns the nickname to the calling activity as the
 * "nickname" extra with RESULT_OK. Replies come back on mHandler, which closes the progress dialog
 * before acting on the result.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.net.DoNormalResponseThread;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.util.HashMap;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {
	
	EditText mNicknameInput;
	Button mConfirm;
	ProgressDialog mProgress;
	DoNormalResponseThread mChangeNicknameThread;
	/**
	 * Set only when a request starts, so the result handed back is the value that was sent rather
	 * than whatever the input holds later.
	 */
	private String mNickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_nickname);
		
		View back = this.findViewById(R.id.header_back);
		back.setOnClickListener(this);
		TextView title = (TextView) this.findViewById(R.id.header_title);
		title.setText("昵称");
		mNicknameInput = (EditText) this.findViewById(R.id.nicknameinput);
		mConfirm = (Button) this.findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.confirm:
			doSubmitNickname();
			break;

		}
	}
	
	/**
	 * Checks run in the order empty, format, network, then in-flight request; the first failure
	 * shows its toast and nothing is sent. A second tap while a request runs is ignored silently.
	 */
	private void doSubmitNickname() {
		String nickname = mNicknameInput.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			showToast("用户名不能为空");
			return;
		}
		if (!Utility.checkUsrnameLegal(nickname)) {
			showToast("用户名不合法");
			return;
		}
		if (!Utility.isNetworkConnected(ChangeNickNameActivity.this)) {
			showToast(R.string.network_not_connected);
			return;
		}
		if (mChangeNicknameThread != null && mChangeNicknameThread.isRunning()) {
			return;
		}
		mNickname = nickname;
		String url = Config.getInstance(this).getChangeNicknameUrl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", nickname);
		mChangeNicknameThread = new DoNormalResponseThread(this, mHandler, url, params);
		mChangeNicknameThread.start();
		// The dialog is built once and reused. It is cancelable, so the user can close it while
		// the request still runs, and its reply is still handled.
		if (mProgress == null) {
			mProgress = Utility.createProgressDialog(this);
			mProgress.setCancelable(true);
		}
		mProgress.show();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message code, including ones the switch ignores.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (msg.what) {
			case Constants.MSG_EXCEPTION:
				showToast("请求异常");
				break;
			case Constants.MSG_FAIL:
				showToast((String) msg.obj);
				break;
			case Constants.MSG_SUCCESS:
				showToast("设置成功");
				Intent data = new Intent();
				data.putExtra("nickname", mNickname);
				setResult(Activity.RESULT_OK, data);
				finish();
				break;

			default:
				break;
			}
		};
	};
	
}
