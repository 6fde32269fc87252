/*
 * Holds the latest and previous heartbeat times with a state flag; DistributeMessage skips a
 * service whose state is "0".
 */
package org.bi.kafka.bean;

import java.util.Date;

/**
 * 心跳包实体，保存最近两次心跳时间及服务状态
 * 
 */
public class HeartbeatBean {

	// 最近一次心跳时间
	private Date newTime;

	// 上一次心跳时间
	private Date oldTime;

	// 状态：1正常、0异常
	private String state;

	public Date getNewTime() {
		return newTime;
	}

	public void setNewTime(Date newTime) {
		this.newTime = newTime;
	}

	public Date getOldTime() {
		return oldTime;
	}

	public void setOldTime(Date oldTime) {
		this.oldTime = oldTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
