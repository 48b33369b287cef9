package com.ralbemex.utils;

import android.content.Context;

import com.ralbemex.database.BannerControl;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 处理 dbbanner:// 方案的图片下载
 * 
 */
public class CaiyiImageDownloader extends BaseImageDownloader
{

	public CaiyiImageDownloader(Context context, int connectTimeout,
			int readTimeout)
	{
		super(context, connectTimeout, readTimeout);
	}

	
	public CaiyiImageDownloader(Context context)
	{
		super(context);
	}

	public static final String DB_BANNER_SCHEME = "dbbanner://";
	

	/**
	 * The base class calls this only for schemes it does not handle itself, and a null URI falls
	 * through to the base implementation.
	 */
	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
			throws IOException
	{
		// 判断uri是否是自定义的uri
        // 如果不是自己定义的或者 返回父类方法
        if (imageUri != null && imageUri.startsWith(DB_BANNER_SCHEME))
        {

            // 得到inputstream
            return BannerControl.getInstance(context).getBannerBitmapStream(imageUri, extra);
        }
        return super.getStreamFromOtherSource(imageUri, extra);
	}
}
