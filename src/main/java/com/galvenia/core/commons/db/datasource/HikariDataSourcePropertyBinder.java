/*
 * Copies a DataSourceConfig onto a HikariCP HikariDataSource: identity and driver, pool sizing,
 * timeouts, and up to four driver properties taken from the config's property list. Nothing is
 * caught, so a bad cast or an unparsable value reaches the caller.
 */
package com.galvenia.core.commons.db.datasource;

import com.galvenia.core.commons.db.DatabaseConfig;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

/**
 * This class is used for binding of hikari-cp datasource properties. 
 * 
 * @see IDataSourcePropertyBinder#bind(DataSource, DatabaseConfig.DataSourceConfig)
 */
public class HikariDataSourcePropertyBinder implements IDataSourcePropertyBinder {

	@Override
	public DataSource bind(DataSource ds, DatabaseConfig.DataSourceConfig dsConfig) {
		HikariDataSource dataSource = (HikariDataSource) ds;
		dataSource.setPoolName(dsConfig.getName());
		dataSource.setJdbcUrl(dsConfig.getUrl());
		dataSource.setUsername(dsConfig.getUsername());
		dataSource.setPassword(dsConfig.getPassword());
		dataSource.setDriverClassName(dsConfig.getDriver_class());

		dataSource.setMaximumPoolSize(dsConfig.getMax_pool_size());

		int minIdle = dsConfig.getMin_pool_size();
		// Minimum idle and idle timeout are set together only for a positive min pool size; at 0
		// or below, both keep Hikari's own defaults.
		if (minIdle > 0) {
			dataSource.setMinimumIdle(minIdle);
			dataSource.setIdleTimeout(dsConfig.getMax_idle_time());
		}

		dataSource.setConnectionTimeout(dsConfig.getConnection_timeout());
		dataSource.setMaxLifetime(dsConfig.getMax_connection_age());
		dataSource.setLeakDetectionThreshold(dsConfig.getLeakDetectionThresholdMs());
		// Only the four names below are forwarded, matched ignoring case, and the key keeps the
		// config's spelling; every other name is skipped.
		for (DatabaseConfig.DatabaseProperties additionalProp : dsConfig.getProperties()) {
			if ("cachePrepStmts".equalsIgnoreCase(additionalProp.getName())
					|| "useServerPrepStmts".equalsIgnoreCase(additionalProp.getName())) {
				// After trimming, parseBoolean yields true only for "true" in any case, so "yes"
				// becomes false.
				dataSource.addDataSourceProperty(additionalProp.getName(),
						Boolean.parseBoolean(additionalProp.getValue().trim()));
			} else if ("prepStmtCacheSize".equalsIgnoreCase(additionalProp.getName())
					|| "prepStmtCacheSqlLimit".equalsIgnoreCase(additionalProp.getName())) {
				// parseInt accepts " 250 " after trim but throws NumberFormatException on "abc".
				dataSource.addDataSourceProperty(additionalProp.getName(),
						Integer.parseInt(additionalProp.getValue().trim()));
			}

		}
		return dataSource;
	}

}
