/*
 * Holds a user name, a password and a string map of settings that each authentication adapter
 * reads in its own way.
 */
package com.galvenia.core.base.authentication;

import java.util.HashMap;

/**
 * Credentials handed to an IAuthentication, with the adapter's own settings in additionalDetails.
 */
public class AuthenticationData {

	private String userName;
	private String password;
	/**
	 * Begins empty, so callers can put into the live map that the getter returns; the setter swaps
	 * in the caller's own map object.
	 */
	private HashMap<String, String> additionalDetails = new HashMap<String, String>();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public HashMap<String, String> getAdditionalDetails() {
		return additionalDetails;
	}

	public void setAdditionalDetails(HashMap<String, String> additionalDetails) {
		this.additionalDetails = additionalDetails;
	}
}
