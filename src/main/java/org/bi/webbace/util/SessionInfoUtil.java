/*
 * Keeps the logged-in ManageSessionBean in the HTTP session under one fixed attribute name. The
 * getter returns null when nothing is stored, and fails with a ClassCastException if another type
 * sits under that name.
 */
package org.bi.webbace.util;

import javax.servlet.http.HttpSession;

import org.bi.webbace.bean.ManageSessionBean;

/**
 * 会话信息工具类
 * 
 */
public class SessionInfoUtil {

	private static final String MANAGE_SESSION_BEAN = "MANAGE_SESSION_BEAN";

	public static ManageSessionBean getManageSessBean(HttpSession session) {
		return (ManageSessionBean) session.getAttribute(MANAGE_SESSION_BEAN);
	}

	public static void setManageSessBean(HttpSession session, ManageSessionBean manageSessBean) {
		session.setAttribute(MANAGE_SESSION_BEAN, manageSessBean);
	}

	public static void removeManageSessBean(HttpSession session) {
		session.removeAttribute(MANAGE_SESSION_BEAN);
	}
}
