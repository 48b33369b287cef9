/*
 * Shows a drop-down list of category strings under an anchor view and reports the tapped row to a
 * callback. The popup is built lazily on the first showMenu call and reused afterwards, so later
 * calls toggle it: they dismiss it if it is showing and show it again otherwise. mSelPos is the
 * shared selection state. It is pushed into the adapter before each show, updated on every tap,
 * and can be preset with setDefPos or read back with getCurrentPos.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaldedor.credit.R;

public class VoucherFilterView {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "VoucherFilterView";
	
	private Context mContext;
	private String[] mCategories;
	private PopupWindow mPopupWindow;
	private static final int DEFAULT_X_OFFSET = 0;
	private static final int DEFAULT_Y_OFFSET = 0;
	private int mSelPos;
	private int xoffset;
	private int yoffset;
	private FilterMenuAdapter adapter;
	private FilterMenuSelectedCallbak mCallBack;
	
	public interface FilterMenuSelectedCallbak {
		
		void onFilterMenuSelected(int pos);
		
	}
	
	public VoucherFilterView(Context context, String[] categories, FilterMenuSelectedCallbak callBack) {
		mContext = context;
		mCategories = categories;
		mCallBack = callBack;
		mSelPos = 0;
		adapter = new FilterMenuAdapter(mContext, mCategories);
		// Both defaults are 0, so these products are 0 at any screen density; the density scaling
		// only has an effect if a default changes.
		xoffset = (int)(DEFAULT_X_OFFSET * mContext.getResources().getDisplayMetrics().density);
		yoffset = (int)(DEFAULT_Y_OFFSET * mContext.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * The values are used exactly as given, in pixels, with no density scaling, and take effect on
	 * the next showDropDown call.
	 */
	public void setOffSets(int xoff, int yoff) {
		this.xoffset = xoff;
		this.yoffset = yoff;
	}
	
	/**
	 * The popup keeps this same adapter, so new data appears without rebuilding the popup; mSelPos
	 * is left unchanged.
	 */
	public void resetData(String[] datas) {
		mCategories = datas;
		adapter.updateMenu(mCategories);
	}
	
	public void showMenu(View anchor){
		View v;
		// The adapter is refreshed before the branch, so a position set through setDefPos is
		// highlighted even when an existing popup is being toggled.
		adapter.setSelectPos(mSelPos);
		if(mPopupWindow == null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.voucher_filter_menu, null);
			ListView listView = (ListView) v.findViewById(R.id.filter_menu_list);
			listView.setAdapter(adapter);
			
			int width = LayoutParams.FILL_PARENT;

			mPopupWindow = new PopupWindow(v, width, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setAnimationStyle(R.style.TogetherBuyPopup);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mCallBack.onFilterMenuSelected(position);
					mSelPos = position;
					mPopupWindow.dismiss();
				}
			});
			mPopupWindow.showAsDropDown(anchor, xoffset, yoffset);
		}else{
			if(mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			else {
				mPopupWindow.showAsDropDown(anchor,xoffset,yoffset);
			}
		}
	}
	
	public int getCurrentPos() {
		return mSelPos;
	}
	
	public void setDefPos(int pos){
		mSelPos = pos;
	}
	
}
