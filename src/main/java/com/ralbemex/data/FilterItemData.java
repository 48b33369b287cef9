package com.ralbemex.data;

/**
 * One entry of a home filter menu: the shown title, the key sent with the search, an optional
 * left icon (0 = none) and whether it is a parent entry holding a sub-list.
 */
public class FilterItemData {
	private String mTitle;
	private String mKey;
	private int mLeftIcorn;
	private boolean mIsParent;

	public void setTitle(String value){
		mTitle = value;
	}
	public String getTitle(){
		return mTitle;
	}

	public void setKey(String value){
		mKey = value;
	}
	public String getKey(){
		return mKey;
	}

	public void setLeftIcorn(int value){
		mLeftIcorn = value;
	}
	public int getLeftIcorn(){
		return mLeftIcorn;
	}

	public void setIsParent(boolean value){
		mIsParent = value;
	}
}
