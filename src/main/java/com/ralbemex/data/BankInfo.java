package com.ralbemex.data;

/**
 * One bank of RalbemexMap's fixed table: id, full name, short name, the round icon and the logo
 * drawables, and the sort rank (ascending) used by the bank grids. Instances are shared, and
 * lists compare them by identity.
 */
public class BankInfo {
	private String mId;
	private String mName;
	private String mShortName;
	private int mIconResId;
	private int mLogoResId;
	private int mSort;

	public BankInfo(String id, String name, String shortName, int iconResId, int logoResId, int sort){
		mId = id;
		mName = name;
		mShortName = shortName;
		mIconResId = iconResId;
		mLogoResId = logoResId;
		mSort = sort;
	}

	public String getId(){
		return mId;
	}

	public String getName(){
		return mName;
	}

	public String getShortName(){
		return mShortName;
	}

	public int getIconResId(){
		return mIconResId;
	}

	public int getLogoResId(){
		return mLogoResId;
	}

	public int getSort(){
		return mSort;
	}
}
