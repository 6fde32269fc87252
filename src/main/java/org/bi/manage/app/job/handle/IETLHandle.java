/*
 * Contract for ETL handles: loading files, tables, data links, APIs and reports, plus daily,
 * billing, download, cleanup and scheduled-scan jobs.
 */
package org.bi.manage.app.job.handle;

/**
 * <p>etl操作接口</p>
 */
public interface IETLHandle {
	void loadFileToDB();
	
	void loadTableToDB();
	
	void loadDataLinktoDB();
	
	/**
	 * 每天处理
	 */
	void everyDayDispose();
	
	void billDispose();
	
	void downLoadFile();
	
	void loadApiToDB();
	
	void loadReportToDB();
	
	void tableTimeDispose();
	
	void delOvertimeFile();
	
	void priodApiImport();
	
	void priodTableEveryDay();
	
	void priodTableImportJob();
}
