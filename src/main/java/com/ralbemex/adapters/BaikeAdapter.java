/*
 * Backs the list of credit card articles. updateData replaces the rows and refreshes the list.
 * getView binds each row to its title and its summary, which is given as HTML. A tap on a row
 * starts WebActivity with the article's title and destination URL. Rows are recycled, and their
 * child views are looked up through ViewHolder's cache.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.data.PublishInfo;
import com.jaldedor.credit.R;
import com.jaldedor.credit.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the articles of the credit card centre (信用卡中心). Tapping a row opens its destination
 * URL in WebActivity, as GonglueAdapter does.
 */
public class BaikeAdapter extends BaseAdapter {

	/**
	 * Rows are kept in a private copy, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	Context mContext;
	List<PublishInfo> mBaikeList;

	public BaikeAdapter(Context context) {
		mContext = context;
		mBaikeList = new ArrayList<PublishInfo>();
	}

	/**
	 * A null list is ignored and the current rows stay. An empty list clears them.
	 */
	public void updateData(List<PublishInfo> dataList) {
		if (dataList != null) {
			mBaikeList.clear();
			mBaikeList.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mBaikeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBaikeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, so they change when updateData replaces the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates against the parent without attaching, so the row keeps the layout params of
			// its own layout.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_baike, parent, false);
		}
		// ViewHolder caches the found views in the row's tag, so a recycled row skips
		// findViewById.
		TextView titleView = ViewHolder.get(convertView, R.id.title);
		TextView contentView = ViewHolder.get(convertView, R.id.content);

		PublishInfo baike = mBaikeList.get(position);
		// These are copied into finals for the click listener, which keeps the values of this
		// bind.
		final String title = baike.getTitle();
		final String destUrl = baike.getDestUrl();
		titleView.setText(title);
		String content = baike.getContent();
		// A null or empty summary shows as an empty string and is never handed to Html.fromHtml.
		contentView.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content));

		// The listener is replaced on every bind, so a recycled row opens the article it shows
		// now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, WebActivity.class);
				// These extra keys are the ones WebActivity reads for its header title and its
				// page.
				intent.putExtra("WEBPAGE_TITLE", title);
				intent.putExtra("WEBPAGE_URL", destUrl);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
