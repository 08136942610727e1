package com.galvenia.core.base.cache;

import java.util.Map;
import java.util.Set;

/**
 * This interface provides framework methods for cache provider implementations.
 * 
 * */
public interface ICacheProvider {
	
	/**
	 * @param key
	 * @param provider
	 */
	public void registerDataProvider(String key, IDataProvider provider);
	
	/**
	 * @param cacheId
	 * @param lTenantId
	 * @param cacheDataMap
	 * @param bSchedulerAutoReload
	 */
	public void put(String cacheId,Long lTenantId, Map<Object, Object> cacheDataMap, boolean bSchedulerAutoReload);
	
	/**
	 * @param cacheId
	 * @param lTenantId
	 * @param objKey
	 * @param obj
	 */
	public void putData(String cacheId,Long lTenantId, Object objKey, Object obj);
	
	/**
	 * @param cacheId
	 * @param lTenantId
	 */
	public Map<Object, Object> get(String cacheId, Long lTenantId);
	
	/**
	 * @param strCacheId
	 * @param lTenantId
	 * @param objKey
	 */
	public Object getCacheData(String strCacheId, Long lTenantId, Object objKey);
	
	/**
	 * @param cacheIds
	 * @param bIsLoadOnServerStartUp
	 * @param iReloadAllTime
	 */
	public boolean reloadAll(Map<Long, Set<String>> cacheIds,boolean bIsLoadOnServerStartUp, Integer iReloadAllTime);
	
	/**
	 * @param cacheId
	 * @param lTenantId
	 * @param forceReload
	 */
	public Map<Object, Object> reloadCache(String cacheId, Long lTenantId, boolean forceReload);
	
	/**
	 * Takes no cache id, so the answer covers every cache held by the provider.
	 */
	public boolean isReloadInProcess();
	
	/**
	 * @param strCacheId
	 * @param lTenantId
	 * @param objKey
	 */
	public void removeCacheData(String strCacheId, Long lTenantId, Object objKey);
	
	/**
	 * Gives the metadata for one cache and tenant: reload dates, data size, item count and tenant
	 * id.
	 */
	public CacheAdditionalData getCacheAdditionalInformation(String cacheId,Long lTenantId);
	
	public Set<String> registerCacheList();
	
	public boolean removeCache(String cacheId);
	
	public int getDataSize();
	
	/**
	 * Per-tenant variant of getDataSize() above.
	 */
	public int getDataSize(Long lTenantId);
	
	public void updateCacheExpiryTime(String cacheId,int timeToExpire);
	
	public boolean shutdown();
	
	/**
	 * Same name as IDataProvider.getDataWithShow, plus a cache id to select the cache.
	 */
	public Map<Object, Object> getDataWithShow(String cacheId,Map<Object, Object> dataMap);
	
	/**
	 * Lets callers check a cache id before using the other methods with it.
	 */
	public boolean isValidCache(String cacheId);
	
}
