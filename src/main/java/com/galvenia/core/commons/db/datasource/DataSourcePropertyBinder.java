package com.galvenia.core.commons.db.datasource;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

/**
 * This class is used for binding of datasource properties. 
 */
public class DataSourcePropertyBinder {

	/**
	 * propertyBinder Instance.
	 */
	private static final DataSourcePropertyBinder propertyBinder = new DataSourcePropertyBinder();

	/**
	 * Instantiates a new data source property binder.
	 */
	private DataSourcePropertyBinder() {
		// Nothing to initialize
	}

	/**
	 * gets property binder instance.
	 * @return the a static instance of property binder
	 */
	public static DataSourcePropertyBinder getInstance() {
		return propertyBinder;
	}

	
	/**
	 * gets a specific binder as per datasource.
	 *
	 * @param dataSource the data source whose binding to be done
	 * @return the instance of specific binders
	 */
	public IDataSourcePropertyBinder getSpecificBinder(DataSource dataSource) {
		// Binders keep no state, so each call creates a fresh one. Add a branch here for each
		// newly supported pool type.
		if (dataSource instanceof HikariDataSource) {
			return new HikariDataSourcePropertyBinder();
		} else if (dataSource instanceof ComboPooledDataSource) {
			return new ComboPooledDataSourcePropertyBinder();
		}
		// Unsupported pool types get null, so callers must check before binding.
		return null;

	}

}
