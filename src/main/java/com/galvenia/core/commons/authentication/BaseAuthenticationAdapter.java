/*
 * No-op IAuthentication implementation: authorize, logout and authenticate each ignore their
 * argument and return a new Response, so subclasses such as KeyCloakAdapter override only the
 * steps they need.
 */
package com.galvenia.core.commons.authentication;

import com.galvenia.core.base.authentication.AuthenticationData;
import com.galvenia.core.base.authentication.IAuthentication;
import com.galvenia.core.base.utils.Response;

public class BaseAuthenticationAdapter implements IAuthentication {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Response authorizeUser(AuthenticationData authenticationData) {

		// The Response comes from its default constructor, so its code and message are whatever
		// that constructor sets.
		return new Response();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Response logout(AuthenticationData authenticationData) {
		return new Response();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Response authenticateUser(AuthenticationData authenticationData) throws Exception {
		return new Response();
	}

}
