/*
 * Turns a password into an MD5 hex digest through commons-codec; the same input always gives the
 * same 32-character string.
 */
package com.galvenia.core.base.utils.encryption.md5;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 digest of a password, as lowercase hex, handed on to commons-codec.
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
		return DigestUtils.md5Hex(strPassword);
	}
}
