/*
 * Fills the shop search result list, where each row shows the shop logo, name, distance, a sale
 * score and up to four bank offers. Tapping the row or any offer opens ShopDetailActivity for that
 * shop. Offers are built per row by pairing space-separated bank names with '@'-separated offer
 * texts, moving banks the user follows to the front and handing the result to a nested
 * BankSaleAdapter. resetData replaces the rows and addMore appends to them, and neither one
 * refreshes the list.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.data.BankSaleItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POIResultData;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.SalePowerView;
import com.ralbemex.ui.SaleTypeView;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;
import com.jaldedor.credit.ShopDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class POIAdapter extends BaseAdapter {
	private static final String TAG = "POIAdapter";
	private static final boolean DEBUG = false;

	DecimalFormat mDF = new DecimalFormat("#.0");
	private ArrayList<POIResultData> mData;
	private Context mContext;

	/**
	 * These view fields are overwritten on every getView call, so between calls they point at the
	 * children of the last row bound; the click listeners use the captured item, not these fields.
	 */
	private ImageView mLogoView;
	private TextView mTitleView;
	private TextView mDistanceView;
	private SalePowerView mSaleLevelView;
	private SaleTypeView mSaleView;
	private LinearLayout mNameTypeMainView;
	private InnerListView mBankSaleList;
	private TextView mSaleLevelValueView;
	private int RADIUS_DP = 10;
	private DisplayImageOptions mOptions;

	public POIAdapter(Context context) {
		mContext = context;
		mData = new ArrayList<POIResultData>();
		// All three placeholders use the default logo, and images are cached in memory and on disk
		// as RGB_565 bitmaps.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.poi_default_logo).showImageOnFail(R.drawable.poi_default_logo).showImageForEmptyUri(R.drawable.poi_default_logo)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.poi_result_item, parent, false);
		}
		mLogoView = ViewHolder.get(convertView, R.id.poilist_item_img);
		mTitleView = ViewHolder.get(convertView, R.id.poilist_name);
		mDistanceView = ViewHolder.get(convertView, R.id.poilist_distance);
		mSaleLevelView = ViewHolder.get(convertView, R.id.poilist_salelevel);
		mSaleView = ViewHolder.get(convertView, R.id.poilist_saletype);
		mNameTypeMainView = ViewHolder.get(convertView, R.id.poilist_item_name_type_main);
		mBankSaleList = ViewHolder.get(convertView, R.id.poilist_bksale);
		mSaleLevelValueView = ViewHolder.get(convertView, R.id.poilist_salelevel_value);
		final POIResultData item = mData.get(position);
		mSaleView.setTypeData(item.getSaleType());
		mNameTypeMainView.postInvalidate();
		Utility.loadImagePerSwitch(mContext, mLogoView, item.getLogo(), R.drawable.poi_default_logo, mOptions);
		mTitleView.setText(item.getName());
		String distance = item.getDistance();
		// Distance is shown only when Config reports a GPS city; otherwise the text is cleared so
		// a recycled row keeps no old distance.
		if (Config.getInstance(mContext).isGPSCity()) {
			mDistanceView.setText(Utility.getFormatDistance(distance));
		} else {
			mDistanceView.setText("");
		}

		ArrayList<BankSaleItemData> bksaleList = new ArrayList<BankSaleItemData>();

		try {
			// A shop without a bank list shows no offers.
			String bklist = item.getBankList() == null ? "" : item.getBankList();
			String[] bkArr = bklist.trim().split(" ");
			String saleStr = item.getTitle();
			String[] saleArr = saleStr.split("@");
			// Pairing stops at the shorter array: banks "A B C" with title "x@y" give the offers
			// A:x and B:y, and C is dropped. Empty names, as from a double space, are skipped but
			// still use up their offer text.
			for (int i = 0; i < Math.min(bkArr.length, saleArr.length); i++) {
				if (!TextUtils.isEmpty(bkArr[i])) {
					BankSaleItemData data = new BankSaleItemData();
					data.setBankName(bkArr[i]);
					data.setBKLogo(RalbemexMap.getBankLogoBySimplename(bkArr[i]));
					data.setSaleContent(saleArr[i]);
					bksaleList.add(data);
				}
			}

			// Banks the user follows are listed first
			String fbankStr = Config.getInstance(mContext).getUserFocusBank();
			// Reordering only applies with two or more offers. Followed bank ids are separated by
			// '#' and mapped to short names so they compare against the split bank names; an id
			// unknown to the bank table maps to "" and matches none.
			if (bksaleList.size() > 1 && !TextUtils.isEmpty(fbankStr)) {
				String[] fbankArr = fbankStr.split("#");
				ArrayList<String> fbank = new ArrayList<String>();
				Log.d(TAG, "fbankStr size=" + fbankStr.length());
				for (String bankId : fbankArr) {
					fbank.add(RalbemexMap.getBankNameById(bankId));
				}
				Log.d(TAG, "fbank size=" + fbank.size());
				ArrayList<BankSaleItemData> fBankList = new ArrayList<BankSaleItemData>();
				ArrayList<BankSaleItemData> otherBankList = new ArrayList<BankSaleItemData>();

				// Both groups keep the original order, so with offers A, B, C and only C followed,
				// the result is C, A, B.
				for (BankSaleItemData data : bksaleList) {
					if (!TextUtils.isEmpty(data.getBankName())) {
						if (fbank.contains(data.getBankName())) {
							fBankList.add(data);
						} else {
							otherBankList.add(data);
						}
					}
				}
				bksaleList.clear();
				bksaleList.addAll(fBankList);
				bksaleList.addAll(otherBankList);
			}
			ArrayList<BankSaleItemData> displayList = new ArrayList<BankSaleItemData>();
			displayList.clear();
			// At most the first four offers are shown, counted after the reordering.
			if (bksaleList.size() > 4) {
				for (int i = 0; i < 4; i++) {
					displayList.add(bksaleList.get(i));
				}
			} else {
				displayList.addAll(bksaleList);
			}

			// A fresh BankSaleAdapter is set on each bind. Any exception in this block, such as a
			// null offer title making split throw, skips the remaining steps for this row.
			BankSaleAdapter bkAdapter = new BankSaleAdapter(mContext);
			mBankSaleList.setAdapter(bkAdapter);
			bkAdapter.resetData(displayList);
			bkAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}

		// The score defaults to 5 and stays 5 when the level is missing, not a number, or below 1:
		// "3" gives 3, while "0" or "abc" give 5.
		int saleValue = 5;
		try {
			saleValue = Integer.valueOf(item.getSaleLevel());
		} catch (Exception e) {
		}
		if (saleValue < 1) {
			saleValue = 5;
		}
		mSaleLevelValueView.setText(saleValue + "分");
		mSaleLevelView.setTypeData(saleValue);

		convertView.setBackgroundResource(R.drawable.list_selector);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDetail(item);
			}
		});
		// Tapping an offer row opens the same shop detail as tapping the row itself.
		mBankSaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoDetail(item);
			}
		});
		return convertView;
	}

	private void gotoDetail(final POIResultData item) {
		Intent intent = new Intent();
		// The new-task flag lets the start succeed when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, ShopDetailActivity.class);
		intent.putExtra("SHOP_ID", item.getStoreId());
		intent.putExtra("SHOP_NAME", item.getName());
		// The coordinates are passed as one "latitude,longitude" string.
		intent.putExtra("GPS_VALUE", item.getLatitude() + "," + item.getLongitude());
		mContext.startActivity(intent);
	}

	public void resetData(ArrayList<POIResultData> data) {
		mData.clear();
		mData.addAll(data);
	}

	public void addMore(ArrayList<POIResultData> data) {
		mData.addAll(data);
	}

	/**
	 * Returns the live list, so changes made through it change the adapter's rows.
	 */
	public ArrayList<POIResultData> getAllData() {
		return mData;
	}

	public boolean isEmptyData() {
		return mData.size() < 1;
	}
}
