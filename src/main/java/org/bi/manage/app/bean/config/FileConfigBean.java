/*
 * Holds a data id and an import state as unchecked Strings with direct accessors; toString prints
 * both, with no space after the comma.
 */
package org.bi.manage.app.bean.config;

/**
 * 文件导入实体
 * 
 */
public class FileConfigBean {

	private String dataId;

	private String importState;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getImportState() {
		return importState;
	}

	public void setImportState(String importState) {
		this.importState = importState;
	}

	@Override
	public String toString() {
		return "FileConfigBean [dataId=" + dataId + "," + "importState=" + importState + "]";
	}

}
