/*
 * Builds a drop-down filter bar from a row of equal-width DownMenuBar tabs, where each tab owns a
 * panel shown in one shared PopupWindow below the bar. setValue creates the tabs and wraps each
 * panel in a half-transparent RelativeLayout. A tab tap toggles its checked state, and
 * startAnimation then opens, closes or swaps the popup. When the user moves from one open tab to
 * another, the popup is dismissed first and reopened from onDismiss, so selectPosition,
 * selectedDownMenuBar and the popup's content view must agree across those calls. The context must
 * be an Activity.
 */
package com.ralbemex.filter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralbemex.ui.DownMenuBar;
import com.jaldedor.credit.R;

import java.util.ArrayList;

public class FilterTabView extends LinearLayout implements PopupWindow.OnDismissListener {
	
	/**
	 * Index of the last tapped tab, read from its tag; it indexes both mViewArray and
	 * mDownMenuBarList.
	 */
	private int selectPosition;
	private ArrayList<String> mTextArray=new ArrayList<String>();
	private ArrayList<RelativeLayout> mViewArray=new ArrayList<RelativeLayout>();
	
	private DownMenuBar selectedDownMenuBar;
	private Context mContext;
	
	private int displayWidth;
	private int displayHeight;
	
	private PopupWindow popupWindow;
	private ArrayList<DownMenuBar> mDownMenuBarList=new ArrayList<DownMenuBar>();
	private final int SMALL=0;
	
	private static final String TAG="FilterTabView";
    private static final boolean DEBUG=false;
	
	/**
	 * Out-of-range positions are ignored; valueText must not be null because it is compared with
	 * equals.
	 */
	public void setTitle(String valueText,int position){
        if (position<mDownMenuBarList.size()) {
            mDownMenuBarList.get(position).setTitle(valueText);
            if (valueText.equals(mTextArray.get(position))) {
                mDownMenuBarList.get(position).setTitleColor(getResources().getColor(R.color.filter_title_color));
            }else{
                //非默认标题时设置为红色
                mDownMenuBarList.get(position).setTitleColor(getResources().getColor(R.color.text_red));
            }
        }
	}

    /**
     * Closes any open panel first; titles needs one entry per tab, and an empty or null entry
     * leaves that tab's title unchanged, with colours not recalculated.
     */
    public void resetFilter(String[] titles){
        onPressBack();
        for (int i=0;i<mDownMenuBarList.size();i++){
            if (!TextUtils.isEmpty(titles[i])) {
                mDownMenuBarList.get(i).setTitle(titles[i]);
            }
        }

    }

    public void setFirstMenuTitle(String value) {
        if (value.equals(mTextArray.get(0))) {
            mDownMenuBarList.get(0).setTitleColor(getResources().getColor(R.color.filter_title_color));
        }else{
            //非默认标题时设置为红色
            mDownMenuBarList.get(0).setTitleColor(getResources().getColor(R.color.text_red));
        }
        mDownMenuBarList.get(0).setTitle(value);
    }

	public String getTitle(int position){
        if (position<mDownMenuBarList.size() && !TextUtils.isEmpty(mDownMenuBarList.get(position).getTitle())){
            return mDownMenuBarList.get(position).getTitle();
        }else {
            return "";
        }
    }
	
	public void setValue(ArrayList<String> textArray,ArrayList<View> viewArray){
		// Does nothing until init has stored the context; textArray must hold at least as many
		// entries as viewArray, and a second call appends further tabs after the existing ones.
		if(mContext==null) return;
		
		for(int i=0;i<viewArray.size();i++){
			mTextArray.add(textArray.get(i));
			RelativeLayout wrapper=new RelativeLayout(mContext);
			int height=(int) (displayHeight*0.5);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,height);
			wrapper.addView(viewArray.get(i),params);
			mViewArray.add(wrapper);
			wrapper.setTag(0);
			DownMenuBar menuBar=new DownMenuBar(mContext);
			LinearLayout.LayoutParams menulp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			menulp.weight=1;
			menuBar.setLayoutParams(menulp);
			// The tab's index among all tabs is read back into selectPosition when it is clicked.
			menuBar.setTag(mDownMenuBarList.size());
			menuBar.setTitle(textArray.get(i));
			addView(menuBar);
            // Every tab except the last gets a divider; with two views, tab 0 shows one and tab 1
            // does not.
            if (i<viewArray.size()-1) {
                menuBar.showDivider();
            }
			mDownMenuBarList.add(menuBar);
			wrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow!=null&&popupWindow.isShowing()){
						onPressBack();
					}

				}
			});
			wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.half_transparent));
			menuBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DownMenuBar clickedBar = (DownMenuBar) view;
					// Tapping the open tab unchecks it and closes the popup; tapping another tab
					// checks it and unchecks the previous one, and startAnimation then swaps the
					// panels.
					if (clickedBar.isChecked()) {
						clickedBar.setChecked(false);
					} else {
						clickedBar.setChecked(true);
					}
					if (selectedDownMenuBar != null
							&& selectedDownMenuBar != clickedBar) {
						selectedDownMenuBar.setChecked(false);
					}
					selectedDownMenuBar = clickedBar;
					selectPosition = (Integer) selectedDownMenuBar.getTag();
					startAnimation();
                }
            });
		}
	}

	private void startAnimation() {
		
		if(popupWindow==null){
			popupWindow=new PopupWindow(mViewArray.get(selectPosition),displayWidth,displayHeight);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
		}
		if (selectedDownMenuBar.isChecked()) {
			if (!popupWindow.isShowing()) {
				showPopup(selectPosition);
			} else {
				// Another tab was open, so this is registered as the dismiss listener before
				// dismissing, and onDismiss then reopens the popup with the newly selected panel;
				// hideView runs first so it still reaches the old panel.
				popupWindow.setOnDismissListener(this);
                hideView();
                popupWindow.dismiss();
			}
		}else{
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
                hideView();
			}
		}
	}

	private void showPopup(int position){
		// Reads the panel at selectPosition rather than position; every caller passes
		// selectPosition, so both name the same tab.
		View panel=mViewArray.get(selectPosition).getChildAt(0);
		if(panel instanceof ViewBaseAction){
			ViewBaseAction action=(ViewBaseAction) panel;
			action.show();
		}
		if (popupWindow.getContentView()!=mViewArray.get(position)) {
			popupWindow.setContentView(mViewArray.get(position));
		}
		popupWindow.showAsDropDown(this,0,0);
	}

    //按返回键
    public boolean onPressBack(){
        // Returns true only when an open popup was closed, so a caller can consume the back press;
        // when nothing is open it changes nothing.
        boolean result=false;
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
            hideView();
            if (selectedDownMenuBar!=null){
            	selectedDownMenuBar.setChecked(false);
			}
            result=true;
        }
        return result;
    }

    /**
     * Tells the panel in the popup it is being hidden, if the panel implements ViewBaseAction.
     */
    private void hideView(){
        View panel=((RelativeLayout)popupWindow.getContentView()).getChildAt(0);
        if(panel instanceof ViewBaseAction){
            ViewBaseAction action=(ViewBaseAction) panel;
            action.hide();
        }
    }

	private void init(Context context){
		this.mContext=context;
		displayWidth=((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		displayHeight=((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public FilterTabView(Context context) {
		super(context);
		init(context);
	}

	public FilterTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public void onDismiss() {
		// Runs only after a tab switch in startAnimation; the listener is cleared straight away so
		// that ordinary dismissals do not reopen the popup.
		showPopup(selectPosition);
		popupWindow.setOnDismissListener(null);
	}

    public void notifyDismissPop(String title){
        setTitle(title, selectPosition);
        onPressBack();
    }
	
}
