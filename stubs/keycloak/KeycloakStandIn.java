/*
 * Stand-in for a Keycloak server, for the tests: it is not Keycloak. It does a Keycloak server's
 * part for exactly the calls that KeyCloakAdapter and KeyCloackUtil make, for one realm with the
 * users and clients it is started with, on 127.0.0.1. JDK only.
 *
 * Start: java stubs/keycloak/KeycloakStandIn.java <port> <realm> <user=password,...> <client=secret,...>
 *   port 0 takes a free port; the first line printed is "KeycloakStandIn listening on <port>".
 *   A client with an empty secret is public; one with a secret must send it (form or Basic).
 *
 * Serves:
 *   POST /realms/{realm}/protocol/openid-connect/token             grant_type password or client_credentials
 *   GET  /realms/{realm}/.well-known/uma2-configuration
 *   POST /realms/{realm}/protocol/openid-connect/token/introspect  with the client's credentials
 *   GET  /admin/realms/{realm}/keys                                 with a bearer token it issued
 *   GET  /admin/realms/{realm}/clients?clientId=...                 with a bearer token it issued
 * Tokens are RS256 JWTs signed with a key pair made at start, valid for 300 seconds.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeycloakStandIn {

	private static final long TOKEN_SECONDS = 300;
	private static final Base64.Encoder URL_ENCODER = Base64.getUrlEncoder().withoutPadding();

	private final String realm;
	private final Map<String, String> users;
	private final Map<String, String> clients;
	private final Map<String, String> clientIds = new HashMap<>();
	private final String kid = UUID.randomUUID().toString();
	private final KeyPair keyPair;

	KeycloakStandIn(String realm, Map<String, String> users, Map<String, String> clients) throws GeneralSecurityException {
		this.realm = realm;
		this.users = users;
		this.clients = clients;
		for (String client : clients.keySet()) {
			clientIds.put(client, UUID.randomUUID().toString());
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
	}

	public static void main(String[] args) throws Exception {
		KeycloakStandIn standIn = new KeycloakStandIn(args[1], pairs(args[2]), pairs(args[3]));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println("KeycloakStandIn listening on " + server.getAddress().getPort());
	}

	private static Map<String, String> pairs(String list) {
		Map<String, String> map = new HashMap<>();
		for (String pair : list.split(",")) {
			int i = pair.indexOf('=');
			map.put(pair.substring(0, i), pair.substring(i + 1));
		}
		return map;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String realmPath = "/realms/" + realm;
		String issuer = "http://" + exchange.getRequestHeaders().getFirst("Host") + realmPath;
		String oidc = issuer + "/protocol/openid-connect";
		try {
			if (path.equals(realmPath + "/.well-known/uma2-configuration")) {
				// The discovery document holds only the issuer and the token and introspection
				// endpoints, while Keycloak's UMA2 configuration lists many more fields.
				reply(exchange, 200, "{\"issuer\":\"" + issuer + "\",\"token_endpoint\":\"" + oidc + "/token\",\"introspection_endpoint\":\""
						+ oidc + "/token/introspect\"}");
			} else if (path.equals(realmPath + "/protocol/openid-connect/token")) {
				token(exchange, issuer);
			} else if (path.equals(realmPath + "/protocol/openid-connect/token/introspect")) {
				Map<String, String> form = form(exchange);
				boolean bClient = confidentialClient(exchange, form) != null;
				// Introspection answers with the active flag alone; Keycloak adds the token's
				// claims to an active answer.
				reply(exchange, bClient ? 200 : 401, "{\"active\":" + (bClient && verify(form.get("token"))) + "}");
			} else if (!path.startsWith("/admin" + realmPath + "/") || !verify(bearer(exchange))) {
				reply(exchange, path.startsWith("/admin") ? 401 : 404, "{\"error\":\"not found or not authorized\"}");
			} else if (path.endsWith("/keys")) {
				reply(exchange, 200, "{\"active\":{\"RS256\":\"" + kid + "\"},\"keys\":[{\"kid\":\"" + kid + "\",\"type\":\"RSA\","
						+ "\"algorithm\":\"RS256\",\"publicKey\":\"" + Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()) + "\"}]}");
			} else if (path.endsWith("/clients")) {
				String client = form(exchange.getRequestURI().getRawQuery()).get("clientId");
				reply(exchange, 200, clientIds.containsKey(client) ? "[{\"id\":\"" + clientIds.get(client) + "\",\"clientId\":\"" + client + "\"}]" : "[]");
			} else {
				reply(exchange, 404, "{\"error\":\"not found\"}");
			}
		} catch (GeneralSecurityException e) {
			reply(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
		}
	}

	private void token(HttpExchange exchange, String issuer) throws IOException, GeneralSecurityException {
		Map<String, String> form = form(exchange);
		String client = null;
		String user = null;
		if ("password".equals(form.get("grant_type"))) {
			client = clientOf(exchange, form);
			String password = users.get(form.get("username"));
			user = client != null && password != null && password.equals(form.get("password")) ? form.get("username") : null;
		} else if ("client_credentials".equals(form.get("grant_type"))) {
			client = confidentialClient(exchange, form);
			user = client != null ? "service-account-" + client : null;
		}
		if (user == null) {
			// Every failed grant, a bad client or an unknown grant type included, gets 401
			// invalid_grant, whereas Keycloak answers invalid_client or 400 unsupported_grant_type
			// for those.
			reply(exchange, 401, "{\"error\":\"invalid_grant\"}");
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		// The claims lack the realm and client roles and the scope that Keycloak puts in its
		// access tokens.
		String claims = "{\"exp\":" + (now + TOKEN_SECONDS) + ",\"iat\":" + now + ",\"jti\":\"" + UUID.randomUUID() + "\",\"iss\":\"" + issuer
				+ "\",\"sub\":\"" + UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)) + "\",\"typ\":\"Bearer\",\"azp\":\"" + client
				+ "\",\"preferred_username\":\"" + user + "\"}";
		String content = encode("{\"alg\":\"RS256\",\"typ\":\"JWT\",\"kid\":\"" + kid + "\"}") + "." + encode(claims);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keyPair.getPrivate());
		signature.update(content.getBytes(StandardCharsets.US_ASCII));
		String token = content + "." + URL_ENCODER.encodeToString(signature.sign());
		// A password grant gets no refresh token here, unlike Keycloak, which returns one with the
		// access token.
		reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":" + TOKEN_SECONDS + ",\"token_type\":\"Bearer\"}");
	}

	/** The client the request names, if its secret, when it has one, is the one sent. */
	private String clientOf(HttpExchange exchange, Map<String, String> form) {
		String client = form.get("client_id");
		String secret = form.get("client_secret");
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Basic ")) {
			String[] basic = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			client = basic[0];
			secret = basic[1];
		}
		String expected = clients.get(client);
		return expected != null && (expected.isEmpty() || expected.equals(secret)) ? client : null;
	}

	private String confidentialClient(HttpExchange exchange, Map<String, String> form) {
		String client = clientOf(exchange, form);
		return client != null && !clients.get(client).isEmpty() ? client : null;
	}

	private static String bearer(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
	}

	/** True for a token that this stand-in signed and that has not expired. */
	private boolean verify(String token) throws GeneralSecurityException {
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length != 3) {
			return false;
		}
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(keyPair.getPublic());
		signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
		Matcher exp = Pattern.compile("\"exp\":(\\d+)").matcher(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		try {
			return signature.verify(Base64.getUrlDecoder().decode(parts[2])) && exp.find()
					&& Long.parseLong(exp.group(1)) > System.currentTimeMillis() / 1000;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static String encode(String json) {
		return URL_ENCODER.encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		return form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body == null ? new String[0] : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
