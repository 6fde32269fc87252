/*
 * Runs the app side of the back end, in two separate entry points. start() copies two Kafka
 * settings from DynamicParam into KafkaBean's static fields and opens three consumers: heartbeat,
 * business messages and app acknowledgements. MessageCallback hands each JSON string it receives
 * to an APPMessageThread together with this monitor. startJob() registers ten repeating jobs with
 * staggered first runs and three daily jobs on the default Quartz scheduler, then starts it. The
 * scheduler and the three servers are kept in fields so that stop() can shut them down and clear
 * them, and stop() skips any field that was never set.
 */
package org.bi.manage.app.dispatch;

import java.util.Date;

import org.bi.kafka.bean.KafkaBean;
import org.bi.kafka.iface.KafkaInterface;
import org.bi.kafka.server.KafkaServer;
import org.bi.kafka.server.KafkaServerFix;
import org.bi.manage.app.job.ApiImportJob;
import org.bi.manage.app.job.AppMonitorJob;
import org.bi.manage.app.job.CompanyBILLJob;
import org.bi.manage.app.job.DataLinkJob;
import org.bi.manage.app.job.DownLoadLogJob;
import org.bi.manage.app.job.EveryDayJob;
import org.bi.manage.app.job.FileImportJob;
import org.bi.manage.app.job.PriodApiImportJob;
import org.bi.manage.app.job.PriodTableEveryDayJob;
import org.bi.manage.app.job.PriodTableImportJob;
import org.bi.manage.app.job.ReportImportJob;
import org.bi.manage.app.job.TableImportJob;
import org.bi.manage.app.job.TableTimeJob;
import org.bi.manage.app.thread.APPMessageThread;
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
 * Gets its logger and isImmediateExecute from BaseMonitor and overrides its start(); being a
 * KafkaInterface lets it be handed to KafkaBean as the message target.
 */
public class KafkaAPPMonitor extends BaseMonitor  implements KafkaInterface{
    /**
     * Set only by startJob and cleared only by stop(); it stays null until startJob has reached
     * getScheduler.
     */
    public Scheduler scheduler = null;
    
    /**
     * One consumer per topic, assigned in startSocketServer in the order heartbeat, business,
     * acknowledgement; a later field stays null if an earlier step threw.
     */
    private KafkaServer kafkaServer_heartbean = null;
    private KafkaServer kafkaServer_bus = null;
    private KafkaServer kafkaServer_app = null;
    

    /**
     * The scheduler is shut down first, then the consumers in the order they were opened; each
     * reference is nulled, so a second call finds nothing left to close. Shutting the scheduler
     * down ends every job on that instance, whichever monitor registered it.
     */
    public void stop(){
        try{
            //关闭scheduler
            if(null != scheduler){
                scheduler.shutdown();;
                scheduler = null;
            }
            
            //关闭SOCKET
            if(null != kafkaServer_heartbean){
                kafkaServer_heartbean.shutDown();
                kafkaServer_heartbean = null; 
            }
            if(null != kafkaServer_bus){
                kafkaServer_bus.shutDown();
                kafkaServer_bus = null; 
            }
            if(null != kafkaServer_app){
                kafkaServer_app.shutDown();
                kafkaServer_app = null; 
            }
        } catch (Exception e) {
            logger.error("error", e);
        }
    }
    @Override
    public void start(){
        logger.info("启动后台监控服务");
        // Both values are written into KafkaBean's static fields before startSocketServer builds
        // any server.
        KafkaBean.KAFKA_HEARTBEAT_CACHE = DynamicParam.KAFKA_HEARTBEAT_CACHE;
        KafkaBean.KAFKA_METADATA_BROKER_LIST = DynamicParam.KAFKA_METADATA_BROKER_LIST;
        // Only the consumers start here; the scheduled jobs come up only when startJob is called.
        startSocketServer();
        
    }
    /**
     * Every job has a fixed name in appJob-group and every trigger a fixed name in
     * appTrigger-group. Quartz rejects a second job or trigger with the same key on the same
     * scheduler, so a second call to startJob fails at the first job. These names must also stay
     * distinct from WebMonitor's, which registers on the same scheduler.
     */
    public void startJob() {
        try{
            logger.info("启动相关定时job");
            //获取Schedule 同一个需要，获取都是同一个对象
            SchedulerFactory sFactory = new StdSchedulerFactory();
            // With default settings, StdSchedulerFactory returns the scheduler already registered
            // under the default name if one exists, so a new factory here does not create a second
            // scheduler.
            scheduler = sFactory.getScheduler();
            // retVal is overwritten by each of the three immediate-run checks below.
            boolean retVal = false;
            Date nowDate = new Date();
            // The first interval job fires 5 seconds from now, and each later one starts 1 second
            // after the previous one. If now is 10:00:00, appMonitor starts at 10:00:05,
            // tableImport at :06, and so on up to tableTime at :13 and downLoadLog at :14.
            Date pStartTime = DateUtil.addDateSecond(nowDate, 5);
            //1.检查app状态job
            //构建schedule
            JobDetail  appMonitorJob = JobBuilder.newJob(AppMonitorJob.class).withIdentity("appMonitorJob", "appJob-group").build();
            // Repeats every KAFKA_HEARTBEAT_INTERVAL seconds with no end count; with 30 and the
            // start time 10:00:05 from the example above, it runs at 10:00:05, 10:00:35, 10:01:05
            // and so on.
            Trigger appMonitorTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("appMonitorTrigger", "appTrigger-group")
                                                       .withSchedule( SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.KAFKA_HEARTBEAT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(appMonitorJob, appMonitorTrigger);
            
            //3 将job的启动执行时间加1
            pStartTime = DateUtil.addDateSecond(pStartTime, 1);
            //2.表格导入job
            //构建schedule
            JobDetail  tableImportJob = JobBuilder.newJob(TableImportJob.class).withIdentity("tableImportJob", "appJob-group").build();
            // tableImport and apiImport both repeat every TABLE_IMPORT_INTERVAL seconds, so their
            // one-second offset persists; with 60 they run at second :06 and :07 of each minute.
            Trigger tableImportTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("tableImportTrigger", "appTrigger-group")
                                                       .withSchedule( SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.TABLE_IMPORT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(tableImportJob, tableImportTrigger);
            
            //3 将job的启动执行时间加1
            pStartTime = DateUtil.addDateSecond(pStartTime, 1);
            //3.接口导入job
            //构建schedule
            JobDetail  apiImportJob = JobBuilder.newJob(ApiImportJob.class).withIdentity("apiImportJob", "appJob-group").build();
            Trigger apiImportJobTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("apiImportJobTrigger", "appTrigger-group")
                                                       .withSchedule( SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.TABLE_IMPORT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(apiImportJob, apiImportJobTrigger);
            
            //3 将job的启动执行时间加1
            pStartTime = DateUtil.addDateSecond(pStartTime, 1);
            //4.周期表导入job
            //构建schedule
            JobDetail priodTableImportJob = JobBuilder.newJob(PriodTableImportJob.class).withIdentity("priodTableImportJob", "appJob-group").build();
            // Shares PREIOD_TABLE_IMPORT_INTERVAL with the priodApi trigger below, which starts
            // one second later and keeps that gap.
            Trigger priodTableImportTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("priodTableImportTrigger", "appTrigger-group")
                                                       .withSchedule( SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.PREIOD_TABLE_IMPORT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(priodTableImportJob, priodTableImportTrigger);
           
            //3 将job的启动执行时间加1
            pStartTime = DateUtil.addDateSecond(pStartTime, 1);
            //5.周期接口导入job
            //构建schedule
            JobDetail priodApiImportJob = JobBuilder.newJob(PriodApiImportJob.class).withIdentity("priodApiImportJob", "appJob-group").build();
            Trigger priodApiImportTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("priodApiImportTrigger", "appTrigger-group")
                                                       .withSchedule( SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.PREIOD_TABLE_IMPORT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(priodApiImportJob, priodApiImportTrigger);
            
            
            //3 将job的启动执行时间加1
            pStartTime = DateUtil.addDateSecond(pStartTime, 1);
            //6.文件导入job
            //构建schedule
            JobDetail fileImportJob = JobBuilder.newJob(FileImportJob.class).withIdentity("fileImportJob", "appJob-group").build();
            // FILE_IMPORT_INTERVAL drives this trigger, the report trigger and the downLoadLog
            // trigger, whose first runs fall 10, 11 and 14 seconds after startJob reads the clock.
            Trigger fileImportTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("fileImportTrigger", "appTrigger-group")
                                                       .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.FILE_IMPORT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(fileImportJob , fileImportTrigger);
            
            //3 将job的启动执行时间加1
            pStartTime = DateUtil.addDateSecond(pStartTime, 1);
            //7.报表导入job
            //构建schedule
            JobDetail reportImportJob = JobBuilder.newJob(ReportImportJob.class).withIdentity("reportImportJob", "appJob-group").build();
            Trigger reportImportTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("reportImportTrigger", "appTrigger-group")
                                                       .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.FILE_IMPORT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(reportImportJob , reportImportTrigger);
            
            
            //6 将job的启动执行时间加1
            pStartTime = DateUtil.addDateSecond(pStartTime, 1);
            //7. DATALINK
            //构建schedule
            JobDetail dataLinkJob = JobBuilder.newJob(DataLinkJob.class).withIdentity("dataLinkJob", "appJob-group").build();
            // DataLink is the only job on DATALINK_IMPORT_INTERVAL, counted in seconds.
            Trigger dataLinkTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("dataLinkTrigger", "appTrigger-group")
                                                       .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.DATALINK_IMPORT_INTERVAL))
                                                       .startAt(pStartTime)
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(dataLinkJob, dataLinkTrigger);
            
             //7 将job的启动执行时间加1
             pStartTime = DateUtil.addDateSecond(pStartTime, 1);
             //8. TABLE TIME
             //构建schedule
             JobDetail tableTimeJob = JobBuilder.newJob(TableTimeJob.class).withIdentity("tableTimeJob", "appJob-group").build();
             // The unit here is minutes, not seconds. The downLoadLog trigger after it is the last
             // one offset from pStartTime.
             Trigger tableTimeTrigger = TriggerBuilder.newTrigger()
                                                        .withIdentity("tableTimeTrigger", "appTrigger-group")
                                                        .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(DynamicParam.TABLE_TIME_INTERVAL))
                                                        .startAt(pStartTime)
                                                        .build();
             //注册schedule到队列当中
             scheduler.scheduleJob(tableTimeJob, tableTimeTrigger);

             // Still one second after the previous start, so downLoadLog first runs 9 seconds
             // after appMonitor.
             pStartTime = DateUtil.addDateSecond(pStartTime, 1);
             JobDetail downLoadLogJob = JobBuilder.newJob(DownLoadLogJob.class).withIdentity("downLoadLogJob", "appJob-group").build();
             Trigger downLoadLogTrigger = TriggerBuilder.newTrigger()
                                                        .withIdentity("downLoadLogTrigger", "appTrigger-group")
                                                        .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(DynamicParam.FILE_IMPORT_INTERVAL))
                                                        .startAt(pStartTime)
                                                        .build();
             scheduler.scheduleJob(downLoadLogJob, downLoadLogTrigger);
           
            //8.PRIOD数据表定点更新准备
            //构建schedule
            JobDetail priodTableEveryDayJob = JobBuilder.newJob(PriodTableEveryDayJob.class).withIdentity("priodTableEveryDayJob", "appJob-group").build();
            // Daily cron triggers have no startAt, so they take effect on registration and ignore
            // pStartTime; they fire at EVERYDAY_UPDATA_HOUR:EVERYDAY_UPDATA_MINUTE in the JVM's
            // default time zone, for example 02:30 for 2 and 30.
            Trigger priodTableEveryDayJobTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("priodTableEveryDayJobTrigger", "appTrigger-group")
                                                       .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE))
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(priodTableEveryDayJob, priodTableEveryDayJobTrigger);
            // Whatever isImmediateExecute returns for the daily hour and minute decides whether
            // this job also runs once right away, on top of its daily firing.
            retVal = isImmediateExecute(DynamicParam.EVERYDAY_UPDATA_HOUR,  DynamicParam.EVERYDAY_UPDATA_MINUTE);
            if(retVal){
                // The one-shot trigger names its job through forJob. The single-argument
                // scheduleJob accepts only a job the scheduler already stores, so the two-argument
                // call above must come first.
                Trigger priodTableEveryDayJobImmediateTrigger = TriggerBuilder.newTrigger()
                                                                      .withIdentity("priodTableEveryDayJobImmediateTrigger", "appTrigger-group")
                                                                      .startNow()
                                                                      .forJob(priodTableEveryDayJob)
                                                                      .build();
                //注册schedule到队列当中
                scheduler.scheduleJob(priodTableEveryDayJobImmediateTrigger);
                
            }
           
            //10.每日定点更新,生成相关数据
            //构建schedule
            JobDetail everyDayDetail = JobBuilder.newJob(EveryDayJob.class).withIdentity("everyDayJob", "appJob-group").build();
            // Uses the same hour and minute as the priodTableEveryDay trigger, so both daily jobs
            // come due in the same minute.
            Trigger everyDayTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("everyDayJobTrigger", "appTrigger-group")
                                                       .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE))
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(everyDayDetail, everyDayTrigger);
            
            //判断是否需要立即执行
            retVal = isImmediateExecute(DynamicParam.EVERYDAY_UPDATA_HOUR, DynamicParam.EVERYDAY_UPDATA_MINUTE);
            // The check is repeated with the same arguments, so each daily job gets its own
            // immediate-run decision.
            if(retVal){
                 Trigger everyImmediateTrigger = TriggerBuilder.newTrigger()
                                                               .withIdentity("everyImmediateTrigger", "appTrigger-group")
                                                               .startNow()
                                                               .forJob(everyDayDetail)
                                                               .build();
                
               // Its trigger name differs from priodTableEveryDay's one-shot trigger, as it must
               // for both to be stored in appTrigger-group.
               scheduler.scheduleJob(everyImmediateTrigger);
            }
            
             //11.基于manage同步账单信息的JOB
            //构建schedule
            JobDetail billDetail = JobBuilder.newJob(CompanyBILLJob.class).withIdentity("billJob", "appJob-group").build();
            // The bill job keeps its own BILL_UPDATA_HOUR and BILL_UPDATA_MINUTE, separate from
            // the everyday time used above.
            Trigger billTrigger = TriggerBuilder.newTrigger()
                                                       .withIdentity("billJobTrigger", "appTrigger-group")
                                                       .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(DynamicParam.BILL_UPDATA_HOUR, DynamicParam.BILL_UPDATA_MINUTE))
                                                       .build();
            //注册schedule到队列当中
            scheduler.scheduleJob(billDetail, billTrigger);
            
            //判断是否需要立即执行
            retVal = isImmediateExecute(DynamicParam.BILL_UPDATA_HOUR, DynamicParam.BILL_UPDATA_MINUTE);
            if(retVal){
                 Trigger billImmediateTrigger = TriggerBuilder.newTrigger()
                                                               .withIdentity("billImmediateTrigger", "appTrigger-group")
                                                               .startNow()
                                                               .forJob(billDetail)
                                                               .build();
                
               // Like the other one-shot triggers, it fires once as soon as the scheduler is
               // running; if the scheduler has not started yet, it waits for scheduler.start()
               // below.
               scheduler.scheduleJob(billImmediateTrigger);
            }
           //所有job都绑定到scheduler
            scheduler.start();
            
        } catch (Exception e) {
            // Any exception above skips scheduler.start(), but the jobs registered before it still
            // fire: WebMonitor has started this same default scheduler. The field still holds
            // the scheduler, and stop() will shut it down.
            logger.error("error", e);
            
        } 
    }
    
    /**
     * A single KafkaBean carries the ZooKeeper, session, sync and commit settings for all three
     * servers. Only its topic changes, and each setTopic must stay directly before its own
     * KafkaServerFix so that each server is built while its own topic is set.
     */
    private void startSocketServer() {
        try{
            KafkaBean kafkaBean = new KafkaBean();
            // Registers this monitor with the bean as its KafkaInterface.
            kafkaBean.setKafkaInterface(this);
            kafkaBean.setKafka_zookeeper_server(DynamicParam.KAFKA_ZOOKEEPER_SERVER);
            kafkaBean.setKafka_zookeeper_session_timeout(DynamicParam.KAFKA_ZOOKEEPER_SESSION_TIMEOUT);
            kafkaBean.setKafka_zookeeper_sync_time(DynamicParam.KAFKA_ZOOKEEPER_SYNC_TIME);
            kafkaBean.setKafka_auto_commit_interval(DynamicParam.KAFKA_AUTO_COMMIT_INTERVAL);
            
            logger.info("开启APP心跳服务");
            kafkaBean.setTopic(DynamicParam.KAFKA_HEARTBEAT_TOPIC);
            //心跳消息的kafka服务
            kafkaServer_heartbean = new KafkaServerFix(kafkaBean);
            // receiveMessage follows each construction at once. If any step throws, the catch only
            // logs it: servers already assigned stay in their fields for stop(), and the remaining
            // topics are not opened.
            kafkaServer_heartbean.receiveMessage();
            
            logger.info("开启APP业务消息服务");
            kafkaBean.setTopic(DynamicParam.KAFKA_BUSINESS_TOPIC);
            kafkaServer_bus = new KafkaServerFix(kafkaBean);
            kafkaServer_bus.receiveMessage();
           
            logger.info("开启APP处理响应服务");
            kafkaBean.setTopic(DynamicParam.KAFKA_APP_ACK_TOPIC);
            kafkaServer_app = new KafkaServerFix(kafkaBean);
            kafkaServer_app.receiveMessage();
            
            // Logged only after all three servers were built and receiveMessage returned for each.
            logger.info("KAFKA启动成功");
        } catch (Exception e) {
            logger.error("error", e);
         
        } 
    }
    public void MessageCallback(String json) {
        APPMessageThread appMessageThread = new APPMessageThread(this, json);
        // run() is called directly rather than on a new thread, so the JSON is processed on the
        // caller's thread and MessageCallback returns only when that processing ends; passing this
        // lets the handler reach the monitor.
        appMessageThread.run();
        
    }
}
