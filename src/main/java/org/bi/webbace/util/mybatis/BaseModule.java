/*
 * Base for business modules: it gives each subclass a logger named after its concrete class and
 * the SqlSession from MybatisDao.
 */
package org.bi.webbace.util.mybatis;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 业务模块基类
 * 
 */
public class BaseModule {

	protected Logger logger = LogManager.getLogger(getClass());

	public SqlSession getDAO() {
		return MybatisDao.getDAO();
	}
}
