/*
 * Checks a login locally by comparing the supplied password to the stored one with
 * PasswordEncryption.matches, using the encryption alias sent in the request's additional details.
 * A mismatch or any error during the check is rethrown as an STLException.
 */
package com.galvenia.core.commons.authentication;

import com.galvenia.core.base.authentication.AuthenticationData;
import com.galvenia.core.base.utils.Response;
import com.galvenia.core.base.utils.encryption.PasswordEncryption;
import com.galvenia.core.commons.exception.STLException;
import com.galvenia.core.commons.exception.STLExceptionHelper;

import java.util.HashMap;

public class LocalAuthentictionAdapter extends BaseAuthenticationAdapter {

	/**
	 * Validate user credentials by matching the given password against the stored one
	 */
	@Override
	public Response authenticateUser(AuthenticationData authenticationData) {
		Response res = new Response<>();
		try {
			HashMap<String,String> parameters= authenticationData.getAdditionalDetails();
			String dbPassword = parameters.get("DB_PASSWORD");			
			String encryptionTypeAlias = parameters.get("ENCRYPTION_TYPE_ALIAS");
			// The password comes from the details map under PASSWORD, not from
			// authenticationData.getPassword().
			String password = parameters.get("PASSWORD");
			boolean blnMatchPassword = PasswordEncryption.matches(dbPassword, password, encryptionTypeAlias);
			if(!blnMatchPassword) {
				throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class, "Login error during authentication.");
			} 
		} catch (Exception ex) {
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class, ex.getMessage());
		}		 
		// On success the response is returned without a response code being set.
		return res;
	}
}
