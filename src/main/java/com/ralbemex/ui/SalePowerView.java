/*
 * Shows a value as a row of five icons, rebuilt from scratch on each setTypeData call.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.utils.Utility;
import com.jaldedor.credit.R;

public class SalePowerView extends LinearLayout {
	private Context mContext;
	public SalePowerView(Context context) {
		super(context);
		initViews(context);
	}
	
	public SalePowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SalePowerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		this.mContext = context;
	}
	
	public void setTypeData(int saleValue) {
		removeAllViews();
		// Icon i is full when saleValue >= 2i + 1, half when saleValue == 2i, and empty otherwise.
		// So 4 gives full, full, half, empty, empty; 3 gives full, full, then three empty; 0 gives
		// half, then four empty.
		for(int i =0; i<5; i++) {
			int drawableValue = R.drawable.salepower_empty;
			if(saleValue >= (i*2+1)) {
				drawableValue = R.drawable.salepower_full;
			} else if(saleValue == (i*2)) {
				drawableValue = R.drawable.salepower_half;
			}
			ImageView icon = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Adds 2 dp on each side of every icon.
			lp.setMargins(Utility.dip2px(mContext, 2), 0, Utility.dip2px(mContext, 2), 0);
			icon.setLayoutParams(lp);
			icon.setImageResource(drawableValue);
			this.addView(icon);
		}
	}

}
