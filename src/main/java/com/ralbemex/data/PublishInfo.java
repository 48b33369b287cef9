package com.ralbemex.data;

/**
 * One article of the guide, baike and youhui lists: id, title, summary, picture URL, the page
 * URL it opens and the view count as a string.
 */
public class PublishInfo {
	private String mId;
	private String mTitle;
	private String mContent;
	private String mPicUrl;
	private String mDestUrl;
	private String mViewcount;

	public void setId(String value){
		mId = value;
	}
	public String getId(){
		return mId;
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

	public void setPicUrl(String value){
		mPicUrl = value;
	}
	public String getPicUrl(){
		return mPicUrl;
	}

	public void setDestUrl(String value){
		mDestUrl = value;
	}
	public String getDestUrl(){
		return mDestUrl;
	}

	public void setViewcount(String value){
		mViewcount = value;
	}
	public String getViewcount(){
		return mViewcount;
	}
}
