/*
 * Collects the filter keys of a point-of-interest search in one mutable object. The constructor
 * starts every key as an empty string and the radius at 50000, and setters replace single values.
 * resetAllExceptCityBank returns the filters to that start state but keeps the chosen bank and
 * city.
 */
package com.ralbemex.data;

public class POISearchkeyData {
	private String mBankKey;
	private String mChannelKey_lv1;
	private String mChannelKey_lv2;
	private String mPositionKey_lv1;
	private String mPositionKey_lv2;
	private String mTypeKey;
	private String mCityKey;
	private int mSearchR;
	
	public POISearchkeyData(){
		mBankKey = "";
		mChannelKey_lv1 = "";
		mChannelKey_lv2 = "";
		mPositionKey_lv1 = "";
		mPositionKey_lv2 = "";
		mTypeKey = "";
		mCityKey = "";
		mSearchR = 50000;
	}
	
	/**
	 * Matches the constructor for every field except mBankKey and mCityKey, which keep their
	 * current values. A field added to the class must also be added here if a reset should clear
	 * it.
	 */
	public void resetAllExceptCityBank(){
		mChannelKey_lv1 = "";
		mChannelKey_lv2 = "";
		mPositionKey_lv1 = "";
		mPositionKey_lv2 = "";
		mTypeKey = "";
		mSearchR = 50000;
	}
	
	public void setBankKey(String value){
		mBankKey = value;
	}
	public String getBankKey(){
		return mBankKey;
	}
	
	public void setChannelKeyLv1(String value){
		mChannelKey_lv1 = value;
	}
	public String getChannelKeyLv1(){
		return mChannelKey_lv1;
	}
	
	public void setChannelKeyLv2(String value){
		mChannelKey_lv2 = value;
	}
	public String getChannelKeyLv2(){
		return mChannelKey_lv2;
	}
	
	public void setPositionKeyLv1(String value){
		mPositionKey_lv1 = value;
	}
	public String getPositionKeyLv1(){
		return mPositionKey_lv1;
	}
	
	public void setPositionKeyLv2(String value){
		mPositionKey_lv2 = value;
	}
	public String getPositionKeyLv2(){
		return mPositionKey_lv2;
	}
	
	public void setTypeKey(String value){
		mTypeKey = value;
	}
	public String getTypeKey(){
		return mTypeKey;
	}
	
	public void setCityKey(String value){
		mCityKey = value;
	}
	public String getCityKey(){
		return mCityKey;
	}
	
	/**
	 * The radius is stored unchecked, so zero or negative values pass through to whoever reads it.
	 */
	public void setSearchR(int value){
		mSearchR = value;
	}
	public int getSearchR(){
		return mSearchR;
	}
}
