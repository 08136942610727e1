package com.galvenia.core.base.authentication;

import com.galvenia.core.base.logger.ConsoleLogger;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * This abstract class is for filter. 
 * 
 * */
public abstract class BaseFilter  implements Filter {
	/**
	 * Instance for FilterConfig.
	 */
	protected FilterConfig filterConfig;
	
	/**
	 * Instance for ConsoleLogger.
	 */
	protected static ConsoleLogger logger;

	/**
	 * Creates a new instance of Logger.
	 */
	static {
		// The logger is static, so every filter subclass shares one instance, created once when
		// this class loads.
		logger = new ConsoleLogger();
	}
	
	/**
	 * init method for filter config.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
        // Kept so that subclasses can read init parameters after the container has called init.
        this.filterConfig = filterConfig;
    }
    
	/**
	 * destroy method for filter.
	 */
    public void destroy() {
       
    }
}
