/*
 * Holds one point-of-interest result as a plain mutable record. Each field has a setter that
 * stores the value as given and a getter that returns it, with no parsing, checking or defaults.
 * Text values stay strings exactly as the caller supplied them, including counts, distances and
 * the end time, so any conversion to numbers happens wherever they are read. Only the two
 * coordinates are numeric.
 */
package com.ralbemex.data;

public class POIResultData {
	private String mId;
	/**
	 * Kept apart from mCategoryId below: each has its own setter and getter, and nothing here
	 * links the two values.
	 */
	private String mPCategoryId;
	private String mPointType;
	private String mName;
	private String mBusinessName;
	private String mAddress;
	private String mTelphone;
	private String mTitle;
	private String mContent;
	private String mBankList;
	private String mLogo;
	private String mCategoryId;
	/**
	 * The coordinates are primitives, so an instance whose setters were never called reports 0.0
	 * for both rather than null. Without other data, a reader cannot tell an unset position from a
	 * real point at 0.0, 0.0.
	 */
	private double mLongitude;
	private double mLatitude;
	private String mShopCount;
	/**
	 * Distance and shop count are strings, so sorting or comparing them by number needs an
	 * explicit parse by the reader; as text, "10" sorts before "9".
	 */
	private String mDistance;
	private String mStoreId;
	private String mSaleType;
	private String mEndTime;
	private String mSaleLevel;
	
	public void setId(String value){
		mId = value;
	}
	public String getId(){
		return mId;
	}
	public void setPointType(String value){
		mPointType = value;
	}
	public String getPointType(){
		return mPointType;
	}
	
	
	public void setName(String value){
		mName = value;
	}
	public String getName(){
		return mName;
	}
	
	public void setBusinessName(String value){
		mBusinessName = value;
	}
	public String getBusinessName(){
		return mBusinessName;
	}
	
	public void setAddress(String value){
		mAddress = value;
	}
	public String getAddress(){
		return mAddress;
	}
	
	public void setTelphone(String value){
		mTelphone = value;
	}
	public String getTelphone(){
		return mTelphone;
	}
	
	public void setTitle(String value){
		mTitle = value;
	}
	public String getTitle(){
		return mTitle;
	}
	
	public void setContent(String value){
		mContent = value;
	}
	public String getContent(){
		return mContent;
	}
	
	public void setBankList(String value){
		mBankList = value;
	}
	public String getBankList(){
		return mBankList;
	}
	
	public void setLogo(String value){
		mLogo = value;
	}
	public String getLogo(){
		return mLogo;
	}
	
	public void setCategoryId(String value){
		mCategoryId = value;
	}
	public String getCategoryId(){
		return mCategoryId;
	}
	
	public void setLongitude(double value){
		mLongitude = value;
	}
	public double getLongitude(){
		return mLongitude;
	}
	
	public void setLatitude(double value){
		mLatitude = value;
	}
	public double getLatitude(){
		return mLatitude;
	}
	
	public void setShopCount(String value){
		mShopCount = value;
	}
	public String getShopCount(){
		return mShopCount;
	}
	
	public void setDistance(String value){
		mDistance = value;
	}
	public String getDistance(){
		return mDistance;
	}
	
	public void setStoreId(String value){
		mStoreId = value;
	}
	public String getStoreId(){
		return mStoreId;
	}
	public void setPCategoryId(String value){
		mPCategoryId = value;
	}
	public String getPCategoryId(){
		return mPCategoryId;
	}
	
	public void setSaleType(String value){
		mSaleType = value;
	}
	public String getSaleType(){
		return mSaleType;
	}
	
	public void setEndTime(String value){
		mEndTime = value;
	}
	public String getEndTime(){
		return mEndTime;
	}
	
	public void setSaleLevel(String value){
		mSaleLevel = value;
	}
	public String getSaleLevel(){
		return mSaleLevel;
	}
}
