/*
 * Carries a report id, a report cache id and an import state, all Strings with direct getters and
 * setters and no validation. toString prints the three in declaration order, with unset values
 * shown as null.
 */
package org.bi.manage.app.bean.config;

public class ReportImportBean {
	
	//报表ID
	private String reportId;
	//报表缓存表ID
	private String reportCacheId;
	//导入状态
	private String importState;
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getReportCacheId() {
		return reportCacheId;
	}
	public void setReportCacheId(String reportCacheId) {
		this.reportCacheId = reportCacheId;
	}
	public String getImportState() {
		return importState;
	}
	public void setImportState(String importState) {
		this.importState = importState;
	}
	
	

	@Override
	public String toString() {
		return "ReportImportBean [reportId=" + reportId + ", reportCacheId="
				+ reportCacheId + ", importState=" + importState + "]";
	}
}
