/*
 * Holds one folder's record: a system id, its own id, name, parent folder id, remark, order, and
 * the creator's id and time. Every field starts null and is read or set through plain getters and
 * setters. Nothing here checks a value or ties a parent id to another folder.
 */
package org.bi.manage.bean;

/**
 * 文件夹信息bean
 *
 */

public class FolderInfoBean {
	private String sysId = null;// 系统分类标识
	private String folderId = null;// 文件夹标识
	private String folderName = null;// 文件夹名称
	private String parentId = null;// 父文件夹标识
	private String remark = null;// 备注
	/**
	 * Integer rather than int, so an order that was never set stays null instead of becoming 0.
	 */
	private Integer folderOrder = null;// 文件夹顺序
	private String adminId = null;// 创建人员标识
	private String adminTime = null;// 创建时间
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getFolderOrder() {
		return folderOrder;
	}

	public void setFolderOrder(Integer folderOrder) {
		this.folderOrder = folderOrder;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getAdminTime() {
		return adminTime;
	}

	public void setAdminTime(String adminTime) {
		this.adminTime = adminTime;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toString() {
		// Shows only sysId, folderId, folderName and parentId; remark, order and the creator
		// fields are left out of the text.
		return "FolderInfoBean [sysId=" + sysId + ", folderId=" + folderId
				+ ", folderName=" + folderName + ", parentId=" + parentId + "]";
	}
}
