package com.ralbemex.ui;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Page transformer that turns pages around their vertical axis while they leave or enter the screen.
 * All the work happens in {@link #transformPage(android.view.View, float)}.
 * 
 */
public class YTurnPageTransformer implements ViewPager.PageTransformer {
	private static final String TAG = "DepthPageTransformer";

	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
		} else if (position <= 0) { // [-1,0]
			if (position < -0.5f) {
				page.setVisibility(View.INVISIBLE);
				ViewHelper.setPivotX(page, 0);
			} else {
				ViewHelper.setPivotX(page, pageWidth);
				page.setVisibility(View.VISIBLE);
			}
			ViewHelper.setPivotY(page, pageHeight * 0.5f);
			ViewHelper.setRotationY(page, position * 180f);
		} else if (position <= 1) { // (0,1]
			ViewHelper.setPivotX(page, 0);
			ViewHelper.setPivotY(page, pageHeight * 0.5f);
			ViewHelper.setRotationY(page, position * 180f);
		} else { // (1,+Infinity]
					// This page is way off-screen to the right.
		}
	}
}
