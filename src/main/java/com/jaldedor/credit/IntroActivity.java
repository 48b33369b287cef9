/*
 * Launch screen that shows a start image and, after a 2-second delay, either opens the swipeable
 * intro or goes straight to MainActivity. A city info thread started alongside reports to the same
 * handler. Pressing the intro's start button clears the intro flag so later launches skip it. A
 * user with no followed banks is then sent to MyCreditActivity and reaches MainActivity when that
 * returns; other users go to MainActivity at once.
 */
package com.jaldedor.credit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.ralbemex.database.CityListControl;
import com.ralbemex.net.GetCityinfoThread;
import com.ralbemex.utils.Config;

public class IntroActivity extends BaseActivity {
	private static final String TAG = "IntroActivity";
	private static final boolean DEBUG = false;

	private static final String PREFS_NAME_APPSTARTINFO = "AppStartInfo";
	private static final String APP_UPGRADE_VERSION = "APP_UPGRADE_VERSION";
	private static final String USER_INTRO_INFO = "userintroinfo";
	private static final String USER_INTRO_INFO_KEY = "userintroinfo_02";

	private SharedPreferences mSpAppinfo;
	private SharedPreferences.Editor mAppEditor;

	private View mIntroMainView;
	private View mLoadPageView;

	/**
	 * Read from preferences in onCreate, and true until the intro's start button has been pressed
	 * once.
	 */
	private boolean mDisIntro = true;
	private SharedPreferences mIntroinfo;
	private SharedPreferences.Editor mIntroEditor;

	private CityListControl mCityListControl;

	private static final int DELAY_TIME = 2000;
	public static final int FINISH_MSG = 1001;

	private IntroFragment mIntroFragment;

	private Animation mTranLeftAnimation;
	private final int REQUESTCODE_INTRO = 2002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		mIntroMainView = findViewById(R.id.intro_main);
		mLoadPageView = findViewById(R.id.start_image);
		mIntroinfo = getSharedPreferences(USER_INTRO_INFO, Context.MODE_PRIVATE);
		mIntroEditor = mIntroinfo.edit();
		mDisIntro = mIntroinfo.getBoolean(USER_INTRO_INFO_KEY, true);
		// Keeps the start image on screen for DELAY_TIME ms before FINISH_MSG decides what to show
		// next.
		mHandler.sendEmptyMessageDelayed(FINISH_MSG, DELAY_TIME);
		mCityListControl = CityListControl.getInstance(this);

		GetCityinfoThread cityinfoThread = new GetCityinfoThread(this, mHandler);
		cityinfoThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode = " + requestCode);
		switch (requestCode) {
		// Any result code leads to the main screen, including a back press from MyCreditActivity.
		case REQUESTCODE_INTRO:
			gotoMain();
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FINISH_MSG:
				// The activity may already be finishing when the delayed message arrives, so both
				// branches check isFinishing before touching the UI or starting MainActivity.
				if (mDisIntro) {
					mIntroFragment = new IntroFragment();
					mIntroFragment
							.setStartBtnCallBack(new View.OnClickListener() {
								public void onClick(View v) {
									// The flag is stored before navigating, so the intro stays
									// skipped even if the next screen is left early.
									mIntroEditor.putBoolean(USER_INTRO_INFO_KEY,
											false);
									mIntroEditor.commit();

									if (!hasFocusBank()) {
										Intent cIntent = new Intent();
										cIntent.setClass(IntroActivity.this,
												MyCreditActivity.class);
										startActivityForResult(cIntent, REQUESTCODE_INTRO);
									} else {
										gotoMain();
										finish();
									}
								}
							});
					if (!isFinishing()) {
						// The delayed message can arrive after the activity's state is saved, when
						// a plain commit would throw; commitAllowingStateLoss avoids that.
						getSupportFragmentManager().beginTransaction()
								.add(R.id.intro_parent, mIntroFragment)
								.commitAllowingStateLoss();
						mIntroMainView.setVisibility(View.GONE);
					}
				} else if (!isFinishing()) {
					gotoMain();
				}
				break;

			default:
				break;
			}
		}

	};

	private void gotoMain() {
		Intent intent = new Intent();
		// Also finishes this screen after starting MainActivity, so pressing back from the main
		// screen does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(IntroActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public boolean hasFocusBank() {
		String bankList = Config.getInstance(this).getUserFocusBank();
		boolean bHasOne = false;
		if (!TextUtils.isEmpty(bankList)) {
			// For example, "3#7" splits into two entries and counts as a followed bank. "#" splits
			// into zero entries, so it counts as none, as do an empty or null string.
			String[] bankArray = bankList.split("#");
			if (bankArray.length > 0) {
				bHasOne = true;
			}
		}
		return bHasOne;
	}

}
