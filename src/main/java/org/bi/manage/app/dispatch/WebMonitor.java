/*
 * Registers DelOvertimeFileJob on the default Quartz scheduler to fire daily at the same
 * EVERYDAY_UPDATA_HOUR and EVERYDAY_UPDATA_MINUTE as the app's daily jobs. If isImmediateExecute
 * returns true, the job also fires once right away. It then starts the scheduler and keeps it only
 * in a local variable.
 */
package org.bi.manage.app.dispatch;

import org.bi.manage.app.job.DelOvertimeFileJob;
import org.bi.manage.param.DynamicParam;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class WebMonitor extends BaseMonitor {
    @Override
    public void start(){
        logger.info("启动Web监控服务");
        //获取Schedule 同一个需要，获取都是同一个对象
        SchedulerFactory sFactory = null;
        Scheduler scheduler = null;
        // Becomes true only once the job is stored, so the catch deletes the job only when this
        // call put it there.
        boolean scheduled = false;
        try{
            sFactory = new StdSchedulerFactory();
            scheduler = sFactory.getScheduler();
            boolean retVal = false;
            
            //1.每日定点删除过期文件
            //构建schedule
            JobDetail delOvertimeFileDetail = JobBuilder.newJob(DelOvertimeFileJob.class).withIdentity("delOvertimeFileJob", "appJob-group").build();
            // Fires every day at EVERYDAY_UPDATA_HOUR:EVERYDAY_UPDATA_MINUTE in the JVM's default
            // time zone; with 2 and 30 that is 02:30.
            Trigger delOvertimeFileTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("delOvertimeFileJobTrigger", "appTrigger-group")
                                                       .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE))                
                                                       .build();
                //注册schedule到队列当中
                scheduler.scheduleJob(delOvertimeFileDetail, delOvertimeFileTrigger);
                scheduled = true;
            //判断是否需要立即执行
            retVal = isImmediateExecute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE);
            if(retVal){
                // Attaches to the job stored above through forJob, so it must be registered after
                // the two-argument scheduleJob.
                Trigger delOvertimeFileImmediateTrigger= TriggerBuilder.newTrigger()
                                                               .withIdentity("delOvertimeFileImmediateTrigger", "appTrigger-group")
                                                               .startNow()
                                                               .forJob(delOvertimeFileDetail)
                                                               .build();
                
               scheduler.scheduleJob(delOvertimeFileImmediateTrigger);
            }
            // Starting the shared scheduler also lets any jobs the app monitor has already
            // registered begin firing.
            scheduler.start();
        } catch (Exception e) {
            logger.error("error", e);
            // The default scheduler is shared with the app monitor, so on failure it keeps running
            // and only the job this start stored before the exception is dropped.
            if(null != scheduler && scheduled){
                try{
                    // deleteJob also removes every trigger tied to the job, the one-shot trigger
                    // included.
                    scheduler.deleteJob(new JobKey("delOvertimeFileJob", "appJob-group"));
                }catch(Exception ex){
                    logger.error("error:", ex);
                }
                scheduler = null;
            }
           
        } 
    }
}
