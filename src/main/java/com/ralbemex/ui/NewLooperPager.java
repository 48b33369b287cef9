package com.ralbemex.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * An endless banner pager. The adapter given to setAdapter is wrapped: with two or more pages the
 * pager counts LOOP_FACTOR times as many positions and starts in the middle, so it can be turned
 * either way for a long time, and every pager position p shows the adapter's page p % count. The
 * positions reported to OnPageChangeListener are pager positions; p % count gives the real page.
 * While attached and not touched, the pager turns to the next page every LOOP_INTERVAL ms.
 */
public class NewLooperPager extends ViewPager {

	private static final int LOOP_FACTOR = 1000;
	private static final long LOOP_INTERVAL = 4000;

	private PagerAdapter mRealAdapter;
	private LoopAdapter mLoopAdapter;
	private boolean mAttached;
	private final Handler mHandler = new Handler();
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			if (getRealCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			startLoop();
		}
	};

	public NewLooperPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (mRealAdapter != null) {
			mRealAdapter.unregisterDataSetObserver(mObserver);
		}
		mRealAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		mLoopAdapter = new LoopAdapter();
		super.setAdapter(mLoopAdapter);
		setCurrentItem(getStartPosition(), false);
		startLoop();
	}

	private int getRealCount() {
		return mRealAdapter == null ? 0 : mRealAdapter.getCount();
	}

	/**
	 * The middle of the looping range, on a multiple of the real count so it shows page 0.
	 */
	private int getStartPosition() {
		int count = getRealCount();
		return count > 1 ? count * (LOOP_FACTOR / 2) : 0;
	}

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mLoopAdapter.notifyDataSetChanged();
			setCurrentItem(getStartPosition(), false);
			startLoop();
		}
	};

	private void startLoop() {
		mHandler.removeCallbacks(mNextPage);
		if (mAttached && getRealCount() > 1) {
			mHandler.postDelayed(mNextPage, LOOP_INTERVAL);
		}
	}

	private void stopLoop() {
		mHandler.removeCallbacks(mNextPage);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		startLoop();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAttached = false;
		stopLoop();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The loop waits while a finger is down and starts again when it is lifted.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopLoop();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startLoop();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Maps the looping positions onto the real adapter.
	 */
	private class LoopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = getRealCount();
			return count > 1 ? count * LOOP_FACTOR : count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mRealAdapter.instantiateItem(container, position % getRealCount());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int count = getRealCount();
			mRealAdapter.destroyItem(container, count > 0 ? position % count : position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mRealAdapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return mRealAdapter.getItemPosition(object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mRealAdapter.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mRealAdapter.finishUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			int count = getRealCount();
			mRealAdapter.setPrimaryItem(container, count > 0 ? position % count : position, object);
		}
	}
}
