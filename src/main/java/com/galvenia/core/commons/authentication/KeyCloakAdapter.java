/*
 * Keycloak-backed authentication adapter. authorizeUser checks a bearer token by asking the server
 * through introspection. getUsernameFromKeycloak verifies a token's RSA signature locally and
 * reads its preferred username. generateToken logs a user in with the password grant. The realm
 * public key is fetched through an admin login inside authorizeUser and cached in a static field
 * shared by all instances, so getUsernameFromKeycloak works only after some authorizeUser call has
 * loaded it. Failures surface as STLException.
 */
package com.galvenia.core.commons.authentication;

import com.galvenia.core.base.authentication.AuthenticationData;
import com.galvenia.core.base.logger.ConsoleLogger;
import com.galvenia.core.base.utils.Response;
import com.galvenia.core.base.utils.constant.BaseResponseCode;
import com.galvenia.core.commons.exception.STLException;
import com.galvenia.core.commons.exception.STLExceptionHelper;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.keycloak.RSATokenVerifier;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.keycloak.common.VerificationException;
import org.keycloak.representations.AccessToken;

public class KeyCloakAdapter extends BaseAuthenticationAdapter {
	/**
	 * Parsed form of publicKey, rebuilt from the string on every getUsernameFromKeycloak call.
	 */
	private PublicKey keycloakPubKey;
	/**
	 * Base64 X.509 form of the realm's RSA public key; it is set by the first authorizeUser call
	 * that obtains a key and is not reloaded afterwards.
	 */
	private static String  publicKey;
	private static ConsoleLogger logger = new ConsoleLogger();
	private static final String CLASS_NAME = "KeyCloakAdapter";

	@Override
	public Response authorizeUser(final AuthenticationData afData) {
		// Any AuthenticationData other than KeyCloackAuthenticationData fails here with
		// ClassCastException, before the try block.
		final KeyCloackAuthenticationData authenticationData = (KeyCloackAuthenticationData) afData;
		String methodName = "authorizeUser()";
		if (logger.isInfoEnabled()) {
			logger.infoLog(CLASS_NAME, methodName, " Started with authenticationData " + authenticationData);
		}
		
		final String authToken = authenticationData.getToken();
		final String ssoRealm = authenticationData.getRealm();
		final String baseURL = authenticationData.getAuthServerURL();
		String clientName = authenticationData.getClientName();
		
		String resource = authenticationData.getClientId();
		// The admin login for the key lookup reads its username and password from the additional
		// details under these two keys; a missing entry gives null.
		String usernameForKeycloak = authenticationData.getAdditionalDetails().get("userNameKeyCloack");
		String passwordForKeycloak = authenticationData.getAdditionalDetails().get("passwordCloack");
		Response response = new Response();
		try {
			// Only a call that finds no cached key does the admin lookup; if that lookup returns
			// null, the next call tries again.
			if (publicKey == null) {
				publicKey = KeyCloackUtil.getKeycloakPublicKey(baseURL, ssoRealm,clientName,usernameForKeycloak,passwordForKeycloak);
			}

			Map<String, Object> clientCredentials = new HashMap<>();
			// Introspection authenticates the client with its secret under the "secret" credential
			// key.
			clientCredentials.put("secret", authenticationData.getSecret());
			// A missing or empty token is rejected before any introspection call.
			if (authToken == null || authToken.isEmpty()){
				logger.errorLog(CLASS_NAME, methodName, "Token is null ");
				throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
				"Keycloak Token is null.");
			}
			if (logger.isInfoEnabled()) {
				logger.infoLog(CLASS_NAME, methodName, " Token is null/empty or the api:  which you want to access is unaccessed" );
			}
			if(null != authToken && !authToken.isEmpty()){
				logger.infoLog(CLASS_NAME, methodName, " Token is not null and going to fetch username ");
				// getAuthzClient reuses the cached client when server, realm, clientId and this
				// secret match the previous call, because it compares the credentials map by
				// content.
				if (KeyCloackUtil.isAuthTokenActive(authToken, baseURL, ssoRealm, resource, clientCredentials)) {
					if (logger.isInfoEnabled()) {
						logger.infoLog(CLASS_NAME, methodName, "KeycloakUtil.isAuthTokenActive returned true");
					}
					// Only an active token yields success code 0; an inactive one is thrown as an
					// error instead of being returned as a failed Response.
					response.setResponseCode(BaseResponseCode.SUCCESS_RESPONSE_CODE);
					response.setResponseMessage("Operation is performed successfully.");
				} else {
					if (logger.isInfoEnabled()) {
						logger.infoLog(CLASS_NAME, methodName, "KeycloakUtil.isAuthTokenActive returned false");
					}
					logger.errorLog(CLASS_NAME, methodName, "Token is null ");
					throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
							"Keycloak Token is null.");
				}
				
			}

		} catch (Exception e) {

			// Every Exception from the try block is logged and rethrown as a new STLException with
			// the same message. That includes the ones thrown above and any failure while fetching
			// the public key.
			logger.errorLog(CLASS_NAME, methodName, "Exception occured" + e.getMessage(), e);
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
					e.getMessage());
		}

		if (logger.isInfoEnabled()) {

			logger.infoLog(CLASS_NAME, methodName, "Completed with response " + response);

		}
		return response;

	}
	
	
	
	/**
	 * Verifies the token offline against the cached realm key and returns its preferred username;
	 * realmUrl must equal the token's issuer, which is the server URL followed by the realm path.
	 */
	public String getUsernameFromKeycloak(final String authToken, final String realmUrl) {
		String methodName = "getUsernameFromKeycloak";

		String username = null;
		// Throws instead of fetching the key here, so authorizeUser must have run first in the
		// same JVM.
		if (publicKey == null) {
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
					"Keycloak public key is not loaded yet; authorizeUser loads it.");
		}
		// The key string must be Base64 of an X.509 SubjectPublicKeyInfo, the format
		// X509EncodedKeySpec parses below.
		byte[] byteKey = Base64.getDecoder().decode(publicKey.getBytes());

		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			keycloakPubKey = kf.generatePublic(new X509EncodedKeySpec(byteKey));
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			logger.errorLog(CLASS_NAME, methodName, "Exception occured" + e.getMessage(), e);
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
					e.getMessage());

		}

		try {

			// With both flags true, the token must be unexpired and of bearer type, as well as
			// signed by this key and issued by realmUrl; any failure throws VerificationException.
			AccessToken accessToken = RSATokenVerifier.verifyToken(authToken, keycloakPubKey, realmUrl, true, true);
			if (accessToken != null) {
				username = accessToken.getPreferredUsername();
			}

			return username;
		} catch (VerificationException e) {
			logger.errorLog(CLASS_NAME, methodName, "Exception occured" + e.getMessage(), e);
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
					e.getMessage());
		}

	}
	
	  /**
	   * Logs in as the given user with the password grant and the client's secret. Writes the
	   * access token onto the passed object itself and returns that same object in a success
	   * Response.
	   */
	  public Response<KeyCloackAuthenticationData> generateToken(final KeyCloackAuthenticationData authenticationData) {
		    String methodName = "generateToken()";
		    if (logger.isInfoEnabled()) {
		      logger.infoLog(CLASS_NAME, methodName, " Started with authenticationData " + authenticationData);
		    }
		    String ssoRealm = authenticationData.getRealm();
		    String baseURL = authenticationData.getAuthServerURL();
		    String resource = authenticationData.getClientName();

		    String userName = authenticationData.getUserName();
		    String password = authenticationData.getPassword();
		    // The response starts as unknown error (-1), but it is only returned after being set
		    // to success, because every failure throws instead.
		    Response<KeyCloackAuthenticationData> response = new Response<KeyCloackAuthenticationData>(BaseResponseCode.UNKNOWN_ERROR_CODE, null);

		    try (Keycloak keycloak = KeycloakBuilder.builder().realm(authenticationData.getRealm())
		          .clientId(authenticationData.getClientName()).username(authenticationData.getUserName())
		          .clientSecret(authenticationData.getSecret()).grantType("password")
		          .password(authenticationData.getPassword()).serverUrl(authenticationData.getAuthServerURL())
		          .resteasyClient(new ResteasyClientBuilder().connectionPoolSize(10).register(new CustomJacksonProvider()).build())
		          .build()) {

		      // Requesting the token is the network call that checks the username and password, so
		      // bad credentials surface here as an exception.
		      String authToken = keycloak.tokenManager().getAccessToken().getToken();
		      authenticationData.setToken(authToken);
		      response.setResponseCode(BaseResponseCode.SUCCESS_RESPONSE_CODE);
		      response.setResponseObject(authenticationData);

		    } catch (Exception e) {
		    	logger.errorLog(CLASS_NAME, methodName, "Exception occured" + e.getMessage());
				throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class,
						e.getMessage());
		    }

		    if (logger.isInfoEnabled()) {

		      logger.infoLog(CLASS_NAME, methodName, "Completed with response " + response);

		    }
		    return response;
		  }
	

}
