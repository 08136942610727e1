/*
 * Picks an IEncryption by alias from a fixed table and forwards match and decrypt calls to it, so
 * callers never see the concrete classes. The static block fills the table once, and from then on
 * every caller shares the same four instances plus one fallback instance.
 */
package com.galvenia.core.base.utils.encryption;

import com.galvenia.core.base.utils.encryption.aes.AESEncryption;
import com.galvenia.core.base.utils.encryption.md5.MD5Encryption;
import com.galvenia.core.base.utils.encryption.plaintext.PlainTextEncryption;
import com.galvenia.core.base.utils.encryption.unixcrypt.UnixCryptEncryption;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches and decrypts passwords with the IEncryption that an encryption type alias names:
 * AES_128_CRYPT, MD5_CRYPT, UNIX_CRYPT or PLAIN_TEXT. Any other alias gives DefaultEncryption.
 */
public class PasswordEncryption {

	/**
	 * Written only in the static block below and only read after that.
	 */
	private static final Map<String, IEncryption> ENCRYPTION_MAP = new HashMap<String, IEncryption>();
	private static final IEncryption DEFAULT_ENCRYPTION = new DefaultEncryption();

	static {
		ENCRYPTION_MAP.put("AES_128_CRYPT", new AESEncryption());
		ENCRYPTION_MAP.put("MD5_CRYPT", new MD5Encryption());
		ENCRYPTION_MAP.put("UNIX_CRYPT", new UnixCryptEncryption());
		ENCRYPTION_MAP.put("PLAIN_TEXT", new PlainTextEncryption());
	}

	/**
	 * Default private constructor.
	 */
	private PasswordEncryption() {
	}

	/**
	 * @param encryptedPassword stored password
	 * @param enteredPassword entered password
	 * @param encryptionTypeAlias alias of the stored password's encryption
	 * @return true when they match
	 */
	public static boolean matches(String encryptedPassword, String enteredPassword, String encryptionTypeAlias) {
		// Arguments go on in stored-then-entered order; swapping them breaks every alias whose
		// stored form is a hash.
		return getEncryption(encryptionTypeAlias).matches(encryptedPassword, enteredPassword);
	}

	/**
	 * @param encryptedPassword stored password
	 * @param encryptionTypeAlias alias of its encryption
	 * @return the plain password
	 */
	public static String decrypt(String encryptedPassword, String encryptionTypeAlias) {
		return getEncryption(encryptionTypeAlias).decrypt(encryptedPassword);
	}

	/**
	 * The lookup is exact and case-sensitive: aes_128_crypt or a null alias both fall back to
	 * DEFAULT_ENCRYPTION, because HashMap accepts a null key.
	 */
	private static IEncryption getEncryption(String encryptionTypeAlias) {
		return ENCRYPTION_MAP.getOrDefault(encryptionTypeAlias, DEFAULT_ENCRYPTION);
	}
}
