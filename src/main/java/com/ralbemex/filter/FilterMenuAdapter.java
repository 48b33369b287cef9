/*
 * Shows a plain array of menu labels, painting the selected label in credit_red and the rest in
 * the normal filter colour. Unlike the other adapters here, updateMenu and setSelectPos redraw the
 * list themselves.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.adapters.ViewHolder;
import com.jaldedor.credit.R;

public class FilterMenuAdapter extends BaseAdapter {
    private Context mContext;
    private String[] menus;
    private int mSelPos;
    /**
     * Holds only the title view of the row bound last; each getView call overwrites it.
     */
    private TextView mTitleView;
    private static final String TAG="FilterMenuAdapter";
    private static final boolean DEBUG=false;

    public FilterMenuAdapter(Context context,String[] menu) {
        mContext=context;
        menus=menu;
        // Starts at 99, which matches no row of a menu with fewer than 100 entries, so no label is
        // red until setSelectPos is called.
        mSelPos=99;
    }

    public void updateMenu(String[] menus) {
        this.menus=menus;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menus.length;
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
    	if (convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.voucher_filter_item,null);
        }
        mTitleView= ViewHolder.get(convertView,R.id.voucher_filter_item_title);
        mTitleView.setText(menus[position]);
        // Both colours are set on every bind because a recycled row would otherwise keep its
        // previous colour.
        if (mSelPos==position){
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.credit_red));
        }else {
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.filter_item_color));
        }
        return convertView;
    }

    public void setSelectPos(int pos){
        mSelPos=pos;
        this.notifyDataSetChanged();
    }
}
