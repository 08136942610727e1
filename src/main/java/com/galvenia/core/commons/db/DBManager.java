/*
 * Spring component that builds named JDBC DataSources at startup and provides statement helpers.
 * initializeDataSources runs after injection: it decrypts each configured password, builds a pool
 * and stores it in a static map keyed by name. getConnection and getDataSource read from that map.
 * The helpers prepare SQL and bind parameters by type, and the execute methods time each call with
 * System.nanoTime and report the time to an optional QueryKPI.
 */
package com.galvenia.core.commons.db;

import com.galvenia.core.base.logger.ILogger;
import com.galvenia.core.base.logger.LogManager;
import com.galvenia.core.base.utils.encryption.PasswordEncryption;
import com.galvenia.core.commons.db.datasource.DataSourceBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DBManager {

	private static final String CLASSNAME = "DBManager";
	private static final ILogger LOGGER = LogManager.getLogger();
	/**
	 * Static, so every DBManager instance shares the same pools; a later config entry with the
	 * same name replaces an earlier one.
	 */
	private static Map<String, DataSource> mapDataSource = new ConcurrentHashMap<>();

	private static final String SQL = "SQL: ";
	private static final String PARAM_LIST = ", parameterList: ";
	
	@Autowired
	private DatabaseConfig dbConfig;

	@PostConstruct
	public void initializeDataSources() {
		String methodName = "initializeDataSources";
		if (LOGGER.isInfoEnabled()){
			LOGGER.infoLog(CLASSNAME, methodName, "Initializing DataSources.");
		}
		
		for (DatabaseConfig.DataSourceConfig dsConfig : dbConfig.getDatasource()) {
			// Overwrites the config object's password with its decrypted form before the pool is
			// built from it.
			dsConfig.setPassword(PasswordEncryption.decrypt(dsConfig.getPassword(), "AES_128_CRYPT"));
			DataSource datasource = DataSourceBuilder.create(dbConfig.getConnection_pool()).build(dsConfig);
			// A null build result is logged and skipped, so the remaining sources still
			// initialize; getConnection then returns null for that name.
			if (Objects.nonNull(datasource)) {
				if (LOGGER.isInfoEnabled()){
					LOGGER.infoLog(CLASSNAME, methodName, "DataSource: " + dsConfig.getName() + " is initialized successfully.");
				}
				mapDataSource.put(dsConfig.getName(), datasource);
			} else {
				if (LOGGER.isInfoEnabled()){
					LOGGER.infoLog(CLASSNAME, methodName, "Unable to initialize DataSource: " + dsConfig.getName());
				}
			}
		}
		if (LOGGER.isInfoEnabled()){
			LOGGER.infoLog(CLASSNAME, methodName, "Initializing datasources completed.");
		}
	}

	/**
	 * Returns null both for an unknown name and when the pool fails to give a connection (the
	 * error is logged); the caller owns and must close the connection.
	 */
	public Connection getConnection(String dataSourceName) {
		String methodName = "getConnection";
		Connection connection = null;
		DataSource dataSource = mapDataSource.get(dataSourceName);
		if (Objects.isNull(dataSource)) {
			LOGGER.errorLog(CLASSNAME, methodName, "No DataSource found for input DataSource: " + dataSourceName);
			return null;
		}
		try {
			connection = dataSource.getConnection();
		} catch (SQLException e) {
			LOGGER.errorLog(CLASSNAME, methodName, "Unable to Acquire connection from DataSource: " + dataSourceName, e);
		}

		return connection;

	}
	
	/**
	 * The caller must close the returned statement.
	 */
	public PreparedStatement getPreparedStatement(Connection conn, String sql) throws SQLException {
		if(LOGGER.isDebugEnabled())
			LOGGER.debugLog(CLASSNAME, "getPreparedStatement", SQL + sql);

		return conn.prepareStatement(sql);
	}

	public PreparedStatement getPreparedStatement(Connection conn, String sql, List<Object> parameter) throws SQLException {
		if(LOGGER.isDebugEnabled())
			LOGGER.debugLog(CLASSNAME, "getPreparedStatement", SQL + sql + PARAM_LIST + parameter);

		PreparedStatement pStmt = conn.prepareStatement(sql);
		return setStatementWithParam(pStmt, parameter);
	}

	/**
	 * Binds values by 1-based position in list order, choosing the setter from the runtime class.
	 * Timestamp and java.sql.Date must be tested before java.util.Date because both extend it. A
	 * java.util.Date is bound as an SQL DATE. Any other type, in the list or in an ArrayList of it, is
	 * bound with setObject.
	 */
	public PreparedStatement setStatementWithParam(PreparedStatement pstmt, List<Object> parameter) throws SQLException {
		if(parameter != null && !parameter.isEmpty()) {
			int count = 0;
			for (Object obj : parameter) {
				// count is the 1-based placeholder index, and it is incremented before each bind.
				count += 1 ;
				if (obj instanceof String)
					pstmt.setString(count, (String) obj);
				else if (obj instanceof Timestamp)
					pstmt.setTimestamp(count, (Timestamp) obj);
				else if (obj instanceof java.sql.Date)
					pstmt.setDate(count, (java.sql.Date) obj );
				else if (obj instanceof java.util.Date)
					pstmt.setDate(count, new java.sql.Date(((java.util.Date)obj).getTime()) );
				else if (obj instanceof Integer)
					pstmt.setInt(count, (Integer) obj);
				else if (obj instanceof Float)
					pstmt.setFloat(count, (Float) obj);
				else if (obj instanceof Double)
					pstmt.setDouble(count, (Double) obj);
				else if (obj instanceof Long)
					pstmt.setLong(count, (Long) obj);
				else if (obj instanceof ArrayList) {
					// each list element binds its own placeholder
					ArrayList listParam = (ArrayList) obj;
					for (Object object : listParam) {
						if(object instanceof String)
							pstmt.setString(count, (String) object);
						else if(object instanceof Long)
							pstmt.setLong(count, (Long)object);
						else
							pstmt.setObject(count, object);
						count += 1;
					}
					// The inner loop leaves count one past its last bind, so it is stepped back;
					// e.g. ["a", ["x","y"], 5L] binds a at 1, x at 2, y at 3 and 5L at 4, while an
					// empty inner list uses no placeholder.
					count -= 1;
				}
				else if (obj instanceof byte[]) {
					// An empty byte array is bound as an SQL NULL of BLOB type rather than as
					// zero-length data.
					if (((byte[])obj).length > 0) {
						pstmt.setBytes(count, (byte[])obj);
					} else {
						pstmt.setNull(count,Types.BLOB);	
					}
				} else if (obj == null)
					pstmt.setNull(count, Types.VARCHAR);
				else
					pstmt.setObject(count, obj);
			}
		}
		return pstmt;
	}
	
		
	/**
	 * Only execution is timed, not row fetching; if execution throws, queryKPI is not updated.
	 */
	public ResultSet executeQuery(PreparedStatement pStmt, QueryKPI queryKPI,String queryAlias) throws SQLException {
		long startTime = System.nanoTime();
		ResultSet resultSet = pStmt.executeQuery();
		if (Objects.nonNull(queryKPI)) {
			long endTime = System.nanoTime();
			queryKPI.updateMaxAndTotalQueryTime(endTime - startTime,queryAlias);
		}
		return resultSet;
	}
	
	public int executeUpdate(PreparedStatement pStmt, QueryKPI queryKPI,String queryAlias) throws SQLException {
		long startTime = System.nanoTime();
		int returnValue = pStmt.executeUpdate();
		if (Objects.nonNull(queryKPI)) {
			long endTime = System.nanoTime();
			queryKPI.updateMaxAndTotalQueryTime(endTime - startTime,queryAlias);
		}
		return returnValue;	
		
	}
	
	public int executeUpdate(Connection conn,String sql, QueryKPI queryKPI, String queryAlias) throws SQLException {
		if(LOGGER.isDebugEnabled())
			LOGGER.debugLog(CLASSNAME, "executeUpdate", SQL + sql);

		// try-with-resources closes the statement even when the update throws; the connection
		// stays open for the caller.
		try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
			return executeUpdate(pstmt,queryKPI,queryAlias);
		} 
	}
	
	/**
	 * The whole batch is timed as one entry under queryAlias.
	 */
	public int[] executeBatch(PreparedStatement pStmt,QueryKPI queryKPI , String queryAlias) throws SQLException {
		long startTime = System.nanoTime();
		int[] returnValue = pStmt.executeBatch();
		if (Objects.nonNull(queryKPI)) {
			long endTime = System.nanoTime();
			queryKPI.updateMaxAndTotalQueryTime(endTime - startTime,queryAlias);
		}
		return returnValue;
	}

	/**
	 * Returns null for a name that was never initialized successfully.
	 */
	public DataSource getDataSource(String dataSourceName) {
		return mapDataSource.get(dataSourceName);
	}
}
