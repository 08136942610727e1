/*
 * Test data provider that stamps every freshly built map with a shared atomic load counter, so
 * cache tests can tell from the "load" value whether the cache answered or the provider ran again,
 * and can poll for reloads made on other threads.
 */
package com.galvenia.core.commons.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A service's data provider: each load returns the tenant asked for and the load's number.
 */
public class CountingDataProvider extends AbstractDataProvider {

	public final AtomicInteger loads = new AtomicInteger();

	@Override
	public Map getData(Long lTenantId) {
		Map<Object, Object> data = new HashMap<Object, Object>();
		data.put("tenant", lTenantId);
		data.put("load", loads.incrementAndGet());
		return data;
	}

	@Override
	public Map getDataWithShow(Map cacheMap) {
		// Removes the counter from a copy, so the cached map keeps its load number.
		Map<Object, Object> shown = new HashMap<Object, Object>(cacheMap);
		shown.remove("load");
		return shown;
	}

	/** Waits up to 20 seconds for the load count to reach n. */
	public boolean awaitLoads(int n) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (loads.get() >= n) {
				return true;
			}
		}
		return false;
	}
}
