/*
 * Shared names and values for the cache module, including a default tenant id of zero and markers
 * for method entry and exit in logs.
 */
package com.galvenia.core.commons.cache;

public class CacheConstant {

	public static final String STR_CACHE_MANAGER = "CACHE_MANAGER";
	public static final String MODULE_NAME = "CACHE";
	public static final String CACHE_ID = "CACHE_ID";	
	public static final String SERVER_INSTANCE = "SERVER_INSTANCE";
	public static final long DEFAULT_TENANT_ID = 0;
	
	/**
	 * Both markers are five characters wide, so log lines stay aligned.
	 */
	public static final String ENTERED = "[IN ]";
	public static final String EXITED = "[OUT]";
}
