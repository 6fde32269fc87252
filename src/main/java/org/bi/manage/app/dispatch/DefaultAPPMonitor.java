/*
 * Runs background jobs on a Quartz scheduler in two phases. start() creates the scheduler,
 * registers one monitoring job that repeats every five seconds and carries a reference to this
 * monitor in its job data, then starts the scheduler. startJob() needs the scheduler field that
 * start() sets. It adds nine interval jobs with staggered first runs and three daily cron jobs; a
 * daily job also gets a one-shot immediate trigger when its time of day has already passed. stop()
 * shuts the scheduler down and clears the field.
 */
package org.bi.manage.app.dispatch;

import java.util.Date;

import org.bi.manage.app.job.ApiImportJob;
import org.bi.manage.app.job.CompanyBILLJob;
import org.bi.manage.app.job.DataLinkJob;
import org.bi.manage.app.job.DownLoadLogJob;
import org.bi.manage.app.job.EveryDayJob;
import org.bi.manage.app.job.FileImportJob;
import org.bi.manage.app.job.PriodApiImportJob;
import org.bi.manage.app.job.PriodTableEveryDayJob;
import org.bi.manage.app.job.PriodTableImportJob;
import org.bi.manage.app.job.ReportImportJob;
import org.bi.manage.app.job.RpcMonitorJob;
import org.bi.manage.app.job.TableImportJob;
import org.bi.manage.app.job.TableTimeJob;
import org.bi.manage.param.DynamicParam;
import org.bi.util.DateUtil;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 客户端监控管理（RPC版）
 * 
 */
public class DefaultAPPMonitor extends BaseMonitor {



	/**
	 * Scheduler.shutdown() does not wait for running jobs to finish. Setting the field to null
	 * makes a second stop() do nothing, and a later startJob() fails inside its own catch.
	 */
	public void stop() {
		try {
			if (null != scheduler) {
				scheduler.shutdown();
				scheduler = null;
			}
		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	/**
	 * Public and shared: start() sets it, stop() clears it, and startJob() reads it, so startJob()
	 * only works between start() and stop().
	 */
	public Scheduler scheduler = null;

	/**
	 * Holds the factory that produced the scheduler; nothing else in this class reads it after
	 * start().
	 */
	public SchedulerFactory sFactory = null;

	@Override
	public void start() {
		try {
			logger.info("启动后台监控服务");
			sFactory = new StdSchedulerFactory();
			scheduler = sFactory.getScheduler();

			// ************************启动延时***********//
			Date nowDate = new Date();
			// The monitoring job first fires five seconds after start() runs.
			Date pStartTime = DateUtil.addDateSecond(nowDate, 5);
			// ************************启动延时***********//

			// 初始JOB
			JobDetail rpcMonitorJob = JobBuilder.newJob(RpcMonitorJob.class).withIdentity("rpcMonitorJob", "appJob-group")
					.build();
			// Stores this monitor under the key "this", so the job receives a reference to it and
			// can reach its public scheduler field and startJob().
			rpcMonitorJob.getJobDataMap().put("this", this);
			// Fires every 5 seconds with no end. For example, start() at 10:00:00 gives runs at
			// 10:00:05, 10:00:10, and so on.
			Trigger rpcMonitorTrigger = TriggerBuilder.newTrigger().withIdentity("rpcMonitorJobTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(5))
					.startAt(pStartTime).build();
			// Job and trigger names must be unique within their groups; scheduling them again on
			// the same scheduler throws and lands in the catch below.
			scheduler.scheduleJob(rpcMonitorJob, rpcMonitorTrigger);

			// Jobs scheduled before this call wait until the scheduler starts. Jobs added later by
			// startJob() fire on the running scheduler without another start().
			scheduler.start();
		} catch (Exception e) {
			// The failure is only logged, so APPMain sees no error. The scheduler field may be
			// left set even though the scheduler never started.
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Precondition: start() has set scheduler. If it is null, the NullPointerException is caught
	 * and logged and no job is registered. A second call throws on the first duplicate job name,
	 * so nothing after that point is added.
	 */
	public void startJob() {
		try {
			logger.info("启动相关定时job");
			Date nowDate = new Date();
			Date pStartTime = DateUtil.addDateSecond(nowDate, 5);
			// Start times are spaced one second apart so the periodic jobs do not all fire
			// together. The first starts at now+6s and each next one a second later, up to now+13s
			// for tableTimeJob and now+14s for downLoadLogJob.
			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 启动表自动更新任务
			//////////////**************************DAT表自动更新启动
			JobDetail tableImportJob = JobBuilder.newJob(TableImportJob.class).withIdentity("tableImportJob", "appJob-group")
					.build();
			// The interval is in seconds. For example, 30 fires at now+6s, now+36s, now+66s and
			// onward. Quartz rejects a repeating trigger whose interval is below one second, and
			// that error aborts the rest of startJob through the catch.
			Trigger tableImportTrigger = TriggerBuilder.newTrigger()
					.withIdentity("tableImportTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.TABLE_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(tableImportJob, tableImportTrigger);



			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 启动API型自动更新任务
			//////////////**************************API表自动更新启动
			JobDetail apiImportJob = JobBuilder.newJob(ApiImportJob.class).withIdentity("apiImportJob", "appJob-group").build();
			// Shares TABLE_IMPORT_INTERVAL with tableImportJob but starts one second later, so the
			// two stay one second apart on every cycle.
			Trigger apiImportJobTrigger = TriggerBuilder.newTrigger()
					.withIdentity("apiImportJobTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.TABLE_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(apiImportJob, apiImportJobTrigger);


			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 启动定时更新DAT表自动更新任务
			//////////////**************************定时更新DAT表任务启动
			JobDetail priodTableImportJob = JobBuilder.newJob(PriodTableImportJob.class)
					.withIdentity("priodTableImportJob", "appJob-group").build();
			// PREIOD_TABLE_IMPORT_INTERVAL is also used by priodApiImportJob, which starts one
			// second later.
			Trigger priodTableImportTrigger = TriggerBuilder.newTrigger()
					.withIdentity("priodTableImportTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.PREIOD_TABLE_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(priodTableImportJob, priodTableImportTrigger);

			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 启动定时更新API表自动更新任务
			//////////////**************************定时更新API表任务启动
			JobDetail priodApiImportJob = JobBuilder.newJob(PriodApiImportJob.class).withIdentity("priodApiImportJob", "appJob-group")
					.build();
			Trigger priodApiImportTrigger = TriggerBuilder.newTrigger()
					.withIdentity("priodApiImportTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.PREIOD_TABLE_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(priodApiImportJob, priodApiImportTrigger);

			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 启动文件定时检测任务（FILE）
			//////////////**************************FILE表任务启动
			JobDetail fileImportJob = JobBuilder.newJob(FileImportJob.class).withIdentity("fileImportJob", "appJob-group").build();
			// FILE_IMPORT_INTERVAL drives three jobs: this one, reportImportJob and
			// downLoadLogJob. Changing it changes all three, and the one-second offsets keep them
			// from firing together.
			Trigger fileImportTrigger = TriggerBuilder.newTrigger()
					.withIdentity("fileImportTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.FILE_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(fileImportJob, fileImportTrigger);

			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 启动报表定时检测任务(REPORT)
			//////////////**************************REPORT表任务启动
			JobDetail reportImportJob = JobBuilder.newJob(ReportImportJob.class).withIdentity("reportImportJob", "appJob-group").build();
			Trigger reportImportTrigger = TriggerBuilder.newTrigger()
					.withIdentity("reportImportTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.FILE_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(reportImportJob, reportImportTrigger);

			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 启动链接下载任务
			//////////////**************************LINK表任务启动
			JobDetail dataLinkJob = JobBuilder.newJob(DataLinkJob.class).withIdentity("dataLinkJob", "appJob-group").build();
			Trigger dataLinkTrigger = TriggerBuilder.newTrigger()
					.withIdentity("dataLinkTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.DATALINK_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(dataLinkJob, dataLinkTrigger);

			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// 更新表属性时间
			//////////////**************************TABLETIME任务启动
			JobDetail tableTimeJob = JobBuilder.newJob(TableTimeJob.class).withIdentity("tableTimeJob", "appJob-group").build();
			// Unlike the others, this interval is in minutes. For example, a value of 10 fires
			// every 600 seconds, starting at now+13s.
			Trigger tableTimeTrigger = TriggerBuilder.newTrigger()
					.withIdentity("tableTimeTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(DynamicParam.TABLE_TIME_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(tableTimeJob, tableTimeTrigger);

			pStartTime = DateUtil.addDateSecond(pStartTime, 1);
			// Registered with the same staggering and the FILE_IMPORT_INTERVAL period as the file
			// and report jobs, starting at now+14s.
			JobDetail downLoadLogJob = JobBuilder.newJob(DownLoadLogJob.class).withIdentity("downLoadLogJob", "appJob-group").build();
			Trigger downLoadLogTrigger = TriggerBuilder.newTrigger()
					.withIdentity("downLoadLogTrigger", "appTrigger-group")
					.withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.FILE_IMPORT_INTERVAL))
					.startAt(pStartTime).build();
			scheduler.scheduleJob(downLoadLogJob, downLoadLogTrigger);


			//////////////**************************////////////////
			// 启动定时更新任务
			JobDetail priodTableEveryDayJob = JobBuilder.newJob(PriodTableEveryDayJob.class).withIdentity("priodTableEveryDayJob", "appJob-group")
					.build();
			// A daily cron trigger with no startAt starts now and first fires at the next
			// occurrence of the given hour and minute. An hour outside 0–23 or a minute outside
			// 0–59 is rejected by the builder.
			Trigger priodTableEveryDayJobTrigger = TriggerBuilder.newTrigger()
					.withIdentity("priodTableEveryDayJobTrigger", "appTrigger-group")
					.withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE)).build();
			scheduler.scheduleJob(priodTableEveryDayJob, priodTableEveryDayJobTrigger);
			// Without this check, a restart after the preset time would skip today's run until
			// tomorrow. For example, with 02:00 and a restart at 08:30, the job runs once now and
			// the cron fires again at 02:00 tomorrow. A restart at 01:00 adds nothing, because the
			// cron fires at 02:00 the same day.
			boolean retVal = isImmediateExecute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE);
			if (retVal) {
				Trigger priodTableEveryDayJobImmediateTrigger = TriggerBuilder.newTrigger()
						.withIdentity("priodTableEveryDayJobImmediateTrigger", "appTrigger-group").startNow()
						.forJob(priodTableEveryDayJob).build();
				// This overload attaches a trigger to a job that is already stored through forJob;
				// it only works because the job was scheduled above.
				scheduler.scheduleJob(priodTableEveryDayJobImmediateTrigger);
			}

			// 启动定时任务
			JobDetail everyDayDetail = JobBuilder.newJob(EveryDayJob.class).withIdentity("everyDayJob", "appJob-group").build();
			Trigger everyDayTrigger = TriggerBuilder.newTrigger().withIdentity("everyDayJobTrigger", "appTrigger-group")
					.withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE)).build();
			// Uses the same hour and minute as priodTableEveryDayJob, so both daily jobs fire at
			// the same moment.
			scheduler.scheduleJob(everyDayDetail, everyDayTrigger);
			// Recomputed rather than reused, so the result can differ from the one above only if
			// the clock crosses the preset minute between the two checks.
			retVal = isImmediateExecute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE);
			if (retVal) {
				Trigger everyImmediateTrigger = TriggerBuilder.newTrigger().withIdentity("everyImmediateTrigger", "appTrigger-group")
						.startNow().forJob(everyDayDetail).build();
				scheduler.scheduleJob(everyImmediateTrigger);
			}
			// 启动账单定时任务
			JobDetail billDetail = JobBuilder.newJob(CompanyBILLJob.class).withIdentity("billJob", "appJob-group").build();
			// Has its own BILL hour and minute, so it is checked separately for an immediate run.
			Trigger billTrigger = TriggerBuilder.newTrigger().withIdentity("billJobTrigger", "appTrigger-group")
					.withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(DynamicParam.BILL_UPDATA_HOUR, DynamicParam.BILL_UPDATA_MINUTE)).build();
			scheduler.scheduleJob(billDetail, billTrigger);
			retVal = isImmediateExecute(DynamicParam.BILL_UPDATA_HOUR, DynamicParam.BILL_UPDATA_MINUTE);
			if (retVal) {
				Trigger billImmediateTrigger = TriggerBuilder.newTrigger().withIdentity("billImmediateTrigger", "appTrigger-group")
						.startNow().forJob(billDetail).build();
				scheduler.scheduleJob(billImmediateTrigger);
			}

		} catch (Exception e) {
			// An exception stops the remaining registrations, while jobs already scheduled stay
			// active. The failure is only logged.
			logger.error("error", e);
		}
	}
}
