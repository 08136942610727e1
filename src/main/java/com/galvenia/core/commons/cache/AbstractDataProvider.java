/*
 * Base for cache data providers. It keeps the IDataProvider settings (multitenancy, transactional
 * caching, expiry time, external cache module and key prefix) in plain fields with getters and
 * setters, and leaves data loading to subclasses.
 */
package com.galvenia.core.commons.cache;

import com.galvenia.core.base.cache.IDataProvider;

import java.util.Map;

public abstract class AbstractDataProvider implements IDataProvider {

	private boolean bMultitenancy;
	private boolean bTransactionalCache;
	/**
	 * Starts at 86400 unless setTimeToExpire is called; the other fields start as false or null.
	 */
	private int iTimeToExpire = 86400;
	private boolean externalCache;
	private String externalModule;
	private String cachePrefix;

	@Override
	public boolean isMultitenancy() {
		return bMultitenancy;
	}

	@Override
	public void setMultitenancy(boolean bMultitenancy) {
		this.bMultitenancy = bMultitenancy;
	}

	@Override
	public boolean isTransactionalCache() {
		return bTransactionalCache;
	}

	@Override
	public void setTransactionalCache(boolean bTransactionalCache) {
		this.bTransactionalCache = bTransactionalCache;
	}

	@Override
	public void setTimeToExpire(int iTimeToExpire) {
		this.iTimeToExpire = iTimeToExpire;
	}

	@Override
	public int getTimeToExpire() {
		return iTimeToExpire;
	}

	@Override
	public boolean isExternalCache() {
		return externalCache;
	}

	@Override
	public void setExternalCache(boolean externalCache) {
		this.externalCache = externalCache;
	}

	@Override
	public String getExternalModule() {
		return externalModule;
	}

	@Override
	public void setExternalModule(String externalModule) {
		this.externalModule = externalModule;
	}

	@Override
	public String getCachePrefix() {
		return cachePrefix;
	}

	@Override
	public void setCachePrefix(String cachePrefix) {
		this.cachePrefix = cachePrefix;
	}
	
	/**
	 * Returns null unless a subclass overrides it, so callers must handle a null map.
	 */
	@Override
	public Map getDataWithShow(Map cacheMap) {
		return null;
	}
}
