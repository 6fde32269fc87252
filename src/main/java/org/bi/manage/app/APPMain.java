/*
 * Starts the background monitor that matches Constant.NET_TYPE: the RPC value selects
 * DefaultAPPMonitor, any other value selects KafkaAPPMonitor.
 */
package org.bi.manage.app;

import org.bi.manage.app.dispatch.BaseMonitor;
import org.bi.manage.app.dispatch.DefaultAPPMonitor;
import org.bi.manage.app.dispatch.KafkaAPPMonitor;
import org.bi.util.Constant;

/**
 * 后台应用启动
 * 
 */
public class APPMain {

	public static void start() {
		BaseMonitor appMonitor = null;
		// The constant goes in as the equals argument, so a null NET_TYPE falls through to the
		// Kafka branch instead of throwing.
		if (Constant.NetTypeEnum.RPC.getValue().equals(Constant.NET_TYPE)) {
			appMonitor = new DefaultAPPMonitor();
		} else {
			appMonitor = new KafkaAPPMonitor();
		}
		appMonitor.start();
	}
}
