package com.ralbemex.data;

/**
 * One offer line of a shop row in the POI lists: the bank's short name, its logo drawable (-1 for
 * an unknown bank) and the offer text.
 */
public class BankSaleItemData {
	private String mBankName;
	private int mBKLogo;
	private String mSaleContent;

	public void setBankName(String value){
		mBankName = value;
	}
	public String getBankName(){
		return mBankName;
	}

	public void setBKLogo(int value){
		mBKLogo = value;
	}
	public int getBKLogo(){
		return mBKLogo;
	}

	public void setSaleContent(String value){
		mSaleContent = value;
	}
	public String getSaleContent(){
		return mSaleContent;
	}
}
