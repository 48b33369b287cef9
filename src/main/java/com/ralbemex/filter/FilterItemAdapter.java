/*
 * Renders a one-level list of FilterItemData rows and reports taps on them, styled either as the
 * parent column or as the child column of a two-column picker. The owner pushes rows with
 * resetData and the highlighted row with resetSelected, and neither of these redraws, so the owner
 * calls notifyDataSetChanged afterwards. Each getView bind attaches a fresh click handler for its
 * row. That handler either opens MyCreditActivity or passes the row's index, title and key to the
 * registered listener.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.adapters.ViewHolder;
import com.ralbemex.data.FilterItemData;
import com.jaldedor.credit.MyCreditActivity;
import com.jaldedor.credit.R;

import java.util.ArrayList;

public class FilterItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FilterItemData> mListData;
    /**
     * Index of the highlighted row; a value outside 0..count-1, such as -1, highlights nothing.
     */
    private int mSelectedPos=0;
    /**
     * Picks the styling branch in getView for the whole adapter and is fixed at construction.
     */
    private boolean mIsParent;
    private OnItemClickListener mOnItemClickListener;

    private static final String TAG="FilterItemAdapter";
    private static final boolean DEBUG=false;

    public FilterItemAdapter(Context context,boolean isparent) {
        mContext=context;
        mListData=new ArrayList<FilterItemData>();
        mIsParent=isparent;
        mSelectedPos=0;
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
    	if (convertView==null) {
            convertView= LayoutInflater.from(mContext).inflate(R.layout.filter_list_item,parent,false);
        }
        TextView titleView= ViewHolder.get(convertView,R.id.filter_list_item_title);
        View dividerView=ViewHolder.get(convertView,R.id.filter_list_item_divider);
        // Views are recycled, so every branch below sets both the on and the off state; leaving
        // one out would let a row keep the look of the row that last used its view.
        titleView.setText(mListData.get(position).getTitle());
        if (mIsParent) {
            // A left icon id above zero is drawn as a drawable resource; zero or less clears the
            // drawable, so a recycled view does not keep another row's icon.
            if (mListData.get(position).getLeftIcorn()>0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(mListData.get(position).getLeftIcorn()),null,null,null);
            }else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            dividerView.setVisibility(View.GONE);
            // Parent rows mark the selection with a white background and hide the divider; child
            // rows mark it with text and divider colour instead.
            if (mSelectedPos==position) {
                convertView.setBackgroundResource(R.color.white);
            }else {
                convertView.setBackgroundResource(R.color.transparent);
            }
        }else {
            dividerView.setVisibility(View.VISIBLE);
            if (mSelectedPos==position) {
                titleView.setTextColor(mContext.getResources().getColor(R.color.filter_item_selected_color));
                dividerView.setBackgroundResource(R.color.filter_item_selected_color);
            }else {
                titleView.setTextColor(mContext.getResources().getColor(R.color.filter_item_color));
                dividerView.setBackgroundResource(R.color.divider_color);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row whose key equals "EDITBANK_KEY" opens MyCreditActivity rather than
                // reporting a selection; FLAG_ACTIVITY_NEW_TASK lets the start succeed when
                // mContext is not an Activity.
                if ("EDITBANK_KEY".equals(mListData.get(position).getKey())){
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mContext, MyCreditActivity.class);
                    mContext.startActivity(intent);
                }else {
                    // Without a listener, taps on the other rows do nothing.
                    if (mOnItemClickListener!=null) {
                        mOnItemClickListener.itemClick(position,mListData.get(position).getTitle(),mListData.get(position).getKey());
                    }
                }
            }
        });
        return convertView;
    }

    public void resetData(ArrayList<FilterItemData> datalist) {
        // Copies the entries into the adapter's own list, so later additions or removals in
        // datalist do not change the rows; nothing is redrawn here.
        mListData.clear();
        mListData.addAll(datalist);
    }

    public void resetSelected(int pos) {
        // Only stores the index; pair it with notifyDataSetChanged to repaint.
        mSelectedPos=pos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener=listener;
    }

    public static interface OnItemClickListener{
        /**
         * pos is the row index; title and key are that row's.
         */
        public void itemClick(int pos,String title,String key);
    }
}
