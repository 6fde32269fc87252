/*
 * Holds the process-wide communication mode and the two values it can take.
 */
package org.bi.util;

/**
 * 系统常量
 * 
 */
public class Constant {

	/**
	 * 通讯方式（rpc / kafka），启动时由web.xml的NET_TYPE参数设置
	 */
	public static String NET_TYPE = null;

	/**
	 * 通讯方式枚举
	 */
	public enum NetTypeEnum {
		/**
		 * Each constant carries its lowercase string form, such as "kafka", through getValue.
		 */
		RPC("rpc"), KAFKA("kafka");

		private String value;

		private NetTypeEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
