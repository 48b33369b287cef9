package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar that avoids flashing: show() makes it visible only if it is still wanted after
 * MIN_DELAY ms, and hide() keeps a bar that show() made visible on screen for at least
 * MIN_SHOW_TIME ms. A bar made visible by setVisibility hides at once.
 */
public class ContentLoadingSmoothProgressBar extends ProgressBar {

	private static final int MIN_SHOW_TIME = 500; // ms
	private static final int MIN_DELAY = 500; // ms

	private long mStartTime = -1;
	private boolean mPostedHide = false;
	private boolean mPostedShow = false;
	private boolean mDismissed = false;

	private final Runnable mDelayedHide = new Runnable() {
		@Override
		public void run() {
			mPostedHide = false;
			mStartTime = -1;
			setVisibility(GONE);
		}
	};

	private final Runnable mDelayedShow = new Runnable() {
		@Override
		public void run() {
			mPostedShow = false;
			if (!mDismissed) {
				mStartTime = System.currentTimeMillis();
				setVisibility(VISIBLE);
			}
		}
	};

	public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mDelayedHide);
		removeCallbacks(mDelayedShow);
	}

	public void hide() {
		mDismissed = true;
		removeCallbacks(mDelayedShow);
		mPostedShow = false;
		long diff = System.currentTimeMillis() - mStartTime;
		if (mStartTime == -1 || diff >= MIN_SHOW_TIME) {
			setVisibility(GONE);
		} else if (!mPostedHide) {
			postDelayed(mDelayedHide, MIN_SHOW_TIME - diff);
			mPostedHide = true;
		}
	}

	public void show() {
		mStartTime = -1;
		mDismissed = false;
		removeCallbacks(mDelayedHide);
		mPostedHide = false;
		if (!mPostedShow) {
			postDelayed(mDelayedShow, MIN_DELAY);
			mPostedShow = true;
		}
	}
}
