/*
 * Lazily builds one SqlSessionTemplate from mybatis-config.xml on the classpath and hands the same
 * instance to every caller.
 */
package org.bi.webbace.util.mybatis;

import java.io.InputStream;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * MyBatis数据访问入口，Spring之外（调度job、动态参数）也可使用
 * 
 */
public class MybatisDao {

	private static Logger logger = LogManager.getLogger(MybatisDao.class);

	private static SqlSession dao = null;

	/**
	 * 返回线程安全的SqlSession：Spring事务中的调用加入该事务，事务之外每次调用在自己的会话中执行并提交
	 */
	public static synchronized SqlSession getDAO() {
		// Because the method is synchronized, the check and the build happen at most once. If
		// building fails, the field stays null, the error is rethrown unchecked, and the next call
		// tries again.
		if (null == dao) {
			try (InputStream in = Resources.getResourceAsStream("mybatis-config.xml")) {
				dao = new SqlSessionTemplate(new SqlSessionFactoryBuilder().build(in));
			} catch (Exception e) {
				logger.error("加载mybatis-config.xml出现错误：", e);
				throw new IllegalStateException(e);
			}
		}
		return dao;
	}
}
