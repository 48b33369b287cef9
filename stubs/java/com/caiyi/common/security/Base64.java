/*
 * Stand-in for the maker's com.caiyi.common.security.Base64, not the real library: standard Base64
 * text of bytes (java.util.Base64), decoded into a String with the given charset.
 */
package com.caiyi.common.security;

import java.io.UnsupportedEncodingException;

public class Base64 {
	public static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
		return new String(java.util.Base64.getEncoder().encode(data), charset);
	}
}
