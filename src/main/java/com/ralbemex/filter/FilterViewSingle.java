/*
 * Single-column filter panel that inflates a list backed by FilterSingleItemAdapter, highlights a
 * tapped row and hands that row's title and key to OnSingleFilterItemClick. Its show and hide are
 * empty, so calls to them through ViewBaseAction change nothing.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralbemex.data.FilterItemData;
import com.jaldedor.credit.R;

import java.util.ArrayList;

public class FilterViewSingle extends RelativeLayout implements ViewBaseAction {

    private ListView mListView;
    private FilterSingleItemAdapter mAdapter;

    private OnSingleFilterItemClick mOnSingleFilterItemClick;

    public FilterViewSingle(Context context) {
        super(context);
        initViews(context);
    }

    public FilterViewSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FilterViewSingle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.single_filter_list, this, true);
        mListView = (ListView)findViewById(R.id.single_listView);
        mAdapter = new FilterSingleItemAdapter(context);
        mAdapter.setOnItemSelectedListener(new FilterSingleItemAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int pos, String title, String key) {
                mAdapter.setSelected(pos);
                mAdapter.notifyDataSetChanged();
                String disTitle=title;
                // Cuts the title at its first "(" when that is not the first character, so
                // "Cash(3)" becomes "Cash"; a title that starts with "(" or has none is passed
                // whole.
                if (!TextUtils.isEmpty(disTitle) && disTitle.indexOf("(")>0){
                    disTitle=disTitle.substring(0, disTitle.indexOf("("));
                }
                // The listener is called without a null check, so it must be set before the first
                // tap.
                mOnSingleFilterItemClick.onItemClick(disTitle,key);
            }
        });
        mListView.setAdapter(mAdapter);

    }

    public void setData(ArrayList<FilterItemData> data){
        // Redraws at once, unlike the adapter's own setData.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnSingleFilterItemClick(OnSingleFilterItemClick listener){
        this.mOnSingleFilterItemClick=listener;
    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    public interface OnSingleFilterItemClick{
        public void onItemClick(String title,String key);
    }
}
