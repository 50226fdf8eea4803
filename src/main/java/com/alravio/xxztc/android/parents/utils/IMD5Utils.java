/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters through a lookup table.
 */
package com.alravio.xxztc.android.parents.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密工具
 */
public class IMD5Utils {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 对字符串的UTF-8字节做MD5，返回32位小写十六进制串
	 * 
	 * @param str 原文
	 * @return 例如 md5("123456") 为 "e10adc3949ba59abbe56e057f20f883e"
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			char[] out = new char[bytes.length * 2];
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0x0f undoes the sign extension of negative bytes: 0xe1 gives (-31
				// >> 4) & 0x0f = 14, "e", and its low nibble 1 gives "1".
				out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// 每个Java平台都必须提供MD5
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// 每个Java平台都必须支持UTF-8
			throw new IllegalStateException(e);
		}
	}
}
