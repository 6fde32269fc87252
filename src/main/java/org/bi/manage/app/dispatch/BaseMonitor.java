/*
 * Base for monitors: subclasses supply start(). They share a logger named after the runtime
 * subclass and isImmediateExecute, which reports whether today's preset hour and minute has
 * already passed.
 */
package org.bi.manage.app.dispatch;

import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.DateUtil;

/**
 * 客户端监控管理
 * 
 */
public abstract class BaseMonitor {

	protected Logger logger = LogManager.getLogger(getClass());

	public abstract void start();

	/**
	 * 立即执行任务判断（判断scheduler 服务重启时间是否大于预设时间）
	 * 
	 * @param hour
	 *            小时
	 * @param minute
	 *            分
	 * @return 当前时间已超过今天的预设时间时为true
	 */
	public boolean isImmediateExecute(int hour,int minute) {
		boolean retVal = false;
		String today = DateUtil.getDate();
		long delayTime = 0;
		Date nowDate = new Date();
		// Zero-padding turns hour 9 and minute 5 into 09:05, which matches the HH:mm part of the
		// pattern.
		String hourStr = String.format("%02d", hour);
		String minuteStr = String.format("%02d", minute);
		Date stateDate = DateUtil.formatStrToDate(today + " " + hourStr + ":" + minuteStr + ":00",
				"yyyy-MM-dd HH:mm:ss");
		delayTime = stateDate.getTime() - nowDate.getTime();
		// A negative delay means the preset time is behind now. For example, a preset of 02:00
		// checked at 08:30 gives true, and the same preset checked at 01:00 gives false.
		if (0 > delayTime) {
			retVal = true;
		}
		return retVal;
	}
}
