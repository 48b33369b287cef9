package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jaldedor.credit.R;

/**
 * A ListView that asks for more rows (OnLoadMore.loadMore) when scrolling stops at its last row
 * and no load is running. Its own footer shows the loading hint: showLoadingHint shows it,
 * onLoadComplete hides it again. removeFooter takes the footer off (footViewType 1), addFooter
 * puts it back (footViewType 0).
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMore {
		void loadMore();
	}

	/** 0 while the built-in footer is attached, 1 after removeFooter. */
	public int footViewType = 0;

	private View mFooter;
	private View mLoadingView;
	private OnLoadMore mListener;
	private boolean mLoading;
	private boolean mAtEnd;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = LayoutInflater.from(context).inflate(R.layout.lottery_result_load_more_footer, this, false);
		mLoadingView = mFooter.findViewById(R.id.load_more);
		mLoadingView.setVisibility(View.GONE);
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setLoadMoreListen(OnLoadMore listener) {
		mListener = listener;
	}

	public void showLoadingHint() {
		mLoading = true;
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public void onLoadComplete() {
		mLoading = false;
		mLoadingView.setVisibility(View.GONE);
	}

	public void addFooter() {
		addFooterView(mFooter, null, false);
		footViewType = 0;
	}

	public void removeFooter() {
		removeFooterView(mFooter);
		footViewType = 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mAtEnd && !mLoading && mListener != null) {
			mListener.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}
}
