package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

import com.ralbemex.utils.Utility;

/**
 * A ListView with pull-down-to-refresh. Its XListViewHeader is list header 0 (added before any
 * header of the caller). Pulling the list down at its top opens the header; released beyond
 * REFRESH_HEIGHT_DP it stays open in the refreshing state and IXListViewListener.onRefresh is
 * called, otherwise it closes. stopRefresh closes it again. HandleRefresh starts a refresh
 * without a pull.
 */
public class XListView extends ListView {

	/** Called when a refresh starts, by a pull or by HandleRefresh. */
	public interface IXListViewListener {
		void onRefresh();
	}

	private static final int REFRESH_HEIGHT_DP = 60;
	private static final int SCROLL_DURATION = 400;
	private static final int FRAME_DELAY = 16;
	// A pull moves the header by a part of the finger's way only.
	private static final float OFFSET_RADIO = 1.8f;

	private XListViewHeader mHeaderView;
	private IXListViewListener mListener;
	private Scroller mScroller;
	private float mLastY = -1;
	private int mRefreshHeight;
	// The header height last set; the header's own height lags until the next layout.
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private String mRefreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mRefreshHeight = Utility.dip2px(context, REFRESH_HEIGHT_DP);
		mHeaderView = new XListViewHeader(context);
		mHeaderView.setFirstShowHeader(false);
		mHeaderView.initView();
		addHeaderView(mHeaderView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/**
	 * Keeps the time of the last refresh; the header has no place to show it.
	 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	/**
	 * Opens the header in the refreshing state and calls onRefresh, as a finished pull would.
	 */
	public void HandleRefresh() {
		mPullRefreshing = true;
		mScroller.forceFinished(true);
		removeCallbacks(mResetStep);
		setHeaderHeight(mRefreshHeight);
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/**
	 * Ends a refresh and closes the header. Harmless when no refresh is running.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		resetHeaderHeight();
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = height < 0 ? 0 : height;
		mHeaderView.setVisiableHeight(mHeaderHeight);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + mHeaderHeight);
		if (!mPullRefreshing) {
			if (mHeaderHeight > mRefreshHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/**
	 * Scrolls the header to its resting height: open while refreshing, closed otherwise.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderHeight;
		int finalHeight = mPullRefreshing ? mRefreshHeight : 0;
		mScroller.forceFinished(true);
		removeCallbacks(mResetStep);
		if (height == finalHeight) {
			return;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		post(mResetStep);
	}

	// Moves the header one animation step per frame until the scroller is done.
	private final Runnable mResetStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setHeaderHeight(mScroller.getCurrY());
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// A finger on the list stops a closing or opening header where it is.
			mScroller.forceFinished(true);
			removeCallbacks(mResetStep);
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderHeight > mRefreshHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
