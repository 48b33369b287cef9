package com.ralbemex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.caiyi.common.security.Base64;
import com.caiyi.common.security.MD5Utill;
import com.ralbemex.common.util.DeviceId;
import com.ralbemex.data.POIResultData;
import com.ralbemex.database.CollectControl;
import com.ralbemex.net.DoSyncThread;
import com.ralbemex.net.ProxyHttpClient;
import com.ralbemex.ui.LoadingDrawable;
import com.ralbemex.ui.PopTextDialog;
import com.jaldedor.credit.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * 工具类，每个方法都是静态方法，各自比较独立
 */
public final class Utility {

	private static final String TAG = Utility.class.getSimpleName();

	public static final boolean DEBUG = false;

	/**
	 * Returned by getSourceValue only when the context or key is null, the package lookup throws,
	 * or the application has no meta-data bundle at all.
	 */
	private static final int DEFAULT_APP_SOURCE = 1000;

	/**
	 * Cache of image display options keyed by the placeholder drawable id, filled lazily by
	 * getDisplayImageOptions and shared by every loadImage call that passes no options.
	 */
	private static HashMap<Integer, DisplayImageOptions> mDisplayOptionsMap = new HashMap<Integer, DisplayImageOptions>();

	private Utility() {

	}

	/**
	 * Reads an integer from the application's manifest meta-data. A key that is missing from an
	 * existing bundle makes Bundle.getInt give 0, not the default, so 1000 only comes back when
	 * there is no bundle or the lookup fails.
	 */
	public static int getSourceValue(Context context, String sourceKey) {
		Bundle data = null;
		int value = DEFAULT_APP_SOURCE;
		if (context != null && sourceKey != null) {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					data = ai.metaData;
				}
				if (data != null) {
					value = data.getInt(sourceKey);
				}
			} catch (NameNotFoundException e) {
				Log.e(TAG, e.toString());
			}
		}
		return value;
	}

	/**
	 * Falls back to a built-in key when the manifest entry is missing or empty, so callers always
	 * get a non-empty string.
	 */
	public static String getWeiXinAppId(Context context) {
		String key = getSourceStringValue(context, "WX_SHARE_KEY");
		if (TextUtils.isEmpty(key)) {
			key = "YOUR_WX_SHARE_KEY";
		}
		return key;
	}

	/**
	 * Unlike getWeiXinAppId there is no fallback; null comes back when the entry is absent.
	 */
	public static String getWeiXinAppSecret(Context context) {
		return getSourceStringValue(context, "WX_APP_SECRET");
	}

	/**
	 * Same lookup as getSourceValue but for strings. Bundle.getString yields null when the key is
	 * missing or holds a non-string value, and null also comes back for a null context or key.
	 */
	public static String getSourceStringValue(Context context, String sourceKey) {
		Bundle data = null;
		String value = null;
		if (context != null && sourceKey != null) {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					data = ai.metaData;
				}
				if (data != null) {
					value = data.getString(sourceKey);
				}
			} catch (NameNotFoundException e) {
				Log.e(TAG, e.toString());
			}
		}
		return value;
	}

	/**
	 * A null context gives null. Otherwise the client is built on the application context, so it
	 * does not hold an activity, and both the connect and socket timeouts are 30000 ms (30 s).
	 */
	public static ProxyHttpClient createHttpClient(Context context)
			throws IOException {
		ProxyHttpClient client = null;
		if (context == null) {
			return client;
		}
		client = new ProxyHttpClient(context.getApplicationContext());
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		return client;

	}

	/**
	 * What counts is that the active network reports itself available, not that a connection is
	 * established. A null context, a missing service or any exception all give false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean answer = false;
		if (context == null) {
			return answer;
		}
		try {
			Context appContext = context.getApplicationContext();

			ConnectivityManager cm = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					answer = true;
				} else {
					answer = false;
				}
			}
		} catch (Exception e) {

		}

		return answer;
	}

	/**
	 * 
	 * <p>
	 * 将byte串转成字符串
	 * </p>
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String getStringFromInput(InputStream inputStream) {
		// Decodes with the platform default charset; a null stream or a read failure yields null
		// rather than an empty string.
		byte[] byteData = getByteFromInputStream(inputStream);
		if (byteData != null) {
			return new String(byteData);
		} else {
			return null;
		}
	}

	/**
	 * Copies in 1024-byte chunks into an in-memory buffer, so the whole stream must fit in memory;
	 * a null stream gives null.
	 */
	public static byte[] getByteFromInputStream(InputStream inputStream) {
		if (inputStream != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			byte[] outputBytes = null;
			// Reads until end of stream; a failed read gives null. The input stream is not closed
			// here; closing it stays with the caller.
			while (true) {
				int len = 0;
				try {
					len = inputStream.read(buffer, 0, buffer.length);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				if (len == -1) {
					break;
				}
				out.write(buffer, 0, len);
			}

			outputBytes = out.toByteArray();
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return outputBytes;
		}
		return null;
	}

	/**
	 * 
	 * <p>
	 * 隐藏键盘
	 * </p>
	 * 
	 * @param context
	 *            当前context
	 * @param contentView
	 *            绑定controller的view,在不同的View下调用，需要传入不同的值，用于获取输入法管理类
	 * @return ture 关闭成功，false 关闭失败
	 */
	public static boolean hideInputMethod(Context context, View contentView) {
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to close. A null context or view, or a missing service, gives false.
		boolean isSuccess = false;
		if (context == null || contentView == null) {
			return isSuccess;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			isSuccess = imm.hideSoftInputFromWindow(
					contentView.getWindowToken(), 0);
		}
		return isSuccess;
	}

	/**
	 * 
	 * <p>
	 * 弹出键盘
	 * </p>
	 * 
	 * @param context
	 * @param contentView
	 * @return
	 */
	public static boolean showInputMethod(Context context, View contentView) {
		boolean isSuccess = false;
		if (context == null || contentView == null) {
			return isSuccess;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			isSuccess = imm.showSoftInput(contentView, 0);
		}
		return isSuccess;
	}

	/**
	 * The context must be non-null, since getString is called on it directly.
	 */
	public static void showNetWorkNotConnected(final Context mContext) {
		Toast.makeText(mContext,
				mContext.getString(R.string.network_not_connected),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 去网络设置
	 * 
	 * @param mContext
	 */
	public static void goToNetSettings(final Context mContext) {
		// Opens the general system Settings screen rather than a network-specific page;
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 
	 * <p>
	 * 格式化时间
	 * </p>
	 * 
	 * @param formerFormat
	 * @param laterFormat
	 * @param time
	 * @return
	 */
	public static String dateExchange(String formerFormat, String laterFormat,
			String time) {
		// Parses time with formerFormat and formats the result with laterFormat; for example
		// "HH:mm:ss" to "HH:mm" turns "08:30:15" into "08:30". An empty format returns null, and a
		// parse failure is logged and also gives null.
		if (TextUtils.isEmpty(laterFormat) || TextUtils.isEmpty(formerFormat)) {
			return null;
		}
		SimpleDateFormat sdfBefore = new SimpleDateFormat(formerFormat);
		SimpleDateFormat sdf = new SimpleDateFormat(laterFormat);
		String parsedDate = null;
		try {
			parsedDate = sdf.format(sdfBefore.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsedDate;
	}

	/**
	 * 
	 * <p>
	 * 获取md5值
	 * </p>
	 * 
	 * @param str
	 * @return
	 */
	public static String getMd5(String str, boolean isToUpper) {

		// str is hashed through its default-charset bytes, and the hex digest is upper-cased only
		// when isToUpper is true.
		String md5 = isToUpper ? MD5Utill.md5Hex(str.getBytes()).toUpperCase()
				: MD5Utill.md5Hex(str.getBytes());
		return md5;
	}

	/**
	 * 校验手机号
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean checkIsPhoneNumber(String phoneNumber) {
		// Empty or null input is rejected before the pattern is applied; matches() requires the
		// whole string to fit Patterns.PHONE.
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		} else {
			return Patterns.PHONE.matcher(phoneNumber).matches();
		}
	}

	/**
	 * 校验姓名
	 */
	public static boolean checkOnlyChineseName(String name) {
		// Whole-string match against Patterns.BIND_CARD_NAME; empty or null gives false.
		if (TextUtils.isEmpty(name)) {
			return false;
		} else {
			return Patterns.BIND_CARD_NAME.matcher(name).matches();
		}
	}

	/**
	 * 校验是否包含中文字符
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean containsChinese(String pwd) {
		// find() succeeds when any substring matches, unlike the matches() checks above, which
		// need the whole string to fit.
		return TextUtils.isEmpty(pwd) ? false : Patterns.PWD_CHINESE
				.matcher(pwd).find();
	}

	/**
	 * 校验是否匹配 USER_NAME_NUM_OVER_6 规则
	 */
	public static boolean containsNumOver6(String psw) {
		// Substring search with find(); empty or null gives false.
		return TextUtils.isEmpty(psw) ? false : Patterns.USER_NAME_NUM_OVER_6
				.matcher(psw).find();
	}

	/**
	 * 校验是否匹配 CHART_IS_HEMAI 规则
	 * 
	 * @param usrname
	 * @return
	 */
	public static boolean containsHm(String usrname) {
		// Substring search with find() against Patterns.CHART_IS_HEMAI; empty or null gives false.
		return TextUtils.isEmpty(usrname) ? false : Patterns.CHART_IS_HEMAI
				.matcher(usrname).find();
	}
	
	
	
	/**
	 * 校验是否匹配 CHART_IS_ZIGOU 规则
	 * @param str
	 * @return
	 */
	public static boolean containsZg(String str) {
		// Substring search with find() against Patterns.CHART_IS_ZIGOU; empty or null gives false.
		return TextUtils.isEmpty(str) ? false : Patterns.CHART_IS_ZIGOU
				.matcher(str).find();
	}

	/**
	 * 校验用户名
	 * 
	 * @param name
	 * @return
	 */
	public static boolean checkUsrnameLegal(String name) {
		// Whole-string match against Patterns.USER_NAME; empty or null gives false.
		return TextUtils.isEmpty(name) ? false : Patterns.USER_NAME.matcher(
				name).matches();
	}

	/**
	 * 校验身份证
	 */
	public static boolean checkIDcard(String IDStr) {
		// Checks the format first, then checks that the embedded month and day form a plausible
		// day; the year is used only for the February leap test. IDStr must be non-null, since
		// matches is called on it directly.
		boolean matched = true;
		// 15位身份证是数子,18位末尾可能为数字或英文
		String regularExpression = "[0-9]{15}|[0-9]{17}[0-9X]";
		// The expression accepts 15 digits, or 17 digits followed by a digit or an uppercase X; a
		// lowercase x fails.
		matched = IDStr.matches(regularExpression);
		if (!matched)
			return false;
		// 计算年月日并进行校验
		int Y, M, D;
		// In a 15-digit number the two-digit year sits at index 6–7, the month at 8–9 and the day
		// at 10–11. In an 18-digit number the four-digit year is at 6–9, the month at 10–11 and
		// the day at 12–13.
		if (IDStr.length() == 15) {
			// 15位身份证第7-8位是年份
			Y = Integer.parseInt(IDStr.substring(6, 8));
			// 15位身份证第9-10位是月份
			M = Integer.parseInt(IDStr.substring(8, 10));
			// 15位身份证第11-12位是日期
			D = Integer.parseInt(IDStr.substring(10, 12));
		} else {
			// 18位身份证第7-10位是年份
			Y = Integer.parseInt(IDStr.substring(6, 10));
			// 18位身份证第11-12位是月份
			M = Integer.parseInt(IDStr.substring(10, 12));
			// 18位身份证第13-14位是日期
			D = Integer.parseInt(IDStr.substring(12, 14));
		}
		switch (M) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			if (D >= 1 && D <= 31)
				return true;
			else
				return false;
		// Day 29 is allowed only when Y % 4 == 0. For a 15-digit number Y has two digits, so a
		// year field of 88 counts as a leap year.
		case 2:
			if (D >= 1 && ((Y % 4 == 0) ? D <= 29 : D <= 28))
				return true;
			else
				return false;
		case 4:
		case 6:
		case 9:
		case 11:
			if (D >= 1 && D <= 30)
				return true;
			else
				return false;
		// Month 0 or any month from 13 to 99 lands here and is rejected.
		default:
			return false;
		}
	}

	/**
	 * 
	 * <p>
	 * 获取手机版本号
	 * </p>
	 * 
	 * @param context
	 * @return 版本号
	 */
	public static int getVersionCode(Context context) {
		// -1 signals that the package lookup failed.
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		// An empty string, not null, is returned when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Delegates with null text, which hides the message view.
	 */
	public static ProgressDialog createProgressDialog(Context mContext) {
		return createProgressDialog(mContext, null);
	}
	
	/**
	 * 创建自定义ProgressDialog（繁琐操作封装）
	 * 
	 * @param mContext
	 *            上下文
	 * @param text
	 *            正在加载的文字
	 * @return
	 */
	public static ProgressDialog createProgressDialog(Context mContext,
			String text) {
		// show() comes before setContentView because showing runs the dialog's own onCreate, which
		// installs the stock progress layout; setting the custom layout afterwards keeps it from
		// being replaced. A BadTokenException from a window that is gone is swallowed, and the
		// dialog is still configured and returned.
		ProgressDialog dialog = new ProgressDialog(mContext,
				R.style.loadingDialog);
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			// ignore this since we don't want to crash the app if this
			// exception occurs
		}
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.progress_dialog_content);
		TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_txt);
		// The text view is hidden when text is empty and still receives the text; LoadingDrawable
		// is built around the same view.
		dialogText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		dialogText.setText(text);
		dialog.setIndeterminateDrawable(new LoadingDrawable(dialogText));
		return dialog;
	}

	/**
	 * 发起打电话请求
	 * 
	 * @param context
	 * @param phone
	 */
	public static void makeCall(Context context, String phone) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call. NEW_TASK allows a non-activity context. A missing dialer shows a toast, and
			// any other failure is ignored.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, "抱歉，未找到打电话的应用", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * 发送文本到其它可转发平台
	 * 
	 * @param context
	 * @param shareDesc
	 */
	public static void shareToOthreApp(Context context, String shareDesc) {
		try {
			// No FLAG_ACTIVITY_NEW_TASK is set here, so the context is expected to be an activity;
			// starting from another kind of context throws, and the generic catch drops that
			// silently.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareDesc);
			sendIntent.setType("text/plain");
			context.startActivity(sendIntent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, "抱歉，未找到可以分享的应用", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * 反射调用某个方法
	 * 
	 * @param obj
	 * @param methodName
	 * @param parameterTypes
	 * @param args
	 */
	public static boolean invokeHideMethod(Object obj, String methodName,
			Class<?>[] parameterTypes, Object[] args) {
		boolean hasInvoked = true;
		try {

			// getMethod finds only public methods, inherited ones included, and parameterTypes
			// must match exactly. Any failure, including an exception thrown by the invoked
			// method, returns false.
			Method method = obj.getClass().getMethod(methodName, parameterTypes);

			method.invoke(obj, args);
		} catch (Exception e) {
			hasInvoked = false;
		}
		return hasInvoked;
	}

	/**
	 * 功能描述：把位图转换为可存储的字节数组
	 * 
	 * @param bmp
	 * @return
	 */
	public static byte[] getBitmapData(Bitmap bmp) {
		// A null bitmap gives an empty array rather than null. PNG is lossless, so the quality
		// value 100 does not change the output.
		byte[] result = null;
		if (bmp == null) {
			result = new byte[0];
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			result = baos.toByteArray();
		}
		return result;
	}

	/**
	 * 下载网络图片并保存到本地，返回生成的图片
	 * 
	 * @param context
	 * @param imageName
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap downloadImage(Context context, String imageName,
			String imageUrl) {
		FileOutputStream output = null;
		InputStream input = null;
		// The file goes into the app's internal files directory under imageName and is overwritten
		// if it exists; the bitmap is then decoded back from that file.
		String filepath = context.getFilesDir() + File.separator + imageName;
		File image = new File(filepath);
		Bitmap BitmapOfLocation = null;
		try {
			input = ((HttpURLConnection) new URL(imageUrl)
					.openConnection()).getInputStream();
			output = new FileOutputStream(image);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			input.close();
			BitmapOfLocation = BitmapFactory.decodeFile(filepath);
			if (BitmapOfLocation != null) {
				int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				// 图片宽度超过屏幕时按比例缩放
				if (BitmapOfLocation.getWidth() > screenWidth) {
					int targetWidth = screenWidth;
					int targetHeight = (int) (targetWidth * 1.0f / BitmapOfLocation
							.getWidth() * BitmapOfLocation.getHeight());
					Bitmap bitmap = Bitmap.createScaledBitmap(
							BitmapOfLocation, targetWidth, targetHeight, true);
					BitmapOfLocation.recycle();
					return bitmap;
				} else {
					return BitmapOfLocation;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 功能描述：将得到的输入流对象进行判断是否经过gzip压缩，并且根据得到的结果生成对应的inputstream
	 * <p>
	 * 
	 * @param resEntity
	 * @return 经过解压缩的inputstream
	 * @throws IOException
	 */
	public static InputStream getGzipInputStream(HttpEntity resEntity)
			throws IOException {
		// The Content-Encoding header is checked case-insensitively for the substring "gzip";
		// without it the raw entity stream is returned. The caller owns the returned stream and
		// closes it.
		Header contentEncoding = resEntity.getContentEncoding();
		InputStream is = null;
		if (contentEncoding != null
				&& contentEncoding.getValue().toLowerCase().indexOf("gzip") != -1) {
			is = new GZIPInputStream(resEntity.getContent());
		}
		if (is == null) {
			is = resEntity.getContent();
		}
		return is;
	}

	/**
	 * 判断当前网络是否是wifi环境
	 */
	public static boolean isWifiNetWork(Context context) {
		if (context == null) {
			return false;
		}
		boolean isWifi = false;
		try {
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);

			if (mConnectivity != null) {
				NetworkInfo info = mConnectivity.getActiveNetworkInfo();
				// With no active network, getActiveNetworkInfo gives null and this call throws;
				// the catch below turns that into false.
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				}
			}

		} catch (Exception e) {

		}
		return isWifi;
	}

	/**
	 * Looks up a drawable by resource name in this package; getIdentifier returns 0 when no such
	 * drawable exists.
	 */
	public static int getResourIdByName(String avatarName, Context context) {
		Resources rs = context.getResources();
		int resId = rs.getIdentifier(avatarName, "drawable",
				context.getPackageName());
		return resId;
	}

	/**
	 * 
	 * <p>
	 * 判断用户是否已绑定
	 * </p>
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasBind(Context context) {
		// The user counts as bound when the default shared preferences hold "ok" (in any case)
		// under "bind_flag". A missing value reads as "" and gives false.
		String hasBind = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("bind_flag", "");
		return "ok".equalsIgnoreCase(hasBind);
	}

	/**
	 * 
	 * <p>
	 * dp转px
	 * </p>
	 * 
	 * @param dp
	 * @return
	 */
	public static float getPxFromDp(Context context, int dp) {
		// Unlike dip2px, this keeps the +0.5 in a float instead of truncating, so 10 dp at density
		// 2.0 yields 20.5.
		float density = context.getResources().getDisplayMetrics().density;
		return dp * density + 0.5f;
	}
	
	/**
	 * 播放消息提示音
	 * @param ctx
	 */
	public static void playDefaultTone(Context ctx) {
		// Plays the user's notification sound. The player releases itself on completion, so
		// callers keep no reference to it.
		Uri defaultToneUri = RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = MediaPlayer.create(ctx, defaultToneUri);
		mMediaPlayer.setLooping(false);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mMediaPlayer.start();
	}
	
	/**
	 * 从m个中选k个的组合数
	 * 
	 * @param m
	 * @param k
	 * @return
	 */
	public static int getCmn(int m,int k){
		// Computes m!/((m−k)!·k!) as the falling product m·(m−1)…(m−k+1) over k!. For example, m=5
		// and k=2 gives 20/2 = 10. m<k gives 0, m==k gives 1, and k=0 leaves both products at 1,
		// so the result is 1.
		if(m < k){
			return 0;
		}
		if(m==k){
			return 1;
		}
		long numerator = 1;
		long denominator = 1;
		for(int i=0;i<k;i++){
			numerator*=m-i;
		}
		for(int j=1;j<=k;j++){
			denominator*=j;
		}
		return (int) (numerator/denominator);
	}

	/**
	 * 按R.string.time_fortmat格式返回当前时间
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getCurrentTime(Context ctx) {
		// The pattern comes from the R.string.time_fortmat resource; formatting uses the default
		// locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat(
				ctx.getString(R.string.time_fortmat));
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}
	
	
	/**
	 * 按指定格式返回当前时间
	 * 
	 * @param ctx
	 * @param format
	 * @return
	 */
	public static String getCurrentTime(Context ctx,String format) {
		// format must be a valid SimpleDateFormat pattern, since an invalid one makes the
		// constructor throw.
		SimpleDateFormat mFormat = new SimpleDateFormat(
				format);
		Date date = new Date(System.currentTimeMillis());
		return mFormat.format(date);
	}


	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: 5 dp at
		// density 1.5 is 7.5, plus 0.5 gives 8.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * get mobile ip
	 * 
	 * @return
	 */
	public static String getMobileIp(Context context) {
		// Walks every network interface and overwrites the result each time, so the last
		// non-loopback IPv4 address found is returned. The result is null if none exists or if
		// enumeration fails.
		String ipAddressString = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						ipAddressString = inetAddress.getHostAddress()
								.toString();
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Unable to get host address.");
		}
		return ipAddressString;
	}

	/**
	 * get dns-er
	 * 
	 * @return list - dns
	 */
	public static ArrayList<String> getDns() {
		ArrayList<String> servers = null;
		try {
			// android.os.SystemProperties is not public API, so it is reached by reflection, and
			// its static get(String) is invoked with a null receiver.
			Class<?> SystemProperties = Class
					.forName("android.os.SystemProperties");
			Method method = SystemProperties.getMethod("get",
					new Class[] { String.class });
			// The list is created only after reflection succeeds, so a failure before this point
			// returns null, while no configured servers return an empty list. Empty and duplicate
			// values among net.dns1 to net.dns4 are skipped.
			servers = new ArrayList<String>();
			for (String name : new String[] { "net.dns1", "net.dns2",
					"net.dns3", "net.dns4" }) {
				String value = (String) method.invoke(null, name);
				if (value != null && !"".equals(value) && !servers.contains(value))
					servers.add(value);
			}
		} catch (NoSuchMethodException e) {
			Log.v(TAG, "NoSuchMethodException");
		} catch (ClassNotFoundException e) {
			Log.v(TAG, "ClassNotFoundException");
		} catch (IllegalArgumentException e) {
			Log.v(TAG, "IllegalArgumentException");
		} catch (IllegalAccessException e) {
			Log.v(TAG, "IllegalAccessException");
		} catch (InvocationTargetException e) {
			Log.v(TAG, "InvocationTargetException");
		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}
		return servers;
	}

	/**
	 * 获取本机MAC地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
		// Reads the MAC address of the Wi-Fi connection through WifiManager; the context and the
		// service must be non-null.
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 外部程序打开URL
	 * 
	 * @param context
	 * @param url
	 */
	public static void openWebKit(Context context, String url) {
		try {
			 
			// No NEW_TASK flag is set, so this expects an activity context. A missing browser
			// gives its own toast, and any other failure shows the generic error toast.
			Uri contentUrl = Uri.parse(url);
			Intent it=new Intent(Intent.ACTION_VIEW, contentUrl);
			context.startActivity(it);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, "抱歉，未找到浏览器", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "抱歉，调用浏览器异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 复制文本到粘贴板
	 * 
	 * @param text
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(String text, Context context) {
		try {

			// Up to HONEYCOMB the older android.text.ClipboardManager is used, and newer versions
			// use android.content.ClipboardManager. The confirmation toast appears only when the
			// service was obtained, and any exception is logged instead of shown.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setText(text);
					Toast.makeText(context, R.string.text_copy_ok_tip,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					clipboard.setText(text);
					Toast.makeText(context, R.string.text_copy_ok_tip,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 获取粘贴板文本
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getClipBoardContent(Context context) {
		String s = null;
		try {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				// A clipboard with no text makes getText() return null, so the toString call
				// throws and the catch leaves s as null.
				s = clipboard.getText().toString();
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				if (clipboard != null)
					s = clipboard.getText().toString();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return s;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取Base64编码的uid
	 * 
	 * @param context
	 * @return
	 */
	public static String getUid(Context context) {
		// Joins the device id and the MAC address with a comma and Base64-encodes the bytes; if
		// the encoder reports an unsupported encoding, the literal "non-imei" is returned.
		String imei = DeviceId.getDeviceID(context) + ","
				+ getLocalMacAddress(context);
		String s = "non-imei";
		try {
			s = Base64.encode(imei.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// use default
		}
		return s;
	}

	/**
	 * 显示提示弹窗
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showDialog(Context context, String msg) {
		// Shows a modal message with a single confirm button that dismisses it; touching outside
		// the dialog also cancels it.
		PopTextDialog.Builder builder=new PopTextDialog.Builder(context);
		builder.setTitle("温馨提示").setShowClose(false);
		builder.setMessage(msg);
		builder.setPositiveButton(
				context.getString(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		PopTextDialog dialog= builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 执行下载
	 * 
	 * @param context
	 * @param url
	 */
	public static void doDownload(Context context, String url) {
		// Hands the URL to whichever app handles ACTION_VIEW for it, and NEW_TASK allows a
		// non-activity context. Only ActivityNotFoundException is caught, so other failures
		// propagate to the caller.
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context,
					context.getResources().getString(R.string.no_activity_found_download),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 友盟分享
	 * @param context
	 * @param content
	 * @param url
	 */
	public static void shareByUmeng(Context context, String content, String url) {
		// context is cast to Activity for the QQ and QZone handlers and for openShare, so it must
		// be an Activity or a ClassCastException is thrown. Content, image and site URL are set on
		// the shared controller first, then each platform handler is registered, and only then is
		// the share panel opened.
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		
		// 设置分享内容
		mController.setShareContent(content);

		// 设置分享图片
		mController.setShareMedia(new UMImage(context, R.drawable.share_logo));
		mController.setAppWebSite(url);
		String appID = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret);
		wxHandler.addToSocialSDK();

		// 设置点击消息的跳转URL
		wxHandler.setTargetUrl(url);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context,
				appID, appSecret);
		// This second Weixin handler is set to the circle target rather than a chat, and it gets
		// the share content as its title.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置微信朋友圈分享内容
		wxCircleHandler.setTitle(content);
		wxCircleHandler.setTargetUrl(url);

		// 添加qq平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				(Activity) context, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.setTargetUrl(url);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				(Activity) context, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		qZoneSsoHandler.setTargetUrl(url);

		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		// SMS sharing is registered without any app credentials.
		smsHandler.addToSocialSDK();

		mController.openShare((Activity) context, false);

	}
	
	/**
	 * 本地时间与服务器时间之差，再减去3000毫秒
     */
    public static long getServerTimeDelta(String serverTime) {
        // Computes local time minus server time, then subtracts 3000 ms; for example, a local
        // clock 10000 ms ahead gives 7000. serverTime is parsed by the legacy Date(String)
        // constructor, and unparseable input leaves Long.MAX_VALUE as a sentinel.
        long delta = Long.MAX_VALUE;
        try {
            Date serverDate = new Date(serverTime);
            delta = (new Date().getTime() - serverDate.getTime()) - 3000;
        } catch (Exception e) {

        }
        return delta;
    }

	/**
	 * Below 60000 ms the one-minute text is returned. Otherwise days and hours appear only when
	 * non-zero, while minutes always appear. For example, 90061000 ms gives day 1, hour 25 % 24 =
	 * 1 and minute 1501 % 60 = 1, so "1天1小时1分钟后"; 3600000 ms gives "1小时0分钟后".
	 */
	public static String formatCDTimeStr(long delta){
		String result = "";
		if(delta < 60*1000){//一分钟内
			result = "一分钟内";
		}else{
			int day = (int)(delta/(1000*60*60*24));
			int hour = (int)(delta/(1000*60*60)%24);
			int min = (int)(delta/(1000*60)%60);
			StringBuilder sb = new StringBuilder();
			if(day > 0){
				sb.append(day);
				sb.append("天");
			}
			if(hour > 0){
				sb.append(hour);
				sb.append("小时");
			}
			sb.append(min);
			sb.append("分钟后");
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * An empty or null url gives "". Anything starting with "http", https included, is kept as it
	 * is. Otherwise the domain from Config is prefixed with no separator added, so "/img/a.png"
	 * becomes domain + "/img/a.png".
	 */
	public static String addDomin(Context ctx, String url){
		String targetUrl = "";
		if(TextUtils.isEmpty(url)){
			targetUrl = "";
		}else if(url.startsWith("http")){
			targetUrl = url;
		}else{
			targetUrl = Config.getInstance(ctx).getDomain()+url;
		}
		return targetUrl;
	}
	
	/**
	 * 显示网络图片
	 * @param imageView
	 * @param url
	 * @param defaultid
	 */
	public static void loadImage(ImageView imageView, String url, int defaultid, DisplayImageOptions options){
		// An empty url sets the placeholder directly and skips the loader. Otherwise null options
		// fall back to the cached options for that placeholder, the url is resolved by addDomin,
		// and the resolved URL is stored as the view's tag before the loader displays it.
		if(TextUtils.isEmpty(url)){
			imageView.setImageResource(defaultid);
		}else{
			if(options == null){//未指定options，从缓存中获取一个缺省的options
				options = getDisplayImageOptions(defaultid);
			}
			
			//保存target
			String targetUrl = addDomin(imageView.getContext(), url);
			
			imageView.setTag(targetUrl);
			ImageLoader.getInstance().displayImage(targetUrl, imageView, options);
		}
	}
	
	/**
	 * 根据开关情况显示网络图片
	 * @param imageView
	 * @param url
	 * @param defaultid
	 * @param options
	 */
	public static void loadImagePerSwitch(Context context, ImageView imageView, String url, int defaultid, DisplayImageOptions options){
		// Network downloads are denied only when the device is not on Wi-Fi and the image switch
		// is off. The flag lives on the ImageLoader singleton and stays in force for later loads
		// until this method or loadImageIgnoreSwitch changes it.
		boolean netSwitchOn = Config.getInstance(context).getImageLoaderSwitch();
		if(!Utility.isWifiNetWork(context) && !netSwitchOn){
			//当前网络非wifi环境且开关关闭
			ImageLoader.getInstance().denyNetworkDownloads(true);
		}else{
			ImageLoader.getInstance().denyNetworkDownloads(false);
		}
		loadImage(imageView, url, defaultid, options);
	}
	
	/**
	 * 无视开关情况显示网络图片
	 * @param imageView
	 * @param url
	 * @param defaultid
	 * @param options
	 */
	public static void loadImageIgnoreSwitch(ImageView imageView, String url, int defaultid, DisplayImageOptions options){
		// Clears the global deny flag before loading, which also affects loads started later from
		// anywhere else.
		ImageLoader.getInstance().denyNetworkDownloads(false);
		loadImage(imageView, url, defaultid, options);
	}
	/**
	 * 获取图片缺省option
	 * @param defaultid
	 * @return
	 */
	private static DisplayImageOptions getDisplayImageOptions(int defaultid){
		// Options are built once per placeholder id and reused; the placeholder shows while
		// loading, on failure and for an empty URI. RGB_565 stores 2 bytes per pixel instead of 4
		// and drops alpha.
		DisplayImageOptions option = mDisplayOptionsMap.get(defaultid);
		if(option == null){
			//缓存中无，新增
			option = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultid)
					.showImageOnFail(defaultid)
					.showImageForEmptyUri(defaultid)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			mDisplayOptionsMap.put(defaultid, option);
		}
		return option;
	}


	/**
	 * 根据ID 获取分类的marker icon
	 * 
	 * @param data
	 * @return
	 */
	public static int getMarkerIcornByClass(POIResultData data) {
		// Maps the category code to a marker drawable by exact, case-sensitive match. Null or
		// unknown codes fall back to defaultcluster, so 0 is never returned.
		int iconid = 0;
		String type = data.getPCategoryId();
		if ("CHNFOOD".equals(type)) {
			iconid = R.drawable.chn_food;
		} else if("CHNMOVIE".equals(type)){
			iconid = R.drawable.chn_movie;
		} else if("CHNAMUSE".equals(type)){
			iconid = R.drawable.chn_amuse;
		} else if("CHNBUY".equals(type)){
			iconid = R.drawable.chn_buy;
		} else if("CHNLADY".equals(type)){
			iconid = R.drawable.chn_lady;
		} else if("CHNCAR".equals(type)){
			iconid = R.drawable.chn_car;
		} else if("CHNHOTEL".equals(type)){
			iconid = R.drawable.chn_hotel;
		} else if("CHNLEFE".equals(type)){
			iconid = R.drawable.chn_life;
		} else if("CHNLAIR".equals(type)){
			iconid = R.drawable.chn_air;
		}else {
			iconid = R.drawable.defaultcluster;
		}
		return iconid;
	}

	/**
	 * 检查商家是否重复
	 * 
	 * @param list
	 * @param item
	 */
	public static boolean isBusinessRepeat(ArrayList<POIResultData> list,
			POIResultData item) {
		boolean isRepeat = false;
		// Duplicates are judged by business name alone, and the first match stops the scan; an
		// empty list gives false.
		for (POIResultData listItem : list) {
			if (listItem.getBusinessName().equals(item.getBusinessName())) {
				isRepeat = true;
				break;
			}
		}
		return isRepeat;
	}

	public static LatLng getLatLngByGpsStr(String gps) {
		LatLng ll = null;
		if (TextUtils.isEmpty(gps)) {
			return ll;
		}
		try {
			// Expects "latitude,longitude", so "1.5,2.5" gives LatLng(1.5, 2.5). Each part is
			// parsed as a Float before widening, which limits precision to float. Fewer than two
			// parts or a non-number throws and yields null, and parts after the second are
			// ignored.
			String[] temp = gps.split(",");
			ll = new LatLng(Float.valueOf(temp[0]),Float.valueOf(temp[1]));
		} catch (Exception e) {
			ll = null;
		}
		return ll;
	}
	
	/**
	 * 将LatLng转换成search的LatLonPoint
	 * @param ll
	 * @return
	 */
	public static LatLonPoint LatLngToLatLonPoint(LatLng ll){
		// Copies latitude and longitude into the search API's point type; null passes through as
		// null.
		if(ll == null){
			return null;
		}else{
			return new LatLonPoint(ll.latitude, ll.longitude);
		}
	}
	
	/**
	 * 同步服务器我的收藏数据
	 * @param ctx
	 * @param handler 需要回调则传入handler
	 */
	public static void doSync(Context ctx, Handler handler){
		// 依赖网络
		if (!Utility.isNetworkConnected(ctx)) {
			return;
		}
		
		//判断登录状态
		if (!Config.getInstance(ctx).isLogin()) {
			return ;
		}
		
		// Reached only when the device is online and the user is logged in, because both checks
		// above return silently. The sync URL, the focused bank ids and the collected store ids go
		// to a new DoSyncThread as "bankId" and "storeId", together with the handler, which may be
		// null when no callback is wanted.
		String url = Config.getInstance(ctx).getSyncUrl();
		String bankIds = Config.getInstance(ctx).getUserFocusBank();
		String storeIds = CollectControl.getInstance(ctx).getStoreIdString();
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("storeId", storeIds);
		params.put("bankId", bankIds);
		DoSyncThread mSyncThread = new DoSyncThread(ctx,handler,url,params);
		mSyncThread.start();
	}
	
	/**
	 * 格式化Distance
	 * @param distance 距离（单位为米，如35.7米，则为35.7）
	 * @return 100m内为<100m，100m以上如350m，1000m以上如1.5km
	 */
	public static String getFormatDistance(String distance){
		String res = "";
		try {
			// The input is in metres. Negative or unparseable values give "", values below 100
			// give "<100m", and values below 1000 are truncated, so 350.9 gives "350m". Larger
			// values are shown as kilometres with one decimal, so 1534.2 gives "1.5km".
			float disvalue = Float.valueOf(distance);
			if(disvalue < 0){
				res = "";
			}else if(disvalue < 100){
				res = "<100m";
			}else if(disvalue < 1000){
				res = (int)disvalue + "m";
			}else {
				DecimalFormat df = new DecimalFormat("#.0");
				res = df.format(disvalue / 1000) + "km";
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	//计算inSampleSize，用于压缩图片
	public static int caculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight){
		//源图片的宽高
		int width = options.outWidth;
		int height = options.outHeight;
		// options must come from a bounds-only decode so that outWidth and outHeight hold the
		// source size. If either side exceeds the request, both ratios are rounded and the smaller
		// one is used: 4000×3000 into 1000×1000 gives ratios 4 and 3, so the result is 3. A zero
		// request size makes the ratio infinite, which Math.round turns into Integer.MAX_VALUE.
		int inSampleSize = 1;
		if(width > reqWidth||height > reqHeight){
			//计算出实际宽高和目标高宽的比率
			int widthRatio = Math.round((float)width / reqWidth);
			int heightRatio = Math.round((float)height / reqHeight);
			
			//选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			//一定都会大于等于目标的宽高
			if(widthRatio > heightRatio){
				inSampleSize = heightRatio;
			}else{
				inSampleSize = widthRatio;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * 按照指定宽高压缩图片
	 * @param imagePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap getCompressBitmap(String imagePath,int reqWidth,int reqHeight){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode, with inJustDecodeBounds set, only fills the size fields; the second
		// uses the computed sample size to load a reduced bitmap. The decoder may round
		// inSampleSize down to a power of two, so a value of 3 acts as 2.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = caculateInSampleSize(options, reqWidth, reqHeight);
		Log.i(TAG,"图片的压缩比例为"+ options.inSampleSize );
		options.inJustDecodeBounds = false;
		
		// 生成压缩图
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
		
		// 获取图片翻转角度
		int degree = getBitmapDegree(imagePath);
		
		// 根据角度对图片进行翻转
		return rotateBitmapByDegree(bitmap, degree);
	}
	
	/**
	 * 把一个bitmap保存到指定的本地路径<br>
     * 成功返回true，失败返回false
	 * @param bitmap 要保存的bitmap
	 * @param targetPath 要保存到的本地路径
	 */
	public static boolean saveBitmap2Local(Bitmap bitmap,String targetPath) {
		//保存文件路径
		File file = new File(targetPath);
		// Any existing file is deleted first, and the outcome is only logged. The bitmap is then
		// written as JPEG at quality 30. The method returns true once the stream is closed and
		// false on a file or I/O error; the caller keeps ownership of the bitmap.
		if (file.exists()) {
			boolean isSuccess = file.delete();
			Log.i(TAG,"file.delete()="+isSuccess);
		}
		try {
			//保存图片
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
			fos.flush();
			fos.close();
			Log.i(TAG,"已经保存处理后的图片");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation orientations map to degrees. Normal, flipped or
			// transposed values, and an unreadable file, all leave 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * 将图片按照某个角度进行旋转
	 * @param bm 需要旋转的图片
	 * @param degree 旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// With degree 0 the matrix is identity and createBitmap may return the same object, so the
		// identity check keeps the returned bitmap from being recycled. When a new bitmap is made,
		// the input is recycled and must not be used again; bm must be non-null.
		matrix.postRotate(degree);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),matrix, true);
		if (returnBm == null) {
			returnBm = bm;
		}else{
			if (bm != returnBm) {
				//有变换的，释放原图
				bm.recycle();
			}
		}
		return returnBm;
	}
	
	/**
	 * 根据传入的bitmap，生成裁切正中间的bitmap并返回
	 * 此方法需要在传入之前判断bitmap的宽高，如果太大则会造成内存溢出
	 * @param bitmap 传入的bitmap
	 * @return 返回的bitmap
	 */
	public static Bitmap getCenterSquareBitmap(Bitmap bitmap) {
		//需要获取改变大小后的bm
		Bitmap bmBack = bitmap;
		int bmWidth = bitmap.getWidth();
		int bmHeigth = bitmap.getHeight();
		// Crops the largest centred square: a 400×300 bitmap gives a 300-pixel square starting at
		// x = 50. A square input is returned unchanged. Otherwise the original is recycled once
		// the crop exists, so callers must use only the returned bitmap.
		if (bmWidth!=bmHeigth) {
			int edageLenght;    //正方形边长
			int xTopLeft = 0;   //正方形左上角的X坐标
			int yTopLeft = 0;   //正方形左上角的Y坐标
			if (bmHeigth>bmWidth) {
				edageLenght = bmWidth;
				yTopLeft = (bmHeigth-edageLenght)/2;
			}else {
				edageLenght = bmHeigth;
				xTopLeft =(bmWidth-edageLenght)/2;
			}
			//生成处理后的图片
			bmBack = Bitmap.createBitmap(bitmap, xTopLeft, yTopLeft, edageLenght, edageLenght);
			if (bmBack==null) {
				bmBack = bitmap;
			}else {
				bitmap.recycle();  //回收原图片
			}	
		}
		return bmBack;
	}
	
	/**
	 * 根据传入的bitmap的路径，生成中间裁切的bitmap
	 * 传入的图片越大，开销内存越大
	 * 图片太大，会内存溢出
	 * @param bitmapPath 传入的bitmap的路径
	 * @return 返回的bitmap
	 */
	public static Bitmap getCenterSquareBitmap(String bitmapPath) {
		// Same centred crop as the Bitmap overload, after decoding the whole file at full size. A
		// path that cannot be decoded gives a null bitmap, and the getWidth call then throws.
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		//需要获取改变大小后的bm
		Bitmap bmBack = bitmap;
		int bmWidth = bitmap.getWidth();
		int bmHeigth = bitmap.getHeight();
		if (bmWidth!=bmHeigth) {
			int edageLenght;    //正方形边长
			int xTopLeft = 0;   //正方形左上角的X坐标
			int yTopLeft = 0;   //正方形左上角的Y坐标
			if (bmHeigth>bmWidth) {
				edageLenght = bmWidth;
				yTopLeft = (bmHeigth-edageLenght)/2;
			}else {
				edageLenght = bmHeigth;
				xTopLeft =(bmWidth-edageLenght)/2;
			}
			//生成处理后的图片
			bmBack = Bitmap.createBitmap(bitmap, xTopLeft, yTopLeft, edageLenght, edageLenght);
			if (bmBack==null) {
				bmBack = bitmap;
			}else {
				bitmap.recycle();  //回收原图片
			}	
		}
		return bmBack;
	}
	
}
