/*
 * Keeps an in-process, singleton cache of per-tenant data maps, each loaded on demand from a
 * registered IDataProvider and stored under the key cacheId$tenant in one ConcurrentHashMap. The
 * same map also holds a metadata map of CacheAdditionalData (item count, serialized size, last and
 * next reload dates), which put, putData and removeCacheData update. Reads that miss go through a
 * per-key lock and reloadCache, which asks the provider for fresh data and hands it to put. For
 * providers with a positive time to expire, put, putData, registerDataProvider and
 * updateCacheExpiryTime schedule periodic reload tasks on one shared Timer, tracked per key in
 * timerTaskMap. reloadAll refreshes many caches at once on a background thread with a small worker
 * pool and a time limit.
 */
package com.galvenia.core.base.cache;

import com.galvenia.core.base.logger.ILogger;
import com.galvenia.core.base.logger.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The instance Of this class act as a local cache provider.<br>
 * This class has implementation of cache of type ConcurrentHashMap
 */
public class LocalCacheProvider implements ICacheProvider {

	private static final String CLASSNAME							= "LocalCacheProvider";
	private static final ILogger LOGGER	= LogManager.getLogger();
	/**
	 * Tenant that registered non-multitenant caches are stored under, and the only tenant that
	 * registerDataProvider schedules or seeds.
	 */
	private static final Long DEFAULT_TENANT_ID									= 0l;

	/**
	 * Sole instance, created lazily by getInstance.
	 */
	private static LocalCacheProvider localCacheProvider							= null;

	/**
	 * Holds each data map under cacheId + separator + tenant (cacheId rates and tenant 7 give
	 * rates$7), plus the metadata map under cacheAdditionalInfoKey. It is assigned only in
	 * getInstance, together with the instance, so it exists before any instance method runs.
	 */
	private static Map<String, Object> cache										= null;

	private static String separator													= "$";
	private static String cacheAdditionalInfoKey									= "CACHE_ADDITIONAL_INFORMATION";
	/**
	 * Set by reloadAll and cleared by its background thread; volatile makes the change visible to
	 * callers of isReloadInProcess.
	 */
	private volatile boolean isReloadInProcess										= false;

	/**
	 * One provider per cacheId, shared by all tenants; a later registration for the same cacheId
	 * replaces the earlier one.
	 */
	private static Map<String, IDataProvider> dataProviderMap						= new HashMap<String, IDataProvider>();

	/**
	 * One lock object per cache key, used by synchronizedReloadCache; entries are added and never
	 * removed.
	 */
	private static ConcurrentHashMap<String, CustomData> cacheConcurrentHashMap		= new ConcurrentHashMap<String, CustomData>();

	private Timer timer																= new Timer();
	/**
	 * At most one scheduled reload task per cache key. The monitor of this map also guards timer,
	 * which shutdown and autoReloadSchedulerTimeOut replace.
	 */
	private Map<String, TimerTask> timerTaskMap									= new HashMap<String, TimerTask>();

	private LocalCacheProvider() {
		super();
	}

	/**
	 * Singleton instance creation method for LocalCacheProvider
	 */
	public static synchronized LocalCacheProvider getInstance() {

		// The instance and the cache map are created together, once; the method is synchronized so
		// two first calls cannot create two of either.
		if (localCacheProvider == null) {
			localCacheProvider	= new LocalCacheProvider();
			cache				= new ConcurrentHashMap<String, Object>();
		}
		return localCacheProvider;
	}

	/**
	 * Records the provider and prepares its default-tenant key. For a non-transactional provider
	 * with a positive time to expire, a reload task is scheduled only if none exists yet. It first
	 * runs after that many seconds and then repeats with the same delay, so 300 gives a first run
	 * 300 s from now and a period of 300000 ms. A transactional provider instead gets an empty map
	 * stored at once, so reads find a map without loading. Other providers load on first read.
	 */
	@Override
	public void registerDataProvider(String cacheId, IDataProvider dataProvider) {

		// Registration only knows the default tenant, so scheduling here covers only that key;
		// keys of other tenants get their tasks from put or putData.
		String strCacheKey	= cacheId + separator + DEFAULT_TENANT_ID;

		dataProviderMap.put(cacheId, dataProvider);

		if (!dataProvider.isTransactionalCache() && dataProvider.getTimeToExpire() > 0){
			synchronized (timerTaskMap) {
				TimerTask timerTask = timerTaskMap.get(strCacheKey);

				if (timerTask == null) {
					timerTask = timerTask(cacheId, DEFAULT_TENANT_ID);
					timerTaskMap.put(strCacheKey, timerTask);

					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.SECOND, dataProvider.getTimeToExpire());
					autoReloadSchedulerTimeOut(timerTask, cal.getTime(), TimeUnit.SECONDS.toMillis(dataProvider.getTimeToExpire()));
				}
			}
		}
		else if (dataProvider.isTransactionalCache()){
			put(cacheId, DEFAULT_TENANT_ID, new HashMap<Object, Object>(), false);
		}
	}

	/**
	 * Replaces the data map of a key and rebuilds its metadata from scratch: last reload now,
	 * serialized size of the whole map, item count and, when the provider has a positive time to
	 * expire, a next reload date that many seconds ahead. The tenant is normalized first, so a
	 * registered non-multitenant cache lands under tenant 0. The map is stored by reference, so
	 * later changes to it by the caller show in the cache.
	 */
	@Override
	public void put(String cacheId, Long lTenantId, Map<Object, Object> cacheDataMap, boolean bSchedulerAutoReload) {

		final String CLASS_METHOD_NAME	= "put";

		long t1							= System.currentTimeMillis();
		Long lTenant					= getMultitenancyTenant(cacheId, lTenantId);
		String strCacheKey				= cacheId + separator + lTenant;
		cache.put(strCacheKey, cacheDataMap);

		CacheAdditionalData cacheAdditionalData	= new CacheAdditionalData();

		cacheAdditionalData.setLastReloadDate(new Date());
		// Size is the byte count of the whole map under Java serialization; see
		// getDataSize(Object).
		cacheAdditionalData.setDatasize(getDataSize(cacheDataMap));
		cacheAdditionalData.setCacheId(cacheId);
		cacheAdditionalData.setCacheKey(strCacheKey);
		cacheAdditionalData.setTenantId(lTenant);
		cacheAdditionalData.setTotalItems(cacheDataMap != null ? cacheDataMap.size() : 0);

		IDataProvider dataProvider	= dataProviderMap.get(cacheId);
		if (dataProvider != null) {

			int secondsToLive = dataProvider.getTimeToExpire();
			if (secondsToLive > 0) {

				Date dateofExpiration	= new Date();
				Calendar cal			= Calendar.getInstance();
				cal.setTime(dateofExpiration);
				cal.add(Calendar.SECOND, secondsToLive);

				dateofExpiration = cal.getTime();
				cacheAdditionalData.setNextReloadDate(dateofExpiration);
			}
		}

		// Metadata for all caches lives in one concurrent map inside the same cache, under the
		// fixed key CACHE_ADDITIONAL_INFORMATION. It is created once, on first use, so puts from
		// several threads neither replace it nor break readers that iterate it.
		@SuppressWarnings("unchecked")
		Map<Object, Object> cacheAddInfoMap = (Map<Object, Object>) cache.computeIfAbsent(cacheAdditionalInfoKey, k -> new ConcurrentHashMap<Object, Object>());

		cacheAddInfoMap.put(strCacheKey, cacheAdditionalData);

		if (dataProvider != null && cacheAdditionalData.getNextReloadDate() != null) {
			// A put coming from the scheduler (bSchedulerAutoReload true) keeps the periodic task
			// already running. Any other put cancels the old task and starts a fresh one, so the
			// next reload is counted from this load. The old task is cancelled and replaced under
			// the map's lock, so two tasks never reload the same key, even when puts run in parallel.
			synchronized (timerTaskMap) {
				TimerTask timerTask = timerTaskMap.get(strCacheKey);
				if (timerTask == null || !bSchedulerAutoReload) {
					if(timerTask != null) {
						timerTask.cancel();
					}
					timerTask = timerTask(cacheId, lTenant);
					timerTaskMap.put(strCacheKey, timerTask);
					autoReloadSchedulerTimeOut(timerTask, cacheAdditionalData.getNextReloadDate(), TimeUnit.SECONDS.toMillis(dataProvider.getTimeToExpire()));
				}
			}
		}
		if (LOGGER.isWarnEnabled()) {
			LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME, "Total time taken by " + cacheId + " identifier for put operation is : " + (System.currentTimeMillis() - t1) + " ms");
		}
	}

	/**
	 * Adds or replaces one entry in a key's data map. get runs first, so a missing map is loaded
	 * from the provider before the entry is added; if none can be loaded, a new HashMap is
	 * started. The map is changed in place and stored again under the normalized key.
	 */
	@Override
	public void putData(String cacheId, Long lTenantId, Object objKey, Object obj) {

		final String CLASS_METHOD_NAME	= "putData";

		long t1							= System.currentTimeMillis();
		boolean bContainsKey				= false;
		Long lTenant					= getMultitenancyTenant(cacheId, lTenantId);
		String strCacheKey				= cacheId + separator + lTenant;

		Map<Object, Object> cacheDataMap	= get(cacheId, lTenantId);

		if (cacheDataMap == null) {
			cacheDataMap = new HashMap<Object, Object>();
		}
		else {
			// Recorded before the put so the size total below grows only for a new key; replacing
			// a value leaves the stored size as it was.
			bContainsKey = cacheDataMap.containsKey(objKey);
		}
		cacheDataMap.put(objKey, obj);
		cache.put(strCacheKey, cacheDataMap);

		CacheAdditionalData cacheAdditionalData = getCacheAdditionalInformation(cacheId, lTenant);

		// No metadata yet means this key was never stored through put. It gets fresh metadata
		// whose size then grows with each new entry, and a reload task is scheduled only if none
		// exists for the key.
		if (cacheAdditionalData == null) {
			cacheAdditionalData	= new CacheAdditionalData();

			cacheAdditionalData.setLastReloadDate(new Date());
			cacheAdditionalData.setCacheId(cacheId);
			cacheAdditionalData.setCacheKey(strCacheKey);
			cacheAdditionalData.setTenantId(lTenant);

			IDataProvider dataProvider	= dataProviderMap.get(cacheId);
			if (dataProvider != null) {

				int secondsToLive = dataProvider.getTimeToExpire();
				if (secondsToLive > 0) {

					Date dateofExpiration	= new Date();
					Calendar cal			= Calendar.getInstance();

					cal.setTime(dateofExpiration);
					cal.add(Calendar.SECOND, secondsToLive);

					dateofExpiration = cal.getTime();
					cacheAdditionalData.setNextReloadDate(dateofExpiration);
				}
				if (cacheAdditionalData.getNextReloadDate() != null) {
					synchronized (timerTaskMap) {
						TimerTask timerTask	= timerTaskMap.get(strCacheKey);

						if (timerTask == null) {
							timerTask = timerTask(cacheId, lTenant);
							timerTaskMap.put(strCacheKey, timerTask);
							autoReloadSchedulerTimeOut(timerTask, cacheAdditionalData.getNextReloadDate(), TimeUnit.SECONDS.toMillis(dataProvider.getTimeToExpire()));
						}
					}
				}
			}
		}

		if (! bContainsKey) {
			// Only the value's serialized size is added, not the key's: a stored size of 500 and a
			// new value of 80 bytes give 580.
			cacheAdditionalData.setDatasize(cacheAdditionalData.getDatasize() + getDataSize(obj));
		}
		// The count comes from the map itself, so it stays right even when the entry replaced an
		// old one.
		cacheAdditionalData.setTotalItems(cacheDataMap.size());

		@SuppressWarnings("unchecked")
		Map<Object, Object> cacheAddInfoMap	= (Map<Object, Object>) cache.computeIfAbsent(cacheAdditionalInfoKey, k -> new ConcurrentHashMap<Object, Object>());

		cacheAddInfoMap.put(strCacheKey, cacheAdditionalData);

		if (LOGGER.isWarnEnabled()) {
			LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME, "Total time taken by " + cacheId + " identifier for putData operation is : " + (System.currentTimeMillis() - t1) + " ms");
		}
	}

	/**
	 * Returns the stored data map itself, not a copy, so callers that change it change the cache.
	 * On a miss the map is loaded through synchronizedReloadCache. The result is null when nothing
	 * could be loaded, for example for an unregistered cacheId.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public  Map<Object, Object> get(String cacheId, Long lTenantId) {

		final String CLASS_METHOD_NAME		= "get";

		long t1								= System.currentTimeMillis();
		Long lTenant						= getMultitenancyTenant( cacheId, lTenantId);
		String strCacheKey					= cacheId + separator + lTenant;

		Map<Object, Object> cacheDataMap	= (Map<Object, Object>) cache.get(strCacheKey);

		if (cacheDataMap == null) {
			cacheDataMap	= synchronizedReloadCache(cacheId, lTenantId);
		}
		if (LOGGER.isWarnEnabled()) {
			LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME, "Total time taken by " + cacheId + " identifier for get operation is : " + (System.currentTimeMillis() - t1) + " ms");
		}
		return cacheDataMap;
	}

	/**
	 * Same lookup and miss handling as get, then reads one entry. The result is null both when the
	 * entry is absent and when the map could not be loaded.
	 */
	@Override
	public Object getCacheData(String strCacheId, Long lTenantId, Object objKey) {

		final String CLASS_METHOD_NAME	= "getCacheData";

		long t1						= System.currentTimeMillis();
		Object obj					= null;
		Long lTenant				= getMultitenancyTenant(strCacheId, lTenantId);
		String strCacheKey			= strCacheId + separator + lTenant;

		@SuppressWarnings("unchecked")
		Map<Object, Object> cacheDataMap	= (Map<Object, Object>) cache.get(strCacheKey);

		if (cacheDataMap == null) {
			cacheDataMap = synchronizedReloadCache(strCacheId, lTenantId);
		}

		if (cacheDataMap != null) {
			obj = cacheDataMap.get(objKey);
		}
		if (LOGGER.isWarnEnabled()) {
			LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME, "Total time taken by " + strCacheId + " identifier for getCacheData operation is : " + (System.currentTimeMillis() - t1) + " ms");
		}
		return obj;
	}

	/**
	 * Starts a bulk reload on a background thread and returns true at once, before any cache is
	 * reloaded. It also returns true without doing anything when cacheMap is null or empty. It
	 * returns false when a run is already in progress or setup throws. The method is synchronized,
	 * so two callers cannot both pass the in-progress check before the flag is set.
	 */
	@Override
	public synchronized boolean reloadAll(final Map<Long, Set<String>> cacheMap, final boolean bIsLoadOnServerStartUp, final Integer iReloadAllTime) {

		final String CLASS_METHOD_NAME_RELOAD_ALL	= "reloadAll";

		try {

			if (! isReloadInProcess()) {

				if (cacheMap != null && ! cacheMap.isEmpty()) {

					int size = 0;

					for(Map.Entry<Long, Set<String>>  entry : cacheMap.entrySet()) {
						// The total number of cache ids over all tenants sets the latch count:
						// {1=[A, B], 2=[A]} gives 3.
						size += entry.getValue().size();
					}

					final int iFinalSize;
					final int iReloadTime;

					// A null time limit means waiting up to 2 minutes for the workers.
					if (iReloadAllTime == null) {
						iReloadTime	= 2;
					}
					else {
						iReloadTime	= iReloadAllTime;
					}
					iFinalSize = size;

					// Set before the thread starts, so a second call cannot start another run.
					isReloadInProcess	= true;
					new Thread(){

						public void run() {

							final String CLASS_METHOD_RUN_NAME				= "run inside reloadAll";

							ExecutorService executor						= null;
							// Up to four caches reload at the same time; the rest wait in the
							// pool's queue.
							final int poolSize								= 4;

							try {

								// The flag, set before this thread started, is cleared in finally
								// so a failed run does not block later reloadAll calls.
								CountDownLatch doneSignal	= new CountDownLatch(iFinalSize);
								executor = Executors.newFixedThreadPool(poolSize);
								int threadCnt= 0;

								final List<Future<?>> tasks	= new ArrayList<Future<?>>();

								if(LOGGER.isDebugEnabled()) {
									LOGGER.debugLog(CLASSNAME, CLASS_METHOD_RUN_NAME, "ReloadAll operation started");
								}
								if(LOGGER.isDebugEnabled()) {
									LOGGER.debugLog(CLASSNAME, CLASS_METHOD_RUN_NAME, "Cache size: " + iFinalSize);
								}
								for(Map.Entry<Long, Set<String>>  entry : cacheMap.entrySet()) {
									Long lTenantId 		= entry.getKey();
									Set<String> cacheSet			= entry.getValue();
									for (String key: cacheSet) {
										// threadCnt only numbers the workers for the log messages.
										Runnable worker	= new ReloadCacheWorker(threadCnt++, key, lTenantId, bIsLoadOnServerStartUp, doneSignal);
										// The latch passed as the result value is never read. Each
										// Future is kept so unfinished work can be cancelled after
										// the wait.
										tasks.add(executor.submit(worker, doneSignal));
									}
								}
								// Waits until every worker has counted down or the limit passes;
								// doneflag is false on timeout.
								final boolean doneflag	= doneSignal.await(iReloadTime, TimeUnit.MINUTES);
								if(LOGGER.isDebugEnabled()) {
									LOGGER.debugLog(CLASSNAME, CLASS_METHOD_RUN_NAME, "Reload All operation status is : " + doneflag);
								}
								// On timeout, queued tasks are cancelled and running ones are
								// interrupted, which stops them only if the provider's load reacts
								// to interrupts.
								if (doneSignal.getCount() > 0) {
									for (Future<?> fut: tasks) {
										if (!fut.isDone()) {
											fut.cancel(true);
										}
									}
								}
							}
							catch(Exception ex) {
								if(LOGGER.isErrorEnabled()) {
									LOGGER.errorLog(CLASSNAME, CLASS_METHOD_RUN_NAME, "Problem in reaload all cache run method ", ex);
								}
							}
							finally {
								isReloadInProcess	= false;
								if(LOGGER.isWarnEnabled()) {
									LOGGER.warnLog(CLASSNAME, CLASS_METHOD_RUN_NAME, "ReloadAll operation completed");
								}
								if(executor != null) {
									// shutdown lets started tasks finish but accepts no new ones;
									// the pool threads end afterwards.
									executor.shutdown();
								}
							}
						}

					}.start();
				}
				return true;
			}
			else {
				if(LOGGER.isWarnEnabled()) {
					LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME_RELOAD_ALL, "ReloadAllCache is in progress");
				}
			}
		}
		catch (Exception e) {
			if(LOGGER.isErrorEnabled()) {
				LOGGER.errorLog(CLASSNAME, CLASS_METHOD_NAME_RELOAD_ALL, "Problem in reaload all cache", e);
			}
		}
		return false;

	}

	/**
	 * Fetches fresh data for one key from its provider and stores it through put, returning the
	 * new map. It returns null without touching the cache when no provider is registered, when the
	 * provider is transactional, or when the provider returns null. Exceptions are logged, not
	 * rethrown. bSchedulerAutoReload goes to put, where it decides whether the key's reload task
	 * is kept or rescheduled.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<Object, Object> reloadCache(String cacheId, Long lTenantId, boolean bSchedulerAutoReload) {

		final String CLASS_METHOD_NAME	= "reloadCache";

		long t1							= System.currentTimeMillis();
		Map<Object, Object> cacheDataMap	= null;

		try {
			Long lTenant							= getMultitenancyTenant(cacheId, lTenantId);
			IDataProvider dataProvider	= dataProviderMap.get(cacheId);

			if (dataProvider == null) {
				if(LOGGER.isErrorEnabled()) {
					LOGGER.errorLog(CLASSNAME, CLASS_METHOD_NAME, "Can not reload cache because data provider is not found for identifier: " + cacheId);
				}
			}
			else if (! dataProvider.isTransactionalCache()) {

				// The provider receives the normalized tenant, so a non-multitenant provider is
				// always asked for tenant 0.
				cacheDataMap = (Map<Object, Object>) dataProvider.getData(lTenant);

				if(cacheDataMap == null) {
					if(LOGGER.isErrorEnabled()) {
						LOGGER.errorLog(CLASSNAME, CLASS_METHOD_NAME, "New data is null for identifier: "+ cacheId);
					}
				}
				else {
					put(cacheId, lTenant, cacheDataMap, bSchedulerAutoReload);
				}
			}
		}
		catch(Exception e) {
			if(LOGGER.isErrorEnabled()) {
				LOGGER.errorLog(CLASSNAME, CLASS_METHOD_NAME, "Problem in reaload cache", e);
			}
		}
		if(LOGGER.isWarnEnabled()) {
			LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME, "Total time taken by " + cacheId + " identifier for reloadCache operation is : " + (System.currentTimeMillis() - t1) + " ms");
		}
		return cacheDataMap;
	}

	/**
	 * True from the moment reloadAll accepts a run until its background thread finishes.
	 */
	@Override
	public boolean isReloadInProcess() {
		return this.isReloadInProcess;
	}

	/**
	 * Removes one entry from the stored map, loading the map first if it is missing. Metadata
	 * changes only when a non-null value was removed: the count drops by one and the size by that
	 * value's serialized size, so 580 less a value of 80 gives 500. The map is changed in place,
	 * so the data needs no second put.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void removeCacheData(String cacheId, Long lTenantId, Object objKey) {

		Map<Object, Object> cacheDataMap	= get(cacheId, lTenantId);

		if (cacheDataMap != null) {

			Object obj	= cacheDataMap.remove(objKey);

			if (obj != null) {

				Long lTenant								= getMultitenancyTenant(cacheId, lTenantId);
				String strCacheKey							= cacheId + separator + lTenant;
				CacheAdditionalData cacheAdditionalData		= getCacheAdditionalInformation(cacheId, lTenant);

				cacheAdditionalData.setTotalItems(cacheAdditionalData.getTotalItems() - 1);
				cacheAdditionalData.setDatasize(cacheAdditionalData.getDatasize() - getDataSize(obj));

				Map<Object, Object> cacheAddInfoMap = (Map<Object, Object>) cache.computeIfAbsent(cacheAdditionalInfoKey, k -> new ConcurrentHashMap<Object, Object>());
				cacheAddInfoMap.put(strCacheKey, cacheAdditionalData);
			}
		}
	}

	/**
	 * Looks up metadata with the tenant exactly as given, without normalizing it; callers in this
	 * class pass the normalized tenant. Returns null before any metadata exists or when the key
	 * has none.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public CacheAdditionalData getCacheAdditionalInformation(String cacheId, Long lTenantId) {

		CacheAdditionalData cacheAdditionalData	= null;

		Map<Object, Object> cacheAddInfoMap	= (Map<Object, Object>) cache.get(cacheAdditionalInfoKey);

		if (cacheAddInfoMap != null) {
			cacheAdditionalData = (CacheAdditionalData) cacheAddInfoMap.get(cacheId + separator + lTenantId);
		}
		return cacheAdditionalData;
	}

	/**
	 * Returns the key set view of the provider map, not a copy, so it reflects later
	 * registrations.
	 */
	@Override
	public Set<String> registerCacheList() {

		return dataProviderMap.keySet();
	}

	/**
	 * Removes every tenant's data map and metadata for a cacheId, found by scanning the metadata.
	 * Returns true whenever the metadata map exists, even if nothing matched, and false before the
	 * first put or putData. The provider registration and the scheduled reload tasks stay, so a
	 * task can load the data again later.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean removeCache(String cacheId) {

		boolean bFlag						= false;
		Map<Object, Object> cacheAddInfoMap	= (Map<Object, Object>) cache.get(cacheAdditionalInfoKey);

		if (cacheAddInfoMap != null) {

			Set<String> cacheSet							= new HashSet<String>();
			Set<String> cacheAdditionalInformationSet		= new HashSet<String>();

			for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {

				String strKey							= (String) entry.getKey();
				CacheAdditionalData cacheAdditionalData	= (CacheAdditionalData) entry.getValue();
				if (cacheAdditionalData.getCacheId().equals(cacheId)) {
					cacheSet.add(cacheAdditionalData.getCacheKey());
					cacheAdditionalInformationSet.add(strKey);
				}
			}
			for (String strCacheKey : cacheSet) {
				cache.remove(strCacheKey);
			}

			cacheAddInfoMap	= (Map<Object, Object>) cache.get(cacheAdditionalInfoKey);

			for (String strCacheKey : cacheAdditionalInformationSet) {
				cacheAddInfoMap.remove(strCacheKey);
			}

			bFlag = true;
		}
		return bFlag;
	}

	/**
	 * Sums the recorded sizes from metadata without serializing anything, so the result is only as
	 * current as the last put, putData or removeCacheData.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getDataSize() {

		int iSize							= 0;
		Map<Object, Object> cacheAddInfoMap	= (Map<Object, Object>) cache.get(cacheAdditionalInfoKey);
		if (cacheAddInfoMap != null) {
			for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {
				CacheAdditionalData cacheAdditionalData = (CacheAdditionalData) entry.getValue();
				iSize += cacheAdditionalData.getDatasize();
			}
		}
		return iSize;
	}

	/**
	 * Same sum, limited to metadata whose tenant equals lTenantId; a null tenant matches nothing
	 * and gives 0.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getDataSize(Long lTenantId) {
		int iSize							= 0;
		Map<Object, Object> cacheAddInfoMap	= (Map<Object, Object>) cache.get(cacheAdditionalInfoKey);
		if (cacheAddInfoMap != null) {
			for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {
				CacheAdditionalData cacheAdditionalData = (CacheAdditionalData) entry.getValue();
				if (Long.valueOf(cacheAdditionalData.getTenantId()).equals(lTenantId)) {
					iSize += cacheAdditionalData.getDatasize();
				}
			}
		}
		return iSize;
	}

	/**
	 * Changes a provider's time to expire and reschedules the reload task of each key of that
	 * cacheId that has metadata. Each old task is cancelled. With a positive time, a new task
	 * first runs that many seconds from now and then repeats with the same delay; with zero or
	 * less, no new task is scheduled. Keys without metadata get no task here. cacheId must be
	 * registered.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void updateCacheExpiryTime(String cacheId, int iExpiryTime) {

		IDataProvider dataProvider	= dataProviderMap.get(cacheId);

		dataProvider.setTimeToExpire(iExpiryTime);

		dataProviderMap.put(cacheId, dataProvider);

		Set<CacheAdditionalData> cacheSet	= new HashSet<CacheAdditionalData>();

		Map<Object, Object> cacheAddInfoMap	= (Map<Object, Object>) cache.get(cacheAdditionalInfoKey);

		if (cacheAddInfoMap != null) {
			for (Map.Entry<Object, Object> entry : cacheAddInfoMap.entrySet()) {

				CacheAdditionalData cacheAdditionalData	= (CacheAdditionalData) entry.getValue();
				if (cacheAdditionalData.getCacheId().equals(cacheId)) {
					cacheSet.add(cacheAdditionalData);
				}
			}
		}
		for (CacheAdditionalData cacheAdditionalData : cacheSet) {

			synchronized (timerTaskMap) {
				TimerTask timerTask	= timerTaskMap.get(cacheAdditionalData.getCacheKey());

				if (timerTask != null) {
					timerTask.cancel();
				}
				if (dataProvider.getTimeToExpire() > 0) {

					Calendar cal			= Calendar.getInstance();
					cal.add(Calendar.SECOND, dataProvider.getTimeToExpire());

					timerTask = timerTask(cacheAdditionalData.getCacheId(), cacheAdditionalData.getTenantId());
					timerTaskMap.put(cacheAdditionalData.getCacheKey(), timerTask);
					autoReloadSchedulerTimeOut(timerTask, cal.getTime(),  TimeUnit.SECONDS.toMillis(dataProvider.getTimeToExpire()));
				}
			}
		}
	}

	/**
	 * Stops the Timer thread and every scheduled reload. A later put or updateCacheExpiryTime
	 * schedules its reload on a new Timer.
	 */
	@Override
	public boolean shutdown() {
		// Done under the timerTaskMap lock, so no caller can be scheduling on the Timer while it
		// is cancelled.
		synchronized (timerTaskMap) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		return true;
	}

	private void autoReloadSchedulerTimeOut(TimerTask timerTask, Date reloadDate, long lMiliSecond) {

		// Uses fixed-delay scheduling on a single Timer thread. All reload tasks run one after
		// another on that thread, so a slow reload delays the others. Callers hold the lock on
		// timerTaskMap.
		if (timer == null) {
			timer = new Timer();
		}
		// A TimerTask can be scheduled only once, so each caller passes a task just built by
		// timerTask.
		timer.schedule(timerTask, reloadDate, lMiliSecond);
	}

	/**
	 * Builds a fresh task that reloads one key. It passes true to reloadCache, so the resulting
	 * put keeps this running task instead of cancelling and replacing it. The catch stops an
	 * exception from ending the shared Timer thread, which would stop every other scheduled
	 * reload.
	 */
	private TimerTask timerTask( final String cacheId, final long lTenantId) {

		return new TimerTask() {

			@Override
			public void run() {
				final String CLASS_METHOD_NAME	= "autoReloadSchedulerTimeOut";
				if(LOGGER.isWarnEnabled()) {
					LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME, "Started for cache identifier : " + cacheId);
				}
				try {
					reloadCache(cacheId, lTenantId, true);
				}
				catch(Exception e) {
					if (LOGGER.isErrorEnabled()) {
						LOGGER.errorLog(CLASSNAME, CLASS_METHOD_NAME, "Problem in running scheduler", e);
					}
				}
				if(LOGGER.isWarnEnabled()) {
					LOGGER.warnLog(CLASSNAME, CLASS_METHOD_NAME, "Completed for cache identifier : " + cacheId);
				}
			}
		};
	}

	/**
	 * Returns 0 for a registered provider that is not multitenant. Otherwise, including for an
	 * unregistered cacheId, it returns the tenant unchanged, null included.
	 */
	private Long getMultitenancyTenant(String cacheId, Long lTenantId) {

		Long lTenant					= lTenantId;
		IDataProvider dataProvider = dataProviderMap.get(cacheId);
		if (dataProvider!=null && !dataProvider.isMultitenancy()) {
			lTenant = DEFAULT_TENANT_ID;
		}
		return lTenant;
	}

	/**
	 * Loads a missing key while letting only one thread per key do it. The key's lock object is
	 * created once, through a check, a lock on the whole map and a second check. The load then
	 * runs under that per-key lock, so threads missing different keys do not wait on each other.
	 * Inside the lock the cache is checked again under strKey before reloadCache is called.
	 * Exceptions are logged and give null.
	 */
	@SuppressWarnings("unchecked")
	private Map<Object, Object> synchronizedReloadCache(String cacheId, Long lTenantId) {

		final String CLASS_METHOD_NAME		= "synchronizedReloadCache";

		Map<Object, Object> cacheDataMap	= null;
		String strKey						= cacheId + separator + lTenantId;

		try {

			if (cacheConcurrentHashMap.get(strKey) == null) {
				synchronized (cacheConcurrentHashMap) {
					CustomData objRef	= new CustomData();
					objRef.setName(strKey);
					if (cacheConcurrentHashMap.get(strKey) == null) {
						cacheConcurrentHashMap.put(strKey, objRef);
					}
				}
			}
			CustomData objRef = (CustomData) cacheConcurrentHashMap.get(strKey);
			synchronized (objRef) {
				cacheDataMap		= (Map<Object, Object>) cache.get(strKey);

				if (cacheDataMap == null) {
					cacheDataMap	= reloadCache(cacheId, lTenantId, false);
				}
			}
		}
		catch(Exception e) {
			if(LOGGER.isErrorEnabled()) {
				LOGGER.errorLog(CLASSNAME, CLASS_METHOD_NAME, "Problem in synchronized Reload Cache", e);
			}
		}
		return cacheDataMap;
	}

	/**
	 * Measures a value as the byte length of its Java serialization, stream header included. null
	 * gives 0, and a value that fails to serialize has its error logged and also gives 0.
	 */
	private int getDataSize(Object obj) {
		final String CLASS_METHOD_NAME = "setDataSize";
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
			if (LOGGER.isErrorEnabled()) {
				LOGGER.errorLog(CLASSNAME, CLASS_METHOD_NAME, "Problem in caculating data size of cache" , e);
			}
		}
		return size;
	}



	/**
	 * Work item for reloadAll, one per cacheId and tenant. At server start-up it calls get, which
	 * loads only keys not yet cached; otherwise reloadCache fetches fresh data in any case. The
	 * latch is counted down in finally, so a failing load still lets reloadAll stop waiting.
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
		@Override
		public void run() {
			String strMethodName = "run";
			try {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debugLog(CLASSNAME, strMethodName, "Reload cache worker " + this.threadId + " started for " + this.strCacheId + " and tenantId " + this.lTenantId);
				}
				if (bIsLoadOnServerStartUp) {
					get(strCacheId, lTenantId);
				}
				else {
					reloadCache(strCacheId, lTenantId, false);
				}
			} finally {
				latch.countDown();
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debugLog(CLASSNAME, strMethodName, "Reload cache worker " + this.threadId + " completed for " + this.strCacheId + " and tenantId " + this.lTenantId);
				}
			}
		}
	}



	/**
	 * Lock object for synchronizedReloadCache, one per cache key. The map stores it as a value and
	 * looks it up by its String key, so only its identity as a monitor matters there; equals and
	 * hashCode compare name alone.
	 */
	private class CustomData {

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
	 * Passes cacheMap to the registered provider's getDataWithShow and returns its result; the
	 * result is null when cacheId has no provider.
	 */
	@Override
	public Map<Object, Object> getDataWithShow(String cacheId, Map<Object, Object> cacheMap) {
		Map<Object, Object> map = null;
		IDataProvider dataProvider	= dataProviderMap.get(cacheId);
		if (dataProvider != null) {
			map = dataProvider.getDataWithShow(cacheMap);
		}
		return map;
	}
	/**
	 * True only when a provider is registered for cacheId; it says nothing about whether data is
	 * loaded.
	 */
	@Override
	public boolean isValidCache(String cacheId) {
		boolean bFlag =false;
		if(dataProviderMap.get(cacheId)!=null){
			bFlag = true;
		}
		return bFlag;
	}
}
