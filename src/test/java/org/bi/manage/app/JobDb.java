package org.bi.manage.app;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Plain JDBC for the job tests: seeds, reads and removes their own rows; the web tests use it too (settings of jdbc.properties).
 */
public class JobDb {

	public static int update(String sql, Object... args) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args)) {
			return ps.executeUpdate();
		}
	}

	// first column of every row, joined by commas; null when there is no row
	public static String query(String sql, Object... args) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values.isEmpty() ? null : String.join(",", values);
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}

	private static Connection connect() throws Exception {
		Properties p = new Properties();
		p.load(JobDb.class.getResourceAsStream("/jdbc.properties"));
		return DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"), p.getProperty("jdbc.password"));
	}
}
