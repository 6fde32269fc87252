/*
 * Holds the state of one APP dispatch service as it is kept, serialized to JSON, in the Redis
 * heartbeat list. DistributeMessage reads the heartbeat state, dispatchStatus and serverStatus to
 * decide whether the service can take work. When it does, DistributeMessage appends the new tasks
 * to queueRunTask, adds their count to taskRunNum and writes the whole object back at the same
 * list index. serverId doubles as the Kafka topic that the service's data packets are sent to.
 */
package org.bi.bace;

import java.util.LinkedList;

import org.bi.kafka.bean.HeartbeatBean;

/**
 * APP调度服务实体，保存在redis的心跳缓存列表中
 * 
 */
public class APPManageServerBean {

	// 调度服务编号，也是其kafka主题名
	private String serverId;

	// 注册时间
	private String registerTime;

	// 停止时间
	private String discardTime;

	// 心跳包
	private HeartbeatBean heartbeatBean;

	// 可执行任务数
	private int taskNum;

	// 正在执行任务数
	private int taskRunNum;

	// 成功任务数
	private int taskSuccNum;

	// 失败任务数
	private int taskFailNum;

	// 连续心跳超时次数
	private int reconnectNums;

	// 调度状态，0不可调度
	private String dispatchStatus;

	// 服务状态，0已删除
	private String serverStatus;

	// 正在执行的任务队列
	private LinkedList<ETLBean> queueRunTask;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getDiscardTime() {
		return discardTime;
	}

	public void setDiscardTime(String discardTime) {
		this.discardTime = discardTime;
	}

	public HeartbeatBean getHeartbeatBean() {
		return heartbeatBean;
	}

	public void setHeartbeatBean(HeartbeatBean heartbeatBean) {
		this.heartbeatBean = heartbeatBean;
	}

	public int getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public int getTaskRunNum() {
		return taskRunNum;
	}

	/**
	 * DistributeMessage sets this to the old value plus the number of data ids it sends, so 2
	 * running tasks plus a 3-id packet gives 5.
	 */
	public void setTaskRunNum(int taskRunNum) {
		this.taskRunNum = taskRunNum;
	}

	public int getTaskSuccNum() {
		return taskSuccNum;
	}

	public void setTaskSuccNum(int taskSuccNum) {
		this.taskSuccNum = taskSuccNum;
	}

	public int getTaskFailNum() {
		return taskFailNum;
	}

	public void setTaskFailNum(int taskFailNum) {
		this.taskFailNum = taskFailNum;
	}

	public int getReconnectNums() {
		return reconnectNums;
	}

	public void setReconnectNums(int reconnectNums) {
		this.reconnectNums = reconnectNums;
	}

	public String getDispatchStatus() {
		return dispatchStatus;
	}

	public void setDispatchStatus(String dispatchStatus) {
		this.dispatchStatus = dispatchStatus;
	}

	public String getServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(String serverStatus) {
		this.serverStatus = serverStatus;
	}

	/**
	 * Can be null for an entry that has never been sent work; DistributeMessage creates the list
	 * and stores it back before adding tasks.
	 */
	public LinkedList<ETLBean> getQueueRunTask() {
		return queueRunTask;
	}

	public void setQueueRunTask(LinkedList<ETLBean> queueRunTask) {
		this.queueRunTask = queueRunTask;
	}

	/**
	 * Prints only the four fields needed to see which service was chosen and why; the heartbeat,
	 * counters and task queue are left out.
	 */
	@Override
	public String toString() {
		return "APPManageServerBean [serverId=" + serverId + "," + "taskRunNum=" + taskRunNum + ","
				+ "dispatchStatus=" + dispatchStatus + "," + "serverStatus=" + serverStatus + "]";
	}

}
