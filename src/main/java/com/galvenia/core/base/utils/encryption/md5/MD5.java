package com.galvenia.core.base.utils.encryption.md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a password, as lowercase hex.
 */
public class MD5 {

	/**
	 * Default private constructor.
	 */
	private MD5() {
	}

	/**
	 * @param strPassword the password
	 * @return lowercase hex MD5 of its UTF-8 bytes
	 */
	public static String crypt(final String strPassword) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(strPassword.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}
