package com.ralbemex.data;

/**
 * One upgrade offer from the version check (DoAppUpgradeThread). Type "1" forces the upgrade, any
 * other type is optional. The content holds the change lines separated by ';'. The version code is the
 * one offered, -1 when the reply has none.
 */
public class AppVersion {
	private String mType;
	private String mContent;
	private String mUrl;
	private int mVersionCode;

	public void setType(String value){
		mType = value;
	}
	public String getType(){
		return mType;
	}

	public void setContent(String value){
		mContent = value;
	}
	public String getContent(){
		return mContent;
	}

	public void setUrl(String value){
		mUrl = value;
	}
	public String getUrl(){
		return mUrl;
	}

	public void setVersionCode(int value){
		mVersionCode = value;
	}
	public int getVersionCode(){
		return mVersionCode;
	}
}
