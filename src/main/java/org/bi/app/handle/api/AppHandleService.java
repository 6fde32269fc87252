package org.bi.app.handle.api;

/**
 * 管理端与APP端共用的处理服务接口（RPC方式）
 * 
 */
public class AppHandleService {

	/**
	 * 每个方法的参数为待处理数据的JSON（或任务标识），调用失败时抛出异常
	 */
	public interface Iface {

		// 文件导入
		void loadFileToDB(String json) throws Exception;

		// 数据表导入
		void loadTableToDB(String json) throws Exception;

		// 数据关联
		void loadDataLinktoDB(String json) throws Exception;

		// 接口表导入
		void loadApiToDB(String json) throws Exception;

		// 报表导入
		void loadReportToDB(String json) throws Exception;

		// 文件下载
		void downLoadFile(String json) throws Exception;

		// 每日处理
		void everyDayDispose(String key) throws Exception;

		// 账单处理
		void billDispose(String key) throws Exception;

		// 表属性时间更新
		void tableTimeDispose(String key) throws Exception;
	}
}
