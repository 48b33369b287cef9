/*
 * Pull-to-refresh header whose initView must run before setState or setVisiableHeight, because it
 * inflates the container and creates the views and drawable those methods touch. Height changes
 * feed the LoadingDrawable along with an 80dp maximum. The refreshing state swaps the hint view
 * for the progress view.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;

public class XListViewHeader extends LinearLayout{
	private static final boolean DEBUG = false;
	private static final String TAG = XListViewHeader.class.getSimpleName();
	
	private LinearLayout mContainer;
	private View mLoadingView;
	private View mHandleView;
	private LoadingDrawable mHandleDrawable;
	private int mState = 0;
	private float mMaxHeight;
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	private boolean showHeader = false;
	/**
	 * Only initView reads showHeader, so this call has an effect only before initView. The
	 * one-argument constructor leaves the flag false.
	 */
	public void setFirstShowHeader(boolean flag){
		showHeader = flag;
	}
	public XListViewHeader(Context context) {
		super(context);
	}

	
	public XListViewHeader(Context context, AttributeSet attrs, boolean defaultShow) {
		super(context, attrs);
		showHeader = defaultShow;
	}
	
	public void initView(){
		if(isInEditMode())return;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		if(!showHeader){
			h = 0;
		}
		mMaxHeight = Utility.dip2px(getContext(), 80);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		mContainer = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		mHandleView = mContainer.findViewById(R.id.xlistview_header_hint);
		mLoadingView = mContainer.findViewById(R.id.xlistview_header_progressbar);
		mHandleDrawable = new LoadingDrawable(getContext());
		mHandleView.setBackgroundDrawable(mHandleDrawable);
	}
	
	public void setState(int state) {
		if (state == STATE_REFRESHING) {
			mLoadingView.setVisibility(View.VISIBLE);
			mHandleView.setVisibility(View.GONE);
		} else {
			mLoadingView.setVisibility(View.GONE);
			mHandleView.setVisibility(View.VISIBLE);
		}
		mState = state;
	}

	/**
	 * 设置刷新条显示的高度 即下拉时 刷新动画显示的高度
	 * 
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// A zero or negative height is clamped to 0 and resets the state to normal, so a fully
		// collapsed header shows the hint view, not the progress view.
		if(height <= 0){
			height = 0;
			setState(STATE_NORMAL);
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
		mHandleDrawable.setProgressValue(height, mMaxHeight);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag behind a height just set here until the next
		// layout pass.
		return mContainer.getHeight();
	}
	
	
}
