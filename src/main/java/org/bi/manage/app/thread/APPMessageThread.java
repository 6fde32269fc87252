/*
 * Parses one JSON message whose integer cmd picks the work and whose string key names an APP
 * dispatch service. For a receipt (cmd 50), updateAPPRunTask takes the finished task ids out of
 * that service's running queue and lowers its running count. For a heartbeat (cmd 100), heartbeat
 * moves the service's heartbeat times forward or, if it is new, has registerAPP build, store and
 * record it. Both paths read and write the service list cached in Redis under
 * KAFKA_HEARTBEAT_CACHE. After a heartbeat the monitor's job is started if it has none yet.
 */
package org.bi.manage.app.thread;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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
import org.bi.manage.app.dispatch.KafkaAPPMonitor;
import org.bi.manage.param.DynamicParam;
import org.bi.redis.RedisManage;
import org.bi.util.DateUtil;
import org.bi.webbace.util.mybatis.BaseModule;

public class APPMessageThread {
	private Logger logger = LogManager.getLogger(this.getClass());
	
	//KPI调度器(客户端)
	private KafkaAPPMonitor appMonitor = null;
	
	//数据包内容
	private String json = null;
	
	public APPMessageThread(KafkaAPPMonitor appMonitor,String json){
		this.appMonitor = appMonitor;
		this.json = json;
	}
	
	/**
	 * 处理接收APP调度服务返回的服务心跳包及回执包
	 * 功能：1、接收APP调度服务注册到流量调度服务、2、接收APP调度服务返回的回执包
	 */
	public void run() {
		try{
			JSONObject jsonObject = JSONObject.parseObject(json);
			
			// A missing or non-numeric cmd throws here and is only logged by the catch below; cmd
			// values other than 50 and 100 match no case and do nothing.
			int cmd = Integer.valueOf(jsonObject.getString("cmd"));
			String key = jsonObject.getString("key");
			logger.info("收到的数据包:"+jsonObject.toJSONString());
			switch(cmd){
			case 50://回执包，ACK包
				// For a receipt, packet is an array of objects, each carrying a dataId and an
				// etlType.
				JSONArray array = jsonObject.getJSONArray("packet");
				updateAPPRunTask(key,array);
				break;
			case 100://心跳包
				heartbeat(key);
				break;
			}
		}catch(Exception e){
			logger.error("error",e);
		}
	}
	
	/**
	 * 根据APP返回的回执包对象，更新完成任务，从正在执行队列中删除、修改APP调度服务的调度状态
	 * @param appAddress	appManque返回的应用在集群中的地址
	 * @param array			运行完成的任务
	 */
	private void updateAPPRunTask(String appAddress,JSONArray array){
		APPManageServerBean appManageServerBean = null; //调度服务
		List<APPManageServerBean> listHearBeat = RedisManage.getList(DynamicParam.KAFKA_HEARTBEAT_CACHE,APPManageServerBean.class);//APP调度服务
		if(null == listHearBeat || listHearBeat.isEmpty()){
			return;	//缓存中没有APP调度服务
		}
		
		ETLBean runETLBean = null;//调度服务正在执行的任务
		ETLBean finishETLBean = null;//调度服务完成的任务
		LinkedList<ETLBean> queueRunTask = null;//调度服务正在执行的队列
		LinkedList<ETLBean> queueFinishTask = new LinkedList<ETLBean>();//完成的任务队列
		JSONObject jSONObject = null;
		for(Object ob:array){
			jSONObject = JSONObject.parseObject(ob.toString());
			finishETLBean =  new ETLBean();
			// A missing dataId or etlType throws, which abandons the whole receipt before the
			// cache is touched.
			finishETLBean.setDataId(jSONObject.get("dataId").toString());
			finishETLBean.setEtlType(Integer.valueOf(jSONObject.get("etlType").toString()));
			// push adds at the head, so the finished queue holds the receipt in reverse order;
			// this does not matter because each id is matched on its own.
			queueFinishTask.push(finishETLBean);
		}
		Iterator<ETLBean> runIter = null;
		Iterator<ETLBean> finishIter = queueFinishTask.iterator();
		int oldTaskRunNum = 0;//原先运行任务数
		int newTaskRunNum = 0;//运行完成后，正在执行的任务数
		int taskRunNum = 0;//从正在执行的队列里移除的任务数
		String finishDataId = null;//完成的任务编号
		String runDataId = null;//正在的任务编号
		for(int i=0;i<listHearBeat.size(); i++){
			appManageServerBean = listHearBeat.get(i);
			
			if(appAddress.equals(appManageServerBean.getServerId()))//找到对应的APP调度服务
			{
				queueRunTask = appManageServerBean.getQueueRunTask();
				// A matching service with no running tasks is skipped and its cached entry is left
				// as it is.
				if(null == queueRunTask || queueRunTask.isEmpty()){
					continue;// APP调度准备停止服务
				}
				while(finishIter.hasNext()){//从已完成的任务列表中循环遍历出数据编号
					runETLBean = finishIter.next();
					finishDataId = runETLBean.getDataId();
					runIter = queueRunTask.iterator();
					while(runIter.hasNext()){//从正在运行的任务列表中找到要删除的任务
						runETLBean = runIter.next();
						runDataId = runETLBean.getDataId();
						// Only the first running entry with an equal id is removed, so a finished
						// id that is not running changes nothing and does not lower the count.
						if(finishDataId.equals(runDataId)){
							runIter.remove();
							taskRunNum++;
							logger.info("调度服务编号["+appAddress+"],数据编号:"+finishDataId+",已经完成调度,从正在执行的队列里移除");
							break;
						}
					}
				}
				
				//更新正在执行的任务数
				oldTaskRunNum = appManageServerBean.getTaskRunNum();
				// Only tasks removed above count. Example: a receipt listing 3 tasks, 2 of them still
				// running, on a service whose count is 5, leaves a count of 3.
				newTaskRunNum = oldTaskRunNum - taskRunNum;
				appManageServerBean.setTaskRunNum(newTaskRunNum);
				logger.info("更新调度服务编号["+appAddress+"],正在运行任务数:"+newTaskRunNum);
				
				// The changed entry is written back at index i of the cached list, and the return
				// means later entries with the same server id are not looked at.
				RedisManage.modList(DynamicParam.KAFKA_HEARTBEAT_CACHE,i,appManageServerBean);
				return;
			}
		}
	}
	
	/**
	 * 处理APP调度服务的心跳包
	 * @param appAddress	appManque返回的应用在集群中的地址
	 */
	
	private synchronized void heartbeat(String appAddress){
		boolean registerAPPFlag = false;
		logger.info("心跳包处理");
		int exist = 0;//存在标识，0代表不存在
		APPManageServerBean appManageServerBean = null; //调度服务
		HeartbeatBean heartbeatBean = null; //心跳包
		List<APPManageServerBean> listHearBeat = RedisManage.getList(DynamicParam.KAFKA_HEARTBEAT_CACHE,APPManageServerBean.class);//APP调度服务
		if(null != listHearBeat){//缓存中存在APP调度服务
			Date now = new Date();
			for(int i=0;i < listHearBeat.size(); i++){
				appManageServerBean = listHearBeat.get(i);
				heartbeatBean = appManageServerBean.getHeartbeatBean();
				
				// appAddress is the message key; a null key throws here and is only logged by run.
				if(appAddress.equals(appManageServerBean.getServerId()))
				{
					// oldTime takes the previous newTime, so the pair spans the last two
					// heartbeats. Only the matched entry's times move.
					heartbeatBean.setOldTime(heartbeatBean.getNewTime());
					heartbeatBean.setNewTime(now);
					exist = 1;
					logger.info("调度服务编号["+appAddress+"],已在缓存");
					registerAPPFlag = true;
					RedisManage.modList(DynamicParam.KAFKA_HEARTBEAT_CACHE,i,appManageServerBean);
					break;
				}
			}
			
			// No entry matched, so the service is registered into the list that was just read.
			if(0 == exist){//不存在则注册
				registerAPPFlag = registerAPP(appAddress,listHearBeat);
			}
		}else{
			// Nothing is cached under the key yet, so registerAPP starts a new list.
			registerAPPFlag = registerAPP(appAddress,null);
		}
		
		// The job is started only while the monitor's scheduler is still null, so later heartbeats
		// do not start it again.
		if(registerAPPFlag && null == appMonitor.scheduler){//启动调度
			appMonitor.startJob();
		}
	}
	
	/**
	 * 注册调度服务
	 * @param appAddress		应用在集群中地址
	 * @param listHearBeat		缓存中的调度服务
	 * @return 是否已加入缓存
	 */
	private boolean registerAPP(String appAddress,List<APPManageServerBean> listHearBeat){
		boolean addFlag = false;
		boolean retVal = false;
		logger.info("调度服务编号["+appAddress+"],加入缓存");
		Date now = new Date();
		//组装心跳包
		HeartbeatBean heartbeatBean = new HeartbeatBean();
		heartbeatBean.setNewTime(now);
		heartbeatBean.setOldTime(now);
		heartbeatBean.setState("1");
		
		
		//组装调度服务
		APPManageServerBean appManageServerBean = new APPManageServerBean();
		appManageServerBean.setServerId(appAddress);
		appManageServerBean.setRegisterTime(DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss"));
		appManageServerBean.setHeartbeatBean(heartbeatBean);
		appManageServerBean.setTaskNum(50);
		appManageServerBean.setTaskRunNum(0);
		appManageServerBean.setTaskSuccNum(0);
		appManageServerBean.setTaskFailNum(0);
		appManageServerBean.setDispatchStatus("1");
		appManageServerBean.setServerStatus("1");
		
		//调度服务加入到缓存
		if(null == listHearBeat){
			listHearBeat = new ArrayList<APPManageServerBean>();
		}
		
		BaseModule baseModule = new BaseModule();
		// The number of database rows for this server id picks the path: with none, a row is
		// inserted and a topic named after the address is created. A null count throws here.
		Integer count = baseModule.getDAO().selectOne("AppManageMapper.selectAPPServerByServerId", appAddress);
		if(0 == count.intValue()){//数据库中不存在，更新数据库
			baseModule.getDAO().insert("AppManageMapper.insertAPPServer", appManageServerBean);
			//创建主题
			TopicUtil topicUtil=new TopicUtil();
			retVal = topicUtil.createTopic(DynamicParam.KAFKA_ZOOKEEPER_SERVER, appAddress);
			if(retVal){
				// On topic success the entry goes to the front of the list, and addFlag keeps the
				// add below from running a second time.
				listHearBeat.add(0,appManageServerBean);
				logger.info("注册调度服务成功,编号["+appAddress+"]");
				addFlag = true;
			}else{
				logger.error("创建调度服务失败,编号["+appAddress+"]");
			}
		}	
		
		// The entry is still added when the row already existed or topic creation failed, and
		// retVal is set to true. So every call that gets this far returns true.
		if(false == addFlag){//尚未加入时放入到队列里
			listHearBeat.add(0,appManageServerBean);
			retVal = true;
		}
		// The whole list is written back under the heartbeat key, replacing what was cached.
		RedisManage.set(DynamicParam.KAFKA_HEARTBEAT_CACHE,listHearBeat);
		appManageServerBean = null;
		baseModule = null;
		return retVal;
	}
}
