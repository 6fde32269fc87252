/*
 * Logs the SQL a mapped statement would run for a parameter, without executing it.
 */
package org.bi.webbace.util.mybatis.paginator.support;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * SQL辅助类
 * 
 */
public class SQLHelp {

	private static Logger logger = LogManager.getLogger(SQLHelp.class);

	/**
	 * 在日志中打印语句的SQL及参数
	 */
	public static void printSql(SqlSession dao, String statementId, Object param) {
		try {
			BoundSql boundSql = dao.getConfiguration().getMappedStatement(statementId).getBoundSql(param);
			// Runs of whitespace, such as mapper line breaks, collapse to single spaces so the
			// statement logs on one line. Any failure, for instance an unknown statement id, is
			// logged and not thrown.
			logger.info(statementId + " SQL:" + boundSql.getSql().replaceAll("\\s+", " ") + " 参数:" + param);
		} catch (Exception e) {
			logger.error("打印SQL出现错误：" + statementId, e);
		}
	}
}
