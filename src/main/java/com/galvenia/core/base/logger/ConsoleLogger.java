package com.galvenia.core.base.logger;

import com.galvenia.core.commons.logger.DefaultLogger;

/**
 * The logger that filters, adapters and utilities create by name; it writes as DefaultLogger does.
 */
public class ConsoleLogger extends DefaultLogger {
}
