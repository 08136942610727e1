/*
 * Gives callers an ILogger without naming the class that implements it.
 */
package com.galvenia.core.base.logger;

import com.galvenia.core.commons.logger.DefaultLogger;

/**
 * Hands out the library's loggers.
 */
public class LogManager {

	/**
	 * Default private constructor.
	 */
	private LogManager() {
	}

	/**
	 * Returns a logger.
	 * @return ILogger, a DefaultLogger
	 */
	public static ILogger getLogger() {
		// Builds a fresh DefaultLogger on each call; nothing is cached or shared between callers.
		return new DefaultLogger();
	}
}
