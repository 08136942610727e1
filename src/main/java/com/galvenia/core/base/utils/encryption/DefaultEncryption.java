/*
 * Base IEncryption implementation for subclasses to override: crypt and decrypt return their input
 * unchanged, and matches always returns false.
 */
package com.galvenia.core.base.utils.encryption;

public class DefaultEncryption implements IEncryption {

	@Override
	public String crypt(String enteredPassword) {
		return enteredPassword;
	}

	@Override
	public boolean matches(String encryptedPassword, String enteredPassword) {
		return false;
	}

	@Override
	public String decrypt(String encryptedPassword) {
		return encryptedPassword;
	}

}
