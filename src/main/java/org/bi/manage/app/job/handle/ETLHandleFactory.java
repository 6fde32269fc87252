/*
 * Picks the ETL handle for the configured network type: a new KafkaETLHandle when
 * Constant.NET_TYPE matches the Kafka value, otherwise a new DefaultETLHandle.
 */
package org.bi.manage.app.job.handle;

import org.bi.manage.app.job.handle.impl.DefaultETLHandle;
import org.bi.manage.app.job.handle.impl.KafkaETLHandle;
import org.bi.util.Constant;

/**
 * <p>etl操作工厂类</p>
 */
public final class ETLHandleFactory {
	public static IETLHandle openETLHandle(){
		IETLHandle eTLHandle = null;
		if(Constant.NetTypeEnum.KAFKA.getValue().equals(Constant.NET_TYPE)){
			eTLHandle = new KafkaETLHandle();
		}else{
			eTLHandle = new DefaultETLHandle();
		}
		return eTLHandle;
	}
}
