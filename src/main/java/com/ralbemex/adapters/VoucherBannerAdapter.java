/*
 * Feeds voucher banners to a ViewPager, where each page shows an image, a view count, a title and
 * a subtitle, and tapping it opens TopicDetailActivity with the banner id. updateBannerData
 * replaces the list without notifying, so the caller calls notifyDataSetChanged. After that call,
 * getItemPosition makes the pager rebuild its pages from the new list.
 */
package com.ralbemex.adapters;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.data.VoucherData;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;
import com.jaldedor.credit.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class VoucherBannerAdapter extends PagerAdapter {

	private static final String TAG = "VoucherBannerAdapter";
	private static final boolean DEBUG = false;
	LayoutInflater mInflater;

	ArrayList<VoucherData> mBanners;

	public VoucherBannerAdapter(LayoutInflater inflater) {
		mBanners = new ArrayList<VoucherData>();
		mInflater = inflater;
	}

	public void updateBannerData(List<VoucherData> datas) {
		// A null list keeps the current banners.
		if (datas != null) {
			mBanners.clear();
			mBanners.addAll(datas);
		}
	}

	@Override
	public int getItemPosition(Object object) {

		// While banners exist, every page reports POSITION_NONE, so each notifyDataSetChanged
		// discards and recreates all pages; with no banners left, the pager is told nothing moved.
		return getCount() > 0 ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public int getCount() {

		return mBanners.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// A position past the end of the list yields null and adds no view.
		if (position < getCount()) {
			View view = mInflater.inflate(R.layout.voucher_banner, container, false);
			ImageView imgView = (ImageView) view.findViewById(R.id.voucher_banner_img);
			TextView lookView = (TextView) view.findViewById(R.id.voucher_look);
			TextView titleView = (TextView) view.findViewById(R.id.voucher_title);
			TextView subTitleView = (TextView) view.findViewById(R.id.voucher_subtitle);

			final VoucherData banner = mBanners.get(position);
			lookView.setText(banner.getLookNum());
			titleView.setText(banner.getTitle());
			subTitleView.setText(banner.getSubTitle());

			Utility.loadImagePerSwitch(mInflater.getContext(), imgView, banner.getImage(), R.drawable.default_big_banner, null);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mInflater.getContext(), TopicDetailActivity.class);
					// The new-task flag allows starting from the inflater's context even if that
					// context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("TOPIC_ID", banner.getId());
					mInflater.getContext().startActivity(intent);
				}
			});
			container.addView(view);
			return view;
		}
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// The object is the page view that instantiateItem returned, so it is removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {

		return o == view;

	}
}
