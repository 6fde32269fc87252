package org.bi.webbace.util;

/**
 * 应用启动参数，由启动监听从web.xml中读取
 * 
 */
public class InitParamUtil {

	// 应用在磁盘上的根目录
	public static String REAL_WEB_PATH = null;

	// 应用的访问路径（上下文路径）
	public static String WEB_PATH = null;

	// 静态资源的访问路径
	public static String RES_PATH = null;

	// 运行模式：product 生产模式（登录校验验证码），其他为开发模式
	public static String RUN_MODE = null;
}
