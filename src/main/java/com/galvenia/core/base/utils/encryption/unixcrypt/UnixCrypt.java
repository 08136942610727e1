/*
 * Wraps commons-codec's traditional crypt to make and check stored passwords.
 */
package com.galvenia.core.base.utils.encryption.unixcrypt;

/**
 * Traditional Unix crypt, handed on to commons-codec.
 */
public class UnixCrypt {

	/**
	 * Default private constructor.
	 */
	private UnixCrypt() {
	}

	/**
	 * @param strPassword the password
	 * @return its crypt with a random salt
	 */
	public static String crypt(final String strPassword) {
		// The salt is random, so two calls on the same password give different values; compare
		// them with matches, not equals.
		return org.apache.commons.codec.digest.UnixCrypt.crypt(strPassword);
	}

	/**
	 * @param strEncrypted stored crypt, whose first two characters are the salt
	 * @param strEntered entered password
	 * @return true when the entered password crypts to the stored value
	 */
	public static boolean matches(final String strEncrypted, final String strEntered) {
		// The stored value is passed as the salt argument, so the entered password is crypted the
		// same way. A null stored value throws NullPointerException.
		return strEncrypted.equals(org.apache.commons.codec.digest.UnixCrypt.crypt(strEntered, strEncrypted));
	}
}
