/*
 * Checks a user's credentials by binding to an LDAP directory with a distinguished name built from
 * configured settings, and also describes those settings. getSupportingAttributes declares five
 * mandatory attributes with defaults. authenticateUser reads the same settings from the request's
 * additional details under the keys SERVERIP, SERVERPORT, AUTHATTRIBUTE, APPENDBASEDN and BASEDN,
 * builds the DN, and opens and closes a directory context. Any failure is rethrown as an
 * STLException. Authorization and logout go unchanged to the base adapter.
 */
package com.galvenia.core.commons.authentication;

import com.galvenia.core.base.authentication.AuthenticationData;
import com.galvenia.core.base.utils.AttributeData;
import com.galvenia.core.base.utils.DataType;
import com.galvenia.core.base.utils.Response;
import com.galvenia.core.base.utils.constant.BaseConstantCode;
import com.galvenia.core.base.utils.constant.BaseResponseCode;
import com.galvenia.core.commons.exception.STLException;
import com.galvenia.core.commons.exception.STLExceptionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.AuthenticationNotSupportedException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.Rdn;

public class LDAPAuthenticationAdapter extends BaseAuthenticationAdapter {	
	/**
	 * Builds a new list on every call, in the order auth attribute, base DN, server IP, port and
	 * append flag, with each value set as the default shown to whoever configures the adapter.
	 */
	public Collection<AttributeData> getSupportingAttributes() {
		Collection<AttributeData> listAttr = new ArrayList<>();
		AttributeData attrInfoAuth = new AttributeData();
		attrInfoAuth.setbIsMandatory(true);
		attrInfoAuth.setDataType(DataType.STRING);
		attrInfoAuth.setDisplayName("Authentication Attribute");
		attrInfoAuth.setName("authattribute");
		// authenticateUser replaces the {username} placeholder in this template with the escaped
		// login name.
		attrInfoAuth.setValue("cn={username}");
		listAttr.add(attrInfoAuth);
		
		AttributeData attrInfoBaseDn = new AttributeData();
		attrInfoBaseDn.setbIsMandatory(true);
		attrInfoBaseDn.setDataType(DataType.STRING);
		attrInfoBaseDn.setDisplayName("Base DN");
		attrInfoBaseDn.setName("basedn");
		attrInfoBaseDn.setValue("ou=Users, o=Example Company, c=IN");
		listAttr.add(attrInfoBaseDn);
		
		AttributeData attrInfoServerIp = new AttributeData();
		attrInfoServerIp.setbIsMandatory(true);
		attrInfoServerIp.setDataType(DataType.STRING);
		attrInfoServerIp.setDisplayName("Server IP");
		attrInfoServerIp.setName("serverip");
		attrInfoServerIp.setValue(BaseConstantCode.DEFAULT_IPADDRESS);
		listAttr.add(attrInfoServerIp);	
		
		AttributeData attrInfoServerPort = new AttributeData();
		attrInfoServerPort.setbIsMandatory(true);
		attrInfoServerPort.setDataType(DataType.LONG);
		attrInfoServerPort.setDisplayName("Server Port");
		attrInfoServerPort.setName("serverport");
		attrInfoServerPort.setValue("389");
		listAttr.add(attrInfoServerPort);
		
		
		AttributeData attrInfoAppendBaseDn = new AttributeData();
		attrInfoAppendBaseDn.setbIsMandatory(true);
		attrInfoAppendBaseDn.setDataType(DataType.STRING);
		attrInfoAppendBaseDn.setDisplayName("Append Base DN");
		attrInfoAppendBaseDn.setName("appendbasedn");
		// authenticateUser appends the base DN only when this setting equals BaseConstantCode.YES,
		// ignoring case.
		attrInfoAppendBaseDn.setValue("Y");
		listAttr.add(attrInfoAppendBaseDn);		
		return listAttr;
	}
	@Override
	public Response authenticateUser(AuthenticationData authenticationData) {

		Response res = new Response<>();
		String username = authenticationData.getUserName();
		String password = authenticationData.getPassword();
		Map<String, String> parameters = authenticationData.getAdditionalDetails();
		try {
			String ldapHost = "ldap://" + parameters.get("SERVERIP") + ":"+parameters.get("SERVERPORT");
			String authattribute = parameters.get("AUTHATTRIBUTE");
			// Rdn.escapeValue escapes DN special characters, so the username a,b is inserted as
			// a\,b and stays one attribute value; a null AUTHATTRIBUTE throws here and reaches the
			// generic catch.
			authattribute = authattribute.replace("{username}", Rdn.escapeValue(username));
			String userDn = authattribute;
			if(BaseConstantCode.YES.equalsIgnoreCase(parameters.get("APPENDBASEDN"))) {
				 // Example: with the template cn={username}, user jdoe and base DN "ou=Users,
				 // o=Example Company, c=IN", the DN becomes "cn=jdoe,ou=Users, o=Example Company,
				 // c=IN".
				 userDn = userDn + "," + parameters.get("BASEDN");
			} 
			// The context is only closed and never used, so getting past this call without an
			// exception is what counts as successful authentication.
			DirContext ctx = JavaDirectoryUtilities.getDirectoryContext(password, ldapHost, userDn);
			if (ctx != null) {
				ctx.close();
			}
			// The success code is set only on this path; a failure never returns a response and
			// always throws.
			res.setResponseCode(BaseResponseCode.SUCCESS_RESPONSE_CODE);
		} catch (AuthenticationNotSupportedException authNotSupportedex) {
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class, authNotSupportedex.getMessage());
		} catch (AuthenticationException authEx) {
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class, authEx.getMessage());
		} catch (NamingException namingEx) {
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class, namingEx.getMessage());
		} catch (Exception e) {
			throw STLExceptionHelper.throwExceptionWithTemplate(STLException.class, e.getMessage());
		}
		return res;
	}

	@Override
	public Response authorizeUser(AuthenticationData authenticationData) {		
		return super.authorizeUser(authenticationData);
	}

	@Override
	public Response logout(AuthenticationData authenticationData) {		
		return super.logout(authenticationData);
	}
}
