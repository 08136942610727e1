/*
 * Contract for password handling: produce a stored form, check an entered password against it, and
 * recover the original.
 */
package com.galvenia.core.base.utils.encryption;

public interface IEncryption {
	public String crypt(String enteredPassword);
	public boolean matches(String encryptedPassword, String enteredPassword);
	public String decrypt(String encryptedPassword);
}
