/*
 * Checks that LocalAuthentictionAdapter accepts a login only when the entered PASSWORD matches the
 * stored DB_PASSWORD under the scheme named by ENCRYPTION_TYPE_ALIAS, and that a mismatch comes
 * back as an STLException with the generic unknown-error code and a fixed login message.
 */
package com.galvenia.core.commons.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galvenia.core.base.authentication.AuthenticationData;
import com.galvenia.core.base.utils.constant.BaseResponseCode;
import com.galvenia.core.commons.exception.STLException;

import org.junit.jupiter.api.Test;

class LocalAuthentictionAdapterTest {

	@Test
	void storedPasswordAndAliasDecideTheLogin() {
		AuthenticationData data = new AuthenticationData();
		data.getAdditionalDetails().put("DB_PASSWORD", "abJnggxhB/yWI");
		data.getAdditionalDetails().put("ENCRYPTION_TYPE_ALIAS", "UNIX_CRYPT");
		data.getAdditionalDetails().put("PASSWORD", "password");
		assertNotNull(new LocalAuthentictionAdapter().authenticateUser(data));

		// The same AuthenticationData is reused, so the entered password is the only thing that
		// changes between the two attempts.
		data.getAdditionalDetails().put("PASSWORD", "wrong");
		STLException e = assertThrows(STLException.class, () -> new LocalAuthentictionAdapter().authenticateUser(data));
		assertEquals(BaseResponseCode.UNKNOWN_ERROR_CODE, e.getErrorCode());
		assertEquals("Login error during authentication.", e.getErrorMessage());
	}
}
