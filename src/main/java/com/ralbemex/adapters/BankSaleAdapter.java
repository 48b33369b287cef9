package com.ralbemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.data.BankSaleItemData;
import com.jaldedor.credit.R;

import java.util.ArrayList;

/**
 * The bank offer lines of a shop row: the bank's logo and the offer text. resetData does not
 * notify; the caller calls notifyDataSetChanged.
 */
public class BankSaleAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BankSaleItemData> mData = new ArrayList<BankSaleItemData>();

	public BankSaleAdapter(Context context) {
		mContext = context;
	}

	public void resetData(ArrayList<BankSaleItemData> data) {
		mData.clear();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bank_sale_item, parent, false);
		}
		ImageView logo = ViewHolder.get(convertView, R.id.banksale_item_logo);
		TextView content = ViewHolder.get(convertView, R.id.banksale_item_content);
		BankSaleItemData item = mData.get(position);
		// An unknown bank has logo -1: no logo is shown for it.
		if (item.getBKLogo() > 0) {
			logo.setImageResource(item.getBKLogo());
			logo.setVisibility(View.VISIBLE);
		} else {
			logo.setImageDrawable(null);
			logo.setVisibility(View.INVISIBLE);
		}
		content.setText(item.getSaleContent());
		return convertView;
	}
}
