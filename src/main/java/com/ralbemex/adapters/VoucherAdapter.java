/*
 * Binds voucher entries to rows with a banner image, an optional bank logo, a title, the shop
 * name, its distance and a raise count. Tapping a row opens ShopDetailActivity with the voucher's
 * id and shop name. resetData sets the rows and addMoredata appends to them, and the caller
 * refreshes the list afterwards.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.VoucherData;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;
import com.jaldedor.credit.ShopDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class VoucherAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<VoucherData> mDataList;

	private ImageView mImgView;
	private ImageView mBkLogoView;
	private TextView mTitleView;
	private TextView mShopnameView;
	private TextView mDistanceView;
	private TextView mRaiseView;
	private int preTotalDataListSize;
	/**
	 * Static, so setUpdateFlag changes the flag seen by every VoucherAdapter instance, not just
	 * this one.
	 */
	public static boolean isUpdate = false;
	private int RADIUS_DP = 10;
	private DisplayImageOptions mOptions;

	private String TAG = "VoucherAdapter";

	public VoucherAdapter(Context context) {
		mContext = context;
		mDataList = new ArrayList<VoucherData>();
		// The large banner drawable is shown while loading, on failure and for an empty URL;
		// images are cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_big_banner).showImageOnFail(R.drawable.default_big_banner)
				.showImageForEmptyUri(R.drawable.default_big_banner).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setUpdateFlag(boolean isUpdate, int preTotalDataListSize) {

		VoucherAdapter.isUpdate = isUpdate;
		this.preTotalDataListSize = preTotalDataListSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.voucher_item, parent, false);
		}
		final VoucherData itemData = mDataList.get(position);
		// These fields are reassigned on each bind and refer to the last row bound; the click
		// listener uses the captured itemData instead.
		mImgView = ViewHolder.get(convertView, R.id.voucher_item_img);
		mTitleView = ViewHolder.get(convertView, R.id.voucher_item_title);
		mRaiseView = ViewHolder.get(convertView, R.id.voucher_item_raise);
		mShopnameView = ViewHolder.get(convertView, R.id.voucher_item_shopname);
		mDistanceView = ViewHolder.get(convertView, R.id.voucher_item_distance);
		mBkLogoView = ViewHolder.get(convertView, R.id.voucher_item_banklogo);

		mShopnameView.setText(itemData.getShopName());
		mDistanceView.setText(Utility.getFormatDistance(itemData.getDistance()));
		// The logo is hidden for vouchers without a bank id and made visible again otherwise,
		// because a recycled row may have been hidden earlier.
		if (TextUtils.isEmpty(itemData.getBankId())) {
			mBkLogoView.setVisibility(View.GONE);
		} else {
			mBkLogoView.setVisibility(View.VISIBLE);
			mBkLogoView.setImageResource(RalbemexMap.getBankLogoById(itemData.getBankId()));
		}
		Utility.loadImagePerSwitch(mContext, mImgView, itemData.getImage(), R.drawable.default_big_banner, mOptions);

		if (TextUtils.isEmpty(itemData.getTitle())) {
			mTitleView.setText(itemData.getShopName());// 有些没优惠内容
		} else {
			// A known bank name gets two trailing spaces as a separator, so bank X with title T
			// shows "X  T"; an empty name leaves just the title.
			String bankName = RalbemexMap.getBankNameById(itemData.getBankId());
			if (TextUtils.isEmpty(bankName)) {
			} else {
				bankName = bankName + "  ";
			}
			mTitleView.setText(bankName + itemData.getTitle());
		}

		mRaiseView.setText(itemData.getRaiseNum());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, ShopDetailActivity.class);
				intent.putExtra("SHOP_ID", itemData.getId());
				intent.putExtra("SHOP_NAME", itemData.getShopName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public void addMoredata(ArrayList<VoucherData> data) {
		mDataList.addAll(data);
	}

	/**
	 * The list is cleared before copying, so a null argument throws only after the old rows are
	 * gone. Neither this method nor addMoredata calls notifyDataSetChanged.
	 */
	public void resetData(ArrayList<VoucherData> data) {
		mDataList.clear();

		mDataList.addAll(data);

	}
}
