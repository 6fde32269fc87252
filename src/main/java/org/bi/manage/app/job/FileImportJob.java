/*
 * Quartz job that gets an ETL handle from ETLHandleFactory and runs its file-to-database load; the
 * context argument is unused, so every firing does the same work whatever its trigger or data.
 */
package org.bi.manage.app.job;

import org.bi.manage.app.job.handle.ETLHandleFactory;
import org.bi.manage.app.job.handle.IETLHandle;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

/**
 * 文件导入任务
 * @Title: FileImportJob.java
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FileImportJob implements Job {

	/**
	 * 执行方法
	 * @Title: execute
	 * @param jobCtx
	 */
	public void execute(JobExecutionContext jobCtx) {
		
		IETLHandle eTLHandle = ETLHandleFactory.openETLHandle();
		eTLHandle.loadFileToDB();
		
	}

	
	
	
}
