package org.bi.manage.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * DynamicParam: BI_WEB_MANAGE rows of the seeded parameter table override the defaults; modifyParamValue by type.
 */
public class DynamicParamTest {

	@Test
	public void loadsParameterRowsOverDefaults() {
		// seeded rows: the local broker and ZooKeeper instead of the addresses in the code, interval 10 over 60
		assertEquals("127.0.0.1:9092", DynamicParam.KAFKA_METADATA_BROKER_LIST);
		assertEquals("127.0.0.1:2181", DynamicParam.getParamValue("KAFKA_ZOOKEEPER_SERVER"));
		assertEquals(10, DynamicParam.KAFKA_HEARTBEAT_INTERVAL);
		// no row: the default stays
		assertEquals(7, DynamicParam.FILE_OVERTIME_DAYS);
	}

	@Test
	public void modifyParamValueSetsEachTypeAndRefusesBadInput() {
		int days = DynamicParam.FILE_OVERTIME_DAYS;
		boolean md5 = DynamicParam.IS_MD5_ENCRYPTED;
		String token = DynamicParam.KAFKA_APP_TOKEN;
		try {
			assertTrue(DynamicParam.modifyParamValue("FILE_OVERTIME_DAYS", "9"));
			assertEquals(9, DynamicParam.FILE_OVERTIME_DAYS);
			assertTrue(DynamicParam.modifyParamValue("IS_MD5_ENCRYPTED", "false"));
			assertFalse(DynamicParam.IS_MD5_ENCRYPTED);
			assertTrue(DynamicParam.modifyParamValue("KAFKA_APP_TOKEN", "TOKEN_X"));
			assertEquals("TOKEN_X", DynamicParam.KAFKA_APP_TOKEN);

			assertFalse(DynamicParam.checkParamCode("NO_SUCH_PARAM"));
			assertFalse(DynamicParam.modifyParamValue("NO_SUCH_PARAM", "1"));
			assertFalse(DynamicParam.modifyParamValue("FILE_OVERTIME_DAYS", "nine"));
			assertEquals(9, DynamicParam.FILE_OVERTIME_DAYS);
		} finally {
			DynamicParam.FILE_OVERTIME_DAYS = days;
			DynamicParam.IS_MD5_ENCRYPTED = md5;
			DynamicParam.KAFKA_APP_TOKEN = token;
		}
	}
}
