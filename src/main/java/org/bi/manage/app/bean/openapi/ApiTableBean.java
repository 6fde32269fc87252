/*
 * Holds one table's API registration data as seventeen String fields, each with a getter and
 * setter that store or return the reference without any check. Counts such as dataNum and
 * recordNum, and times such as nextUpdateTime, createTime and adminTime, are Strings too, so
 * callers do any numeric or date parsing. No toString, equals or hashCode is defined, so Object's
 * identity-based versions apply, and two beans with equal fields are not equal.
 */
package org.bi.manage.app.bean.openapi;

/**
 * 表api注册实体
 * 
 */
public class ApiTableBean {

	// 服务API ID
	private String serviceApiId;

	// 表id
	private String dataId;

	// 接口更新周期
	private String updatePeriod;

	// 下次更新时间
	private String nextUpdateTime;

	// 数据量
	private String dataNum;

	// 接口描述
	private String tableDesc;

	// 导入状态
	private String importState;

	// 数据存储数据库
	private String storageDbId;

	// 记录条数
	private String recordNum;

	// 数据存储方式
	private String storageType;

	// 空间ID
	private String classifyId;

	// 最后更新时间
	private String lastUpdateTime;

	// 删除标识
	private String delFlag;

	// 创建人
	private String createId;

	// 创建日期
	private String createTime;

	// 更新人
	private String adminId;

	// 更新时间
	private String adminTime;

	public String getServiceApiId() {
		return serviceApiId;
	}

	public void setServiceApiId(String serviceApiId) {
		this.serviceApiId = serviceApiId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getUpdatePeriod() {
		return updatePeriod;
	}

	public void setUpdatePeriod(String updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	/**
	 * Returns the raw text; comparing it with the current time needs the caller to parse it and
	 * handle null.
	 */
	public String getNextUpdateTime() {
		return nextUpdateTime;
	}

	public void setNextUpdateTime(String nextUpdateTime) {
		this.nextUpdateTime = nextUpdateTime;
	}

	/**
	 * Returned as text; a caller that needs a number must parse it and must handle null or
	 * non-numeric values.
	 */
	public String getDataNum() {
		return dataNum;
	}

	public void setDataNum(String dataNum) {
		this.dataNum = dataNum;
	}

	public String getTableDesc() {
		return tableDesc;
	}

	public void setTableDesc(String tableDesc) {
		this.tableDesc = tableDesc;
	}

	public String getImportState() {
		return importState;
	}

	public void setImportState(String importState) {
		this.importState = importState;
	}

	public String getStorageDbId() {
		return storageDbId;
	}

	public void setStorageDbId(String storageDbId) {
		this.storageDbId = storageDbId;
	}

	/**
	 * Same as dataNum: a String, so arithmetic on the record count needs parsing first.
	 */
	public String getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(String recordNum) {
		this.recordNum = recordNum;
	}

	public String getStorageType() {
		return storageType;
	}

	/**
	 * Any String is accepted; nothing here limits it to a fixed set of storage types.
	 */
	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getDelFlag() {
		return delFlag;
	}

	/**
	 * Any String is accepted; this bean enforces no allowed flag values.
	 */
	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

}
