package com.jaldedor.credit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralbemex.utils.Utility;

import java.util.ArrayList;

/**
 * Base of every screen. It keeps a list of the live activities (added in onCreate, removed in
 * onDestroy) so exit() can finish them all, and offers short toasts, a loading dialog and custom
 * open/close animations.
 */
public class BaseActivity extends FragmentActivity {

	private static final ArrayList<BaseActivity> sActivities = new ArrayList<BaseActivity>();

	private ProgressDialog mProgressDialog;
	// Close animations set by setPendingTransition, run in finish().
	private int mCloseEnterAnim;
	private int mCloseExitAnim;
	private boolean mHasCloseAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		sActivities.remove(this);
		super.onDestroy();
	}

	/**
	 * Shows a short toast. A null text (e.g. a reply without a message) shows nothing, since
	 * newer platforms refuse a toast without text.
	 */
	public void showToast(String text) {
		if (text == null) {
			return;
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the loading dialog; a dialog already on screen is reused.
	 */
	public void showProgress() {
		if (mProgressDialog == null) {
			// createProgressDialog shows the dialog itself.
			mProgressDialog = Utility.createProgressDialog(this);
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Finishes every live activity of the app.
	 */
	public void exit() {
		ArrayList<BaseActivity> list = new ArrayList<BaseActivity>(sActivities);
		for (BaseActivity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * True if a live activity has the simple class name given, e.g. "MainActivity".
	 */
	public boolean hasActivity(String name) {
		for (BaseActivity activity : sActivities) {
			if (activity.getClass().getSimpleName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the open animations now and keeps the close pair for finish().
	 */
	public void setPendingTransition(int openEnter, int openExit, int closeEnter, int closeExit) {
		overridePendingTransition(openEnter, openExit);
		mCloseEnterAnim = closeEnter;
		mCloseExitAnim = closeExit;
		mHasCloseAnim = true;
	}

	@Override
	public void finish() {
		super.finish();
		if (mHasCloseAnim) {
			overridePendingTransition(mCloseEnterAnim, mCloseExitAnim);
		}
	}
}
