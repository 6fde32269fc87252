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

	// the ETL jobs of both modes: job class, table, key, state column, waiting, running, failed,
	// method of IETLHandle (and AppHandleService.Iface), etlType of the Kafka packet
	public static final String[][] ETL_JOBS = {
			{ "FileImportJob", "MODSRC_FILE_INFO", "DATA_ID", "IMPORT_STATE", "1", "2", "7", "loadFileToDB", "1" },
			{ "TableImportJob", "DATA_IMP_INFO", "DATA_ID", "IMPORT_STATE", "1", "2", "7", "loadTableToDB", "2" },
			{ "ApiImportJob", "API_TABLE_INFO", "DATA_ID", "IMPORT_STATE", "1", "2", "7", "loadApiToDB", "6" },
			{ "ReportImportJob", "REPORT_IMPORT_INFO", "REPORT_ID", "IMPORT_STATE", "1", "2", "7", "loadReportToDB", "8" },
			{ "DataLinkJob", "DATA_LINK_INFO", "DATA_ID", "RUN_STATE", "1", "2", "7", "loadDataLinktoDB", "3" },
			{ "DownLoadLogJob", "DOWNLOAD_LOG", "LOG_ID", "FILE_STATE", "0", "1", "4", "downLoadFile", "60" } };

	public static void insertWaiting(String[] job, String id) throws Exception {
		update("INSERT INTO " + job[1] + " (" + job[2] + ", " + job[3] + ") VALUES (?, ?)", id, job[4]);
	}

	public static void setWaiting(String[] job, String id) throws Exception {
		update("UPDATE " + job[1] + " SET " + job[3] + " = ? WHERE " + job[2] + " = ?", job[4], id);
	}

	public static String state(String[] job, String id) throws Exception {
		return query("SELECT " + job[3] + " FROM " + job[1] + " WHERE " + job[2] + " = ?", id);
	}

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
