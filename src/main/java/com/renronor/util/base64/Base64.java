/*
 * Delegates to java.util.Base64's basic encoder and decoder; decodeBase64 throws
 * IllegalArgumentException on text outside the alphabet.
 */
package com.renronor.util.base64;

/**
 * Standard Base64 (RFC 4648 alphabet, padded) on a single line.
 */
public class Base64 {

	public static String encodeBase64String(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decodeBase64(String source) {
		return java.util.Base64.getDecoder().decode(source);
	}
}
