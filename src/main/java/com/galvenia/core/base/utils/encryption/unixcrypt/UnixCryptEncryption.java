/*
 * Hashes and checks passwords by delegating crypt and matches to UnixCrypt; decrypt is the
 * inherited pass-through from DefaultEncryption, which returns its input.
 */
package com.galvenia.core.base.utils.encryption.unixcrypt;

import com.galvenia.core.base.utils.encryption.DefaultEncryption;

public class UnixCryptEncryption extends DefaultEncryption {

	@Override
	public String crypt(final String unencryptedPassword) {
		return UnixCrypt.crypt(unencryptedPassword);
	}

	@Override
	public boolean matches(final String encryptedPassword, final String unencryptedPassword) {
		return UnixCrypt.matches(encryptedPassword, unencryptedPassword);
	}

}
