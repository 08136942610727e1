package com.galvenia.core.base.cache;

import java.util.Map;

/**
 * This interface provides framework methods for data provider classes.
 * 
 * */
public interface IDataProvider {
	
	/**
	 * @param timeToExpireInSeconds
	 */
	public void setTimeToExpire(int timeToExpireInSeconds);
	
	/**
	 * The value is in seconds, as setTimeToExpire takes it.
	 */
	public int getTimeToExpire();
	
	/**
	 * @param lTenantId
	 */
	public Map getData(Long lTenantId);
	
	/**
	 * Tells whether getData returns different data per tenant id.
	 */
	public boolean isMultitenancy();
	
	/**
	 * @param multitenancy
	 */
	public void setMultitenancy(boolean multitenancy);
	
	public boolean isTransactionalCache();
	
	/**
	 * @param transactionalCache
	 */
	public void setTransactionalCache(boolean transactionalCache);

	public boolean isExternalCache();

	/**
	 * @param externalCache
	 */
	public void setExternalCache(boolean externalCache);

	public String getExternalModule();

	/**
	 * @param externalModule
	 */
	public void setExternalModule(String externalModule);

	/**
	 * @param data
	 */
	public Map getDataWithShow(Map data);
	
	/**
	 * @param strCachePrefixDB
	 */
	public void setCachePrefix(String strCachePrefixDB);
	
	public String getCachePrefix();

	
}
