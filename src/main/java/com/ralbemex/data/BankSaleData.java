package com.ralbemex.data;

import java.io.Serializable;

/**
 * One bank's offer at a shop, read from a "row" of the shop detail reply. It travels inside
 * ShopInfoData's bank list when the shop is passed on in an Intent, hence Serializable. Missing
 * attributes stay null. hasFavorable starts true: the offer is listed, and the shop correction
 * screen's switch turns it off when the user reports it gone.
 */
public class BankSaleData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mBankName;
	private String mBankShortName;
	private String mTitle;
	private String mActivityTime;
	private String mEndTime;
	private String mDetail;
	private String mSaleType;
	private boolean mHasFavorable = true;

	public void setBankName(String value){
		mBankName = value;
	}
	public String getBankName(){
		return mBankName;
	}

	public void setBankShortName(String value){
		mBankShortName = value;
	}
	public String getBankShortName(){
		return mBankShortName;
	}

	public void setTitle(String value){
		mTitle = value;
	}
	public String getTitle(){
		return mTitle;
	}

	public void setActivityTime(String value){
		mActivityTime = value;
	}
	public String getActivityTime(){
		return mActivityTime;
	}

	public void setEndTime(String value){
		mEndTime = value;
	}

	public void setDetail(String value){
		mDetail = value;
	}
	public String getDetail(){
		return mDetail;
	}

	public void setSaleType(String value){
		mSaleType = value;
	}
	public String getSaleType(){
		return mSaleType;
	}

	public void setHasFavorable(boolean value){
		mHasFavorable = value;
	}
	public boolean isHasFavorable(){
		return mHasFavorable;
	}
}
