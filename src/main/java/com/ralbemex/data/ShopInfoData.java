/*
 * Carries one shop's details as a Serializable bean. Text fields and coordinates are strings, and
 * a list of BankSaleData entries sits alongside them. The constructor fills most strings with ""
 * and creates the list, and setBankList copies into that list rather than replacing it, so
 * getBankList never returns null.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopInfoData implements Serializable {
	/**
	 * Set explicitly, so serialization does not depend on a hash computed from the class.
	 */
	private static final long serialVersionUID = 3141592653L;
	private String mName;
	private String mPic;
	private String mAddress;
	private String mPhoneNum;
	private String mGoodNum;
	private String mHasGood;
	private String mCollectNum;
	private String mHasCollect;
	private String mBId;
	private String mBCount;
	private String mLogo;
	private String mLat;
	private String mLng;
	private String mBriefContent;
	/**
	 * Serializing a shop also serializes every element of this list, so BankSaleData must be
	 * serializable too.
	 */
	private ArrayList<BankSaleData> mBankList;
	
	/**
	 * mLogo and mBriefContent are not set here, so unlike the other strings they stay null until
	 * their setters run.
	 */
	public ShopInfoData(){
		mName = "";
		mPic = "";
		mAddress = "";
		mPhoneNum = "";
		mGoodNum = "";
		mHasGood = "";
		mCollectNum = "";
		mHasCollect = "";
		mBId = "";
		mBCount = "";
		mLat = "";
		mLng = "";
		mBankList = new ArrayList<BankSaleData>();
	}
	
	public void setLat(String value){
		mLat = value;
	}
	public String getLat(){
		return mLat;
	}
	
	public void setLng(String value){
		mLng = value;
	}
	public String getLng(){
		return mLng;
	}
	
	public void setName(String value){
		mName = value;
	}
	public String getName(){
		return mName;
	}
	
	public void setPic(String value){
		mPic = value;
	}
	public String getPic(){
		return mPic;
	}
	
	public void setAddress(String value){
		mAddress = value;
	}
	public String getAddress(){
		return mAddress;
	}
	
	public void setPhoneNum(String value){
		mPhoneNum = value;
	}
	public String getPhoneNum(){
		return mPhoneNum;
	}
	
	public void setGoodNum(String value){
		mGoodNum = value;
	}
	public String getGoodNum(){
		return mGoodNum;
	}
	
	public void setHasGood(String value){
		mHasGood = value;
	}
	public String getHasGood(){
		return mHasGood;
	}
	
	public void setCollectNum(String value){
		mCollectNum = value;
	}
	public String getCollectNum(){
		return mCollectNum;
	}
	
	public void setHasCollect(String value){
		mHasCollect = value;
	}
	public String getHasCollect(){
		return mHasCollect;
	}
	
	public void setBId(String value){
		mBId = value;
	}
	public String getBId(){
		return mBId;
	}
	
	public void setBCount(String value){
		mBCount = value;
	}
	public String getBCount(){
		return mBCount;
	}
	
	public void setLogo(String value){
		mLogo = value;
	}
	public String getLogo(){
		return mLogo;
	}
	
	public void setBriefContent(String value){
		mBriefContent = value;
	}
	public String getBriefContent(){
		return mBriefContent;
	}
	
	/**
	 * Clears the owned list and then copies the elements in, so later changes to the caller's list
	 * do not reach this object. A null argument makes addAll throw after the clear, which leaves
	 * the list empty.
	 */
	public void setBankList(ArrayList<BankSaleData> list){
		mBankList.clear();
		mBankList.addAll(list);
	}
	/**
	 * Returns the internal list itself, so edits by the caller change this shop's data.
	 */
	public ArrayList<BankSaleData> getBankList(){
		return mBankList;
	}
}
