/*
 * A dropdown-menu header that inflates a title, an arrow and a divider from a layout and toggles
 * between checked and unchecked looks. setChecked swaps the arrow drawable and switches the title
 * between an active colour and mTitleColor. setTitleColor replaces that unchecked colour.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldedor.credit.R;

public class DownMenuBar extends LinearLayout {
	private TextView mTitleView;
	private ImageView mDownView;
	private View mDividerView;
	private boolean mIsChecked = false;
	private int mTitleColor;
	private int mTag;
	public DownMenuBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DownMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public DownMenuBar(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Inflated without a parent, so the layout's root gets the default params from addView.
		View v = LayoutInflater.from(context).inflate(R.layout.downmenu_bar,
				null);
		addView(v);
		mTitleView = (TextView) v.findViewById(R.id.downmenu_title);
		mDownView = (ImageView) v.findViewById(R.id.downmenu_downarrow);
		mDividerView = v.findViewById(R.id.downmenu_divider);
        mTitleColor = getResources().getColor(R.color.filter_title_color);
	}
	
	/**
	 * Checked shows the up arrow and the active colour. Unchecked shows the down arrow and
	 * restores mTitleColor, so a colour from setTitleColor comes back on each uncheck.
	 */
	public void setChecked(boolean isChecked){
		mIsChecked = isChecked;
		if(mIsChecked){
			mTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.menubar_up), null);
            mTitleView.setTextColor(getResources().getColor(R.color.city_side_letter_active_color));
		}else{
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.menubar_down), null);
            mTitleView.setTextColor(mTitleColor);
        }
	}
	
	public boolean isChecked(){
		return mIsChecked;
	}

	public void setTitle(String title){
		mTitleView.setText(title);
	}
	
	public String getTitle(){
		return mTitleView.getText().toString();
	}
	
	/**
	 * Nothing in this class hides the divider again.
	 */
	public void showDivider(){
		mDividerView.setVisibility(View.VISIBLE);
	}

    /**
     * The argument is used as a colour value, not a resource id, since it goes straight to
     * setTextColor. It is applied at once, even while checked, until setChecked runs again.
     */
    public void setTitleColor(int colorid) {
        mTitleColor = colorid;
        if (mTitleView!= null) {
            mTitleView.setTextColor(mTitleColor);
        }
    }

	
}
