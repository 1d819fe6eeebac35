/*
 * Lowercase hex encoding and random alphanumeric strings.
 */
package com.message.util.tools;

import java.util.Random;

public class StringUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();
	private static final char[] LETTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final Random random = new Random();

	/** 小写十六进制 */
	public static String encodeHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xF keeps negative bytes correct: (byte) 0xAB gives "ab".
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	/** 由数字和字母组成的随机串 */
	public static String randomString(int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Draws each character from the 62 in LETTERS with java.util.Random, which is not a
			// cryptographic generator.
			chars[i] = LETTERS[random.nextInt(LETTERS.length)];
		}
		return new String(chars);
	}
}
