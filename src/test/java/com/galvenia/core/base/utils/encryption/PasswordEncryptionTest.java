/*
 * Checks PasswordEncryption's alias lookup against each IEncryption it wraps, the fallback for
 * unknown aliases, and how AES behaves when the key changes. The AES key is a system property, so
 * it is reset before each test.
 */
package com.galvenia.core.base.utils.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.base.utils.constant.BaseConstantCode;
import com.galvenia.core.base.utils.encryption.aes.AESEncryption;
import com.galvenia.core.base.utils.encryption.md5.MD5Encryption;
import com.galvenia.core.base.utils.encryption.plaintext.PlainTextEncryption;
import com.galvenia.core.base.utils.encryption.unixcrypt.UnixCryptEncryption;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PasswordEncryptionTest {

	@BeforeEach
	void setKey() {
		// 16 ASCII characters make a 16-byte key, which is the AES-128 size.
		System.setProperty(BaseConstantCode.ENCRYPT_KEY_VALUE, "0123456789abcdef");
	}

	@Test
	void eachAliasMatchesItsOwnCryptAndRefusesAWrongPassword() {
		Map<String, IEncryption> aliases = new LinkedHashMap<String, IEncryption>();
		aliases.put("AES_128_CRYPT", new AESEncryption());
		aliases.put("MD5_CRYPT", new MD5Encryption());
		aliases.put("UNIX_CRYPT", new UnixCryptEncryption());
		aliases.put("PLAIN_TEXT", new PlainTextEncryption());
		for (Map.Entry<String, IEncryption> alias : aliases.entrySet()) {
			// Each alias is checked against a value that its own class produced during this run.
			String stored = alias.getValue().crypt("s3cret");
			assertTrue(PasswordEncryption.matches(stored, "s3cret", alias.getKey()), alias.getKey());
			assertFalse(PasswordEncryption.matches(stored, "wrong", alias.getKey()), alias.getKey());
		}
		// Pins MD5 output to a fixed digest and UNIX_CRYPT matching to a fixed stored crypt, which
		// catches format changes that a round trip within one run would miss.
		assertEquals("5f933566e6a228758725650790720349", new MD5Encryption().crypt("password"));
		assertTrue(PasswordEncryption.matches("abJnggxhB/yWI", "password", "UNIX_CRYPT"));
	}

	@Test
	void decryptByAlias() {
		String stored = new AESEncryption().crypt("s3cret");
		assertFalse(stored.contains("s3cret"));
		assertEquals("s3cret", PasswordEncryption.decrypt(stored, "AES_128_CRYPT"));
		// The plain and one-way aliases hand the stored text back unchanged from decrypt.
		assertEquals("s3cret", PasswordEncryption.decrypt("s3cret", "PLAIN_TEXT"));
		assertEquals("abJnggxhB/yWI", PasswordEncryption.decrypt("abJnggxhB/yWI", "UNIX_CRYPT"));
	}

	@Test
	void unknownAliasGivesDefaultEncryptionThatMatchesNothing() {
		// The fallback refuses even identical strings, and a null alias falls back in the same
		// way.
		assertFalse(PasswordEncryption.matches("s3cret", "s3cret", "NO_SUCH_CRYPT"));
		assertFalse(PasswordEncryption.matches("s3cret", "s3cret", null));
		assertEquals("s3cret", PasswordEncryption.decrypt("s3cret", null));
		assertEquals("s3cret", new DefaultEncryption().crypt("s3cret"));
	}

	@Test
	void aesWithAnotherKeyNeitherDecryptsNorMatches() {
		String stored = new AESEncryption().crypt("s3cret");
		System.setProperty(BaseConstantCode.ENCRYPT_KEY_VALUE, "fedcba9876543210");
		// The wrong key is expected to give null and false, not an exception.
		assertNull(PasswordEncryption.decrypt(stored, "AES_128_CRYPT"));
		assertFalse(PasswordEncryption.matches(stored, "s3cret", "AES_128_CRYPT"));
	}
}
