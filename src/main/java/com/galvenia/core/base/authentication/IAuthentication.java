package com.galvenia.core.base.authentication;

import com.galvenia.core.base.utils.Response;

/**
 * Contract for user login, access checks and logout. Only authenticateUser declares a checked
 * exception.
 */
public interface IAuthentication {

	/**
	 * 
	 * @param authenticationData - AuthenticationData 
	 * @return Response
	 * @throws Exception
	 */
	public Response authenticateUser(AuthenticationData authenticationData ) throws Exception;

	
	/**
	 * 
	 * @param afData - AuthenticationData
	 * @return Response
	 */
	public Response authorizeUser(AuthenticationData afData);  
    
	
	/**
	 * 
	 * @param afData - AuthenticationData
	 * @return Response
	 */
	public Response logout(AuthenticationData afData);     
	
}
