/*
 * Copies the web.xml context parameters into the static fields of InitParamUtil and into
 * Constant.NET_TYPE when the web application starts, logs them, and then starts WebMain followed
 * by APPMain. The fields are filled before either start, so anything those starts read from them
 * sees the configured values. A parameter missing from web.xml is stored as null.
 */
package org.bi.webbace.listener;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.manage.app.APPMain;
import org.bi.manage.app.WebMain;
import org.bi.util.Constant;
import org.bi.webbace.util.InitParamUtil;

/**
 * 应用启动监听：读取web.xml参数，启动web监控和后台调度
 * 
 */
public class InitListener implements ServletContextListener {

	private Logger logger = LogManager.getLogger(getClass());

	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();
		InitParamUtil.REAL_WEB_PATH = context.getRealPath("/");
		InitParamUtil.WEB_PATH = context.getInitParameter("WEB_PATH");
		InitParamUtil.RES_PATH = context.getInitParameter("RES_PATH");
		InitParamUtil.RUN_MODE = context.getInitParameter("RUN_MODE");
		Constant.NET_TYPE = context.getInitParameter("NET_TYPE");
		logger.info("REAL_WEB_PATH=" + InitParamUtil.REAL_WEB_PATH + ", WEB_PATH=" + InitParamUtil.WEB_PATH + ", RES_PATH="
				+ InitParamUtil.RES_PATH + ", RUN_MODE=" + InitParamUtil.RUN_MODE + ", NET_TYPE=" + Constant.NET_TYPE);

		WebMain.start();
		APPMain.start();
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
