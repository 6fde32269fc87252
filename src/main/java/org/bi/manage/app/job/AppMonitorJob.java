/*
 * Checks dispatch-server heartbeats cached in Redis, marks stale servers, moves a less-loaded
 * usable server to index 0 and writes the list back. The first pass compares each gap since the
 * last heartbeat with the allowed offset and tracks consecutive misses. The second pass compares
 * free task slots against the first usable entry. updateAPPStatus then drops entries with three or
 * more misses, cleans each one up through cleanDisCardAPP and saves the list.
 */
package org.bi.manage.app.job;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.APPManageServerBean;
import org.bi.bace.ETLBean;
import org.bi.kafka.bean.HeartbeatBean;
import org.bi.kafka.util.TopicUtil;
import org.bi.manage.param.DynamicParam;
import org.bi.redis.RedisManage;
import org.bi.util.DateUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class AppMonitorJob implements Job {

	private Logger logger = LogManager.getLogger(this.getClass());
	
	/**
	 * Any exception in the try is logged and ends the run; Redis is written only in
	 * updateAPPStatus, so an early failure leaves the stored list unchanged.
	 */
	public void execute(JobExecutionContext jobCtx) {
		
		logger.info("定时监控后台调度服务开始运行！");
		
		APPManageServerBean appManageServerBean=null;
		APPManageServerBean nextAppManageServerBean=null;
		HeartbeatBean heartbeatBean=null;
		HeartbeatBean nextHeartbeatBean=null;
		int availableTask = 0;
		int nextAvailable = 0;
		long second = 0;
		
		Date nowTime=null;
		try
		{
			//从redis得到APP心跳列表
			
			List<APPManageServerBean> listHearBeat = RedisManage.getList(DynamicParam.KAFKA_HEARTBEAT_CACHE,APPManageServerBean.class);
			
			//没有心跳数据则不处理
			if (null==listHearBeat||listHearBeat.isEmpty()) {
				logger.info("没有收到APP心跳");
				return;
			}
			
			String serverId = null;
			String lastTimeStr=null;
			String nowTimeStr=null;
			int reconnectionNums = 0;
			
			int size = listHearBeat.size();
			// Taken once so every entry is measured against the same instant.
			nowTime = new Date();
			//目前活跃队列中元素
			for (int i = 0; i < size; i++) {
				appManageServerBean=listHearBeat.get(i);
				serverId=appManageServerBean.getServerId();
				reconnectionNums = appManageServerBean.getReconnectNums();
				
				heartbeatBean=appManageServerBean.getHeartbeatBean();
				// Seconds from the last heartbeat to nowTime as computed by DateUtil; a null
				// heartbeat bean throws here and aborts the run.
				second=DateUtil.diffDateSecond(heartbeatBean.getNewTime(), nowTime);
				
				lastTimeStr=DateUtil.format(heartbeatBean.getNewTime(), "yyyy-MM-dd HH:mm:ss");
				nowTimeStr=DateUtil.format(nowTime, "yyyy-MM-dd HH:mm:ss");
				
				logger.info("调度服务编号["+serverId+"],心跳检测:"+second+"秒,上次心跳时间:"+lastTimeStr+",现在时间:"+nowTimeStr);
				
				//距上次心跳的秒数超过允许的心跳间隔偏移量
				if(DynamicParam.KAFKA_HEARTBEAT_INTERVAL_OFFSET<second)
				{
					// With an offset of 30 and a 45-second gap, the entry is marked "0" and its
					// miss count rises, say from 1 to 2; a fresh heartbeat resets it to 0.
					heartbeatBean.setState("0");//重新设置状态
					appManageServerBean.setDiscardTime(nowTimeStr);//设置停止的时间
					appManageServerBean.setReconnectNums(reconnectionNums+1);
					logger.info("调度服务编号["+serverId+"]超过心跳时间，服务器异常");
				}else{
					heartbeatBean.setState("1");//重新设置状态
					appManageServerBean.setReconnectNums(0);
				}
			}

			logger.info("开始计算调度服务器的负载");
			String nextLastTimeStr=null;
			//重新排序
			for (int i = 0; i < size; i++) {
				
				appManageServerBean=listHearBeat.get(i);
				// Free task slots: taskNum 10 and taskRunNum 7 give 3.
				availableTask = appManageServerBean.getTaskNum()-appManageServerBean.getTaskRunNum();
				
				heartbeatBean=appManageServerBean.getHeartbeatBean();
				
				lastTimeStr=DateUtil.format(heartbeatBean.getNewTime(), "yyyy-MM-dd HH:mm:ss");
				
				// Stale entries, or those with dispatch or server status "0", cannot serve as the
				// base for comparison.
				if("0".equals(heartbeatBean.getState())||"0".equals(appManageServerBean.getDispatchStatus())||"0".equals(appManageServerBean.getServerStatus()))
				{
					logger.info("调度服务编号["+appManageServerBean.getServerId()+"]异常,计算负载跳过");
					continue;
				}
				
				serverId=appManageServerBean.getServerId();
				
				for (int j = i+1; j < size; j++) {
					nextAppManageServerBean=listHearBeat.get(j);
					nextAvailable= nextAppManageServerBean.getTaskNum()-nextAppManageServerBean.getTaskRunNum();
					nextHeartbeatBean=nextAppManageServerBean.getHeartbeatBean();
					
					nextLastTimeStr=DateUtil.format(nextHeartbeatBean.getNewTime(), "yyyy-MM-dd HH:mm:ss");
					
					// The fixed-width timestamp format makes string order match time order. A
					// candidate needs a later heartbeat than the base and strictly more free slots
					// than the best so far, so 5 beats 3 but 3 does not replace 3.
					if (0>lastTimeStr.compareTo(nextLastTimeStr)&&availableTask<nextAvailable) {
						//校验APP是否可用，不可用则跳过
						if("0".equals(nextHeartbeatBean.getState())||"0".equals(nextAppManageServerBean.getDispatchStatus())||"0".equals(nextAppManageServerBean.getServerStatus()))
						{
							logger.error("调度服务编号["+nextAppManageServerBean.getServerId()+"]异常,计算负载跳过");
							continue;
						}
						serverId=nextAppManageServerBean.getServerId();
						// The chosen server swaps places with the entry at index 0, so each server
						// stays in the list that is saved back to Redis exactly once.
						listHearBeat.set(j, listHearBeat.set(0, nextAppManageServerBean));
						// Later candidates must beat these free slots, while the time test still
						// uses the base entry's heartbeat.
						availableTask=nextAvailable;
					}
				}
					
				// Stops after the first usable base entry, so one round of comparisons runs per
				// execution.
				break;
			}
			
			//更新redis中listHearBeat信息
			updateAPPStatus(listHearBeat);
			
			if (null!=serverId) {
				logger.info("调度服务编号["+serverId+"],负载最小,已重新排序调度队列");
			}
		}
		catch (Exception e) {
			logger.error("定时监控后台调度服务出现异常："+e);
		}
	}
	
	/**
	 * 
	 * @Description 重新更新APP信息
	 * @param listHearBeat
	 */
	 private void updateAPPStatus(List<APPManageServerBean> listHearBeat)
	 {
		APPManageServerBean appManageServerBean = null;
			
		try
		
		{
			
			Iterator<APPManageServerBean> hearBeartIter = listHearBeat.iterator();
				
			while(hearBeartIter.hasNext())
			{
				
				appManageServerBean = hearBeartIter.next();
					
				logger.info("调度服务编号["+appManageServerBean.getServerId()+"]重连次数:"+appManageServerBean.getReconnectNums());
					
				//重连次数达到3次则视为作废的服务并移除
				if(3<=appManageServerBean.getReconnectNums())
				{
					logger.info("调度服务编号["+appManageServerBean.getServerId()+"]是作废的服务,从队列里移除");
					// Removal comes before cleanup, so a server whose cleanup fails is still left
					// out of the saved list.
					hearBeartIter.remove();
					cleanDisCardAPP(appManageServerBean);
				}
					
			}
			
			// Saves the whole list, including the states and reordering set in execute, even when
			// nothing was removed.
			RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE, listHearBeat);

		}
		catch (Exception e) {

			logger.error("error", e);

		}
	}
	 
	 /**
	 * 
	 * @Description 清理废弃APP
	 * @param appManageServerBean
	 */
	 private void cleanDisCardAPP(APPManageServerBean appManageServerBean)
	 {
		BaseModule baseModule = null;
		
		try {

			String serverId = appManageServerBean.getServerId();

			String dataId = null;

			int etlType = 0;

			baseModule = new BaseModule();
			// 更新正在执行的队列数据的状态
			LinkedList<ETLBean> queueRunTask = appManageServerBean.getQueueRunTask();
				
			if (null!=queueRunTask&&!queueRunTask.isEmpty()) {
					
				logger.info("调度服务编号["+serverId+"],正在执行的队列数量：" + queueRunTask.size()+",置为失败");
					
				//更新正在执行的
				for (ETLBean etlBean : queueRunTask) 
				{
					etlType = etlBean.getEtlType();
					dataId = etlBean.getDataId();
					
					// Types 1, 2, 3 and 6 mark the task's dataId failed in their own table; other
					// types are left untouched.
					switch (etlType) 
					{
					
						// 重置 MODSRC_FILE_INFO(模版文件信息)
						case 1:
							baseModule.getDAO().update("AppConfigDataMapper.updateImportFileRuntoFail",dataId);
							break;
							
						// 重置 DATA_IMP_INFO(数据表上传表信息)
						case 2:
							baseModule.getDAO().update("AppConfigDataMapper.updateImportTableRuntoFail",dataId);
							break;
							
						// 重置数据链接信息
						case 3:
							baseModule.getDAO().update("AppConfigDataMapper.updateDataLinkRuntoFail",dataId);
							break;
							
						// API数据表信息
						case 6:
							baseModule.getDAO().update("AppConfigDataMapper.updateApiTableRuntoFail",dataId);
							break;
							
						// 其他类型不处理
						default:
							break;
						}
					}
				}else{
					logger.info("调度服务编号["+serverId+"],正在执行的队列为空");
				}
			
				//设置已经删除，当下不调度该服务
				appManageServerBean.setServerStatus("0");//设置删除状态
				//将停用的APP状态更新到库里
				baseModule.getDAO().update("AppManageMapper.updateDiscardAPP",appManageServerBean);
				//删除kafka主题
				TopicUtil topicUtil = new TopicUtil();
				// Only the log message depends on whether deleting the topic named after the
				// server id succeeded.
				boolean retVal=topicUtil.deleteTopic(DynamicParam.KAFKA_ZOOKEEPER_SERVER, serverId);
					
				if (retVal)
				{
					logger.info("删除kafka主题[" + serverId + "]成功");
				}else{
					logger.info("删除kafka主题[" + serverId + "]失败");
				}
				
		} catch (Exception e) {
				
			// A failed DAO update or topic deletion skips this server's remaining steps, and
			// because the entry was already dropped from the list, this job does not retry them
			// once the list is saved.
			logger.error("error", e);
			
		}finally{
			baseModule=null;
		}
	 }

}
