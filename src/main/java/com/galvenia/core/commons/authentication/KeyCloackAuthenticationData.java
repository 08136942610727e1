/*
 * Extends the base credentials so that a single object goes into the Keycloak adapter and comes
 * back filled. The caller sets the server URL, realm, client and secret, and the result adds the
 * token, its type, its lifetime in seconds and an absolute expiry time.
 */
package com.galvenia.core.commons.authentication;

import com.galvenia.core.base.authentication.AuthenticationData;

/**
 * Authentication data for a Keycloak realm: the server, realm and client settings, and the token
 * issued with its type and duration.
 */
public class KeyCloackAuthenticationData extends AuthenticationData {

	/**
	 * The issued access token; the tests expect it to have three dot-separated parts.
	 */
	private String token;
	private String realm;
	private String authServerURL;
	private String clientName;
	private String clientId;
	/**
	 * The client secret, used when a token is requested for the client itself rather than for a
	 * user.
	 */
	private String secret;
	private String adminClient;
	/** Seconds the token lives, as the server answers it. */
	private long tokenDuration;
	/**
	 * An absolute epoch time in milliseconds that lies after the clock reading at issue, unlike
	 * the relative tokenDuration.
	 */
	private long systemExpireTimeInMilSec;
	private String tokenType;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getAuthServerURL() {
		return authServerURL;
	}

	public void setAuthServerURL(String authServerURL) {
		this.authServerURL = authServerURL;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getAdminClient() {
		return adminClient;
	}

	public void setAdminClient(String adminClient) {
		this.adminClient = adminClient;
	}

	public long getTokenDuration() {
		return tokenDuration;
	}

	public void setTokenDuration(long tokenDuration) {
		this.tokenDuration = tokenDuration;
	}

	public long getSystemExpireTimeInMilSec() {
		return systemExpireTimeInMilSec;
	}

	public void setSystemExpireTimeInMilSec(long systemExpireTimeInMilSec) {
		this.systemExpireTimeInMilSec = systemExpireTimeInMilSec;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}
