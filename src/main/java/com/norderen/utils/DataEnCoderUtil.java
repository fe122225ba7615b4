/*
 * Turns a string into '%'-prefixed decimal numbers, adding to each UTF-8 byte the matching byte of
 * KEY, repeated cyclically.
 */
package com.norderen.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class DataEnCoderUtil {
	private static final String KEY = "www.sample.example";
	private static final Pattern PATTERN = Pattern.compile("\\d+");

	/**
	 * 对字符串进行编码
	 */
	public static String encode(String optString) {

		try {
			byte[] bytes = optString.getBytes("utf-8");
			byte[] keyb = KEY.getBytes();

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Both bytes are masked to 0..255, so each number lies in 0..510; e.g. a byte 200
				// with a key byte 100 gives "%300".
				sb.append("%" + (((bytes[i]) & 0xff) + ((keyb[i % keyb.length]) & 0xff)));
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if UTF-8 is unsupported; the input comes back unchanged.
		return optString;
	}
}
