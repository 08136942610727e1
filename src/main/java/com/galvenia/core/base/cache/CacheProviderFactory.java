package com.galvenia.core.base.cache;

import com.galvenia.core.base.logger.ILogger;
import com.galvenia.core.base.logger.LogManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provides provider instance of respective caching framework.
 * 
 * */
public class CacheProviderFactory {
	
	/**
	 * CLASSNAME constant.
	 */
	private static final String CLASSNAME = "CacheProviderFactory";
	
	/**
	 * LOGGER constant.
	 */
	private static final ILogger LOGGER = LogManager.getLogger();
	/**
	 * Cache Provider instance.
	 */
	private static volatile ICacheProvider cacheProvider = null;
	
	/**
	 * Cache fully qualified name.
	 */
	private static String strCacheFqn = null;
	
	/**
	 * Default private constructor.
	 */
	private CacheProviderFactory()
	{
		
	}
	
	/**
	 * Returns cache provider instance.
	 * @return ICacheProvider
	 */
	public static ICacheProvider getProviderInstance()
	{
		String strMethodName = "getProviderInstance";
		// Unsynchronized fast path for calls after the provider is set; the field is volatile, so a
		// provider is seen only once fully built. The synchronized overload checks again before
		// creating one.
		if(cacheProvider == null)
		{
			getProviderInstance(strMethodName);
		}
		return cacheProvider;
	}
	
	/**
	 * Instantiates the configured cache provider, falling back to the local cache.
	 * @param strMethodName name of the calling method used for logging
	 */
	private static synchronized void getProviderInstance(String strMethodName) {
		// Re-checked under the lock, so only the first caller creates the provider.
		if (cacheProvider == null && strCacheFqn != null) {			
			Class<?> cacheClassName = null;
			Method factoryMethod;
			try {
				cacheClassName = Class.forName(strCacheFqn);
				// The configured class must declare a method named getInstance with no parameters.
				// invoke(null) also requires it to be static.
				factoryMethod = cacheClassName.getDeclaredMethod("getInstance");
				cacheProvider = (ICacheProvider) factoryMethod.invoke(null);
			} catch (IllegalAccessException | ClassNotFoundException | NoSuchMethodException | SecurityException
					| IllegalArgumentException | InvocationTargetException e) {
				LOGGER.errorLog(CLASSNAME, strMethodName, "Problem in instantiation of cache FQN : ", e);
			}
		}
		// Reached both when no class name was configured and when the reflective creation failed.
		// Either way the local cache is used.
		if(cacheProvider == null)
		{
			LOGGER.errorLog(CLASSNAME, strMethodName, "Cache FQN is not configuring in properties file so initializing default local cache");				
			cacheProvider = LocalCacheProvider.getInstance();
		}
	}
	
	/**
	 * Configures fully qualified cache name.
	 * @param fqn
	 */
	public static void configure(String fqn) {
		// Only takes effect before the first getProviderInstance call. After that the provider is
		// fixed.
		strCacheFqn = fqn;
	}
}
