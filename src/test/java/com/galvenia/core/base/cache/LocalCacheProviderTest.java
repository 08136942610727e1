/*
 * Exercises the in-process cache provider that CacheProviderFactory falls back to when the
 * configured class is missing. One provider is built for the whole class and shared by every test,
 * and each test uses its own cache ids. CountingDataProvider counts its loads and can wait for a
 * given count, which lets a test tell a cached read from a reload and see reloads that run in the
 * background.
 */
package com.galvenia.core.base.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.commons.cache.CountingDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LocalCacheProviderTest {

	private static ICacheProvider provider;

	@BeforeAll
	static void configureUnknownProvider() {
		// configure must run before getProviderInstance. This class name does not exist, and
		// unknownProviderClassFallsBackToLocalCache checks the type that results.
		CacheProviderFactory.configure("com.galvenia.core.NoSuchCacheProvider");
		provider = CacheProviderFactory.getProviderInstance();
	}

	private static CountingDataProvider register(String cacheId, boolean bMultitenant, boolean bTransactional) {
		CountingDataProvider dataProvider = new CountingDataProvider();
		dataProvider.setMultitenancy(bMultitenant);
		dataProvider.setTransactionalCache(bTransactional);
		provider.registerDataProvider(cacheId, dataProvider);
		return dataProvider;
	}

	@Test
	void unknownProviderClassFallsBackToLocalCache() {
		assertInstanceOf(LocalCacheProvider.class, provider);
	}

	@Test
	void missLoadsFromProviderAndOthersShareTenantZero() {
		CountingDataProvider dataProvider = register("CUR", false, false);
		// A non-multitenant cache answers tenant 7 with a tenant entry of 0, so every tenant
		// shares tenant 0's copy.
		assertEquals(0L, CacheManager.getCacheData("CUR", 7L, "tenant"));
		assertEquals(CacheManager.get("CUR"), CacheManager.get("CUR", 9L));
		// The reads for tenants 7, 0 and 9 together caused only one load.
		assertEquals(1, dataProvider.loads.get());

		CacheManager.putData("CUR", "k", "v");
		assertEquals("v", CacheManager.getCacheData("CUR", "k"));
		CacheManager.removeCacheData("CUR", "k");
		assertNull(CacheManager.getCacheData("CUR", "k"));
		// Adding k and then removing it leaves only the two entries that the load produced.
		assertEquals(2, provider.getCacheAdditionalInformation("CUR", 0L).getTotalItems());

		// put replaces the whole map, so only the one new entry remains.
		CacheManager.put("CUR", new HashMap<Object, Object>(Collections.singletonMap("only", 1)));
		assertEquals(Collections.singletonMap("only", 1), CacheManager.get("CUR"));
	}

	@Test
	void multitenantProviderKeepsTenantsApart() {
		register("MT", true, false);
		assertEquals(1L, CacheManager.getCacheData("MT", 1L, "tenant"));
		assertEquals(2L, CacheManager.getCacheData("MT", 2L, "tenant"));
		CacheManager.putData("MT", 1L, "k", "one");
		assertNull(CacheManager.getCacheData("MT", 2L, "k"));
		// Only MT holds data for tenant 2, so that tenant's total size equals the size of this one
		// cache.
		assertEquals(provider.getCacheAdditionalInformation("MT", 2L).getDatasize(), provider.getDataSize(2L));
	}

	@Test
	void transactionalCacheStartsEmptyAndIsFilledByPutData() {
		CountingDataProvider dataProvider = register("TX", false, true);
		assertTrue(CacheManager.get("TX").isEmpty());
		CacheManager.putData("TX", "k", "v");
		assertEquals("v", CacheManager.getCacheData("TX", "k"));
		// A transactional cache is never loaded from its provider, so reloadCache gives null and
		// keeps the data that putData stored.
		assertNull(CacheManager.reloadCache("TX"));
		assertEquals("v", CacheManager.getCacheData("TX", "k"));
		assertEquals(0, dataProvider.loads.get());
	}

	@Test
	void reloadCacheAndReloadAll() throws Exception {
		CountingDataProvider loaded = register("LOADED", false, false);
		CountingDataProvider missing = register("MISSING", false, false);
		CacheManager.get("LOADED");
		// A reload returns the fresh map, whose load entry reads 2 after the first get plus this
		// reload.
		assertEquals(2, CacheManager.reloadCache("LOADED").get("load"));

		Map<Long, Set<String>> cacheMap = Collections.singletonMap(0L, new HashSet<String>(Arrays.asList("LOADED", "MISSING")));
		// With the flag true, MISSING, which was never loaded, gets its first load, while LOADED
		// stays at 2.
		assertTrue(provider.reloadAll(cacheMap, true, 1));
		// Waiting for MISSING's load first means the background reload has begun, so the loop
		// below cannot end before it starts.
		assertTrue(missing.awaitLoads(1));
		while (CacheManager.isReloadInProcess()) {
			Thread.sleep(20);
		}
		assertEquals(2, loaded.loads.get());

		// With the flag false both caches reload again, giving LOADED its third load and MISSING
		// its second.
		assertTrue(provider.reloadAll(cacheMap, false, null));
		assertTrue(loaded.awaitLoads(3) && missing.awaitLoads(2));
	}

	@Test
	void parallelPutsKeepEveryCachesInformation() throws Exception {
		List<Callable<Object>> puts = new ArrayList<Callable<Object>>();
		// Putting 40000 distinct caches from 8 threads checks that concurrent puts lose no cache's
		// bookkeeping.
		for (int i = 0; i < 40000; i++) {
			String strCacheId = "PAR" + i;
			puts.add(() -> {
				CacheManager.put(strCacheId, new HashMap<Object, Object>());
				return null;
			});
		}
		ExecutorService executor = Executors.newFixedThreadPool(8);
		for (Future<Object> future : executor.invokeAll(puts)) {
			// get rethrows any exception that a put raised, which fails the test.
			future.get();
		}
		executor.shutdown();
		for (int i = 0; i < 40000; i++) {
			assertNotNull(provider.getCacheAdditionalInformation("PAR" + i, 0L), "PAR" + i);
		}
	}

	@Test
	void inspectionAndRemoval() {
		register("INFO", false, false);
		Map<Object, Object> data = CacheManager.get("INFO");
		CacheAdditionalData info = provider.getCacheAdditionalInformation("INFO", 0L);
		assertEquals(data.size(), info.getTotalItems());
		assertNotNull(info.getNextReloadDate());
		assertTrue(info.getDatasize() > 0);
		// The sizes nest: the whole provider is at least tenant 0, and tenant 0 is at least this
		// one cache.
		assertTrue(provider.getDataSize() >= provider.getDataSize(0L) && provider.getDataSize(0L) >= info.getDatasize());
		// getDataWithShow is expected to cut the loaded map down to its tenant entry.
		assertEquals(Collections.singletonMap("tenant", 0L), provider.getDataWithShow("INFO", data));
		assertTrue(provider.registerCacheList().contains("INFO"));
		assertTrue(provider.isValidCache("INFO"));
		assertFalse(provider.isValidCache("UNKNOWN"));

		assertTrue(provider.removeCache("INFO"));
		// removeCache drops the cache's data and information but keeps its registration: the next
		// read loads again and sees load 2.
		assertNull(provider.getCacheAdditionalInformation("INFO", 0L));
		assertEquals(2, CacheManager.getCacheData("INFO", "load"));
	}

	@Test
	void providersTimeToExpireReloadsByItself() throws Exception {
		CountingDataProvider dataProvider = new CountingDataProvider();
		// Once a time to expire is set, reloads happen by themselves, with no further calls, until
		// the count reaches 3.
		dataProvider.setTimeToExpire(1);
		provider.registerDataProvider("TTL", dataProvider);
		CacheManager.get("TTL");
		assertTrue(dataProvider.awaitLoads(3));
		assertTrue((Integer) CacheManager.getCacheData("TTL", "load") >= 3);
	}

	@Test
	void shutdownStopsTimedReloadsUntilTheNextReload() throws Exception {
		CountingDataProvider dataProvider = new CountingDataProvider();
		dataProvider.setTimeToExpire(1);
		provider.registerDataProvider("STOP", dataProvider);
		CacheManager.get("STOP");
		assertTrue(provider.shutdown());
		// After shutdown no timed reload fires for 2.5 seconds, so the count stays at the first
		// load; a manual reload then starts the timed reloads again.
		Thread.sleep(2500);
		assertEquals(1, dataProvider.loads.get());
		CacheManager.reloadCache("STOP");
		assertTrue(dataProvider.awaitLoads(3));
	}

	@Test
	void updatedExpiryTimeReloadsByItself() throws Exception {
		CountingDataProvider dataProvider = register("EXP", false, false);
		CacheManager.get("EXP");
		// Setting an expiry time on a loaded cache that had none starts timed reloads.
		provider.updateCacheExpiryTime("EXP", 1);
		assertTrue(dataProvider.awaitLoads(3));
	}
}
