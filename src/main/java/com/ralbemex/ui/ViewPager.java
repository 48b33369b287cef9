package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The support ViewPager with two additions: swiping can be switched off (setSlideDisable), and
 * page turns run with the Scroller held in this class's private field mScroller, which callers
 * may replace by reflection (FragmentMain sets a FixedSpeedScroller there). Before each page turn
 * the pager hands that scroller to the support pager, which does the scrolling. A page turn is
 * also stepped from a posted runnable, so it ends even where no frame is drawn (computeScroll
 * otherwise runs only while drawing).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	private static Field sBaseScroller;

	private Scroller mScroller;
	private boolean mSlideDisable;

	private static final int FRAME_DELAY = 16;
	// Steps the scroll until the scroller is done, then once more so the pager settles.
	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller != null && !mScroller.isFinished();
			computeScroll();
			if (more) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	private void initScroller() {
		try {
			if (sBaseScroller == null) {
				Field f = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
				f.setAccessible(true);
				sBaseScroller = f;
			}
			mScroller = (Scroller) sBaseScroller.get(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the support pager scroll with mScroller, which may have been replaced since.
	 */
	private void applyScroller() {
		try {
			if (sBaseScroller != null && mScroller != null && sBaseScroller.get(this) != mScroller) {
				sBaseScroller.set(this, mScroller);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With true, touches no longer turn pages; setCurrentItem still does.
	 */
	public void setSlideDisable(boolean disable) {
		mSlideDisable = disable;
	}

	private void stepScroll() {
		removeCallbacks(mScrollStep);
		post(mScrollStep);
	}

	@Override
	public void setCurrentItem(int item) {
		applyScroller();
		super.setCurrentItem(item);
		stepScroll();
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		applyScroller();
		super.setCurrentItem(item, smoothScroll);
		stepScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mSlideDisable) {
			return false;
		}
		applyScroller();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSlideDisable) {
			return false;
		}
		applyScroller();
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			stepScroll();
		}
		return handled;
	}
}
