/*
 * Keeps named caches in Hazelcast maps and fills them from data providers registered per cache id.
 * Each cache id and tenant resolves to one cluster map key. A second cluster map holds per-key
 * metadata: load date, serialized size, item count and next reload date. A third holds the
 * handlers of scheduled reload tasks. Reads load a cache lazily when its metadata is missing, one
 * loader per key at a time; reloadCache fetches provider data and hands it to put, which rewrites
 * the map and metadata and schedules a repeating cluster task when the provider has a time to
 * expire. getInstance or startMember must set the shared static instance before any other method
 * runs.
 */
package com.galvenia.core.commons.cache;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.XmlClientConfigBuilder;
import com.hazelcast.config.EvictionConfig;
import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.InMemoryFormat;
import com.hazelcast.config.NearCacheConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.scheduledexecutor.IScheduledExecutorService;
import com.hazelcast.scheduledexecutor.ScheduledTaskHandler;
import com.galvenia.core.base.cache.CacheAdditionalData;
import com.galvenia.core.base.cache.ICacheProvider;
import com.galvenia.core.base.cache.IDataProvider;
import com.galvenia.core.base.logger.ILogger;
import com.galvenia.core.base.logger.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Hazelcast near cache provider
 */

public class HazelcastNearCacheProvider implements ICacheProvider, Serializable{

	private static final long serialVersionUID = 1L;

	// ****** LOGGER ATTRIBUTE ****** //
	private static final String CLASSNAME				= "HazelcastNearCacheProvider";
	private static final ILogger logger = LogManager.getLogger();
	
	/**
	 * The single provider object; getInstance sets it and puts it back to null when the client
	 * cannot be created.
	 */
	private static HazelcastNearCacheProvider hazelcastNearCacheProvider = null;
	/**
	 * Static and shared by every caller. Whether an id has an entry here changes the key
	 * getFinalCacheId builds, so a provider must be registered before its cache is read or
	 * written.
	 */
	private static Map<String, IDataProvider> dataProviderMap = new HashMap<String, IDataProvider>();
	/**
	 * Joins the parts of a cluster map key, as in "rates$7" for cache "rates" and tenant 7.
	 */
	private static String separator = "$";
	/**
	 * Name of the cluster map holding one CacheAdditionalData per cache key; a missing entry is
	 * what marks a cache as not yet loaded.
	 */
	private static String cacheAdditionalInfoKey = "CACHE_ADDITIONAL_INFORMATION";
	/**
	 * Either a client built by getInstance or an embedded member started by startMember; whichever
	 * sets it first is used by every method.
	 */
	private static HazelcastInstance hazelcastInstance = null;
	/**
	 * One lock object per cache key, created on first demand in synchronizedReloadCache; entries
	 * are only added, never removed.
	 */
	private static ConcurrentHashMap<String, CustomData> cacheConcurrentHashMap = new ConcurrentHashMap<String, CustomData>();
	/**
	 * Volatile because the background thread of reloadAll clears it while other threads read it
	 * through isReloadInProcess.
	 */
	private volatile boolean isReloadInProcess = false;
	/**
	 * Name of the cluster map holding the ScheduledTaskHandler of each cache key's reload task, so
	 * every JVM sees the same handlers.
	 */
	private static String cacheScheduler = "CACHE_SCHEDULER";
	/**
	 * Provider classes by cache id, used only to install the provider's class loader around calls
	 * into it.
	 */
	private Map<String, Class<?>> dataProviderClassMap = new HashMap<String, Class<?>>();

	/**
	 * Private so that getInstance is the only way to create the object.
	 */
	private HazelcastNearCacheProvider() {
		
	}
	
	/**
	 * Singleton Instance
	 * @return HazelcastNearCacheProvider object
	 */
	static public synchronized HazelcastNearCacheProvider getInstance() {
		String strMethodName = "getInstance";
		if (hazelcastNearCacheProvider == null) {
			hazelcastNearCacheProvider = new HazelcastNearCacheProvider();
			try {
				// When startMember has already started a member, no client is built and the
				// singleton works through that member.
				if (hazelcastInstance == null) {
					// Client settings come from the hazelcast-client.xml resource; the near cache
					// settings below are added to them.
					XmlClientConfigBuilder xConfigBuilder = new XmlClientConfigBuilder("hazelcast-client.xml");
					
					ClientConfig clientConfig = xConfigBuilder.build();
					// No eviction policy, with a size bound counted in entries and set to 5000.
					EvictionConfig evictionConfig = new EvictionConfig().setEvictionPolicy(EvictionPolicy.NONE)
							.setMaximumSizePolicy(EvictionConfig.MaxSizePolicy.ENTRY_COUNT).setSize(5000);
					 // OBJECT keeps deserialized values in the local near cache;
					 // invalidate-on-change drops local copies when the cluster entry changes, so
					 // reads here see writes made from other JVMs.
					 NearCacheConfig nearCacheConfig = new NearCacheConfig().setInMemoryFormat(InMemoryFormat.OBJECT)
							      .setInvalidateOnChange(true).setEvictionConfig(evictionConfig);
					 clientConfig.addNearCacheConfig(nearCacheConfig);
					// Connects to the cluster; an exception here lands in the catch below and
					// leaves both fields null.
					hazelcastInstance = HazelcastClient.newHazelcastClient(clientConfig);
				}				
			} catch (Exception e) {
				logger.errorLog(CLASSNAME, strMethodName, "Exception occurred in initialization of hazelcast instance "
						+ e);
				// No instance: the caller gets null and the next call tries again.
				hazelcastNearCacheProvider = null;
			}
		}
		return hazelcastNearCacheProvider;
	}

		/**
		 * Registering an id again replaces its provider. A positive time to expire schedules a
		 * reload task, but with the registration flag set, so a handler already in the scheduler
		 * map, from this JVM or another, is kept.
		 */
		@Override
		public void registerDataProvider(String cacheId, IDataProvider provider){
			
			// Both maps are filled before the key is built, because getFinalCacheId reads the
			// provider's prefix and tenancy flag.
			dataProviderClassMap.put(cacheId, provider.getClass());
			dataProviderMap.put(cacheId, provider);
			
			if(provider.getTimeToExpire() > 0) {
				String strCacheKey = getFinalCacheId(cacheId, CacheConstant.DEFAULT_TENANT_ID);
				createScheduledTask(cacheId, provider, strCacheKey, true);
			}
		}
	
		/**
		 * Writes a full data set for one cache and tenant, then records its metadata. With a time
		 * to expire of 300 seconds and a put at 10:00:00, the next reload date is 10:05:00. Only
		 * puts not made by the scheduled task create or replace the reload task.
		 */
		@Override
		public void put(String cacheId, Long lTenantId, Map<Object, Object> cacheDataMap, boolean bSchedulerAutoReload) {
			
			String strMethodName = "put";
			long t1 = System.currentTimeMillis();
			String strCacheKey = getFinalCacheId(cacheId, lTenantId);			

			// The cluster map takes no null key; only maps like HashMap can hold one.
			if (cacheDataMap instanceof HashMap) {
				// Removing the null key changes the caller's own map.
				cacheDataMap.remove(null);
			}			
			// The whole map is replaced: keys missing from the new data do not survive a put. The new
			// entries are written over the old ones first, so readers never find the map empty.
			IMap<Object, Object> cacheMap = hazelcastInstance.getMap(strCacheKey);
			cacheMap.putAll(cacheDataMap);
			for (Object objKey : cacheMap.keySet()) {
				if (!cacheDataMap.containsKey(objKey)) {
					cacheMap.delete(objKey);
				}
			}
			CacheAdditionalData cacheAdditionalData = new CacheAdditionalData();
			cacheAdditionalData.setLastReloadDate(new Date());
			// Size is the Java-serialized byte count of the whole map, or 0 when it cannot be
			// serialized.
			cacheAdditionalData.setDatasize(getDataSize(cacheDataMap));
			cacheAdditionalData.setTotalItems(cacheDataMap.size());
			cacheAdditionalData.setCacheId(cacheId);
			cacheAdditionalData.setCacheKey(strCacheKey);
			// A provider that is not multitenant records the default tenant, whatever tenant was
			// passed.
			cacheAdditionalData.setTenantId(getMultitenancyTenant(cacheId, lTenantId));
			IDataProvider dataProvider = dataProviderMap.get(cacheId);			
			if (dataProvider != null) {
				int secondsToLive = dataProvider.getTimeToExpire();
				if(secondsToLive > 0){
					Date dateofExpiration = new Date();
			        Calendar cal = Calendar.getInstance();
			        cal.setTime(dateofExpiration);
			        cal.add(Calendar.SECOND, secondsToLive);
			        dateofExpiration = cal.getTime();
					cacheAdditionalData.setNextReloadDate(dateofExpiration);
				}		
			}
			// Metadata is written after the data, so a reader that finds metadata, and therefore
			// skips loading, finds the data already in place.
			hazelcastInstance.getMap(cacheAdditionalInfoKey).set(strCacheKey, cacheAdditionalData);
			// A scheduled reload passes true and skips this, because its fixed-rate task already
			// repeats and rescheduling would cancel it.
			if (dataProvider != null && cacheAdditionalData.getNextReloadDate() != null && !bSchedulerAutoReload) {
					createScheduledTask(cacheId, dataProvider, strCacheKey, false);						
			}
			
			long totalTimeTaken = System.currentTimeMillis() - t1;
			// Calls longer than 10 ms are logged as warnings, faster ones only at debug level.
			if (totalTimeTaken > 10) {
				logger.warnLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for put operation is : "
						+ totalTimeTaken + " ms");
			} else if (logger.isDebugEnabled()) {
				logger.debugLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for put operation is : "
						+ totalTimeTaken + " ms");
			}
		}
		
		/**
		 * Writes one entry and updates the metadata in place. Size grows only for a key that was
		 * absent before; replacing a value leaves the recorded size unchanged, while the item
		 * count is always read back from the cluster map.
		 */
		@Override
		public void putData(String cacheId, Long lTenantId, Object objKey, Object obj) {
			String strMethodName = "putData";
			long t1 = System.currentTimeMillis();
			boolean bContainsKey = false;
			String strCacheKey = getFinalCacheId(cacheId, lTenantId);
			// The cache is loaded before this entry is written. For a cache that is neither
			// transactional nor external, a later lazy load goes through put, which replaces the
			// map's content and would drop this entry.
			if (getCacheAdditionalInformation(cacheId, lTenantId) == null) {
				synchronizedReloadCache(cacheId, lTenantId);
			}
			// Read before the set below, so it reflects whether the key existed before this call.
			bContainsKey = hazelcastInstance.getMap(strCacheKey).containsKey(objKey);	
			hazelcastInstance.getMap(strCacheKey).set(objKey, obj);
			CacheAdditionalData cacheAdditionalData = (CacheAdditionalData) hazelcastInstance.getMap(
					cacheAdditionalInfoKey).get(strCacheKey);
			// Metadata can still be missing after the load above, for example when the provider is
			// transactional or external, was not found, or returned null data.
			if (cacheAdditionalData == null) {
				cacheAdditionalData = new CacheAdditionalData();
				cacheAdditionalData.setLastReloadDate(new Date());
				cacheAdditionalData.setCacheId(cacheId);
				cacheAdditionalData.setCacheKey(strCacheKey);
				cacheAdditionalData.setTenantId(getMultitenancyTenant(cacheId, lTenantId));
				IDataProvider dataProvider = dataProviderMap.get(cacheId);			
				if (dataProvider != null) {
					int secondsToLive = dataProvider.getTimeToExpire();
					if(secondsToLive > 0){
						Date dateofExpiration = new Date();
				        Calendar cal = Calendar.getInstance();
				        cal.setTime(dateofExpiration);
				        cal.add(Calendar.SECOND, secondsToLive);
				        dateofExpiration = cal.getTime();
						cacheAdditionalData.setNextReloadDate(dateofExpiration);
					}		
					if (cacheAdditionalData.getNextReloadDate() != null) {
							// The fresh metadata is not in the cluster yet, so the scheduled task
							// reads no metadata and falls back to the default tenant.
							createScheduledTask(cacheId, dataProvider, strCacheKey, false);
					}
				}
			} 
			if(!bContainsKey){
				cacheAdditionalData.setDatasize(cacheAdditionalData.getDatasize() + getDataSize(obj));
			}	
			// Counted from the cluster map, so entries written elsewhere are included.
			cacheAdditionalData.setTotalItems(hazelcastInstance.getMap(strCacheKey).size());			
			hazelcastInstance.getMap(cacheAdditionalInfoKey).set(strCacheKey, cacheAdditionalData);
			long totalTimeTaken = System.currentTimeMillis() - t1;
			if (totalTimeTaken > 10) {
				logger.warnLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for put operation is : "
						+ totalTimeTaken + " ms");
			} else if (logger.isDebugEnabled()) {
				logger.debugLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for put operation is : "
						+ totalTimeTaken + " ms");
			}
		}
		
		
		/**
		 * When metadata exists, the live cluster map is returned and changes to it go to the
		 * cluster. On a miss the result is whatever reloadCache returned: the provider's own map
		 * for ordinary caches, the cluster map for transactional or external ones, or null when no
		 * provider is registered or its data could not be fetched.
		 */
		@Override
		public Map<Object, Object> get(String cacheId, Long lTenantId) {
			String strMethodName = "get";
			long t1 = System.currentTimeMillis();
			
			String strCacheKey = getFinalCacheId(cacheId, lTenantId);
			
			Map<Object, Object> cacheDataMap = hazelcastInstance.getMap(strCacheKey);
			
			// getMap returns a proxy, so in practice it is missing metadata that triggers the
			// load.
			if (cacheDataMap == null || getCacheAdditionalInformation(cacheId, lTenantId) == null) {
				cacheDataMap = synchronizedReloadCache(cacheId, lTenantId);
			}
			long totalTimeTaken = System.currentTimeMillis() - t1;
			if (totalTimeTaken > 10) {
				logger.warnLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for get operation is : "
						+ totalTimeTaken + " ms");
			} else if (logger.isDebugEnabled()) {
				logger.debugLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for get operation is : "
						+ totalTimeTaken + " ms");
			}
			return cacheDataMap;
		}

		/**
		 * Same lazy load as get, then one key lookup; null means the key is absent or the load
		 * gave no map.
		 */
		@Override
		public Object getCacheData(String strCacheId, Long lTenantId, Object objKey) {
			String strMethodName = "getCacheData";
			long t1 = System.currentTimeMillis();
			Object obj = null;
			String strCacheKey = getFinalCacheId(strCacheId, lTenantId);
			Map<Object, Object> cacheDataMap = hazelcastInstance.getMap(strCacheKey);
			if (cacheDataMap == null || getCacheAdditionalInformation(strCacheId, lTenantId) == null) {
				cacheDataMap = synchronizedReloadCache(strCacheId, lTenantId);
			}	
			if (cacheDataMap != null) {
				obj = cacheDataMap.get(objKey);
			}			
			long totalTimeTaken = System.currentTimeMillis() - t1;
			if (totalTimeTaken > 10) {
				logger.warnLog(CLASSNAME, strMethodName, "Total time taken by "+ strCacheId +
						" identifier for get operation is : "
						+ totalTimeTaken + " ms");
			} else if (logger.isDebugEnabled()) {
				logger.debugLog(CLASSNAME, strMethodName, "Total time taken by "
						+ strCacheId + " identifier for get operation is : "
						+ totalTimeTaken + " ms");
			}
			return obj;
		}

		/**
		 * Starts a background reload of every cache id listed per tenant. For {1: {a, b}, 2: {c}}
		 * three workers run on a pool of four threads and the latch starts at 3. The background
		 * thread waits at most the given minutes, 2 when null, then cancels any task not done.
		 */
		@Override
		public synchronized boolean reloadAll(Map<Long, Set<String>> cacheMap, boolean bIsLoadOnServerStartUp, Integer iReloadAllTime) {
			String strMethodName = "reloadAll";
			try {
				if (!isReloadInProcess()) {
					if (cacheMap != null && !cacheMap.isEmpty()) {
						int size = 0;
						for (Map.Entry<Long, Set<String>> entry : cacheMap.entrySet()) {
							// Each tenant's set adds its size, so the latch count equals the
							// number of workers submitted below.
							size+=entry.getValue().size();
						}		
						final int iFinalSize = size;	
						final int iReloadTime;
						if(iReloadAllTime == null){
							iReloadTime = 2;
						}else{
							iReloadTime = iReloadAllTime;
						}						
						// The reload runs on its own thread, so true means it was started, not
						// finished. An empty or null cacheMap also returns true without reloading
						// anything. The flag is set before the thread starts, so a second call cannot
						// start another run.
						isReloadInProcess = true;
						new Thread() {
							public void run() {
								String strMethodName = "run inside reloadAll";
								ExecutorService executor = null;
								// At most four caches load at the same time.
								int poolSize = 4;
								try {
									CountDownLatch doneSignal = new CountDownLatch(iFinalSize);																
									executor = Executors.newFixedThreadPool(poolSize);
									List<Future<?>> tasks = new ArrayList<Future<?>>();
									if (logger.isDebugEnabled()){
										logger.debugLog(CLASSNAME, strMethodName,
												"ReloadAll operation started");
										logger.debugLog(CLASSNAME, strMethodName,
												"Cache size: " + iFinalSize);
									}
									int threadCnt = 0;
									for (Map.Entry<Long, Set<String>> entry : cacheMap.entrySet()) {
										Long lTenantId = entry.getKey();
										Set<String> cacheSet = entry.getValue();
										for (String key : cacheSet) {																	
											// threadCnt only numbers workers in the debug log.
											Runnable worker = new ReloadCacheWorker(threadCnt++, key, lTenantId, bIsLoadOnServerStartUp, doneSignal);
											// The Future is kept only so that unfinished work can
											// be cancelled after the wait.
											tasks.add(executor.submit(worker, doneSignal));
										}
									}
									// Returns false on timeout; the code goes on either way and
									// checks the remaining count instead.
									boolean doneflag = doneSignal.await(iReloadTime, TimeUnit.MINUTES);
									if (logger.isDebugEnabled())
										logger.debugLog(CLASSNAME, strMethodName,
												"Reload All operation status is : " + doneflag);
									if (doneSignal.getCount() > 0) {
										for (Future<?> fut : tasks) {
											if (!fut.isDone()) {
												// Without interrupting, queued workers are kept from
												// starting while running ones finish their load.
												fut.cancel(false);
											}
										}
									}
								} catch (Exception ex) {
									logger.errorLog(CLASSNAME, strMethodName,
											"Problem in reaload all cache run method ", ex);
								} finally {
									// Cleared in finally so a later reloadAll can start even after
									// a timeout or failure; running workers may still be loading
									// at that point.
									isReloadInProcess = false;
									if (logger.isDebugEnabled())
										logger.debugLog(CLASSNAME, strMethodName,
												"ReloadAll operation completed");
									if(executor != null){
										// The pool takes no more work and ends once its running
										// workers finish.
										executor.shutdown();
									}									
								}
							}
						}.start();
					} 
					return true;
				} else {
					if(logger.isDebugEnabled()){
						logger.debugLog(CLASSNAME, strMethodName, "ReloadAllCache is in progress");
					}
					// A run is already in progress, so nothing is started.
					return false;
				}
			} catch (Exception e) {
				logger.errorLog(CLASSNAME, strMethodName, "Problem in reaload all cache", e);
				return false;
			}
		}
		
		/**
		 * Fetches fresh data from the provider and stores it through put. Transactional and
		 * external caches are not written here; the current cluster map is returned for them.
		 * Failures are logged and the method returns whatever map it had by then, possibly null.
		 */
		@Override
		public Map<Object, Object> reloadCache(String cacheId, Long lTenantId, boolean bSchedulerAutoReload) {
			String strMethodName = "reloadCache";
			long t1 = System.currentTimeMillis();
			Map<Object, Object> cacheDataMap = null;
			boolean bReload = true;
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			try {
				// The provider is asked for the default tenant when it is not multitenant.
				Long lTenant = getMultitenancyTenant(cacheId, lTenantId);
				IDataProvider dataProvider = dataProviderMap.get(cacheId);
				if (dataProvider == null) {
					logger.errorLog(CLASSNAME, strMethodName,
							"Can not reload cache because data provider is not found for identifier: " + cacheId);
				}else{
					
					// A transactional cache fetches data only on scheduled reloads; even then the
					// fetched map is replaced by the cluster map below.
					if(dataProvider.isTransactionalCache() && !bSchedulerAutoReload){
						bReload = false;
					}
					// The provider's own class loader is installed around getData, so classes the
					// provider loads resolve against its module. The caller's loader is put back
					// afterwards, in finally, even when the load fails.
					if(bReload){
						if (dataProviderClassMap.get(cacheId) != null) {
							Thread.currentThread().setContextClassLoader(dataProviderClassMap.get(cacheId).getClassLoader());
						}
						cacheDataMap = dataProvider.getData(lTenant);	
					}					
					
					if (dataProvider.isTransactionalCache() || dataProvider.isExternalCache()) {				
						String strCacheKey = getFinalCacheId(cacheId, lTenantId);
						cacheDataMap = hazelcastInstance.getMap(strCacheKey);
					} else {
						if (cacheDataMap == null) {
							logger.errorLog(CLASSNAME, strMethodName,
									"New data is null for identifier: " + cacheId);
						} else {
							// lTenant is already mapped to the default tenant for non-multitenant
							// providers, so put builds the same key as getFinalCacheId with
							// lTenantId.
							put(cacheId, lTenant, cacheDataMap, bSchedulerAutoReload);
						}
					}
				}				
			} catch (Exception e) {
				logger.errorLog(CLASSNAME, strMethodName, "Problem in reaload cache", e);
			} finally {
				Thread.currentThread().setContextClassLoader(classLoader);
			}			
			long totalTimeTaken = System.currentTimeMillis() - t1;
			if (totalTimeTaken > 10) {
				logger.warnLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for reloadCache operation is : "
						+ totalTimeTaken + " ms");
			} else if (logger.isDebugEnabled()) {
				logger.debugLog(CLASSNAME, strMethodName, "Total time taken by "
						+ cacheId + " identifier for reloadCache operation is : "
						+ totalTimeTaken + " ms");
			}
			return cacheDataMap;
		}
	
		@Override
		public boolean isReloadInProcess() {
			return isReloadInProcess;
		}
				
		/**
		 * Only a removal that found a value changes the metadata, subtracting the value's
		 * serialized size and one item. The metadata is read without a null check, so a key
		 * holding entries is expected to have metadata.
		 */
		@Override
		public void removeCacheData(String cacheId, Long lTenantId, Object objKey) {
			String strCacheKey = getFinalCacheId(cacheId, lTenantId);
			Object obj = hazelcastInstance.getMap(strCacheKey).remove(objKey);
				if (obj != null) {
					CacheAdditionalData cacheAdditionalData = (CacheAdditionalData) hazelcastInstance.getMap(
							cacheAdditionalInfoKey).get(strCacheKey);
					cacheAdditionalData.setDatasize(cacheAdditionalData.getDatasize() -getDataSize(obj));
					cacheAdditionalData.setTotalItems(cacheAdditionalData.getTotalItems() - 1);
					hazelcastInstance.getMap(cacheAdditionalInfoKey).set(strCacheKey, cacheAdditionalData);
				}	
		}

		/**
		 * Null here is what get, getCacheData and putData take to mean the cache has not been
		 * loaded.
		 */
		@Override
		public CacheAdditionalData getCacheAdditionalInformation(String cacheId, Long lTenantId) {
			String strCacheKey = getFinalCacheId(cacheId, lTenantId);
			CacheAdditionalData cacheAdditionalData = null;
			Map<Object, Object> cacheAddInfoMap = hazelcastInstance.getMap(cacheAdditionalInfoKey);
			if (cacheAddInfoMap != null) {
				cacheAdditionalData = (CacheAdditionalData) cacheAddInfoMap.get(strCacheKey);
			}
			return cacheAdditionalData;
		}

		@Override
		public Set<String> registerCacheList() {
			// The key set of the shared static map, not a copy.
			return dataProviderMap.keySet();
		}
		
		/**
		 * Passes the tenant through unchanged when no provider is registered for the id.
		 */
		private Long getMultitenancyTenant(String cacheId, Long lTenantId) {
			Long lTenant = lTenantId;
			IDataProvider dataProvider = dataProviderMap.get(cacheId);
			if (dataProvider != null && !dataProvider.isMultitenancy()) {
				lTenant = CacheConstant.DEFAULT_TENANT_ID;
			}
			return lTenant;
		}
		
		/**
		 * Without a prefix, "rates" and tenant 7 give "rates$7", and a non-multitenant provider
		 * gives "rates$" plus the default tenant. With prefix "fx" the key is "fx$rates" for every
		 * tenant.
		 */
		private String getFinalCacheId(String cacheId, Long lTenantId) {
			String strMethodName = "getFinalCacheId";
			if (logger.isDebugEnabled())
				logger.debugLog(CLASSNAME, strMethodName, "Started with :" + cacheId);

			String strCacheId = null;
			String strCachePrefix = null;
			Long lTenant = lTenantId;
			IDataProvider dataProvider = dataProviderMap.get(cacheId);
			if (dataProvider != null) {
				if (!dataProvider.isMultitenancy()) {
					lTenant = CacheConstant.DEFAULT_TENANT_ID;
				}
				strCachePrefix = dataProvider.getCachePrefix();
			}
			strCacheId = cacheId + separator + lTenant;
			if (strCachePrefix != null) {
				// With a prefix the tenant is dropped, so all tenants of that cache share one map.
				strCacheId = strCachePrefix + separator + cacheId;
			}
			if (logger.isDebugEnabled())
				logger.debugLog(CLASSNAME, strMethodName, "Ended with :" + strCacheId);
			return strCacheId;
		}
		
		/**
		 * Loads a cache at most once per key among concurrent callers in this JVM: the first
		 * thread to take the key's lock loads, and the others wait, then find metadata and read
		 * the map.
		 */
		private Map<Object, Object> synchronizedReloadCache(String cacheId, Long lTenantId) {
			String strMethodName = "synchronizedReloadCache";
			Map<Object, Object> cacheDataMap = null;
			String strKey=getFinalCacheId(cacheId, lTenantId);		 
			try {
				if(cacheConcurrentHashMap.get(strKey) == null){
					synchronized (cacheConcurrentHashMap) {
						CustomData objRef=new CustomData();
						objRef.setName(strKey);
						// Checked again under the lock because another thread may have added the
						// key between the first check and the lock.
						if(cacheConcurrentHashMap.get(strKey) == null) {
							cacheConcurrentHashMap.put(strKey, objRef);
						}
					}
				}
				
				CustomData objRef = cacheConcurrentHashMap.get(strKey);
				// Locks per key, so loads of different caches run in parallel.
				synchronized (objRef) {
					cacheDataMap = hazelcastInstance.getMap(strKey);
					// Rechecked under the lock, so threads that waited do not reload what the
					// first thread just loaded.
					if (cacheDataMap == null || getCacheAdditionalInformation(cacheId, lTenantId) == null) {
						cacheDataMap = reloadCache(cacheId, lTenantId, false);
					}	
				}
			} catch (Exception e) {
				logger.errorLog(CLASSNAME, strMethodName, "Problem in synchronized Reload Cache", e);
			}
			return cacheDataMap;
		}
		
		/**
		 * Counts bytes of Java serialization, stream header included. Null, and values that fail
		 * to serialize, which raise an IOException, count 0.
		 */
		private int getDataSize(Object obj) {
			String strMethodName = "setDataSize";
			int size = 0;
			try {
				if (obj != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					oos.writeObject(obj);
					oos.close();
					size = baos.size();
				}

			} catch (IOException e) {
				logger.errorLog(CLASSNAME, strMethodName, "Problem in caculating data size of cache", e);
			}
			return size;
		}

		/**
		 * Destroys the data map of every tenant key recorded for the id and drops their metadata.
		 * Keys are collected first, so the metadata map is not changed while it is iterated.
		 * Returns true even when nothing matched.
		 */
		@Override
		public boolean removeCache(String cacheId) {
				boolean bFlag = false;
				Map<Object, Object> cacheAddInfoMap = hazelcastInstance.getMap(cacheAdditionalInfoKey);
				if (cacheAddInfoMap != null ) {
					Set<String> cacheSet = new HashSet<String>();
					Set<String> cacheAdditionalInformationSet = new HashSet<String>();
					for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {
						String strKey = (String) entry.getKey();
						CacheAdditionalData cacheAdditionalData = (CacheAdditionalData) entry.getValue();
						// Every value in the metadata map is cast to CacheAdditionalData, with a
						// cache id set.
						if (cacheAdditionalData.getCacheId().equals(cacheId)) {
							cacheSet.add(cacheAdditionalData.getCacheKey());	
							cacheAdditionalInformationSet.add(strKey);
						}
					}
					for (String strCacheKey : cacheSet) {
						hazelcastInstance.getMap(strCacheKey).destroy();
					}
					for (String strCacheKey : cacheAdditionalInformationSet) {
						hazelcastInstance.getMap(cacheAdditionalInfoKey).remove(strCacheKey);
					}
					bFlag = true;
				}		
				return bFlag;
		}

		/**
		 * Sums the recorded sizes over every cache key, so caches never loaded add nothing.
		 */
		@Override
		public int getDataSize() {
			int iSize = 0;
			Map<Object, Object> cacheAddInfoMap = hazelcastInstance.getMap(cacheAdditionalInfoKey);
			if (cacheAddInfoMap != null) {
				for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {
					CacheAdditionalData cacheAdditionalData = (CacheAdditionalData)entry.getValue();
					iSize = iSize + cacheAdditionalData.getDatasize();
				}
			}			
			return iSize;
		}

		/**
		 * A non-multitenant cache is recorded under the default tenant, so it counts only when
		 * that tenant is asked for; a null tenant matches nothing.
		 */
		@Override
		public int getDataSize(Long lTenantId) {
			int iSize = 0;
			Map<Object, Object> cacheAddInfoMap = hazelcastInstance.getMap(cacheAdditionalInfoKey);
			if (cacheAddInfoMap != null) {
				for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {
					CacheAdditionalData cacheAdditionalData = (CacheAdditionalData)entry.getValue();
					if(Long.valueOf(cacheAdditionalData.getTenantId()).equals(lTenantId)){
						iSize = iSize + cacheAdditionalData.getDatasize();
					}
					
				}
			}
			return iSize;
		}

		/**
		 * The id must be registered. The provider's time to expire is changed, then every key with
		 * metadata for the id gets its task cancelled and, for a positive time, scheduled again;
		 * zero or less leaves no task.
		 */
		@Override
		public void updateCacheExpiryTime(String cacheId, int iExpiryTime) {
			IDataProvider dataProvider = dataProviderMap.get(cacheId);	
			dataProvider.setTimeToExpire(iExpiryTime);
			dataProviderMap.put(cacheId, dataProvider);
			Set<String> cacheSet = new HashSet<String>();
			Map<Object, Object> cacheAddInfoMap = hazelcastInstance.getMap(cacheAdditionalInfoKey);
			if (cacheAddInfoMap != null) {
				for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {
					CacheAdditionalData cacheAdditionalData = (CacheAdditionalData) entry.getValue();
					if (cacheAdditionalData.getCacheId().equals(cacheId)) {
						cacheSet.add(cacheAdditionalData.getCacheKey());					
					}
				}
				for (String strCacheKey : cacheSet) {
					createScheduledTask(cacheId, dataProvider, strCacheKey, false);
				}
			}
		}
		


		/**
		 * Synchronized on this object, which orders calls within this JVM only. The fixed-rate
		 * task starts after one period and repeats at that period: a time to expire of 600 runs at
		 * 10, 20, 30 minutes and so on.
		 */
		private synchronized void createScheduledTask(String cacheId, IDataProvider provider, String strCacheKey, boolean bRegisterDataProvider) {
			String strMethodName = "createScheduledTask";
			@SuppressWarnings("deprecation")
			IScheduledExecutorService executorService = hazelcastInstance.getScheduledExecutorService("AutoReloadCache");
			// Handlers live in the "CACHE_SCHEDULER" map keyed by cache key. At registration an
			// existing handler is kept as is; in other cases it is cancelled without interrupting
			// a run in progress, and a new task is scheduled.
			ScheduledTaskHandler taskHandler = getScheduledTask(strCacheKey);
			if (taskHandler != null) {
				if (bRegisterDataProvider) {
					return;
				} else {
					try {
						executorService.getScheduledFuture(taskHandler).cancel(false);
					} catch (Exception e) {
						logger.errorLog(CLASSNAME, strMethodName, "Problem in createScheduledTask", e);
					}
				}
			}
			int iTimeToExpire = provider.getTimeToExpire();
			if (iTimeToExpire > 0) {
				// The task reloads the tenant that the key's metadata records, 0 before the first load.
				CacheAdditionalData cacheAdditionalData = (CacheAdditionalData) hazelcastInstance.getMap(cacheAdditionalInfoKey).get(strCacheKey);
				long lTenantId = cacheAdditionalData != null ? cacheAdditionalData.getTenantId() : CacheConstant.DEFAULT_TENANT_ID;
				// The task carries only the id and tenant; it runs on a cluster member, where
				// getInstance must find that id's provider registered.
				taskHandler = executorService.scheduleAtFixedRate(new AutoReloadCacheTask(cacheId, lTenantId), iTimeToExpire, iTimeToExpire,
						TimeUnit.SECONDS).getHandler();
				// Stored in the cluster so that later calls from any JVM find and cancel this
				// handler.
				hazelcastInstance.getMap(cacheScheduler).set(strCacheKey, taskHandler);
			}
			if (logger.isDebugEnabled()) {
				// Logs the JVM class path at debug level.
				logger.debugLog(CLASSNAME, strMethodName, "System Classpath :" + System.getProperty("java.class.path"));
			}
		}
		
		/**
		 * Null when no task has been scheduled for the key.
		 */
		private ScheduledTaskHandler getScheduledTask(String strCacheKey) {
			return (ScheduledTaskHandler) (hazelcastInstance.getMap(cacheScheduler).get(strCacheKey));
		}
		
		/**
		 * Runs on a cluster member at every time to expire and reloads one cache for one tenant
		 * through the provider of that member's JVM.
		 */
		private static class AutoReloadCacheTask implements Runnable, Serializable {
			private static final long serialVersionUID = 1L;
			private String strCacheId;
			private long lTenantId;

			AutoReloadCacheTask(String strCacheId, long lTenantId) {
				this.strCacheId = strCacheId;
				this.lTenantId = lTenantId;
			}

			@Override
			public void run() {
				// Passes true so the transactional provider's data is fetched and put does not
				// reschedule this task.
				HazelcastNearCacheProvider.getInstance().reloadCache(strCacheId, lTenantId, true);
			}
		}

		/**
		 * Serves only as a lock object for one cache key; name is set for equals and hashCode, and
		 * synchronization uses the object's identity.
		 */
		private class CustomData implements Serializable {
			private static final long serialVersionUID = 1L;
			private String name;

			public void setName(String name) {
				this.name = name;
			}

			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result + ((name == null) ? 0 : name.hashCode());
				return result;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				CustomData other = (CustomData) obj;
				if (name == null) {
					if (other.name != null)
						return false;
				} else if (!name.equals(other.name))
					return false;
				return true;
			}

		}
		
		/**
		 * Starts an embedded member with default configuration when no instance exists yet.
		 * Returns true only when this call started it; a later getInstance then uses this member
		 * instead of building a client.
		 */
		public static boolean startMember() {
			String strMethodName = "startMember";
			boolean bFlag = false;
			if (hazelcastInstance == null) {
				try {	
					logger.warnLog(CLASSNAME, strMethodName, "Going to start Hazelcast instance.");
					hazelcastInstance = Hazelcast.newHazelcastInstance();
					logger.warnLog(CLASSNAME, strMethodName, "Hazelcast instance name: " + hazelcastInstance.getName());
					logger.warnLog(CLASSNAME, strMethodName, "Hazelcast instance port: " + hazelcastInstance.getConfig().getNetworkConfig().getPort());
					bFlag = true;
				} catch (Exception ex) {
					logger.errorLog(CLASSNAME, strMethodName, ex.getMessage(), ex);
				}
			}
			return bFlag;
		}
		
		/**
		 * Shuts the instance down but keeps the field set, so a later startMember sees it non-null
		 * and starts nothing.
		 */
		public static boolean stopMember() {
			String strMethodName = "stopMember";
			boolean bFlag = false;
			if (hazelcastInstance != null) {
				try {	
					logger.warnLog(CLASSNAME, strMethodName, "Going to stop Hazelcast instance.");
					hazelcastInstance.shutdown();
					bFlag = true;
				} catch (Exception ex) {
					logger.errorLog(CLASSNAME, strMethodName, ex.getMessage(), ex);
				}
			}
			return bFlag;
		}
		
		
		/**
		 * Reloads one cache for one tenant inside reloadAll's pool, calling the enclosing
		 * provider's methods.
		 */
		private class ReloadCacheWorker implements Runnable {
			private String strCacheId;
			private Long lTenantId;
			private int threadId;
			private boolean bIsLoadOnServerStartUp;
			private CountDownLatch latch;
			
			public ReloadCacheWorker(int threadId, String strCacheId, Long lTenantId, boolean bIsLoadOnServerStartUp, CountDownLatch latch) {
				this.strCacheId = strCacheId;
				this.lTenantId = lTenantId;
				this.threadId = threadId;
				this.bIsLoadOnServerStartUp = bIsLoadOnServerStartUp;
				this.latch = latch;
			}

			public void run() {
				String strMethodName = "run";
				try {
					if (logger.isDebugEnabled())
						logger.debugLog(CLASSNAME, strMethodName, "Reload cache worker " + threadId + " started for " + strCacheId + " and tenantId " +
								lTenantId );
					// At startup get loads only caches without metadata; otherwise reloadCache
					// fetches fresh data.
					if(bIsLoadOnServerStartUp) {
						get(strCacheId, lTenantId);
					} else {
						reloadCache(strCacheId, lTenantId, false);
					}
				} finally {	
					// Counted down in finally, so a failing reload still lets the latch reach
					// zero.
					latch.countDown();
					
					if (logger.isDebugEnabled())
						logger.debugLog(CLASSNAME, strMethodName, "Reload cache worker " + threadId + " completed for " + strCacheId + " and tenantId " +
								lTenantId);
				}
			}
		}

	@Override
	public boolean shutdown() {
		return false;
	}
	
	/**
	 * Runs the provider's getDataWithShow under its class loader, restoring the caller's loader
	 * afterwards; null when the id has no provider.
	 */
	@Override
	public Map<Object, Object> getDataWithShow(String cacheId, Map<Object, Object> cacheMap) {
		Map<Object, Object> map = null;
		IDataProvider dataProvider = dataProviderMap.get(cacheId);	
		if (dataProvider != null) {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			if (dataProviderClassMap.get(cacheId) != null) {
				Thread.currentThread().setContextClassLoader(dataProviderClassMap.get(cacheId).getClassLoader());
			}
			try {
				map = dataProvider.getDataWithShow(cacheMap);
			} finally {
				Thread.currentThread().setContextClassLoader(classLoader);
			}
		}
		return map;
	}

	/**
	 * True exactly when a provider is registered for the id.
	 */
	@Override
	public boolean isValidCache(String cacheId) {
		String strMethodName = "isValidCache";
		if (logger.isDebugEnabled())
			logger.debugLog(CLASSNAME, strMethodName, "Started with :" + cacheId);

		boolean bFlag = false;
		if (dataProviderMap.get(cacheId) != null) {
			bFlag = true;
		}
		if (logger.isDebugEnabled())
			logger.debugLog(CLASSNAME, strMethodName, "Ended with :" + bFlag);
		return bFlag;
	}
	
	/**
	 * Method to verify cache configuration belongs to internal or external resource
	 * @param cacheId CACHE IDENTIFIER 
	 * @return boolean
	 */
	public boolean isExternalCache(String cacheId) {
		// An unregistered id gives false, the same as an internal cache.
		String strMethodName = "isExternalCache";
		if (logger.isDebugEnabled())
			logger.debugLog(CLASSNAME, strMethodName, "Started with :" + cacheId);

		boolean bFlag = false;
		IDataProvider dataProvider = dataProviderMap.get(cacheId);
		if (dataProvider != null) {
			if (dataProvider.isExternalCache()) {
				bFlag = true;
			}
		}
		if (logger.isDebugEnabled())
			logger.debugLog(CLASSNAME, strMethodName, "Ended with :" + bFlag);
		return bFlag;
	}
	
	

		
}
