/*
 * Plain mutable record for one voucher: eleven string fields, each with a setter that stores the
 * value unchecked and a getter that returns it. There is no constructor, so every field reads null
 * until set. Numeric-looking values such as mLookNum, mRaiseNum and mDistance stay strings for the
 * reader to parse.
 */
package com.ralbemex.data;

public class VoucherData {
	private String mTitle;
	private String mSubTitle;
	private String mType;
	private String mImage;
	private String mId;
	private String mLookNum;
	private String mRaiseNum;
	private String mShopName;
	private String mIntro;
	/**
	 * Stored as given; nothing here checks it against any bank table.
	 */
	private String mBankId;
	private String mDistance;
	
	public void setTitle(String value){
		mTitle = value;
	}
	public String getSubTitle(){
		return mSubTitle;
	}
	public void setSubTitle(String value){
		mSubTitle = value;
	}
	public String getTitle(){
		return mTitle;
	}
	
	public void setType(String value){
		mType = value;
	}
	public String getType(){
		return mType;
	}
	
	public void setImage(String value){
		mImage = value;
	}
	public String getImage(){
		return mImage;
	}
	
	public void setId(String value){
		mId = value;
	}
	public String getId(){
		return mId;
	}
	
	public void setLookNum(String value){
		mLookNum = value;
	}
	public String getLookNum(){
		return mLookNum;
	}
	
	public void setRaiseNum(String value){
		mRaiseNum = value;
	}
	public String getRaiseNum(){
		return mRaiseNum;
	}
	
	public void setShopName(String value){
		mShopName = value;
	}
	public String getShopName(){
		return mShopName;
	}
	
	public void setIntro(String value){
		mIntro = value;
	}
	public String getIntro(){
		return mIntro;
	}
	
	public void setBankId(String value){
		mBankId = value;
	}
	public String getBankId(){
		return mBankId;
	}
	
	public void setDistance(String value){
		mDistance = value;
	}
	public String getDistance(){
		return mDistance;
	}
}
