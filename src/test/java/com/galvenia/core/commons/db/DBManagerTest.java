/*
 * Runs DBManager in a Spring context on in-memory H2, once per pool class. It checks that the
 * named pool is built, that list parameters are spread over placeholders, and that every statement
 * feeds the QueryKPI timings. A second test pins how QueryKPI keeps the maximum and the total.
 */
package com.galvenia.core.commons.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvenia.core.base.utils.constant.BaseConstantCode;
import com.galvenia.core.base.utils.encryption.aes.AESEncryption;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DBManagerTest {

	@ParameterizedTest
	@ValueSource(strings = {"com.zaxxer.hikari.HikariDataSource", "com.mchange.v2.c3p0.ComboPooledDataSource"})
	void pooledAccessInASpringContext(String strPoolClass) throws Exception {
		// Set before the password is encrypted, so that the encryption and DBManager's connection
		// both use the same key.
		System.setProperty(BaseConstantCode.ENCRYPT_KEY_VALUE, "0123456789abcdef");
		// Each pool class gets its own database, for example jdbc:h2:mem:HikariDataSource.
		String strName = strPoolClass.substring(strPoolClass.lastIndexOf('.') + 1);
		String strUrl = "jdbc:h2:mem:" + strName + ";DB_CLOSE_DELAY=-1";
		// Opening the database once creates it with user sa and password pw, and DB_CLOSE_DELAY=-1
		// keeps it alive after this connection closes, so the pool finds it.
		DriverManager.getConnection(strUrl, "sa", "pw").close();

		DatabaseConfig.DataSourceConfig dsConfig = new DatabaseConfig.DataSourceConfig();
		dsConfig.setName(strName);
		dsConfig.setUrl(strUrl);
		dsConfig.setUsername("sa");
		dsConfig.setPassword(new AESEncryption().crypt("pw"));
		dsConfig.setDriver_class("org.h2.Driver");
		dsConfig.setMax_pool_size(2);
		dsConfig.setMin_pool_size(1);
		dsConfig.setConnection_timeout(5000);
		DatabaseConfig config = new DatabaseConfig();
		config.setConnection_pool(strPoolClass);
		config.getDatasource().add(dsConfig);

		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.registerBean(DatabaseConfig.class, () -> config);
			context.register(DBManager.class);
			context.refresh();
			DBManager dbManager = context.getBean(DBManager.class);
			assertEquals(strPoolClass, dbManager.getDataSource(strName).getClass().getName());
			assertNull(dbManager.getConnection("unknown"));

			QueryKPI kpi = new QueryKPI();
			try (Connection conn = dbManager.getConnection(strName)) {
				dbManager.executeUpdate(conn, "CREATE TABLE t (s VARCHAR(9), l BIGINT, i INT, d DOUBLE, dt DATE, a VARCHAR(9), b BIGINT, c INT,"
						+ " bin VARBINARY(9), n VARCHAR(9), bo BOOLEAN)", kpi, "create");
				// Nine list entries fill eleven placeholders: the five scalars take 1 to 5, the
				// nested list spreads over 6, 7 and 8 (columns a, b, c), the byte array takes 9,
				// null takes 10 and true takes 11.
				PreparedStatement insert = dbManager.getPreparedStatement(conn, "INSERT INTO t VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						Arrays.asList("s", 5L, 7, 1.5, new Date(0), new ArrayList<Object>(Arrays.asList("a", 8L, 9)), new byte[] {1, 2}, null, true));
				assertEquals(1, dbManager.executeUpdate(insert, kpi, "insert"));

				ResultSet rs = dbManager.executeQuery(dbManager.getPreparedStatement(conn, "SELECT * FROM t WHERE l = ?",
						Collections.<Object>singletonList(5L)), kpi, "select");
				assertTrue(rs.next());
				// The date is compared as text because a java.util.Date goes in and a
				// java.sql.Date comes out; both render epoch 0 as the same local date.
				assertEquals(Arrays.asList("s", 5L, 7, 1.5, new java.sql.Date(0).toString(), "a", 8L, 9, null, true),
						Arrays.asList(rs.getString(1), rs.getLong(2), rs.getInt(3), rs.getDouble(4), rs.getDate(5).toString(),
								rs.getString(6), rs.getLong(7), rs.getInt(8), rs.getString(10), rs.getBoolean(11)));
				assertArrayEquals(new byte[] {1, 2}, rs.getBytes(9));

				PreparedStatement batch = dbManager.getPreparedStatement(conn, "INSERT INTO t (s) VALUES (?)");
				for (String s : new String[] {"x", "y"}) {
					batch.setString(1, s);
					batch.addBatch();
				}
				assertArrayEquals(new int[] {1, 1}, dbManager.executeBatch(batch, kpi, "batch"));
			}
			assertTrue(kpi.getTotalQueryTimeInNanoSecs() >= kpi.getMaxQueryTimeInNanoSecs() && kpi.getMaxQueryTimeInNanoSecs() > 0);
			// Which call was slowest varies from run to run, so the test only checks that the
			// alias is one of the four.
			assertTrue(Arrays.asList("create", "insert", "select", "batch").contains(kpi.getMaxQueryTimeAlias()));
		}
	}

	@Test
	void queryKPIKeepsTheFirstSlowestAliasAndTheTotal() {
		QueryKPI kpi = new QueryKPI();
		kpi.updateMaxAndTotalQueryTime(5, "a");
		kpi.updateMaxAndTotalQueryTime(9, "b");
		// A tie at 9 leaves the first alias b in place, and the total is 5 + 9 + 9 = 23.
		kpi.updateMaxAndTotalQueryTime(9, "c");
		assertEquals("b", kpi.getMaxQueryTimeAlias());
		assertEquals(23, kpi.getTotalQueryTimeInNanoSecs());
	}
}
