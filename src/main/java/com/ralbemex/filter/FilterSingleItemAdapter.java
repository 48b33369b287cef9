/*
 * Renders a flat list of FilterItemData rows, each with an optional left icon and a divider under
 * its title, and colours the selected row's text and divider. Data and selection are pushed in
 * with setData and setSelected, which do not redraw, so the owner calls notifyDataSetChanged.
 * Tapping a row only reports its index, title and key to the listener and leaves the highlight to
 * the owner.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.adapters.ViewHolder;
import com.ralbemex.data.FilterItemData;
import com.jaldedor.credit.R;

import java.util.ArrayList;

public class FilterSingleItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FilterItemData> mListData;
    /**
     * Row 0 is highlighted before any setSelected call.
     */
    private int mSelectedPos =0;

    private OnItemSelectedListener mOnItemSelectedListener;
    public FilterSingleItemAdapter(Context context){
        mContext=context;
        mListData=new ArrayList<FilterItemData>();
    }
    @Override
    public int getCount() {
        return mListData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_single_list_item, parent, false);
        }
        TextView titleView = ViewHolder.get(convertView,R.id.filter_single_list_item_title);
        View dividerView = ViewHolder.get(convertView,R.id.filter_single_list_item_divider);
        titleView.setText(mListData.get(position).getTitle());
        // Icon ids above zero are drawn; otherwise the drawable is cleared, so a recycled view
        // does not keep an earlier row's icon.
        if (mListData.get(position).getLeftIcorn()>0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(mListData.get(position).getLeftIcorn()),null,null,null);
        }else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
        if (mSelectedPos ==position){
            titleView.setTextColor(mContext.getResources().getColor(R.color.filter_item_selected_color));
            dividerView.setBackgroundResource(R.color.filter_item_selected_color);
        }else {
            titleView.setTextColor(mContext.getResources().getColor(R.color.filter_item_color));
            dividerView.setBackgroundResource(R.color.divider_color);
        }
        // The handler captures this bind's position and is replaced on every bind, so a recycled
        // view always reports the row it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (mOnItemSelectedListener!=null){
                    mOnItemSelectedListener.onItemSelected(position, mListData.get(position).getTitle(), mListData.get(position).getKey());
                }
            }
        });
        return convertView;
    }

    public void setData(ArrayList<FilterItemData> data){
        // Copies the entries, so the adapter's rows do not follow later additions or removals in
        // the caller's list.
        mListData.clear();
        mListData.addAll(data);
    }

    public void setSelected(int pos){
        mSelectedPos =pos;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        this.mOnItemSelectedListener=listener;
    }

    public static interface OnItemSelectedListener{
        public void onItemSelected(int pos,String title,String key);
    }
}
