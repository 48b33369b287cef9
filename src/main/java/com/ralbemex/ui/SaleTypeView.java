/*
 * Turns a string of keys joined by underscores into a row of small icons, one for each distinct
 * key that RalbemexMap maps to a drawable. Each call clears and rebuilds the row.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.data.RalbemexMap;
import com.ralbemex.utils.Utility;

import java.util.ArrayList;

public class SaleTypeView extends LinearLayout {
	private Context mContext;
	public SaleTypeView(Context context) {
		super(context);
		initViews(context);
	}
	
	public SaleTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SaleTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.mContext = context;
	}
	
	public void setTypeData(String value) {
		removeAllViews();
		// A null or empty value leaves the row cleared.
		if(TextUtils.isEmpty(value)) return;
		String[] keys = value.split("_");
		ArrayList<String> hasAdd = new ArrayList<String>();
		for(int i =0; i<keys.length; i++) {
			// Skips a key already shown, so "a_b_a" yields at most two icons. Keys with no
			// drawable are not recorded, so repeats of them are simply looked up again.
			if(hasAdd.indexOf(keys[i]) > -1) continue;
			int drawableValue = RalbemexMap.getSaleDrawableByKey(keys[i]);
			// Only a positive id counts as a drawable; keys that map to 0 or less add nothing.
			if(drawableValue > 0) {
				ImageView icon = new ImageView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(Utility.dip2px(mContext, 3), 0, Utility.dip2px(mContext, 3), 0);
				// A fixed 16 dp square with FIT_XY stretches every icon to the same size whatever
				// its drawable's shape.
				lp.width = Utility.dip2px(mContext, 16);
				lp.height = Utility.dip2px(mContext, 16);
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				icon.setLayoutParams(lp);
				icon.setImageResource(drawableValue);
				this.addView(icon);
				hasAdd.add(keys[i]);
			}
		}
	}

}
