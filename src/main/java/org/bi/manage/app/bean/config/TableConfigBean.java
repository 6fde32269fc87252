/*
 * Holds a table's id, import state, update period, next update time and modify flag as plain
 * Strings with direct accessors, without validation or parsing.
 */
package org.bi.manage.app.bean.config;

/**
 * 表配置实体
 * 
 */
public class TableConfigBean {

	// 表主键
	private String dataId;

	// 导入状态
	private String importState;

	/**
	 * Stored as text with no unit or format check, so code that schedules from it must parse it
	 * and handle null.
	 */
	private String updatePeriod;

	/**
	 * A String rather than a date, so comparing or scheduling by it needs parsing by the caller.
	 */
	private String nextUpdateTime;

	// 表字段状态变更标记
	private String modifyFlag;

	public String getModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(String modifyFlag) {
		this.modifyFlag = modifyFlag;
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

	public String getNextUpdateTime() {
		return nextUpdateTime;
	}

	public void setNextUpdateTime(String nextUpdateTime) {
		this.nextUpdateTime = nextUpdateTime;
	}

	public String getImportState() {
		return importState;
	}

	public void setImportState(String importState) {
		this.importState = importState;
	}

	@Override
	public String toString() {
		// Field order here differs from declaration order: nextUpdateTime comes before
		// updatePeriod and modifyFlag comes last. Two separators lack the space the others have.
		return "TableConfigBean [dataId=" + dataId + ", importState=" + importState + "," + "nextUpdateTime="
				+ nextUpdateTime + ", updatePeriod=" + updatePeriod + "," + "modifyFlag=" + modifyFlag + "]";
	}

}
