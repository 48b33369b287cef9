package com.ralbemex.data;

/**
 * One district (or sub-area) of a city from the area download: its id, the id of the city or
 * district above it, the name, the administrative code and the centre "lat"/"lng" as strings.
 */
public class CityAreaData {
	private String mId;
	private String mParentId;
	private String mName;
	private String mAdCode;
	private String mLat;
	private String mLng;

	public void setId(String value){
		mId = value;
	}
	public String getId(){
		return mId;
	}

	public void setParentId(String value){
		mParentId = value;
	}
	public String getParentId(){
		return mParentId;
	}

	public void setName(String value){
		mName = value;
	}
	public String getName(){
		return mName;
	}

	public void setAdCode(String value){
		mAdCode = value;
	}
	public String getAdCode(){
		return mAdCode;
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
}
