/*
 * Carries a function's id, name, page and folder together with one operation id and permission
 * flag. toString leaves out operId and operFlag, so log lines show the function but not the
 * permission.
 */
package org.bi.manage.bean;

/**
 * 功能信息bean
 * 
 */
public class FuncInfoBean {

	private String funcId;// 功能标识
	private String funcName;// 功能名称
	private String pageUrl;// 页面地址
	private String folderId;// 所属文件夹或系统标识
	private String operId;// 操作标识
	private String operFlag;// 操作权限标识

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperFlag() {
		return operFlag;
	}

	public void setOperFlag(String operFlag) {
		this.operFlag = operFlag;
	}

	@Override
	public String toString() {
		return "FuncInfoBean [funcId=" + funcId + ", funcName=" + funcName + ", pageUrl=" + pageUrl + ", folderId=" + folderId + "]";
	}

}
