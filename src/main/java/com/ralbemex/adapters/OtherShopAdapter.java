/*
 * Backs the list of a business's other branches. The owner fills it with resetData and adds later
 * pages with addMore. After each call the owner must call notifyDataSetChanged, because these
 * methods change the rows without telling the list. getView shows the address of each branch and
 * sets up its call button, which dials the branch's number through Utility or shows a toast when
 * the branch has no number.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.data.ShopInfoData;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;

import java.util.ArrayList;

/**
 * The other branches of a business: each row shows the branch address and a call button.
 * resetData and addMore do not notify; the caller calls notifyDataSetChanged.
 */
public class OtherShopAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ShopInfoData> mData = new ArrayList<ShopInfoData>();

	public OtherShopAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces all rows with a copy of data. data must not be null.
	 */
	public void resetData(ArrayList<ShopInfoData> data) {
		mData.clear();
		mData.addAll(data);
	}

	/**
	 * Appends another page after the current rows, keeping their order.
	 */
	public void addMore(ArrayList<ShopInfoData> data) {
		mData.addAll(data);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.othershop_item, parent, false);
		}
		TextView address = ViewHolder.get(convertView, R.id.other_shop_item_address);
		View call = ViewHolder.get(convertView, R.id.other_shop_item_call);
		// Declared final so the call listener dials the branch of this bind.
		final ShopInfoData item = mData.get(position);
		address.setText(item.getAddress());
		// Set again on every bind, so a recycled row calls the branch it now shows.
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As on the shop detail page: hyphens are stripped before dialling.
				String phoneNum = item.getPhoneNum();
				// Both a null number and an empty one show the toast instead of dialling.
				if (TextUtils.isEmpty(phoneNum)) {
					Toast.makeText(mContext, "该商户暂无电话", Toast.LENGTH_SHORT).show();
				} else {
					// For example, "021-1234-5678" is dialled as "02112345678".
					Utility.makeCall(mContext, phoneNum.replaceAll("-", ""));
				}
			}
		});
		return convertView;
	}
}
