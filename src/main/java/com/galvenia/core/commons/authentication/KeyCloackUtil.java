/*
 * Static helpers around the Keycloak Java clients. One cached authorization client introspects
 * access tokens. Admin clients built with the password grant look up realm keys and internal
 * client IDs. A client-credentials login turns a client secret into a token with an absolute
 * expiry time. Admin clients are built per call: getKeycloakPublicKey and
 * generateTokenFromSecretKey close theirs, while getKeyCloakInstance hands its client to the
 * caller. Failures in client lookup and token generation are logged and rethrown as STLException.
 */
package com.galvenia.core.commons.authentication;

import com.galvenia.core.base.logger.ConsoleLogger;
import com.galvenia.core.commons.exception.STLException;
import com.galvenia.core.commons.exception.STLExceptionHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.keycloak.authorization.client.AuthzClient;
import org.keycloak.authorization.client.Configuration;
import org.keycloak.authorization.client.representation.TokenIntrospectionResponse;
import org.keycloak.representations.AccessTokenResponse;
import org.keycloak.representations.idm.ClientRepresentation;
import org.keycloak.representations.idm.KeysMetadataRepresentation;

public class KeyCloackUtil {
	private static ConsoleLogger logger = new ConsoleLogger();
	private static final String CLASS_NAME = "KeycloackUtil";

	/**
	 * One client shared by the whole class; getAuthzClient replaces it whenever the requested
	 * configuration differs, so callers that alternate between realms rebuild it each time.
	 */
	private static AuthzClient authzClient = null;

	/**
	 * Synchronized so that the check and the replacement of the shared client cannot interleave
	 * across threads; credentials are compared with Map.equals, so a new map with the same entries
	 * still reuses the client.
	 */
	public static synchronized AuthzClient getAuthzClient(final String baseURL, final String ssoRealm, final String resource,
			final Map<String, Object> clientCredentials) {
		// reuse the client only for the server, realm, resource and credentials it was made for
		Configuration current = authzClient == null ? null : authzClient.getConfiguration();
		if (current != null && Objects.equals(baseURL, current.getAuthServerUrl()) && Objects.equals(ssoRealm, current.getRealm())
				&& Objects.equals(resource, current.getResource()) && Objects.equals(clientCredentials, current.getCredentials())) {
			return authzClient;
		}
		Configuration confg = new Configuration(baseURL, ssoRealm, resource, clientCredentials, null);

		authzClient = AuthzClient.create(confg);
		return authzClient;
	}
	public static boolean isAuthTokenActive(final String authToken, final String baseURL, final String ssoRealm,
			final String resource, final Map<String, Object> clientCredentials) {

                // Asks the server's introspection endpoint, authenticated with the client
                // credentials, whether the token is still active, so server-side revocation is
                // seen and not just expiry.
                TokenIntrospectionResponse requestingPartyToken = getAuthzClient(baseURL, ssoRealm, resource, clientCredentials).protection()
                                .introspectRequestingPartyToken(authToken);

		return requestingPartyToken.getActive();
	}
	
	/**
	 * Builds an admin client for the configured server, realm and admin client, using fixed
	 * username and password values instead of ones from the data object.
	 */
	public static Keycloak getKeyCloakInstance(KeyCloackAuthenticationData configurationVO) {
		return getKeyCloakInstance(configurationVO.getAuthServerURL(), configurationVO.getRealm(), configurationVO.getAdminClient(),
				"admin", "ADMIN_PASSWORD_PLACEHOLDER");
	}

	public static Keycloak getKeyCloakInstance(final String baseURL, final String realm, final String clientName,
			final String username, final String password) {

		// Uses the resource-owner password grant; the caller owns the returned client and should
		// close it, as getKeycloakPublicKey does.
		return KeycloakBuilder.builder()
				.serverUrl(baseURL)
				.realm(realm)
				.clientId(clientName)
				.grantType("password")
				.username(username)
				.password(password)
				.build();
	}

	public static String getKeycloakPublicKey(final String baseURL, final String realm, final String clientName, final String username,
			final String password) {
		String methodName = "getKeycloakPublicKey";
		String publicKey = null;
		Keycloak keycloak = getKeyCloakInstance(baseURL, realm, clientName, username, password);
		// Keys that have no public key come back with null there, so the loop keeps the first
		// non-null value; if no key has one, the method returns null.
		List<KeysMetadataRepresentation.KeyMetadataRepresentation> listKeys = keycloak.realm(realm).keys().getKeyMetadata().getKeys();
		for (KeysMetadataRepresentation.KeyMetadataRepresentation keyMetadataRepresentation : listKeys) {
			publicKey = keyMetadataRepresentation.getPublicKey();
			if (publicKey != null) {
				break;
			}

		}
		keycloak.close();
		logger.infoLog(CLASS_NAME, methodName, "public key is " + publicKey);
		return publicKey;
	}

	/**
	 * Translates a clientId into the internal ID Keycloak uses in its admin API; findByClientId
	 * returns a list, the first entry is used, and null is returned when nothing matches.
	 */
	public static String getClientAppIdFromClientName(final Keycloak keycloak, final String realm, final String clientAppName) {
		final String strMethodName = "getClientAppIdFromClientName";
		try {
			List<ClientRepresentation> clientList = keycloak.realm(realm).clients().findByClientId(clientAppName);
			if (clientList == null || clientList.isEmpty()) {
				return null;
			} else {
				return clientList.get(0).getId();
			}

		} catch (Exception e) {
			// Any admin API failure is logged and rethrown as an STLException that carries the
			// original message.
			logger.errorLog(CLASS_NAME, strMethodName, "Issue while getting client from keycloak " + e.getMessage(), e);
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
					e.getMessage());
		}

	}
	
	/**
	 * Logs in as the client itself with the client-credentials grant. Returns a new data object
	 * holding only the token, its lifetime in seconds, its type, and the wall-clock time in
	 * milliseconds at which it expires.
	 */
	public static KeyCloackAuthenticationData generateTokenFromSecretKey(final KeyCloackAuthenticationData authenticationData){
		String methodName="generateTokenFromSecretKey";
		String realm=authenticationData.getRealm();
		String authURL=authenticationData.getAuthServerURL();
		String clientId=authenticationData.getClientId();
		String clientSecret=authenticationData.getSecret();
		
		KeyCloackAuthenticationData keyCloakTokenVO=null;
		AccessTokenResponse tokenResponse=null;
		
		// try-with-resources closes the client after the token is read, whether the request
		// succeeds or fails.
		try (Keycloak keycloak = KeycloakBuilder.builder().realm(realm).serverUrl(authURL).clientId(clientId)
					.clientSecret(clientSecret).grantType("client_credentials").build()) {
			tokenResponse = keycloak.tokenManager().getAccessToken();
			
			keyCloakTokenVO=new KeyCloackAuthenticationData();
			keyCloakTokenVO.setToken(tokenResponse.getToken());
			keyCloakTokenVO.setTokenDuration(tokenResponse.getExpiresIn());
			// expiresIn is in seconds: a 300-second token fetched at 1,000,000 ms gets 1,000,000 +
			// 300 × 1000 = 1,300,000 ms, and 1000L keeps the product in long arithmetic.
			keyCloakTokenVO.setSystemExpireTimeInMilSec(System.currentTimeMillis() + (tokenResponse.getExpiresIn() * 1000L));
			keyCloakTokenVO.setTokenType(tokenResponse.getTokenType());
			
			return keyCloakTokenVO;
		}catch(Exception e) {
			logger.errorLog(CLASS_NAME, methodName, "Issue while getting client from keycloak " + e.getMessage(), e);
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
					e.getMessage());
		}
	}

}
