/*
 * Holds a user's profile fields as strings with plain setters and getters. The constructor starts
 * six of them at "", while mUserLevel stays null until setUserLevel is called.
 */
package com.ralbemex.data;

public class UserInfoData {
	private String mUserPic;
	private String mUserName;
	private String mUserPhone;
	private String mBindCardFlag;
	private String mIdNum;
	private String mInvitedValue;
	/**
	 * Not initialized in the constructor, so readers must handle null here.
	 */
	private String mUserLevel;

	public UserInfoData() {
		mUserPic = "";
		mUserName = "";
		mUserPhone = "";
		mBindCardFlag = "";
		mIdNum = "";
		mInvitedValue = "";
	}



	public String getUserLevel() {
		return mUserLevel;
	}

	public void setUserLevel(String userLevel) {
		this.mUserLevel = userLevel;
	}
	public void setUserPic(String value){
		mUserPic = value;
	}
	public String getUserPic(){
		return mUserPic;
	}
	public void setUserName(String value){
		mUserName = value;
	}
	public String getUserName(){
		return mUserName;
	}
	public void setUserPhone(String value){
		mUserPhone = value;
	}
	public String getUserPhone(){
		return mUserPhone;
	}
	public void setBindCardFlag(String value){
		mBindCardFlag = value;
	}
	public String getBindCardFlag(){
		return mBindCardFlag;
	}
	public void setIdNum(String value){
		mIdNum = value;
	}
	public String getIdNum(){
		return mIdNum;
	}
	
	public void setInvitedValue(String value){
		mInvitedValue = value;
	}
	public String getInvitedValue(){
		return mInvitedValue;
	}
	
	/**
	 * Lists all seven fields; an unset level prints as the text "null".
	 */
	@Override
	public String toString() {
		return "UserInfoData [mUserPic=" + mUserPic + ", mUserName="
				+ mUserName + ", mUserPhone=" + mUserPhone
				+ ", mBindCardFlag=" + mBindCardFlag + ", mIdNum=" + mIdNum
				+ ", mInvitedValue=" + mInvitedValue + ", mUserLevel="
				+ mUserLevel + "]";
	}
}
