package org.bi.kafka.iface;

/**
 * 接收kafka消息的回调接口
 * 
 */
public interface KafkaInterface {

	/**
	 * 收到一条消息时调用
	 * @param json	消息内容
	 */
	public void MessageCallback(String json);
}
