/*
 * A ListView whose header banner stretches when the user drags down at the top of the list, and
 * springs back when the finger lifts. A GestureDetector grows or shrinks the banner between
 * mMinHeight and mMaxHeight. dispatchTouchEvent fires the refresh listener when the drag is
 * released at full stretch, then animates the banner back to its resting height. Both heights come
 * from the screen width at a fixed photo aspect ratio. setBannerView must be called before the
 * banner is marked loaded, because every path writes to its LayoutParams.
 */
package com.ralbemex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Locale;

public class BannerListView extends ListView {
	View vBanner;
	GestureDetector mGuesture;
	final int mAnimationDuration = 200;
	int mMinHeight;//正常高度
	int mMaxHeight;//最大高度，下拉刷新
	boolean mIsBannerLoadOk = false;
	private ViewGroup.LayoutParams lpBanner;

	private XListView.IXListViewListener mRefreshListener;

	/**
	 * Reference image size: the banner's resting height keeps this 768:281 ratio at the full
	 * screen width.
	 */
	final int mPhotoWidth = 768;
	final int mPhotoHeight = 281;

	public BannerListView(Context context) {
		super(context);
		init(context);
	}

	public BannerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The banner's own LayoutParams object is kept and changed in place from then on.
	 * setBannerLoadOk and the touch code both depend on vBanner and lpBanner being set here first.
	 */
	public void setBannerView(View banner, boolean isOk) {
		vBanner = banner;
		lpBanner = vBanner.getLayoutParams();
		setBannerLoadOk(isOk);
	}

	/**
	 * False collapses the banner to zero height at once. True eases it from its current height to
	 * mMinHeight over 200 ms, or does nothing if it is already there. Only while this is true does
	 * dispatchTouchEvent use the stretch gesture.
	 */
	public void setBannerLoadOk(boolean isOk) {
		mIsBannerLoadOk = isOk;
		if (!isOk) {
			lpBanner.height = 0;
			vBanner.setLayoutParams(lpBanner);
		} else {
			if (lpBanner.height != mMinHeight){
				ValueAnimator va = ValueAnimator.ofInt(lpBanner.height, mMinHeight);
				va.setDuration(mAnimationDuration);
				va.setInterpolator(new DecelerateInterpolator());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						lpBanner.height = (Integer)valueAnimator.getAnimatedValue();
						vBanner.setLayoutParams(lpBanner);
					}
				});
				va.start();
			}
		}
	}

	public void setOnRefreshListener(XListView.IXListViewListener listener) {
		mRefreshListener = listener;
	}

	public View getBannerView() {
		return vBanner;
	}

	private void init(Context context) {
		mGuesture = new GestureDetector(context, mGestureListener);
		String display = android.os.Build.DISPLAY;
		isFlymeOs = !TextUtils.isEmpty(display) && display.toLowerCase(Locale.getDefault()).contains("flyme");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide screen gives scale 1.40625. That makes mMinHeight (int)(281 *
		// 1.40625) = 395 and mMaxHeight (int)(395 + 112.5) = 507.
		float scale = dm.widthPixels * 1.0f / mPhotoWidth;
		mMinHeight = (int)(mPhotoHeight * scale);
		mMaxHeight = (int)(mMinHeight + 80 * scale);
	}

	/**
	 * Instance field initializers run before any constructor body, so init sees a built gesture
	 * listener, and its Flyme check replaces this false.
	 */
	private boolean isFlymeOs = false;
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		boolean isTouchBanner = false;
		@Override
		public boolean onDown(MotionEvent e) {
			// The banner hit zone is the resting band from the list's top, in list coordinates,
			// whatever height the banner has now.
			isTouchBanner = e.getY() < mMinHeight;
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Stretching only applies while row 0 is shown with its top at or below the list's top
			// edge.
			if (vBanner!= null && getFirstVisiblePosition() == 0 && getChildCount() > 0) {
				View c0 = getChildAt(0);
				if (c0.getTop() >= 0) {
					// A mostly horizontal drag that began on the banner is passed to the banner
					// itself instead of resizing it.
					if (isTouchBanner && Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX())) {
						try{
							return vBanner.dispatchTouchEvent(e2);
						}catch(IllegalArgumentException e){
							return true;
						}
					}else{
						// Integer division makes flag 1 below mMinHeight and 2 from mMinHeight up
						// to mMaxHeight. At flag 2 the divisor is 2^1.7, about 3.25, so a 13-pixel
						// downward drag (distanceY -13) adds about 4 pixels.
						float flag = (float)(lpBanner.height / mMinHeight) + 1;
						float offset = (float)(-distanceY / (Math.pow(flag, 1.7)));
						lpBanner.height += offset;
						// The clamp is what lets a release register as exactly mMaxHeight in
						// dispatchTouchEvent.
						lpBanner.height = Math.max(mMinHeight, Math.min(mMaxHeight, lpBanner.height));
						vBanner.setLayoutParams(lpBanner);
						// On Flyme a growing drag is reported as consumed. Otherwise false lets
						// the list keep handling the scroll.
						if (isFlymeOs && offset > 0){
							return true;
						}
						return false;
					}
				}
			}
			return false;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mIsBannerLoadOk) {
			return super.dispatchTouchEvent(ev);
		}else{
			// On release a banner at exactly mMaxHeight triggers onRefresh, and in every case the
			// banner eases back to mMinHeight.
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				if (lpBanner.height == mMaxHeight) {
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				}
				ValueAnimator va = ValueAnimator.ofInt(lpBanner.height, mMinHeight);
				va.setDuration(mAnimationDuration);
				va.setInterpolator(new DecelerateInterpolator());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						lpBanner.height = (Integer)valueAnimator.getAnimatedValue();
						vBanner.setLayoutParams(lpBanner);
					}
				});
				va.start();
			}
			// The gesture detector sees each event first. If it consumes one, the list's own
			// dispatch is skipped for that event.
			if(mGuesture.onTouchEvent(ev) || super.dispatchTouchEvent(ev)){
				return true;
			}else{
				return false;
			}
		}
	}

	
	@Override
	@SuppressLint("NewApi") 
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// With row 0 on screen and more than one row visible, vertical overscroll is capped at 0.
		// Otherwise it may reach mMinHeight pixels.
		if (getFirstVisiblePosition() == 0 && getFirstVisiblePosition() != getLastVisiblePosition()) {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
		} else {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMinHeight, isTouchEvent);
		}
	}

}
