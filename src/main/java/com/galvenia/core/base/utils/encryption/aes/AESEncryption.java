/*
 * Handles passwords with AESEncrypt: crypt encrypts, decrypt reverses it, and matches decrypts the
 * stored value and compares the result with the entered one. Decryption failures are logged and
 * turned into null, so matches then returns false.
 */
package com.galvenia.core.base.utils.encryption.aes;

import com.galvenia.core.base.logger.ConsoleLogger;
import com.galvenia.core.base.utils.encryption.DefaultEncryption;

public class AESEncryption extends DefaultEncryption {
	private static final String CLASSNAME = "AESEncryption";
	private static ConsoleLogger logger = new ConsoleLogger();

	@Override
	public String crypt(final String enteredPassword) {
		return AESEncrypt.encrypt(enteredPassword);
	}

	@Override
	public boolean matches(final String encryptedPassword, final String enteredPassword) {
		boolean bValid = false;
		// Null on either side means no match, and decrypt is not called.
		if (enteredPassword == null || encryptedPassword == null)
			return bValid;
		try {
			String decryptPassword = decrypt(encryptedPassword);
			// decrypt returns null when AESEncrypt.decrypt throws, so a stored value that fails to
			// decrypt counts as a mismatch.
			if (decryptPassword != null)
				bValid = decryptPassword.equals(enteredPassword);
		} catch (Exception e) {
			logger.errorLog(CLASSNAME, "matches()", "Default Key Found.", e);
		}

		return bValid;
	}

	@Override
	public String decrypt(final String encryptedPassword) {
		String decryptPassword = null;
		try {
			decryptPassword = AESEncrypt.decrypt(encryptedPassword);
		} catch (Exception e) {
			logger.errorLog(CLASSNAME, "decrypt()", "Default Key Found.", e);
		}
		return decryptPassword;
	}
}
