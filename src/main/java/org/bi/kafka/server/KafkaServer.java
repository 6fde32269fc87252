package org.bi.kafka.server;

/**
 * kafka消息接收服务
 * 
 */
public interface KafkaServer {

	/**
	 * 开始接收消息
	 */
	public void receiveMessage();

	/**
	 * 停止接收消息
	 */
	public void shutDown();
}
