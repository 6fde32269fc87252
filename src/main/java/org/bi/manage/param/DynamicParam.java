/*
 * Keeps system settings as public static fields with built-in defaults and overwrites them from
 * the database when the class is first loaded. The static block comes after the field
 * initializers, so each default is set first and then replaced by any parameter row whose code
 * names a public field. Values are read and changed by field name through reflection.
 * getParamValue returns a field as text, and modifyParamValue parses text into the field's
 * primitive type or stores it as a String. Because the fields are static, a change is seen by
 * every later reader in the process.
 */
package org.bi.manage.param;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.SysParamBean;
import org.bi.webbace.util.mybatis.MybatisDao;

public class DynamicParam {
	private static Logger logger = LogManager.getLogger(DynamicParam.class);

	//******以下是用户登录加解密的签名算法参数********
	public static boolean IS_MD5_ENCRYPTED = true;

	//******以下是模型表导入数据计算参数********
	public static int PREIOD_TABLE_IMPORT_INTERVAL = 30;//表和规则从模型表中进行导入的间隔时间,单位是秒
	
	//******以下是表导入数据计算参数********
	public static int TABLE_IMPORT_INTERVAL = 10;//表和规则从任务表中进行导入的间隔时间,单位是秒
	
	//******以下是文件导入数据计算参数********
	public static int FILE_IMPORT_INTERVAL = 10;//文件读取计算结果间隔时间,单位是秒
	
	//******以下是数据连接计算参数********
	public static int DATALINK_IMPORT_INTERVAL = 10;//数据连接读取计算结果间隔时间,单位是秒
	
	//******以下是数据指标时间间隔********
	public static int TABLE_TIME_INTERVAL = 60;//取KPI关联表时间间隔,单位是分钟
	
	//*****系统属性配置
	public static String KAFKA_ZOOKEEPER_SERVER = "192.168.11.201:2181";			//zookeeper信息，用于创建主题
	public static String KAFKA_METADATA_BROKER_LIST = "192.168.11.201:9092";	//kafka信息，包括ip地址端口号
	public static String KAFKA_HEARTBEAT_TOPIC = "KAFKA_HEARTBEAT_TOPIC";		//APP心跳回执主题
	public static String KAFKA_HEARTBEAT_CACHE = "KAFKA_HEARTBEAT_CACHE";		//APP心跳回执缓存key
	public static int KAFKA_HEARTBEAT_INTERVAL = 60;							//服务心跳发送时间间隔,单位是秒
	public static int KAFKA_HEARTBEAT_INTERVAL_OFFSET = 70;						//服务心跳检测偏差,单位是秒
	
	public static String KAFKA_BUSINESS_TOPIC = "KAFKA_BUSINESS_TOPIC";			//接口服务客户端主题
	public static String KAFKA_APP_ACK_TOPIC = "KAFKA_APP_ACK_TOPIC";			//客户端回执主题
	public static String KAFKA_APP_TOKEN = "KAFKA_APP_TOKEN";					//APP+数据编号key
	public static int KAFKA_AUTO_COMMIT_INTERVAL = 1000; 						//偏移量自动更新时间间隔
	public static int KAFKA_ZOOKEEPER_SESSION_TIMEOUT = 5000;					//超时时间
	public static int KAFKA_ZOOKEEPER_SYNC_TIME = 2000;							//检查时间
	
	public static int APP_DISTRIBUTED_DISPATCH = 0;						//开启客户端分布式调度的最小数量,0代表不开启；1代表开启

	//******每天更新表相关维度********
	public static int EVERYDAY_UPDATA_HOUR = 1;				//维度表更新  小时
	public static int EVERYDAY_UPDATA_MINUTE = 30;				//维度表更新  分钟
	
	//******日账单更新********
	public static int BILL_UPDATA_HOUR = 23;				//日账单表更新  小时
	public static int BILL_UPDATA_MINUTE = 0;			//日账单表更新  分钟
	
	//******删除文件夹指定天数的文件********
	public static int FILE_OVERTIME_DAYS = 7;			//过期文件天数
	
	// 装载动态参数
	static {
		// 初始化动态参数
		initDynamicParam();
	}

	/**
	 * 初始化系统的动态参数信息。
	 */
	private static void initDynamicParam() {
		// A failure in the query or in a cast is caught below, so class loading still finishes and
		// the defaults stay in place.
		SqlSession dao = MybatisDao.getDAO();
		logger.info("--开始初始化系统的动态参数信息。");
		try {
			@SuppressWarnings("unchecked")
			List<Object> dataList = dao.selectList("BaceMapper.selectParam",
					"BI_WEB_MANAGE");
			if (null != dataList && dataList.size() > 0) {
				SysParamBean sysBean = null;

				for (int i = 0; i < dataList.size(); i++) {
					sysBean = (SysParamBean) dataList.get(i);
					// Each row goes through modifyParamValue, which logs and skips unknown codes
					// or values that fail to parse, so one bad row does not stop the others.
					modifyParamValue(sysBean.getParamCode(),
							sysBean.getParamValue());
				}
			}
		} catch (Exception e) {
			logger.error("初始化系统的动态参数信息时出现错误：", e);
		}
		logger.info("--初始化系统的动态参数信息结束。");
	}

	/**
	 * 检查类中是否存在某参数
	 * 
	 * @param paramCode
	 *            参数代码
	 * @return 查询结果
	 */
	public static boolean checkParamCode(String paramCode) {
		boolean isSucc = false;
		Field paramField = null;

		try {
			// getField finds only public fields, and an unknown name throws NoSuchFieldException,
			// which lands in the catch and leaves the result false.
			paramField = DynamicParam.class.getField(paramCode);

			if (paramField != null) {
				isSucc = true;
			}
		} catch (Exception e) {
			logger.error("类中不存在参数：" + paramCode);
		}

		return isSucc;
	}

	/**
	 * 获取类某参数的值
	 * 
	 * @param paramCode
	 *            参数代码
	 * @return 参数值
	 */
	public static String getParamValue(String paramCode) {
		String paramValue = null;
		Field paramField = null;

		try {
			paramField = DynamicParam.class.getField(paramCode);

			if (paramField != null) {
				String propertyType = paramField.getGenericType().toString();// 获取属性的类型

				// For a static field the object passed to get is ignored, so the type string only
				// fills that argument. Primitive values come back boxed and are turned into text,
				// for example 60 becomes "60".
				Object valueObject = paramField.get(propertyType);

				paramValue = (null == valueObject ? null : valueObject
						.toString());
			}
		} catch (Exception e) {
			logger.error("获取参数信息时出现错误：", e);
		}

		return paramValue;
	}

	/**
	 * 修改参数值。
	 * 
	 * @param paramCode
	 *            参数代码
	 * @param paramValue
	 *            参数值
	 * @return true：成功、false：失败
	 */
	public static boolean modifyParamValue(String paramCode, String paramValue) {
		boolean isSucc = false;
		Field paramField = null;

		try {
			paramField = DynamicParam.class.getField(paramCode);

			if (paramField != null) {
				logger.info("参数" + paramCode + "修改前的值为："
						+ paramField.get(paramCode));

				String propertyType = paramField.getGenericType().toString();// 获取属性的类型

				// The type string is the field's declared type, for example "int" for
				// TABLE_TIME_INTERVAL, so "90" goes through Integer.parseInt and setInt. A
				// non-numeric value throws, the catch logs it, and false is returned with the
				// field unchanged.
				if ("double".equals(propertyType)) {
					paramField.setDouble(paramCode,
							Double.parseDouble(paramValue));
				} else if ("float".equals(propertyType)) {
					paramField
							.setFloat(paramCode, Float.parseFloat(paramValue));
				} else if ("int".equals(propertyType)) {
					paramField.setInt(paramCode, Integer.parseInt(paramValue));
				} else if ("short".equals(propertyType)) {
					paramField
							.setShort(paramCode, Short.parseShort(paramValue));
				} else if ("long".equals(propertyType)) {
					paramField.setLong(paramCode, Long.parseLong(paramValue));
				} else if ("boolean".equals(propertyType)) {
					// parseBoolean gives true only for "true" in any letter case, so any other
					// text, even "1", sets the field to false.
					paramField.setBoolean(paramCode,
							Boolean.parseBoolean(paramValue));
				} else {
					// Every remaining field in this class is a String, which receives the raw
					// text; a null value sets it to null.
					paramField.set(paramCode, paramValue);
				}

				isSucc = true;

				logger.info("参数" + paramCode + "值修改成功，修改后的值为：" + paramValue);
			} else {
				logger.error("参数" + paramCode + "在系统程序中不存在！");
			}
		} catch (Exception e) {
			logger.error("修改参数" + paramCode + "的值为：" + paramValue + "时出现错误："
					+ e.toString());
		}

		return isSucc;
	}
}
