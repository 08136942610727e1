/*
 * Starts an in-memory directory with one person entry. Against it, the tests check the LDAP
 * adapter's password login, the user search helper and the list of settings the adapter declares.
 */
package com.galvenia.core.commons.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.base.authentication.AuthenticationData;
import com.galvenia.core.base.utils.AttributeData;
import com.galvenia.core.commons.exception.STLException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.DirContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Against an in-memory directory server on 127.0.0.1.
 */
class LDAPAuthenticationAdapterTest {

	private static final String BASE_DN = "ou=Users,dc=example,dc=com";
	private static InMemoryDirectoryServer server;

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 makes the server pick a free port on the loopback interface, and getListenPort
		// reads it back.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		// Entries are added parent first, because the directory rejects an entry whose parent does
		// not exist.
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		server.add("dn: " + BASE_DN, "objectClass: organizationalUnit", "ou: Users");
		// The userPassword value is stored as plain text, which is what a simple bind compares
		// against.
		server.add("dn: cn=alice," + BASE_DN, "objectClass: person", "cn: alice", "sn: Smith", "userPassword: s3cret");
		server.startListening();
	}

	@AfterAll
	static void stopDirectory() {
		server.shutDown(true);
	}

	private static AuthenticationData login(String strPassword) {
		AuthenticationData data = new AuthenticationData();
		data.setUserName("alice");
		data.setPassword(strPassword);
		data.getAdditionalDetails().put("SERVERIP", "127.0.0.1");
		data.getAdditionalDetails().put("SERVERPORT", String.valueOf(server.getListenPort()));
		// The adapter settings go in uppercase keys; the {username} placeholder, together with
		// APPENDBASEDN Y, is expected to lead to alice's entry under BASEDN.
		data.getAdditionalDetails().put("AUTHATTRIBUTE", "cn={username}");
		data.getAdditionalDetails().put("APPENDBASEDN", "Y");
		data.getAdditionalDetails().put("BASEDN", BASE_DN);
		return data;
	}

	@Test
	void bindAsTheUserDecidesTheLogin() {
		// Success is reported as response code 0, while a wrong password throws STLException.
		assertEquals(0L, new LDAPAuthenticationAdapter().authenticateUser(login("s3cret")).getResponseCode());
		assertThrows(STLException.class, () -> new LDAPAuthenticationAdapter().authenticateUser(login("wrong")));
	}

	@Test
	void searchUserFindsOnlyAnExistingUser() throws Exception {
		// The helper takes the password first, then the URL, then the bind DN.
		DirContext ctx = JavaDirectoryUtilities.getDirectoryContext("s3cret", "ldap://127.0.0.1:" + server.getListenPort(), "cn=alice," + BASE_DN);
		assertTrue(JavaDirectoryUtilities.searchUser("alice", BASE_DN, "cn", ctx));
		// A missing user gives false rather than an exception.
		assertFalse(JavaDirectoryUtilities.searchUser("bob", BASE_DN, "cn", ctx));
		ctx.close();
	}

	@Test
	void supportingAttributesAreTheAdapterSettings() {
		List<String> names = new ArrayList<String>();
		for (AttributeData attribute : new LDAPAuthenticationAdapter().getSupportingAttributes()) {
			assertTrue(attribute.isbIsMandatory());
			names.add(attribute.getName());
		}
		// The declared names are lowercase and come in a fixed order, unlike the uppercase keys
		// that login puts into the additional details.
		assertEquals(List.of("authattribute", "basedn", "serverip", "serverport", "appendbasedn"), names);
	}
}
