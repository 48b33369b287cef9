package com.ralbemex.data;

/**
 * A stored response body for a request key, with the validator header the server sent with it
 * (name and value), so the next request can be made conditional (HTTP 304 reuses the body).
 */
public class ContentCache {

	/**
	 * Which response header validates the stored content.
	 */
	public enum CachePolicy {
		Last_Modified
	}

	private String mKey;
	private String mHeaderName;
	private String mHeaderValue;
	private String mContent;

	public ContentCache(String key, String headerName, String headerValue, String content){
		mKey = key;
		mHeaderName = headerName;
		mHeaderValue = headerValue;
		mContent = content;
	}

	public String getKey(){
		return mKey;
	}

	public String getHeaderName(){
		return mHeaderName;
	}

	public String getHeaderValue(){
		return mHeaderValue;
	}

	public String getContent(){
		return mContent;
	}

	/**
	 * The response header to store for the policy: "Last-Modified".
	 */
	public static String getResponseHeaderByCachePolicy(CachePolicy policy){
		return "Last-Modified";
	}

	/**
	 * The request header that sends a stored response header's value back: "If-Modified-Since"
	 * for "Last-Modified", null for any other header.
	 */
	public static String getPairedResponseHeader(String responseHeader){
		if("Last-Modified".equalsIgnoreCase(responseHeader)){
			return "If-Modified-Since";
		}
		return null;
	}
}
