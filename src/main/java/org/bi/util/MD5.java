/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex
 * characters.
 */
package org.bi.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5加密
 * 
 */
public class MD5 {

	/**
	 * 返回字符串（UTF-8）的MD5摘要，32位小写十六进制
	 */
	public static String getMD5Encrypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive: byte -1 becomes "ff" and byte
				// 10 becomes "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Passing null throws a NullPointerException, which is wrapped here as well.
			throw new IllegalStateException(e);
		}
	}
}
