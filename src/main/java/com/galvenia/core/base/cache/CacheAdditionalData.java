package com.galvenia.core.base.cache;

import java.io.Serializable;
import java.util.Date;

/**
 * This class contains data related to cache that is stored in cache itself. 
 * Data like when cache is last loaded, when it will be next reloaded, what is the size of data in cache, total items etc.
 * 
 * */
public class CacheAdditionalData implements Serializable {

	/** Constant variable to idetify serializable interface */
	private static final long serialVersionUID = 1L;
	/**
	 * Variable for cache Id
	 */
	private String strCacheId;
	
	/**
	 * Variable for cache key
	 */
	private String strCacheKey;
	
	/**
	 * Variable for next reload cache time
	 */
	private Date nextReloadDate;
	
	/**
	 * Variable for last reload cache time
	 */
	private Date lastReloadDate;
	
	/**
	 * Variable for data size stored in cache
	 */
	private int iDatasize;
	
	/**
	 * Variable for total no. of records stored in cache
	 */
	private int iTotalItems;
	
	/**
	 * Variable for tenant id
	 */
	private long lTenantId;
	
	/**
	 * 
	 * @return cache key
	 */
	public String getCacheKey() {
		return strCacheKey;
	}
	
	/**
	 * 
	 * @param strCacheKey set cache key
	 */
	public void setCacheKey(String strCacheKey) {
		this.strCacheKey = strCacheKey;
	}

	/**
	 * 
	 * @return cache id
	 */
	public String getCacheId() {
		return strCacheId;
	}
	
	/**
	 * 
	 * @param strCacheId  set cache id
	 */
	public void setCacheId(String strCacheId) {
		this.strCacheId = strCacheId;
	}
	
	/**
	 * 
	 * @return tenant id
	 */
	public long getTenantId() {
		return lTenantId;
	}
	
	/**
	 * 
	 * @param lTenantId set tenant id
	 */
	public void setTenantId(long lTenantId) {
		// A primitive long that starts at 0 when unset, the same value CacheManager uses as its
		// default tenant.
		this.lTenantId = lTenantId;
	}
	
	/**
	 * 
	 * @return time when cache should be next refreshed
	 */
	public Date getNextReloadDate() {
		// Returns the stored reference, so changes made through it alter this object's state.
		return nextReloadDate;
	}
	
	/**
	 * @param expiryDate set next reload time for cache
	 */
	public void setNextReloadDate(Date expiryDate) {
		// Date is mutable and the reference is stored as given, so later changes by the caller
		// show up here.
		this.nextReloadDate = expiryDate;
	}
	
	/**
	 * 
	 * @return Date last reload date
	 */
	public Date getLastReloadDate() {
		return lastReloadDate;
	}
	
	/**
	 * 
	 * @param lastReloadDate set last reload time for cache
	 */
	public void setLastReloadDate(Date lastReloadDate) {
		this.lastReloadDate = lastReloadDate;
	}
	
	/**
	 * 
	 * @return size of cache data
	 */
	public Integer getDatasize() {
		// The int field is boxed on return, so this never returns null even though the type is
		// Integer.
		return iDatasize;
	}
	
	/**
	 * 
	 * @param iDatasize cache data size
	 */
	public void setDatasize(Integer iDatasize) {
		// Unboxed into an int field, so passing null throws NullPointerException.
		this.iDatasize = iDatasize;
	}
	
	/**
	 * 
	 * @return total items in cache
	 */
	public int getTotalItems() {
		return iTotalItems;
	}
	
	/**
	 * 
	 * @param iTotalItems  set total no of items in cache
	 */
	public void setTotalItems(int iTotalItems) {
		this.iTotalItems = iTotalItems;
	}

	/**
	 * Lists every field. Null references print as "null", so this never fails on an unset field.
	 */
	@Override
	public String toString() {
		// 75 is only an initial capacity hint. The builder grows if the appended text is longer.
		StringBuilder builder = new StringBuilder(75);
		builder.append("CacheAdditionalData [strCacheId=");
		builder.append(strCacheId);
		builder.append(", strCacheKey=");
		builder.append(strCacheKey);
		builder.append(", nextReloadDate=");
		builder.append(nextReloadDate);
		builder.append(", lastReloadDate=");
		builder.append(lastReloadDate);
		builder.append(", iDatasize=");
		builder.append(iDatasize);
		builder.append(", iTotalItems=");
		builder.append(iTotalItems);
		builder.append(", lTenantId=");
		builder.append(lTenantId);
		builder.append("]");
		return builder.toString();
	}

	
	
	
}
