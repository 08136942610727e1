/*
 * Copies connection and pool settings from a DataSourceConfig onto a c3p0 ComboPooledDataSource.
 * Any exception while setting values is logged, and the method then returns null instead of
 * throwing.
 */
package com.galvenia.core.commons.db.datasource;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.galvenia.core.base.logger.ILogger;
import com.galvenia.core.base.logger.LogManager;
import com.galvenia.core.commons.db.DatabaseConfig;

import javax.sql.DataSource;

/**
 * This class is used for binding of c3p0 datasource properties.
 * 
 * @see IDataSourcePropertyBinder#bind(DataSource, DatabaseConfig.DataSourceConfig)
 */
public class ComboPooledDataSourcePropertyBinder implements IDataSourcePropertyBinder {

	/**
	 * CLASSNAME.
	 */
	private static final String CLASSNAME = "ComboPooledDataSourcePropertyBinder";

	/**
	 * LOGGER.
	 */
	private static final ILogger LOGGER = LogManager.getLogger();

	@Override
	public DataSource bind(DataSource ds, DatabaseConfig.DataSourceConfig dsConfig) {
		// The cast is outside the try, so a non-c3p0 argument throws ClassCastException to the
		// caller instead of returning null.
		ComboPooledDataSource dataSource = (ComboPooledDataSource) ds;

		try {
			dataSource.setJdbcUrl(dsConfig.getUrl());
			dataSource.setUser(dsConfig.getUsername());
			dataSource.setPassword(dsConfig.getPassword());
			dataSource.setDriverClass(dsConfig.getDriver_class());
			dataSource.setMaxPoolSize(dsConfig.getMax_pool_size());
			dataSource.setMinPoolSize(dsConfig.getMin_pool_size());
			dataSource.setMaxConnectionAge((int) dsConfig.getMax_connection_age());
			dataSource.setMaxIdleTime((int) dsConfig.getMax_idle_time());

		} catch (Exception e) {
			LOGGER.errorLog(CLASSNAME, "bind", "Exception Occured : " + e.getMessage(), e);
			// Setters that ran before the failure stay applied to ds; only the returned reference
			// becomes null.
			dataSource = null;
		}

		return dataSource;
	}

}
