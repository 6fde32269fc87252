/*
 * Holds a single code value.
 */
package org.bi.bace;

/**
 * 编码标签实体
 * 
 */
public class LabelBean {

	private String labelCode;// 编码

	public String getLabelCode() {
		return labelCode;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

}
