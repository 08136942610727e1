package com.galvenia.core.commons.db.datasource;

import com.galvenia.core.commons.db.DatabaseConfig;

import javax.sql.DataSource;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * This class is used for datasources creation.
 */
public final class DataSourceBuilder<T extends DataSource> {

	/**
	 * Datasource type name.
	 */
	private String dataSourceTypeName;

	/**
	 * Instantiates a new data source builder.
	 *
	 * @param dataSourceTypeName the p data source type name
	 */
	private DataSourceBuilder(String dataSourceTypeName) {
		this.dataSourceTypeName = dataSourceTypeName;
	}

	/**
	 * Create.
	 *
	 * @param pDataSourceTypeName the p data source type name
	 * @return the data source builder
	 */
	public static DataSourceBuilder<?> create(String pDataSourceTypeName) {
		return new DataSourceBuilder<>(pDataSourceTypeName);
	}

	/**
	 * Build.
	 * 
	 * @param dsConfig datasource config
	 *
	 * @return the t
	 */
	@SuppressWarnings("unchecked")
	public T build(DatabaseConfig.DataSourceConfig dsConfig) {
		Class<? extends DataSource> type = getType();
		// Needs an accessible no-argument constructor.
		DataSource result = BeanUtils.instantiateClass(type);
		bindDataSourceProperties(result, dsConfig);
		return (T) result;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	@SuppressWarnings("unchecked")
	private Class<? extends DataSource> getType() {

		try {
			// A null loader means Spring's default class loader. The cast is unchecked, so a class
			// that is not a DataSource fails later, in build.
			return (Class<? extends DataSource>) ClassUtils.forName(dataSourceTypeName, null);
		} catch (Exception e) {
			// Any lookup failure, including a missing class, becomes this exception, and the cause
			// is not attached.
			throw new IllegalStateException("No supported DataSource type found");
		}

	}

	/**
	 * Bind data source properties.
	 * 
	 * @param dataSource datasource
	 * @param dsConfig   datasource config
	 */
	private void bindDataSourceProperties(DataSource dataSource, DatabaseConfig.DataSourceConfig dsConfig) {
		IDataSourcePropertyBinder iPropertyBinder = DataSourcePropertyBinder.getInstance()
				.getSpecificBinder(dataSource);
		// Only Hikari and c3p0 pools get a binder.
		if (iPropertyBinder == null) {
			throw new IllegalStateException("Unsupported DataSource type: " + dataSourceTypeName);
		}
		iPropertyBinder.bind(dataSource, dsConfig);
	}

}
