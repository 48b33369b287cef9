/*
 * Builds a list of titled sections, each holding a grid of city names, and passes the tapped city
 * to a CitySelected callback. setData fills the parallel title and grid lists. getView inflates
 * one section per title and gives its grid a fresh ArrayAdapter. The first section always shows
 * only the current-location text and not its grid data.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.ui.InnerGridView;
import com.jaldedor.credit.LocationCityActivity;
import com.jaldedor.credit.R;

import java.util.ArrayList;

public class CityMainAdapter extends BaseAdapter {

    private ArrayList<String> mTitles;
    private ArrayList<String[]> mGridList;
    private Context mContext;
    private CitySelected mCb;
    /**
     * Shown alone in section 0. setNewLocation replaces it, and the new text appears the next time
     * that row is bound.
     */
    private String mLocationTip = LocationCityActivity.NOW_LOCATION;

    public CityMainAdapter(Context context, CitySelected cb) {
        mContext = context;
        mTitles = new ArrayList<>();
        mGridList = new ArrayList<>();
        mCb = cb;
    }

    @Override
    public int getCount() {
        return mTitles.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.citymain_item, parent, false);
        }
        TextView titleView = ViewHolder.get(convertView, R.id.citymain_title);
        InnerGridView gridView = ViewHolder.get(convertView, R.id.citymain_city);
        titleView.setText(mTitles.get(position));
        String[] arrData;
        int itemLayoutId;
        // Section 0 never reads mGridList, yet later sections read mGridList.get(position), so
        // gridData entry i belongs to title i and entry 0 is skipped.
        if (position == 0) {
            arrData = new String[]{mLocationTip};
            itemLayoutId = R.layout.city_grid_gps_item;
        } else {
            arrData = mGridList.get(position);
            itemLayoutId = R.layout.city_grid_item;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, itemLayoutId, arrData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // ArrayAdapter needs its item layout to be a TextView, so the clicked cell is that
                // TextView and its text is the city name passed on.
                mCb.onCitySelected(((TextView) view).getText().toString());
            }
        });
        return convertView;
    }

    /**
     * Copies both lists without calling notifyDataSetChanged. titles decides the row count, and
     * gridData needs at least as many entries or getView fails on a missing index.
     */
    public void setData(ArrayList<String> titles, ArrayList<String[]> gridData) {
        mTitles.clear();
        mTitles.addAll(titles);
        mGridList.clear();
        mGridList.addAll(gridData);
    }

    public void setNewLocation(String value) {
        mLocationTip = value;
    }

    public interface CitySelected {
        void onCitySelected(String city);
    }
}
