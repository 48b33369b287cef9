/*
 * Feeds a list view with rows built from PublishInfo records. Each row shows a rounded image, a
 * title and a view count, and a tap opens WebActivity with the record's title and destination URL.
 * Callers fill the data through resetData or addMoredata and refresh the list themselves. Before
 * refreshing after a load-more, setUpdateFlag marks where the new records start, so that row plays
 * the entry animation.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.data.PublishInfo;
import com.ralbemex.utils.CommonAnimationUtils;
import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;
import com.jaldedor.credit.WebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class YouhuiAdapter extends BaseAdapter {

    /**
     * Corner radius in dp for the image displayer, converted to pixels once in the constructor.
     */
    private int RADIUS_DP = 10;
    private Context mContext;
    private ArrayList<PublishInfo> mDataList;
    private DisplayImageOptions mOptions;
    /**
     * Reassigned on every getView call, so these three fields only ever refer to the row bound
     * last.
     */
    private ImageView mImgView;
    private TextView mTitleView;
    private TextView mRaiseView;
    /**
     * Static, so the flag is shared by every instance of this adapter.
     */
    public static boolean isUpdate = false;
    /**
     * Index of the first record appended by the last load-more, which is the old list size.
     */
    private int preTotalDataListSize;

    public YouhuiAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<PublishInfo>();
        // The same placeholder is used while loading, on failure and for an empty URL. RGB_565
        // drops alpha to halve bitmap memory, which the rounded displayer does not need.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_big)
                .showImageOnFail(R.drawable.default_big)
                .showImageForEmptyUri(R.drawable.default_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dip2px(context, RADIUS_DP)))
                .build();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the PublishInfo record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Call before notifying the list after addMoredata. For example, with 20 rows and 10 more
     * loaded, pass (true, 20).
     */
    public void setUpdateFlag(boolean update, int _preTotalDataListSize) {
        isUpdate = update;
        preTotalDataListSize = _preTotalDataListSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_youhuilist, parent, false);
        }
        // Row views are recycled, so each field is set again on every bind instead of only when
        // the row is inflated.
        final PublishInfo itemData = mDataList.get(position);
        mImgView = ViewHolder.get(convertView, R.id.youhui_item_img);
        mTitleView = ViewHolder.get(convertView, R.id.youhui_item_title);
        mRaiseView = ViewHolder.get(convertView, R.id.youhui_item_look);
        Utility.loadImagePerSwitch(mContext, mImgView, itemData.getPicUrl(), R.drawable.default_big, mOptions);
        mTitleView.setText(itemData.getTitle());
        mRaiseView.setText(itemData.getViewcount());
        // A fresh listener captures this bind's itemData, so a recycled view opens the record it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentWeb = new Intent();
                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentWeb.setClass(mContext, WebActivity.class);
                intentWeb.putExtra("WEBPAGE_TITLE", itemData.getTitle());
                intentWeb.putExtra("WEBPAGE_URL", itemData.getDestUrl());
                mContext.startActivity(intentWeb);
            }
        });

        // After loading more data, animate only the first newly added item
        if (isUpdate) {
            // Continuing the example of 20 old rows, only the row at index 20 animates and clears
            // the flag. After that the else branch animates every bound row again.
            if (position == preTotalDataListSize) {
                CommonAnimationUtils.startAnimationForListItem(convertView);
                isUpdate = false;
            }
        } else {
            CommonAnimationUtils.startAnimationForListItem(convertView);
        }

        return convertView;
    }

    /**
     * Only changes the backing list; the caller must notify the list view to show the new rows.
     */
    public void addMoredata(ArrayList<PublishInfo> data) {
        mDataList.addAll(data);
    }

    public void resetData(ArrayList<PublishInfo> data) {
        mDataList.clear();
        mDataList.addAll(data);
    }
}
