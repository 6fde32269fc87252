/*
 * Holds one system parameter as a code and value pair, both strings, with both shown in toString.
 */
package org.bi.bace;

/**
 * 系统参数实体
 * 
 */
public class SysParamBean {

	private String paramCode;// 参数代码
	private String paramValue;// 参数值

	public String getParamCode() {
		return paramCode;
	}

	public void setParamCode(String paramCode) {
		this.paramCode = paramCode;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	@Override
	public String toString() {
		return "SysParamBean [paramCode=" + paramCode + ", paramValue=" + paramValue + "]";
	}

}
