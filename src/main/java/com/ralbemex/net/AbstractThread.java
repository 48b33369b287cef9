/*
 * Runs one HTTP request on its own background thread and hands the outcome to subclass hooks. run
 * builds a POST or GET for mUrl and can add a conditional header from a stored cache entry. It
 * sends the request and then routes the result. A 200 goes to onRequestSuccess with the body
 * stream, a 304 backed by a cached entry replays the cached text, other statuses go to
 * onRequestFail, and any thrown exception goes to onException. Callers configure the URL, method
 * and cache before start(). mRequestTime counts completed runs so that canRequestAgain allows at
 * most two.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ralbemex.data.ContentCache;
import com.ralbemex.database.ContentCacheController;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractThread extends Thread {

	public static final String TAG = "AbstractThread";
	public static final boolean DEBUG = false;
	protected String mUrl;
	private String mMethodName = "POST";
	private HttpUriRequest mRequest;
	private Context mContext;
	private Handler mHandler;
	private AtomicBoolean isRun = new AtomicBoolean(false);
	/**
	 * canRequestAgain compares mRequestTime against this limit.
	 */
	private static final int MAX_REQUEST_TIME = 2;
	private int mRequestTime = 0;

	private InputStream mInputStream;
	private boolean isCacheEnabled = false;
	private ContentCache mCache;
	private String mKey;
	private ContentCache.CachePolicy mCachePolicy = ContentCache.CachePolicy.Last_Modified;

	ContentCacheController mCacheController;
	
	private String mCurrentServerTime;

	public AbstractThread(Context context, Handler handler, String method, String url) {
		mContext = context;
		mHandler = handler;
		setMethodName(method);
		mUrl = url;
	}

	/**
	 * getUrl is called here, during superclass construction, before any subclass field is
	 * initialised, so an override must not depend on subclass state. The path it returns must
	 * start with "/" and is appended to the configured domain.
	 */
	public AbstractThread(Context context, Handler handler) {
		mContext = context.getApplicationContext();
		mHandler = handler;
		String urlPart = getUrl();
		if (urlPart == null) {
			throw new RuntimeException("url can't be null");
		}
		if (!urlPart.startsWith("/")) {
			throw new RuntimeException("url must start with /");
		}
		mUrl = Config.getInstance(mContext).getDomain() + urlPart;
	}

	/***
	 * 此构造函数会自动将url属性有getUrl设置，所以当构造内部调用此构造函数时无需再调用setUrl
	 * 
	 * @param context
	 * @param handler
	 * @param method
	 */
	public AbstractThread(Context context, Handler handler, String method) {
		this(context, handler);
		setMethodName(method);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	protected abstract String getUrl();

	protected void setMethodName(String method) {
		mMethodName = method;
	}

	protected HttpUriRequest getRequest() {
		return mRequest;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public boolean isRunning() {
		return isRun.get();
	}

	/**
	 * 启用内容缓存
	 * 
	 * @param key
	 */
	public void enableCache(String key) {
		// Must be called before start(); run reads isCacheEnabled and mKey only once, when it
		// builds the request.
		isCacheEnabled = true;
		mKey = key;
	}

	public void enableCache(String key, ContentCache.CachePolicy policy) {
		isCacheEnabled = true;
		mKey = key;
		mCachePolicy = policy;
	}

	public void disableCache() {
		isCacheEnabled = false;
	}

	/***
	 * 采用条件Get方法
	 */
	private void addCacheSupport(HttpUriRequest request) {
		// The controller is fetched once and kept, because run later uses it to delete or insert
		// entries for mKey.
		if (mCacheController == null) {
			mCacheController = ContentCacheController.getInstance(getContext());
		}
		// The entry is kept in mCache because a later 304 response is answered from its content;
		// with no entry, a 304 falls through to onRequestFail.
		mCache = mCacheController.getContentCache(mKey);
		if (mCache != null) {// 说明已经缓存过
			// The stored response header name is mapped to its paired request header. If there is
			// no pair, no conditional header is sent.
			String reqHeaderName = ContentCache.getPairedResponseHeader(mCache.getHeaderName());
			if (reqHeaderName != null) {
				String pairValue = mCache.getHeaderValue();
				request.addHeader(reqHeaderName, pairValue);
			}
		}
	}

	private boolean canCacheContent(HttpResponse httpResponse) {
		boolean canCache = true;
		Header header = httpResponse.getFirstHeader("Cache-Control");
		// A missing Cache-Control header counts as cacheable; either directive appearing anywhere
		// in the value blocks caching.
		if (header != null && (header.getValue().contains("no-cache") || header.getValue().contains("no-store"))) {
			canCache = false;
		}
		return canCache;
	}

	/**
	 * 支持https协议
	 */
	private void addHttpsSupport(DefaultHttpClient httpClient) {
		SSLSocketFactory sslSocketFactory;
		try {
			sslSocketFactory = new SSLSocketFactory((KeyStore) null);
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			Scheme httpdScheme = new Scheme("https", sslSocketFactory, 443);
			httpClient.getConnectionManager().getSchemeRegistry().register(httpdScheme);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Returns without calling any hook and without setting isRun, so a caller gets no callback
		// at all in this case.
		if (mContext == null || mHandler == null || mUrl == null) {
			return;
		}
		isRun.set(true);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		ProxyHttpClient httpClient;
		try {
			httpClient = Utility.createHttpClient(mContext);
		} catch (IOException e) {
			httpClient = new ProxyHttpClient(mContext);
		}

		if (mUrl.startsWith("https://")) {
			addHttpsSupport(httpClient);
		}
		if (mMethodName.equals("POST")) {
			mRequest = new HttpPost(mUrl);
		} else if (mMethodName.equals("GET")) {
			mRequest = new HttpGet(mUrl);
		}
		if (isCacheEnabled) {
			addCacheSupport(mRequest);
		}
		// Asking for gzip is matched by Utility.getGzipInputStream when a 200 body is read.
		mRequest.setHeader("Accept-Encoding", "gzip");
		try {
			if (mMethodName.equals("POST")) {
				HttpEntity entity = constructEntity();
				if (entity != null) {
					((HttpPost) mRequest).setEntity(entity);
				}
			}
			// The hook runs after the entity and headers are set, so a subclass can inspect or add
			// to the final request.
			beforeSendingOutRequest(mRequest);
			HttpResponse response = httpClient.executeSafely(mRequest);
			Header header = response.getFirstHeader("Date");
			if(header != null) {
				mCurrentServerTime = header.getValue();
			}
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_NOT_MODIFIED && mCache != null) {
				String content = mCache.getContent();
				if (!TextUtils.isEmpty(content)) {
					// The cached text is replayed as UTF-8 bytes, so the subclass parses a 304
					// exactly as if it were a fresh 200 body.
					InputStream stringStream = new ByteArrayInputStream(content.getBytes(HTTP.UTF_8));
					onRequestSuccess(stringStream);
				} else {
					// An empty cached body cannot satisfy a 304, so the entry is dropped; the next
					// request then carries no conditional header and should get a full 200.
					mCacheController.deleteContentCache(mKey);// 从数据库中删除该key
					onRequestFail(statusCode);// statusCode 304
				}
			} else if (statusCode == HttpStatus.SC_OK) {
				dealWithResponseHeader(response);
				mInputStream = Utility.getGzipInputStream(response.getEntity());
				if (isCacheEnabled && canCacheContent(response)) {
					// The whole body is read into a string because it is needed twice, once to
					// store and once to parse. The subclass receives a fresh stream over that
					// string.
					String content = Utility.getStringFromInput(mInputStream);
					// The entry is stored only if the response carries the header chosen by
					// mCachePolicy, since that value is what addCacheSupport sends back next time.
					Header cacheHeader = response.getFirstHeader(ContentCache.getResponseHeaderByCachePolicy(mCachePolicy));
					if (cacheHeader != null) {
						String headerValue = cacheHeader.getValue();
						ContentCache cache = new ContentCache(mKey, cacheHeader.getName(), headerValue, content);
						mCacheController.insertContentCache(cache);
					}
					InputStream stringStream = new ByteArrayInputStream(content.getBytes(HTTP.UTF_8));
					onRequestSuccess(stringStream);
				} else if (isCacheEnabled && !canCacheContent(response)) {
					mCacheController.deleteContentCache(mKey);// 从数据库中删除该key
					onRequestSuccess(mInputStream);
				} else {
					onRequestSuccess(mInputStream);
				}
			} else {
				onRequestFail(statusCode);
			}
		} catch (UnsupportedEncodingException e) {
			// Exceptions thrown inside onRequestSuccess, such as XmlPullParserException or
			// IOException from parsing, also end up here, passed with their simple class name.
			onException("UnsupportedEncodingException", e);
			return;
		} catch (ConnectTimeoutException e) {
			onException("ConnectTimeoutException", e);
			return;
		} catch (ClientProtocolException e) {
			onException("ClientProtocolException", e);
			return;
		} catch (UnknownHostException e) {
			onException("UnknownHostException", e);
			return;
		} catch (IOException e) {
			onException("IOException", e);
			return;
		} catch (XmlPullParserException e) {
			onException("XmlPullParserException", e);
			return;
		} catch (Exception e) {
			onException("Exception", e);
			return;
		} finally {
			isRun.set(false);
			if (httpClient != null) {
				httpClient.close();
			}
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
				}
			}
			// The run is counted even when it failed or threw. For example, after two runs
			// mRequestTime is 2 and canRequestAgain returns false.
			mRequestTime++;
		}
	}
	
	public String getCurrentServerTime() {
		return mCurrentServerTime;
	}

	protected abstract HttpEntity constructEntity() throws UnsupportedEncodingException;

	protected abstract void onRequestFail(int statusCode);

	protected abstract void onRequestSuccess(InputStream inputStream) throws XmlPullParserException, IOException;

	protected abstract void onException(String exceptionName, Exception e);

	protected void beforeSendingOutRequest(HttpUriRequest request) {

	}

	protected void dealWithResponseHeader(HttpResponse httpResponse) {

	}

	public boolean doRequestAgain() {
		return false;
	}

	public boolean canRequestAgain() {
		return (mRequestTime < MAX_REQUEST_TIME);
	}

}
