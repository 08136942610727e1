/*
 * Keeps passwords as given: crypt and decrypt return the input unchanged, and matches compares the
 * two strings directly.
 */
package com.galvenia.core.base.utils.encryption.plaintext;

import com.galvenia.core.base.utils.encryption.DefaultEncryption;

public class PlainTextEncryption extends DefaultEncryption {

	@Override
	public String crypt(final String enteredPassword) {
		return enteredPassword;
	}

	@Override
	public boolean matches(final String encryptedPassword, final String enteredPassword) {
		// A null stored password throws NullPointerException here; a null entered password simply
		// gives false.
		return encryptedPassword.equals(enteredPassword);
	}

	@Override
	public String decrypt(final String enteredPassword) {
		return enteredPassword;
	}

}
