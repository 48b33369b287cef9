package com.ralbemex.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One banner kept by BannerControl: its link URL, its row id in the banner table and its image.
 */
public class BannerInfo {
	private String mBannerUrl;
	private int mBannerDbId;
	private Bitmap mBannerImg;

	public void setBannerUrl(String value){
		mBannerUrl = value;
	}
	public String getBannerUrl(){
		return mBannerUrl;
	}

	public void setBannerDbId(int value){
		mBannerDbId = value;
	}

	public Bitmap getBannerImg(){
		return mBannerImg;
	}

	/**
	 * Decodes the stored image bytes into the banner's bitmap. Returns false, leaving the image
	 * unset, when there are no bytes or they do not decode.
	 */
	public boolean cacheImg(byte[] data){
		if(data == null || data.length == 0){
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if(bitmap == null){
			return false;
		}
		mBannerImg = bitmap;
		return true;
	}
}
