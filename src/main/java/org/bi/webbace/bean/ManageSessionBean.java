/*
 * Holds one logged-in management user's session: identity, job ids, client details, a
 * function-to-operation-to-permission map and prebuilt menu HTML. The getters and setters pass
 * references straight through, so the jobIdArray, the nested maps and the menu list are shared
 * with callers rather than copied, and changes a caller makes show up in the session.
 */
package org.bi.webbace.bean;

import java.util.List;
import java.util.Map;

/**
 * 管理端会话信息bean
 * 
 */
public class ManageSessionBean {

	private String userID;// 用户编码
	private String userName;// 用户名称
	private String mobileNum;// 手机号码
	private String email;// 邮箱
	private String[] jobIdArray;// 岗位编码
	private String ipAddress;// 登录IP
	private String browserVersion;// 浏览器版本
	/**
	 * The outer key is a function code and the inner map goes from operation code to permission
	 * flag, so a lookup takes two steps, and the first step returns null for a function that has
	 * no entry.
	 */
	private Map<String, Map<String, String>> funcRightMap;// 功能权限：功能编码-操作编码-权限标识
	private List<String> sysMenuList;// 系统菜单HTML

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String[] getJobIdArray() {
		return jobIdArray;
	}

	/**
	 * The array is stored as given, so later changes to it by the caller change the session too.
	 */
	public void setJobIdArray(String[] jobIdArray) {
		this.jobIdArray = jobIdArray;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public Map<String, Map<String, String>> getFuncRightMap() {
		return funcRightMap;
	}

	public void setFuncRightMap(Map<String, Map<String, String>> funcRightMap) {
		this.funcRightMap = funcRightMap;
	}

	public List<String> getSysMenuList() {
		return sysMenuList;
	}

	public void setSysMenuList(List<String> sysMenuList) {
		this.sysMenuList = sysMenuList;
	}

}
