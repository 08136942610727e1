/*
 * Binds database settings into plain beans: one pool class name for the whole service and a list
 * of data sources. Each data source carries its connection, pool sizes, timings and extra driver
 * properties. DBManager reads these objects, and nothing here checks or applies the values. The
 * accessors keep the snake_case field names, so bean-style binding sees properties such as
 * connection_pool and max_pool_size.
 */
package com.galvenia.core.commons.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Database settings that the service declares as a bean for DBManager: the pool class to build and
 * one DataSourceConfig a data source.
 */
public class DatabaseConfig {

	/** Fully qualified class name of the pool, e.g. com.zaxxer.hikari.HikariDataSource. */
	private String connection_pool;
	/**
	 * Starts empty, so a configuration with no data sources gives an empty list rather than null,
	 * unless setDatasource is handed null.
	 */
	private List<DataSourceConfig> datasource = new ArrayList<DataSourceConfig>();

	public String getConnection_pool() {
		return connection_pool;
	}

	public void setConnection_pool(String connection_pool) {
		this.connection_pool = connection_pool;
	}

	public List<DataSourceConfig> getDatasource() {
		return datasource;
	}

	public void setDatasource(List<DataSourceConfig> datasource) {
		this.datasource = datasource;
	}

	/**
	 * Settings of one data source. The password is AES-encrypted; DBManager decrypts it.
	 */
	public static class DataSourceConfig {

		/**
		 * Names the data source within the list; nothing here checks that names are distinct.
		 */
		private String name;
		private String url;
		private String username;
		private String password;
		private String driver_class;
		/**
		 * The numeric settings are primitives, so a setting left out of the configuration reads as
		 * 0, the same as an explicit 0.
		 */
		private int max_pool_size;
		private int min_pool_size;
		private long max_connection_age;
		private long max_idle_time;
		private long connection_timeout;
		/**
		 * Unlike the snake_case names above, this one is camelCase, so binding expects the key
		 * leakDetectionThresholdMs.
		 */
		private long leakDetectionThresholdMs;
		/**
		 * An ordered list of name and value pairs, so a repeated name is kept twice and not
		 * merged.
		 */
		private List<DatabaseProperties> properties = new ArrayList<DatabaseProperties>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getDriver_class() {
			return driver_class;
		}

		public void setDriver_class(String driver_class) {
			this.driver_class = driver_class;
		}

		public int getMax_pool_size() {
			return max_pool_size;
		}

		public void setMax_pool_size(int max_pool_size) {
			this.max_pool_size = max_pool_size;
		}

		public int getMin_pool_size() {
			return min_pool_size;
		}

		public void setMin_pool_size(int min_pool_size) {
			this.min_pool_size = min_pool_size;
		}

		public long getMax_connection_age() {
			return max_connection_age;
		}

		public void setMax_connection_age(long max_connection_age) {
			this.max_connection_age = max_connection_age;
		}

		public long getMax_idle_time() {
			return max_idle_time;
		}

		public void setMax_idle_time(long max_idle_time) {
			this.max_idle_time = max_idle_time;
		}

		public long getConnection_timeout() {
			return connection_timeout;
		}

		public void setConnection_timeout(long connection_timeout) {
			this.connection_timeout = connection_timeout;
		}

		public long getLeakDetectionThresholdMs() {
			return leakDetectionThresholdMs;
		}

		public void setLeakDetectionThresholdMs(long leakDetectionThresholdMs) {
			this.leakDetectionThresholdMs = leakDetectionThresholdMs;
		}

		public List<DatabaseProperties> getProperties() {
			return properties;
		}

		public void setProperties(List<DatabaseProperties> properties) {
			this.properties = properties;
		}
	}

	/**
	 * One driver property of a data source.
	 */
	public static class DatabaseProperties {

		/**
		 * The property name as the driver expects it; its value is always kept as text.
		 */
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
