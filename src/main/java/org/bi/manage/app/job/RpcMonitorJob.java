/*
 * Polls until the RPC client can be built from the config folder under the web root, then calls
 * startJob on the monitor and removes itself from the scheduler; the monitor must be stored in the
 * JobDataMap under "this".
 */
package org.bi.manage.app.job;

import com.asiainfo.net.rpc.factory.RpcClientFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.manage.app.dispatch.DefaultAPPMonitor;
import org.bi.webbace.util.InitParamUtil;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.TriggerKey;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class RpcMonitorJob implements Job {

	private static Logger logger = LogManager.getLogger(RpcMonitorJob.class);
	
	public void execute(JobExecutionContext jobCtx) {
		
		logger.info("rpc服务监控轮询");

		JobDataMap dataMap = jobCtx.getJobDetail().getJobDataMap();
		
		DefaultAPPMonitor defaultAPPMonitor = (DefaultAPPMonitor)dataMap.get("this");
		
		try {
			// A false result or an exception leaves the trigger in place, so the next firing tries
			// again.
			boolean tag = RpcClientFactory.build(InitParamUtil.REAL_WEB_PATH + "/WEB-INF/classes/config");
			
			if(tag)
			{
				defaultAPPMonitor.startJob();
				
				// Pausing and unscheduling its own trigger, then deleting its job by the same
				// fixed keys, stops the polling.
				defaultAPPMonitor.scheduler.
						pauseTrigger(new TriggerKey("rpcMonitorJobTrigger", "appTrigger-group"));
				
				defaultAPPMonitor.scheduler.
						unscheduleJob(new TriggerKey("rpcMonitorJobTrigger", "appTrigger-group"));
				
				defaultAPPMonitor.scheduler.deleteJob(new JobKey("rpcMonitorJob", "appJob-group"));
			}
			
		} catch (Exception e) {
			
			logger.error(e.getMessage(),e);
			
		}
		
	}

}
