package com.ralbemex.data;

/**
 * One city of the city list: id, name (e.g. "上海市") and its position as "lat,lng".
 */
public class CityInfoData {
	private String mCityId;
	private String mCityName;
	private String mCityGps;

	public void setCityId(String value){
		mCityId = value;
	}
	public String getCityId(){
		return mCityId;
	}

	public void setCityName(String value){
		mCityName = value;
	}
	public String getCityName(){
		return mCityName;
	}

	public void setCityGps(String value){
		mCityGps = value;
	}
	public String getCityGps(){
		return mCityGps;
	}
}
