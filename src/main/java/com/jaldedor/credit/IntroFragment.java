/*
 * Builds the intro pager shown by IntroActivity. IntroAdapter supplies the pages, and a row of dot
 * images, one per page, marks the current page. Reaching the last page swaps the dots for the
 * begin button. The button's click is forwarded to the listener the host set with
 * setStartBtnCallBack; with none set, the click does nothing.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.adapters.IntroAdapter;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.utils.Utility;
import com.nineoldandroids.view.ViewHelper;

public class IntroFragment extends Fragment {
	private View.OnClickListener mStartListener;
	private View.OnClickListener mHongbaoListener;
	private IntroAdapter mPagerAdapter;
	private ViewPager mViewPager;

	public IntroFragment() {
	}

	public void setStartBtnCallBack(View.OnClickListener listener) {
		this.mStartListener = listener;
	}

	public void setHongbaoBtnCallBack(View.OnClickListener listener) {
		this.mHongbaoListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_intro, container,
				false);
		mViewPager = (ViewPager) rootView.findViewById(R.id.gallery);
		final LinearLayout dotLayout = (LinearLayout) rootView
				.findViewById(R.id.bottom_dot);
		final Button beginBtn = (Button) rootView.findViewById(R.id.intro_begin);
		// The callback is wrapped instead of set directly, so a listener assigned after the view
		// is built is still used.
		beginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStartListener != null) {
					mStartListener.onClick(v);
				}
			}
		});
		mPagerAdapter = new IntroAdapter(inflater);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setPageTransformer(true, new BgColorTransform());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pagePos) {
				int size = dotLayout.getChildCount();
				// For example, with four dots, selecting page 3 shows the begin button and hides
				// the dots, and pages 0 to 2 do the reverse.
				if (size - 1 == pagePos) {
					beginBtn.setVisibility(View.VISIBLE);
					dotLayout.setVisibility(View.GONE);
				} else {
					beginBtn.setVisibility(View.GONE);
					dotLayout.setVisibility(View.VISIBLE);
				}
				// Relies on there being one dot per page, in page order, as built below.
				for (int i = 0; i < size; i++) {
					ImageView dotView = (ImageView) dotLayout.getChildAt(i);
					if (i == pagePos) {
						dotView.setImageResource(R.drawable.intro_guide_selected);
					} else {
						dotView.setImageResource(R.drawable.intro_guide_normal);
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Each dot is a 20 dp square, converted to pixels for the current screen density.
		int dotSize = Utility.dip2px(getActivity(), 20);

		// One dot is made per adapter page, and the first starts selected to match page 0 before
		// any page change fires.
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			ImageView dotView = new ImageView(getActivity());
			dotView.setScaleType(ImageView.ScaleType.CENTER);
			if (i == 0) {
				dotView.setImageResource(R.drawable.intro_guide_selected);
			} else {
				dotView.setImageResource(R.drawable.intro_guide_normal);
			}
			dotLayout.addView(dotView, dotSize, dotSize);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private class BgColorTransform implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			int fPos = mViewPager.getCurrentItem();
			if (page.getId() != fPos) {

			}
		}

		private int getC(int c1, int c2, float offset) {
			return (int) (c1 + ((c2 - c1) * Math.abs(offset)));
		}
	}

	public class BottomRoateTransform implements ViewPager.PageTransformer {
		final float degrees = 90;

		@Override
		public void transformPage(View v, float pos) {
			// Rotates each page about a pivot at mid-width and below its bottom edge. It also
			// shifts the page back by its own scroll offset, so pages turn in place instead of
			// sliding. For example, at pos 0.5 a page turns 45 degrees and shifts left by half its
			// width, and a page 1280 pixels tall gets its pivot 1555 pixels down.
			float sw = v.getMeasuredWidth();
			float sH = v.getMeasuredHeight();
			float y = 1555f * sH / 1280f;
			ViewHelper.setPivotX(v, sw / 2);
			ViewHelper.setPivotY(v, y);
			ViewHelper.setRotation(v, degrees * pos);
			ViewHelper.setTranslationX(v, -sw * pos);
		}

	}
}
