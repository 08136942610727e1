package com.galvenia.core.commons.db.datasource;

import com.galvenia.core.commons.db.DatabaseConfig;

import javax.sql.DataSource;

/**
 * This interface works as base for datasource property binder.
 */
public interface IDataSourcePropertyBinder {

	/**
	 * Bind properties to datasource.
	 *
	 * @param ds the data source
	 * @param dsConfig the datasource config
	 * @return the data source
	 */
	public DataSource bind(DataSource ds, DatabaseConfig.DataSourceConfig dsConfig);

}
