/*
 * Hashes passwords with MD5.crypt and checks a password by hashing it again and comparing the
 * result with the stored hash; decrypt is the one inherited from DefaultEncryption.
 */
package com.galvenia.core.base.utils.encryption.md5;

import com.galvenia.core.base.utils.encryption.DefaultEncryption;

public class MD5Encryption extends DefaultEncryption {

	@Override
	public String crypt(final String unencryptedPassword) {
		return MD5.crypt(unencryptedPassword);
	}

	@Override
	public boolean matches(final String encryptedPassword, final String unencryptedPassword) {
		return crypt(unencryptedPassword).equals(encryptedPassword);
	}

}
