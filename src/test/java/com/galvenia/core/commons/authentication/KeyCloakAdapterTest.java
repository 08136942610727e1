/*
 * Runs the Keycloak adapter and KeyCloackUtil against a stub server that this class starts as a
 * child Java process. The tests cover tokens from a password and from a client secret, token
 * authorization and admin lookups. The base URL is read once and shared by all the tests, which
 * rely on the realm demo, the user alice and the clients app and admin-cli named in the launch
 * arguments.
 */
package com.galvenia.core.commons.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.base.authentication.IAuthentication;
import com.galvenia.core.base.utils.Response;
import com.galvenia.core.base.utils.constant.BaseResponseCode;
import com.galvenia.core.commons.exception.STLException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.keycloak.admin.client.Keycloak;

/**
 * Against the Keycloak stand-in of stubs/keycloak, started on 127.0.0.1 for this class.
 */
class KeyCloakAdapterTest {

	private static Process standIn;
	private static String baseUrl;

	@BeforeAll
	static void startStandIn() throws Exception {
		// The stub runs as a single-file source program on the same JDK. Its error output is
		// merged into standard output, so the line read below is its first output of either kind.
		standIn = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/keycloak/KeycloakStandIn.java",
				"0", "demo", "alice=s3cret", "admin-cli=,app=appsecret").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
		// That first line must end with the listening port, after its last space.
		baseUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1);
	}

	@AfterAll
	static void stopStandIn() {
		// Stops the child process so that it does not outlive the test run.
		standIn.destroy();
	}

	private static KeyCloackAuthenticationData data(String strPassword) {
		KeyCloackAuthenticationData data = new KeyCloackAuthenticationData();
		data.setAuthServerURL(baseUrl);
		data.setRealm("demo");
		data.setClientName("app");
		data.setClientId("app");
		data.setSecret("appsecret");
		data.setUserName("alice");
		// Null means no user password, as in the client-secret and authorization tests.
		data.setPassword(strPassword);
		return data;
	}

	private static String token() {
		return new KeyCloakAdapter().generateToken(data("s3cret")).getResponseObject().getToken();
	}

	@Test
	void generateTokenForAUserAndRefuseAWrongPassword() {
		Response<KeyCloackAuthenticationData> response = new KeyCloakAdapter().generateToken(data("s3cret"));
		assertEquals(BaseResponseCode.SUCCESS_RESPONSE_CODE, response.getResponseCode());
		// Three dot-separated parts is the JWT shape of header, payload and signature.
		assertEquals(3, response.getResponseObject().getToken().split("\\.").length);
		// A wrong password throws STLException instead of returning a failure code.
		assertThrows(STLException.class, () -> new KeyCloakAdapter().generateToken(data("wrong")));
	}

	@Test
	void tokenFromClientSecret() {
		KeyCloackAuthenticationData token = KeyCloackUtil.generateTokenFromSecretKey(data(null));
		assertNotNull(token.getToken());
		assertEquals("Bearer", token.getTokenType());
		// The server's 300-second lifetime is copied as it is, while the expiry time is absolute
		// and must lie in the future.
		assertEquals(300, token.getTokenDuration());
		assertTrue(token.getSystemExpireTimeInMilSec() > System.currentTimeMillis());
		KeyCloackAuthenticationData wrongSecret = data(null);
		wrongSecret.setSecret("wrong");
		assertThrows(STLException.class, () -> KeyCloackUtil.generateTokenFromSecretKey(wrongSecret));
	}

	@Test
	void authorizeActiveTokenAndReadItsUserName() {
		KeyCloackAuthenticationData data = data(null);
		data.setClientName("admin-cli");
		data.getAdditionalDetails().put("userNameKeyCloack", "alice");
		// The authorization path uses the admin-cli client name and admin credentials placed under
		// these additional keys.
		data.getAdditionalDetails().put("passwordCloack", "s3cret");
		String token = token();
		// Keeps the first token's header and payload and adds the tail of a second token taken
		// from the same offset, so the signature no longer fits.
		String forged = token.substring(0, token.lastIndexOf('.') + 1) + token().substring(token.lastIndexOf('.') + 1);

		// the realm key is loaded by the first authorizeUser, called here through the service's interface
		assertThrows(STLException.class, () -> new KeyCloakAdapter().getUsernameFromKeycloak(token, baseUrl + "/realms/demo"));
		IAuthentication adapter = new KeyCloakAdapter();
		data.setToken(token);
		assertEquals(BaseResponseCode.SUCCESS_RESPONSE_CODE, adapter.authorizeUser(data).getResponseCode());
		// A fresh adapter now reads the user name, so the key outlives the instance that loaded
		// it.
		assertEquals("alice", new KeyCloakAdapter().getUsernameFromKeycloak(token, baseUrl + "/realms/demo"));
		assertThrows(STLException.class, () -> new KeyCloakAdapter().getUsernameFromKeycloak(forged, baseUrl + "/realms/demo"));
		// Both an empty token and the altered one are refused with STLException.
		for (String refused : new String[] {"", forged}) {
			data.setToken(refused);
			assertThrows(STLException.class, () -> adapter.authorizeUser(data));
		}
	}

	@Test
	void adminLookUps() throws Exception {
		Keycloak keycloak = KeyCloackUtil.getKeyCloakInstance(baseUrl, "demo", "admin-cli", "alice", "s3cret");
		// Client ids come back as UUID strings, and an unknown client name gives null rather than
		// an exception.
		assertNotNull(UUID.fromString(KeyCloackUtil.getClientAppIdFromClientName(keycloak, "demo", "app")));
		assertNull(KeyCloackUtil.getClientAppIdFromClientName(keycloak, "demo", "unknown"));
		String publicKey = KeyCloackUtil.getKeycloakPublicKey(baseUrl, "demo", "admin-cli", "alice", "s3cret");
		// The public key is the Base64 of an X.509 key encoding that decodes as RSA.
		assertEquals("RSA", KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))).getAlgorithm());
	}
}
