package com.galvenia.core.base.cache;

import java.util.Map;

/**
 * This class provides utility methods to manipulate data from cache.
 * 
 * */
public class CacheManager {
	/**
	 * Object for ICacheProvider.
	 */
	private static ICacheProvider  iCacheProvider;
	
	
	static {
		// The provider is fetched once, when the class loads. CacheProviderFactory.configure must
		// run before this class is first used. Otherwise the factory falls back to the local
		// cache, and a later configure call does not change this reference.
		iCacheProvider = CacheProviderFactory.getProviderInstance();	
	}
	
	/**
	 * Default TenantId.
	 */
	private static final Long DEFAULT_TENANT_ID = 0L;
	
	/**
	 * Default private constructor.
	 */
	private CacheManager() {
	}
	
	/**
	 * Puts all records in cache again.
	 * @param cacheId
	 * @param cacheDataMap
	 */
	public static  void put(String cacheId, Map<Object, Object> cacheDataMap)
	{
		// Overloads without a tenant id store under tenant 0, so the data is also reachable with
		// an explicit tenant id of 0L. bSchedulerAutoReload is always passed as false.
		iCacheProvider.put(cacheId, DEFAULT_TENANT_ID,cacheDataMap,false);
	}
	
	/**
	 * Puts all records in cache again for particular tenant id.
	 * @param cacheId
	 * @param lTenantId
	 * @param cacheDataMap
	 */
	public static  void put(String cacheId, Long lTenantId, Map<Object, Object> cacheDataMap)
	{
		iCacheProvider.put(cacheId, lTenantId,cacheDataMap,false);
	}
	
	/**
	 * Puts single key and its record in cache.
	 * @param cacheId
	 * @param objKey
	 * @param obj
	 */
	public static  void putData(String cacheId, Object objKey, Object obj)
	{
		iCacheProvider.putData(cacheId,DEFAULT_TENANT_ID,objKey, obj);
	}
	
	/**
	 * Puts single key and its record in cache for particular tenant id.
	 * @param cacheId
	 * @param lTenantId
	 * @param objKey
	 * @param obj
	 */
	public static  void putData(String cacheId, Long lTenantId, Object objKey, Object obj)
	{
		iCacheProvider.putData(cacheId,lTenantId,objKey,obj);
	}
	
	/**
	 * Gets all possible records for any cacheId.
	 * @param cacheId
	 * @return Map<Object, Object>
	 */
	public static  Map<Object, Object> get(String cacheId)
	{
		return iCacheProvider.get(cacheId, DEFAULT_TENANT_ID);
	}
	
	/**
	 * Gets all possible records for any cacheId for particular tenant id.
	 * @param cacheId
	 * @param lTenantId
	 * @return Map<Object, Object>
	 */
	public static  Map<Object, Object> get(String cacheId, Long lTenantId)
	{
		return iCacheProvider.get(cacheId,lTenantId);
	}
	
	/**
	 * Gets particular data for key and cache Id.
	 * @param strCacheId
	 * @param objKey
	 * @return Object
	 */
	public static Object getCacheData(String strCacheId, Object objKey)
	{
		return iCacheProvider.getCacheData(strCacheId, DEFAULT_TENANT_ID, objKey);
	}
	
	/**
	 * Gets particular data for key and cache Id for particular tenant id.
	 * @param strCacheId
	 * @param lTenantId
	 * @param objKey
	 * @return Object
	 */
	public static Object getCacheData(String strCacheId, Long lTenantId, Object objKey)
	{
		return iCacheProvider.getCacheData(strCacheId, lTenantId, objKey);
	}
	
	/**
	 * Reloads cache without force flag.
	 * @param cacheId
	 * @return Map<Object, Object>
	 */
	public static Map<Object, Object> reloadCache(String cacheId) {
		// Always passes forceReload as false. A forced reload is not exposed through this class.
		return iCacheProvider.reloadCache(cacheId, DEFAULT_TENANT_ID, false);
    }
	
	/**
	 * Reloads cache without force flag for particular tenant id.
	 * @param cacheId
	 * @param lTenantId
	 * @return Map<Object, Object>
	 */
	public static Map<Object, Object> reloadCache(String cacheId, Long lTenantId) {
		return iCacheProvider.reloadCache(cacheId, lTenantId, false);
    }
	
	/**
	 * Checks Whether any cache reloading is in process.
	 * @return boolean
	 */
	public static boolean isReloadInProcess()
	{
		// Takes no cache id, so it reports reload activity for the provider as a whole.
		return iCacheProvider.isReloadInProcess();
	}
	
	/**
	 * Removes data from cache.
	 * @param strCacheId
	 * @param objKey
	 */
	public static void removeCacheData(String strCacheId, Object objKey)
	{
		// Removes only the entry stored under tenant 0. Entries for other tenants stay.
		iCacheProvider.removeCacheData(strCacheId, DEFAULT_TENANT_ID, objKey);
	}
	
	/**
	 * Removes data from cache for particular tenant id.
	 * @param strCacheId
	 * @param lTenantId
	 * @param objKey
	 */
	public static void removeCacheData(String strCacheId, Long lTenantId, Object objKey)
	{
		iCacheProvider.removeCacheData(strCacheId, lTenantId, objKey);
	}
}
