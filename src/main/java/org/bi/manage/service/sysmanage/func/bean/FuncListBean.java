/*
 * Describes one node of the function tree, whether a system, folder or function, together with its
 * parent, its place in the tree and audit fields. otype tells which kind of node it is, and pid
 * and pname link it to its parent. Two level fields exist side by side: level is a string and
 * orank is an int, which defaults to 0 when never set. checkUrl holds a single string and urlList
 * holds a list, and the bean does not keep them in step. toString prints only the identity and
 * tree-position fields.
 */
package org.bi.manage.service.sysmanage.func.bean;

import java.util.List;

/**
 * 功能树节点信息（系统、目录、功能）
 * 
 */
public class FuncListBean {

	private String oid;// 节点编码
	private String oname;// 节点名称
	private String icon;// 图标
	private String ourl;// 页面地址
	private String otarget;// 打开方式
	private String ftype;// 功能类型
	private String otype;// 节点类型：1功能、2目录、3系统
	private String pid;// 父节点编码
	private String pname;// 父节点名称
	private String systemId;// 所属系统编码
	private String folderId;// 所属目录编码
	private String checkUrl;// 校验URL
	private List<String> urlList;// 校验URL列表
	private String level;// 树层级
	private String isLeaf;// 是否叶子节点
	private int orank;// 节点层级
	private String remark;// 备注
	private String userName;// 操作人名称
	private String adminId;// 操作人
	private String adminTime;// 操作时间
	private String operateType;// 操作类型
	private String funcCode;// 功能编码
	private String jobId;// 岗位编码
	private String operId;// 操作编码
	private String operName;// 操作名称

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOname() {
		return oname;
	}

	public void setOname(String oname) {
		this.oname = oname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOurl() {
		return ourl;
	}

	public void setOurl(String ourl) {
		this.ourl = ourl;
	}

	public String getOtarget() {
		return otarget;
	}

	public void setOtarget(String otarget) {
		this.otarget = otarget;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getCheckUrl() {
		return checkUrl;
	}

	public void setCheckUrl(String checkUrl) {
		this.checkUrl = checkUrl;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this bean.
	 */
	public List<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(List<String> urlList) {
		this.urlList = urlList;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}

	/**
	 * Unlike the String fields, this never reads back as null; an unset value is 0.
	 */
	public int getOrank() {
		return orank;
	}

	public void setOrank(int orank) {
		this.orank = orank;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getFuncCode() {
		return funcCode;
	}

	public void setFuncCode(String funcCode) {
		this.funcCode = funcCode;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	/**
	 * Leaves out the URLs, the audit fields and the job and operation fields.
	 */
	@Override
	public String toString() {
		return "FuncListBean [oid=" + oid + ", oname=" + oname + ", otype=" + otype + ", pid=" + pid + ", systemId=" + systemId + ", orank=" + orank + ", level=" + level + "]";
	}

}
