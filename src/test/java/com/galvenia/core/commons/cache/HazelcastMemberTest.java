/*
 * Walks HazelcastNearCacheProvider's static lifecycle in order: no instance before any member
 * exists, startMember true once and false on a repeat, data provider loads written into the
 * member's cacheId$tenant map, and stopMember leaving no Hazelcast instance running.
 */
package com.galvenia.core.commons.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hazelcast.core.Hazelcast;

import org.junit.jupiter.api.Test;

/**
 * The provider over a member that it starts itself, with no client.
 */
class HazelcastMemberTest {

	@Test
	void startedMemberServesTheProviderUntilStopped() {
		// no member to join yet: no provider, and the next call tries again
		assertNull(HazelcastNearCacheProvider.getInstance());
		assertTrue(HazelcastNearCacheProvider.startMember());
		assertFalse(HazelcastNearCacheProvider.startMember());
		HazelcastNearCacheProvider provider = HazelcastNearCacheProvider.getInstance();
		provider.registerDataProvider("CUR", new CountingDataProvider());
		assertEquals(1, provider.getCacheData("CUR", 0L, "load"));
		// Reading CUR$0 on the member itself shows that the load reached the cluster map, not only
		// a local copy.
		assertEquals(1, Hazelcast.getAllHazelcastInstances().iterator().next().getMap("CUR$0").get("load"));

		assertTrue(HazelcastNearCacheProvider.stopMember());
		assertTrue(Hazelcast.getAllHazelcastInstances().isEmpty());
	}
}
