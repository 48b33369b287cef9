/*
 * Shows the favourites held by CollectControl in an XListView and reloads them on every resume.
 * When the store returns null or nothing, it shows the no-data panel with a hint instead. A touch
 * listener on the list calls clearDeleteView on each press, and that method closes any row whose
 * delete view is open. onCreate builds mAdapter, which onResume then fills; the activity lifecycle
 * guarantees that order.
 */
package com.jaldedor.credit;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.ralbemex.adapters.FavorateAdapter;
import com.ralbemex.data.POIResultData;
import com.ralbemex.database.CollectControl;
import com.ralbemex.ui.XListView;

import java.util.ArrayList;

public class MyFavourateActivity extends BaseActivity implements View.OnClickListener{
    XListView mList;
    ArrayList<POIResultData> mFavourates;
    FavorateAdapter mAdapter;
    private View mNoDataView;
    private TextView mNoDataHint;
    private View mUpFavorableNoData;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavourate);
        
        View back = findViewById(R.id.header_back);
        mNoDataView = findViewById(R.id.myfavor_nodata);
        // Looked up inside mNoDataView rather than the whole layout and hidden, so this screen
        // shows only the hint part of that panel.
        mUpFavorableNoData = mNoDataView.findViewById(R.id.upfavorable_nodata);
        mUpFavorableNoData.setVisibility(View.GONE);
        mNoDataHint = (TextView) findViewById(R.id.nodata_hint);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("我的收藏");
        
        mList = (XListView) findViewById(R.id.list);
        // Pull-to-refresh is off; the list changes only when onResume reloads it.
        mList.setPullRefreshEnable(false);
        mAdapter = new FavorateAdapter(MyFavourateActivity.this);
        mList.setAdapter(mAdapter);
        mList.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.v("onTouch", "ListView MotionEvent.ACTION_DOWN");
                        // a touch that only hides an open delete button is consumed
                        if (clearDeleteView((XListView) v)) {
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the list matches the store each time the screen returns to
        // the foreground.
        mFavourates = CollectControl.getInstance(this).getAllData();
        // A null result leaves the adapter showing its previous data; only the panel below reacts.
        if (mFavourates != null) {
            mAdapter.resetData(mFavourates);
        }
        if(mFavourates == null || mFavourates.size() < 1) {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataHint.setText("您还没收藏任何优惠信息哦");
        } else {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
    
    /**
     * Reads the FavorateAdapter.VHolder tag of each child attached to mList. For each holder whose
     * deleteView is visible, it hides the view, clears isDeleteShow and deselects the row. Returns
     * true if at least one row was closed.
     */
    public boolean clearDeleteView(XListView listview) {
        boolean result = false;
        Adapter adapter = listview.getAdapter();
        if (adapter != null && !adapter.isEmpty()) {
            // With 5 items, i runs from 0 to 5; getChildAt returns null for any index past the
            // attached children, and the null check skips those.
            for (int i = 0; i < (adapter.getCount() + 1); i++) {
                View itemView = mList.getChildAt(i);
                if (null != itemView) {
                    // Each child's tag must be a VHolder or null; a tag of any other type throws
                    // ClassCastException here.
                    FavorateAdapter.VHolder holder = (FavorateAdapter.VHolder) (itemView.getTag());

                    if (null != holder && null != holder.deleteView && holder.deleteView.getVisibility() == View.VISIBLE) {
                        holder.deleteView.setVisibility(View.GONE);
                        holder.isDeleteShow = false;
                        holder.rowView.setSelected(false);
                        result = true;
                    }
                }
            }
        }
        return result;
    }
}
