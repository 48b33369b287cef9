/*
 * Process-wide setup that runs when the app starts. It initialises the push and analytics client,
 * registers this installation, makes MainActivity the default target for push taps, and configures
 * the shared ImageLoader. If the "ACTIVIATE" flag in the "Userinfo" preferences is not yet true,
 * it also sends activation data. initImageLoader is static, so it can be called with any context.
 */
package com.jaldedor.credit;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.ralbemex.stat.DataSend;
import com.ralbemex.utils.CaiyiImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Ralbemex extends Application {
	private static final String TAG = "Baikahui";
	private static final boolean DEBUG = false;
	public static final boolean GLOBAL_DEBUG = false;

	/**
	 * The memory cache holds 4 MiB (4 × 1024 × 1024 = 4,194,304 bytes), and the disk size is 50
	 * MiB (52,428,800 bytes).
	 */
	private static final int MAX_THREAD = 3;
	private static final int MAX_CACHE = 1024 * 1024 * 4;
	private static final int MAX_DISK_CACHE = 1024 * 1024 * 50;

	private static final String LEANCLOUD_APPID = "YOUR_LEANCLOUD_APP_ID";
	private static final String LEANCLOUD_APPKEY = "YOUR_LEANCLOUD_APP_KEY";
	@TargetApi(9)
	@Override
	public void onCreate() {
		super.onCreate();
		initPushAndStatics();
		initImageLoader(this);
		if (!getSharedPreferences("Userinfo", 0).getBoolean("ACTIVIATE", false)) {
			// the activation record is uploaded synchronously: off the main thread
			new Thread() {
				@Override
				public void run() {
					DataSend.sendActivateData(Ralbemex.this);
				}
			}.start();
		}
	}

	private void initPushAndStatics() {
		// initialize comes first because the installation save and the default push callback below
		// use the client it configures.
		AVOSCloud.initialize(this, LEANCLOUD_APPID, LEANCLOUD_APPKEY);
		AVAnalytics.enableCrashReport(this, true);

		AVInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							AVInstallation
									.getCurrentInstallation()
									.getInstallationId();
						}
					}
				});
		PushService.setDefaultPushCallback(this, MainActivity.class);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@SuppressWarnings("deprecation")
	public static void initImageLoader(Context ctx) {
		// Cached images go in a "Baikahui/Cache" directory under the app's own cache area.
		// NORM_PRIORITY - 2 gives loader threads priority 3, below the normal 5. LIFO order loads
		// the most recently requested image first, which favours rows just scrolled into view.
		final File cacheDir = StorageUtils.getOwnCacheDirectory(ctx,
				"Baikahui/Cache");
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration.Builder config 
		= new ImageLoaderConfiguration.Builder(ctx)
				.threadPoolSize(MAX_THREAD)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(MAX_CACHE))
				.memoryCacheSize(MAX_CACHE)
				.diskCacheSize(MAX_DISK_CACHE)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new CaiyiImageDownloader(ctx, 15000, 60000));
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}
}
