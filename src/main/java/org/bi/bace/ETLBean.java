/*
 * Holds one scheduled task as a data id and a type code; DistributeMessage creates one per data id
 * and appends it to a service's running queue.
 */
package org.bi.bace;

/**
 * 调度任务实体，一个数据编号及其任务类型
 * 
 */
public class ETLBean {

	// 数据编号
	private String dataId;

	// 任务类型：1文件、2数据表、3数据关联、4每日、5账单、6API接口表、7数据表更新、8报表、60下载
	private int etlType;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public int getEtlType() {
		return etlType;
	}

	public void setEtlType(int etlType) {
		this.etlType = etlType;
	}

	@Override
	public String toString() {
		return "ETLBean [dataId=" + dataId + "," + "etlType=" + etlType + "]";
	}

}
