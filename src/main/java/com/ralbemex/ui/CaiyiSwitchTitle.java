package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldedor.credit.R;

import java.util.List;

/**
 * A strip of tab titles with an underline under the selected one; it scrolls sideways when the
 * titles do not fit. Bound to a ViewPager (tapping a title turns the pager, turning the pager
 * moves the underline and calls PageChangeListener.pageChange), or to a click callback (tapping
 * a title selects it and calls OnClickCallback.onTitleClick). Colours and sizes come from the
 * switchTitle attributes.
 */
public class CaiyiSwitchTitle extends HorizontalScrollView {

	public interface PageChangeListener {
		void pageChange(int pos);
	}

	public interface OnClickCallback {
		void onTitleClick(int pos);
	}

	private LinearLayout mTabs;
	private int mActiveColor;
	private int mDisableColor;
	private int mLineColor;
	private float mTxtSize;
	private int mLineHeight;
	private int mTabPadding;
	private final Paint mPaint = new Paint();

	private int mSelected;
	// The underline sits between tab mSelected and the next one, by this fraction (pager drags).
	private float mOffset;
	private PageChangeListener mPageChangeListener;
	private OnClickCallback mClickCallback;
	private ViewPager mPager;

	public CaiyiSwitchTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.switchTitle);
		mActiveColor = a.getColor(R.styleable.switchTitle_tabTxtActiveColor,
				getResources().getColor(R.color.switchTitleTxtActive));
		mDisableColor = a.getColor(R.styleable.switchTitle_tabTxtDisableColor,
				getResources().getColor(R.color.switchTitleTxtDisable));
		mLineColor = a.getColor(R.styleable.switchTitle_tabLineColor,
				getResources().getColor(R.color.switchTitleline));
		mTxtSize = a.getDimension(R.styleable.switchTitle_tabTxtSize,
				getResources().getDimension(R.dimen.switchTitleTxtSize));
		mLineHeight = a.getDimensionPixelSize(R.styleable.switchTitle_tabLineHeight,
				getResources().getDimensionPixelSize(R.dimen.switchTitleLineHeight));
		mTabPadding = a.getDimensionPixelSize(R.styleable.switchTitle_tabPadding,
				getResources().getDimensionPixelSize(R.dimen.switchTitleTabPadding));
		a.recycle();

		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds the titles to a pager: one title per page.
	 */
	public void setParams(ViewPager pager, List<String> titles, PageChangeListener listener) {
		mPager = pager;
		mPageChangeListener = listener;
		mClickCallback = null;
		buildTabs(titles);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mSelected = position;
				mOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (mPageChangeListener != null) {
					mPageChangeListener.pageChange(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		select(pager.getCurrentItem());
	}

	/**
	 * Shows the titles without a pager; may be called again to replace them.
	 */
	public void setParams(List<String> titles, OnClickCallback callback) {
		mPager = null;
		mPageChangeListener = null;
		mClickCallback = callback;
		buildTabs(titles);
		select(0);
	}

	private void buildTabs(List<String> titles) {
		mTabs.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int pos = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPager != null) {
						mPager.setCurrentItem(pos);
					} else {
						select(pos);
						if (mClickCallback != null) {
							mClickCallback.onTitleClick(pos);
						}
					}
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
	}

	private void select(int pos) {
		mSelected = pos;
		mOffset = 0;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == pos ? mActiveColor : mDisableColor);
		}
		View tab = mTabs.getChildAt(pos);
		if (tab != null) {
			// Brings the selected title into view.
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = mTabs.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		View tab = mTabs.getChildAt(Math.min(mSelected, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		if (mOffset > 0 && mSelected + 1 < count) {
			View next = mTabs.getChildAt(mSelected + 1);
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		mPaint.setColor(mLineColor);
		canvas.drawRect(left, height - mLineHeight, right, height, mPaint);
	}
}
