/*
 * Runs the provider, chosen by class name through CacheProviderFactory, as a client of one
 * Hazelcast member started in the same JVM. All tests share that member and provider, and each
 * registers its own cache id, so they don't read each other's data in whatever order they run.
 * Data lands in member maps named cacheId$tenant, or prefix$cacheId when a prefix is set. The
 * counting provider's load number shows when the cache reloaded instead of answering.
 */
package com.galvenia.core.commons.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.base.cache.CacheAdditionalData;
import com.galvenia.core.base.cache.CacheManager;
import com.galvenia.core.base.cache.CacheProviderFactory;
import com.galvenia.core.base.cache.ICacheProvider;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The provider as a client of a Hazelcast member that runs in this JVM on 127.0.0.1.
 */
class HazelcastNearCacheProviderTest {

	private static HazelcastInstance member;
	private static ICacheProvider provider;

	@BeforeAll
	static void startMemberAndClient() {
		member = Hazelcast.newHazelcastInstance();
		CacheProviderFactory.configure(HazelcastNearCacheProvider.class.getName());
		provider = CacheProviderFactory.getProviderInstance();
	}

	@AfterAll
	static void shutdown() {
		HazelcastClient.shutdownAll();
		Hazelcast.shutdownAll();
	}

	/**
	 * A time to expire of 86400 keeps entries for the whole run, while 1 lets the scheduled test
	 * see reloads within the counting provider's 20-second wait.
	 */
	private static CountingDataProvider register(String cacheId, int iTimeToExpire) {
		CountingDataProvider dataProvider = new CountingDataProvider();
		dataProvider.setTimeToExpire(iTimeToExpire);
		provider.registerDataProvider(cacheId, dataProvider);
		return dataProvider;
	}

	@Test
	void clientCachesThroughCacheManager() {
		assertInstanceOf(HazelcastNearCacheProvider.class, provider);
		CountingDataProvider dataProvider = register("CUR", 86400);
		// Asked for tenant 3, the cache still answers tenant 0 and the data sits in CUR$0, so this
		// cache is expected to be served from tenant 0.
		assertEquals(0L, CacheManager.getCacheData("CUR", 3L, "tenant"));
		assertEquals(1, dataProvider.loads.get());
		assertEquals(1, member.getMap("CUR$0").get("load"));

		CacheManager.putData("CUR", "k", "v");
		assertEquals("v", CacheManager.getCacheData("CUR", "k"));
		CacheManager.removeCacheData("CUR", "k");
		assertNull(CacheManager.getCacheData("CUR", "k"));

		// put replaces the whole cached map; the load count still being 1 afterwards shows that
		// neither putData, removeCacheData nor put made the provider load again.
		CacheManager.put("CUR", new HashMap<Object, Object>(Collections.singletonMap("only", 1)));
		assertEquals(Collections.singletonMap("only", 1), new HashMap<Object, Object>(CacheManager.get("CUR")));
		assertEquals(1, dataProvider.loads.get());
	}

	@Test
	void metadataSizesAndRemoval() {
		register("INFO", 86400);
		CacheManager.get("INFO");
		CacheAdditionalData info = provider.getCacheAdditionalInformation("INFO", 0L);
		// Two items, because the counting provider's map holds only tenant and load.
		assertEquals(2, info.getTotalItems());
		assertTrue(info.getDatasize() > 0 && provider.getDataSize(0L) >= info.getDatasize());
		assertTrue(provider.getDataSize() >= provider.getDataSize(0L));

		assertTrue(provider.removeCache("INFO"));
		assertNull(provider.getCacheAdditionalInformation("INFO", 0L));
		// After removeCache the next read loads again, so load is now 2.
		assertEquals(2, CacheManager.getCacheData("INFO", "load"));
	}

	@Test
	void prefixedAndExternalProviders() {
		CountingDataProvider prefixed = new CountingDataProvider();
		prefixed.setCachePrefix("P");
		provider.registerDataProvider("PRE", prefixed);
		CacheManager.get("PRE");
		assertEquals(0L, member.getMap("P$PRE").get("tenant"));

		CountingDataProvider external = new CountingDataProvider();
		external.setExternalCache(true);
		provider.registerDataProvider("EXT", external);
		HazelcastNearCacheProvider hazelcast = (HazelcastNearCacheProvider) provider;
		assertTrue(hazelcast.isExternalCache("EXT"));
		assertFalse(hazelcast.isExternalCache("PRE"));
		assertTrue(CacheManager.get("EXT").isEmpty());
	}

	@Test
	void scheduledTaskReloadsOnTheCluster() throws Exception {
		CountingDataProvider dataProvider = register("EXP", 1);
		CacheManager.get("EXP");
		// Three loads means the first read plus two runs of the scheduled reload, whose entry the
		// member keeps under EXP$0 in CACHE_SCHEDULER.
		assertTrue(dataProvider.awaitLoads(3));
		assertTrue(member.getMap("CACHE_SCHEDULER").containsKey("EXP$0"));
	}
}
