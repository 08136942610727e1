/*
 * Both directions build their cipher through getCipher, which reads the key afresh on every call,
 * so encrypt and decrypt must see the same key setting. Text is turned into bytes with
 * BaseConstantCode.DEFAULT_CHARSET on both sides.
 */
package com.galvenia.core.base.utils.encryption.aes;

import com.galvenia.core.base.utils.constant.BaseConstantCode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with the key named by BaseConstantCode.ENCRYPT_KEY_VALUE, read from the system property
 * of that name, else the environment variable. Cipher text is Base64.
 */
public class AESEncrypt {

	private static final String ALGORITHM = "AES";

	/**
	 * Default private constructor.
	 */
	private AESEncrypt() {
	}

	/**
	 * Encrypts a text.
	 * @param strPlainText text to encrypt
	 * @return Base64 cipher text
	 */
	public static String encrypt(final String strPlainText) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
			return Base64.getEncoder().encodeToString(cipher.doFinal(strPlainText.getBytes(Charset.forName(BaseConstantCode.DEFAULT_CHARSET))));
		} catch (GeneralSecurityException e) {
			// Here security failures come out as an unchecked IllegalStateException, while decrypt
			// lets GeneralSecurityException reach its caller.
			throw new IllegalStateException("Problem in AES encryption", e);
		}
	}

	/**
	 * Decrypts a text that encrypt gave.
	 * @param strCipherText Base64 cipher text
	 * @return plain text
	 * @throws GeneralSecurityException when the key or the cipher text is wrong
	 */
	public static String decrypt(final String strCipherText) throws GeneralSecurityException {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		// Malformed Base64 makes the decoder throw IllegalArgumentException, not
		// GeneralSecurityException.
		return new String(cipher.doFinal(Base64.getDecoder().decode(strCipherText)), Charset.forName(BaseConstantCode.DEFAULT_CHARSET));
	}

	private static Cipher getCipher(int iMode) throws GeneralSecurityException {
		// The system property wins, and the environment variable is only its default. The key
		// bytes are its UTF-8 encoding: 16 ASCII characters give 16 bytes and AES-128, while any
		// length other than 16, 24 or 32 bytes makes init fail.
		String strKey = System.getProperty(BaseConstantCode.ENCRYPT_KEY_VALUE, System.getenv(BaseConstantCode.ENCRYPT_KEY_VALUE));
		if (strKey == null) {
			// Thrown unchecked, so a missing key also gets past the GeneralSecurityException that
			// decrypt declares.
			throw new IllegalStateException(BaseConstantCode.ENCRYPT_KEY_VALUE + " is not set");
		}
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(iMode, new SecretKeySpec(strKey.getBytes(StandardCharsets.UTF_8), ALGORITHM));
		return cipher;
	}
}
