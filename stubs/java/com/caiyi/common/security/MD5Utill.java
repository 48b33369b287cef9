/*
 * Stand-in for the maker's com.caiyi.common.security.MD5Utill, not the real library: MD5 of bytes as
 * lower-case hex (java.security.MessageDigest).
 */
package com.caiyi.common.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utill {
	public static String md5Hex(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
