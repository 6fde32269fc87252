/*
 * Holds a system id with its name, and prints both in toString.
 */
package org.bi.manage.bean;

/**
 * 系统信息bean
 * 
 */
public class SysInfoBean {

	private String sysId;// 系统标识
	private String sysName;// 系统名称

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	@Override
	public String toString() {
		return "SysInfoBean [sysId=" + sysId + ", sysName=" + sysName + "]";
	}

}
