/*
 * Creates a new WebMonitor and starts it.
 */
package org.bi.manage.app;

import org.bi.manage.app.dispatch.WebMonitor;

/**
 * web应用启动
 * 
 */
public class WebMain {

	public static void start() {
		WebMonitor webMonitor = new WebMonitor();
		webMonitor.start();
	}

}
