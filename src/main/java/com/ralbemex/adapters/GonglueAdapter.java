/*
 * Binds a list of guide articles to rows showing a thumbnail, a title tinted by read state and a
 * short content preview. The read state comes from a map that ArticleHistoryControl loads once,
 * when the adapter is built. Tapping a row marks its id as read both in that store and in the
 * in-memory map, recolors the title, and opens WebActivity with the article title and destination
 * URL. updateData replaces the list and refreshes the view.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.data.PublishInfo;
import com.ralbemex.database.ArticleHistoryControl;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;
import com.jaldedor.credit.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GonglueAdapter extends BaseAdapter {

	Context mContext;
	List<PublishInfo> mGonglueList;
	ArticleHistoryControl mHistoryControl;
	/**
	 * Maps an article id to its read flag; an id missing from the map counts as unread.
	 */
	private HashMap<String, Boolean> mHistory = new HashMap<String, Boolean>();

	public GonglueAdapter(Context context) {
		mContext = context;
		mGonglueList = new ArrayList<PublishInfo>();
		mHistoryControl = ArticleHistoryControl.getInstance(mContext);
		mHistory = mHistoryControl.getHistoryData(ArticleHistoryControl.GONGLUE);
	}

	/**
	 * A null list is ignored, which leaves the current rows in place and skips the refresh.
	 */
	public void updateData(List<PublishInfo> dataList) {
		if (dataList != null) {
			mGonglueList.clear();
			mGonglueList.addAll(dataList);
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {

		return mGonglueList.size();
	}

	@Override
	public Object getItem(int position) {

		return mGonglueList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each inflated row keeps its ViewHolder as the view tag, so a recycled row reuses the
		// child views already found instead of searching for them again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gongluelist, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PublishInfo gonglue = mGonglueList.get(position);

		final String title = gonglue.getTitle();
		final String id = gonglue.getId();

		// hasRead is captured at bind time, and Boolean.TRUE.equals treats both null and false as
		// unread.
		final Boolean hasRead = mHistory.get(id);
		if (Boolean.TRUE.equals(hasRead)) {
			holder.title.setTextColor(mContext.getResources().getColor(R.color.read_color));
		} else {
			holder.title.setTextColor(mContext.getResources().getColor(R.color.unread_color));
		}
		holder.title.setText(title);

		String content = gonglue.getContent();
		if (!TextUtils.isEmpty(content)) {
			// Content is cut to its first 34 characters before HTML parsing, so a 50-character
			// text shows only characters 0 to 33.
			if (content.length() > 34) {
				content = content.substring(0, 34);
			}
		}
		// A guide without content shows an empty line.
		holder.content.setText(content == null ? "" : Html.fromHtml(content));

		String url = gonglue.getPicUrl();
		Utility.loadImagePerSwitch(mContext, holder.image, url, R.drawable.poi_default_logo, null);
		final String destUrl = gonglue.getDestUrl();

		final TextView titleText = holder.title;
		convertView.setBackgroundResource(R.drawable.common_btn_selector);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Updating mHistory as well as the store means a later rebind of this row draws
				// the title in the read color without reloading the history.
				if (hasRead == null || Boolean.FALSE.equals(hasRead)) {
					mHistoryControl.setAsRead(id, ArticleHistoryControl.GONGLUE);
					titleText.setTextColor(mContext.getResources().getColor(R.color.read_color));
					mHistory.put(id, true);
				}
				Intent intent = new Intent();
				intent.setClass(mContext, WebActivity.class);
				intent.putExtra("WEBPAGE_TITLE", title);
				intent.putExtra("WEBPAGE_URL", destUrl);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
