/*
 * Holds a data-link id with its run state, and prints both in toString.
 */
package org.bi.bace;

/**
 * 数据关联实体
 * 
 */
public class DataLinkBean {

	private String dataId;// 数据关联编号
	private String runState;// 运行状态

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getRunState() {
		return runState;
	}

	public void setRunState(String runState) {
		this.runState = runState;
	}

	@Override
	public String toString() {
		return "DataLinkBean [dataId=" + dataId + ", runState=" + runState + "]";
	}

}
