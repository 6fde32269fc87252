/*
 * Runs scheduled ETL jobs that find pending work rows in the database and hand them to a remote
 * AppHandleService over RPC. Each batch job follows the same order: query the waiting rows through
 * a fresh BaseModule, mark each row in progress and persist that, serialize all rows into one JSON
 * array, then make a single RPC call with the array string. If anything throws along the way,
 * every fetched row is given a failure state and the error is logged, not rethrown. The daily,
 * billing and table-time jobs skip the database and send only a fixed job code.
 */
package org.bi.manage.app.job.handle.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asiainfo.net.rpc.factory.RpcClientFactory;

import java.util.List;

import org.bi.app.handle.api.AppHandleService;
import org.bi.manage.app.bean.openapi.ApiTableBean;
import org.bi.bace.DataLinkBean;
import org.bi.manage.app.bean.config.DownLoadLogBean;
import org.bi.manage.app.bean.config.FileConfigBean;
import org.bi.manage.app.bean.config.ReportImportBean;
import org.bi.manage.app.bean.config.TableConfigBean;
import org.bi.manage.app.job.handle.AbstractETLHandle;
import org.bi.webbace.util.mybatis.BaseModule;

/**
 * 
 * etl信息处理子进程
 *
 */
public class DefaultETLHandle extends AbstractETLHandle {

	/**
	 * Scheduled file-import job; an empty or null result from ETLMapper.selectWaitImportFile ends
	 * the run without opening an RPC channel.
	 */
	@Override
	public void loadFileToDB() {
		
		logger.info("定时导入文件job开始运行！");
		
		List<FileConfigBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			//查询待导入的文件
			listWait = baseModule.getDAO().selectList("ETLMapper.selectWaitImportFile");

			// With no waiting rows there is nothing to mark or send, so no RPC call is made in
			// that case.
			if(null != listWait && !listWait.isEmpty()){
				
				JSONArray jSONArray = new JSONArray();
				JSONObject jSONObject = null;
				// Each bean is set to "2" and saved before it is converted, so the JSON sent to
				// the remote service already carries the in-progress state.
				for(FileConfigBean fileConfigBean:listWait){
					//将该文件状态改为2
					fileConfigBean.setImportState("2");
					updateStateFile(fileConfigBean, baseModule);
					jSONObject = (JSONObject) JSON.toJSON(fileConfigBean);
					jSONArray.add(jSONObject);
				}
				// The complete payload is logged before the call, so a failed batch can be traced
				// from the logs.
				logger.info(String.format("loadFileToDB数据包[%s]",jSONArray.toJSONString()));
			
				//调rpc接口
				AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
						AppHandleService.Iface.class.getName());
				// The whole batch goes in one call as one JSON string; if the call throws, the
				// catch below marks every row in the batch as failed.
				appHandleService.loadFileToDB(jSONArray.toJSONString());
				
			}
		} catch (Exception e) {
			//将该文件状态改为7-导入异常
			if(null != listWait){
				// Every fetched row gets "7", including rows the loop had not yet reached; for
				// example, if the second of three updates throws, all three end up as "7".
				for(FileConfigBean fileConfigBean:listWait){
					fileConfigBean.setImportState("7");
					updateStateFile(fileConfigBean, baseModule);
				}
			}
			// The exception is swallowed after logging, so the scheduler sees a normal return.
			logger.error("error",e);
		}finally {
			listWait = null;
			baseModule = null;
		}
		
	}

	/**
	 * Table-import job with the same mark, send and fail flow as the file import, but it uses
	 * table rows and passes an explicit null parameter to the query.
	 */
	@Override
	public void loadTableToDB() {
		
		logger.info("定时导入表job开始运行！");
		
		List<TableConfigBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			//查询待导入的表
			listWait = baseModule.getDAO().selectList("ETLMapper.selectWaitImportTable",null);

			if(null != listWait && !listWait.isEmpty()){
				
				JSONArray jSONArray = new JSONArray();
				JSONObject jSONObject = null;
				for(TableConfigBean tableConfigBean:listWait){
					//将该表状态改为2
					tableConfigBean.setImportState("2");
					updateImportTableState(tableConfigBean, baseModule);
					jSONObject = (JSONObject) JSON.toJSON(tableConfigBean);
					jSONArray.add(jSONObject);
				}
				logger.info(String.format("loadTableToDB数据包[%s]",jSONArray.toJSONString()));
			
				//调rpc接口
				AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
						AppHandleService.Iface.class.getName());
				appHandleService.loadTableToDB(jSONArray.toJSONString());
				
			}
		} catch (Exception e) {
			//将该表状态改为7-导入异常
			if(null != listWait){
				for(TableConfigBean tableConfigBean:listWait){
					tableConfigBean.setImportState("7");
					updateImportTableState(tableConfigBean, baseModule);
				}
			}
			logger.error("error",e);
		}finally {
			
			listWait = null;
			baseModule = null;
		}
		
	}

	/**
	 * Data-link job; the same flow applies to the runState field instead of importState, with "2"
	 * before the send and "7" on error.
	 */
	@Override
	public void loadDataLinktoDB() {
		
		logger.info("定时数据关联job开始运行！");
		
		List<DataLinkBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			//查询待运行的数据关联
			listWait = baseModule.getDAO().selectList("ETLMapper.selectWaitDataLink",null);

			if(null != listWait && !listWait.isEmpty()){
				
				JSONArray jSONArray = new JSONArray();
				JSONObject jSONObject = null;
				for(DataLinkBean dataLinkBean:listWait){
					//将该数据关联状态改为2
					dataLinkBean.setRunState("2");
					updateStateDataLink(dataLinkBean,baseModule);
					jSONObject = (JSONObject) JSON.toJSON(dataLinkBean);
					jSONArray.add(jSONObject);
				}
				logger.info(String.format("loadDataLinktoDB数据包[%s]",jSONArray.toJSONString()));
			
				//调rpc接口
				AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
						AppHandleService.Iface.class.getName());
				appHandleService.loadDataLinktoDB(jSONArray.toJSONString());
				
			}
		} catch (Exception e) {
			//将该数据关联状态改为7-异常
			if(null != listWait){
				for(DataLinkBean dataLinkBean:listWait){
					dataLinkBean.setRunState("7");
					updateStateDataLink(dataLinkBean,baseModule);
				}
			}
			logger.error("error",e);
		}finally {
			listWait = null;
			baseModule = null;
		}
	
	}

	/**
	 * Sends only the fixed code EVERYDAYJOB; errors are logged, and the end message is logged
	 * whether or not the call succeeded.
	 */
	@Override
	public void everyDayDispose() {
		
		logger.info("每日更新后台调度服务开始运行！");
		
		try {
			AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
					AppHandleService.Iface.class.getName());
			appHandleService.everyDayDispose("EVERYDAYJOB");
		} catch (Exception e) {
			logger.error("error",e);
		}
		
		logger.info("每日更新后台调度服务结束运行！");
		
	}

	/**
	 * Billing settlement trigger that sends the fixed code BILLJOB; it touches no database state,
	 * so a failure leaves only a log entry.
	 */
	@Override
	public void billDispose() {
		
		logger.info("积分结算后台调度服务开始运行！");
		
		try {
			AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
					AppHandleService.Iface.class.getName());
			appHandleService.billDispose("BILLJOB");
		} catch (Exception e) {
			logger.error("error",e);
		}
		
		logger.info("积分结算后台调度服务结束运行！");

	}

	/**
	 * Download job; it uses its own state codes, setting "1" before the send and "4" on failure,
	 * which differ from the import jobs' "2" and "7".
	 */
	@Override
	public void downLoadFile() {
		
		logger.info("文件下载定时job开始运行！");
		
		List<DownLoadLogBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			
			listWait = baseModule.getDAO().selectList("ETLMapper.selectDownLoad");

			if(null != listWait && !listWait.isEmpty()){
				
				JSONArray jSONArray = new JSONArray();
				JSONObject jSONObject = null;
				for(DownLoadLogBean downLoadLogBean:listWait){
					// The state is saved per row before serialization, as in the import jobs, so
					// the payload reflects the updated state.
					downLoadLogBean.setFileState("1");
					updateStateDownLoad(downLoadLogBean, baseModule);
					jSONObject = (JSONObject) JSON.toJSON(downLoadLogBean);
					jSONArray.add(jSONObject);
				}
				logger.info(String.format("downLoadFile数据包[%s]",jSONArray.toJSONString()));
			
				//调rpc接口
				AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
						AppHandleService.Iface.class.getName());
				appHandleService.downLoadFile(jSONArray.toJSONString());
				
			}
		} catch (Exception e) {
			// All fetched downloads get "4" on any exception, whether it came from a state update
			// or from the RPC call.
			if(null != listWait){
				for(DownLoadLogBean downLoadLogBean:listWait){
					downLoadLogBean.setFileState("4");
					updateStateDownLoad(downLoadLogBean, baseModule);
				}
			}
			logger.error("error",e);
		}finally {
			listWait = null;
			baseModule = null;
		}
		
		
	}

	/**
	 * API-table import job; it follows the same mark "2", send, and mark "7" on failure sequence
	 * through updateStateApi.
	 */
	@Override
	public void loadApiToDB() {
		
		logger.info("定时导入接口表job开始运行！");
		
		List<ApiTableBean> listWaitApi = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			//查询待导入的接口表
			listWaitApi = baseModule.getDAO().selectList("ETLMapper.selectWaitApiTable",null);

			if(null != listWaitApi && !listWaitApi.isEmpty()){
				
				JSONArray jSONArray = new JSONArray();
				JSONObject jSONObject = null;
				for(ApiTableBean apiTable:listWaitApi){
					//将该表状态改为2
					apiTable.setImportState("2");
					updateStateApi(apiTable,baseModule);
					jSONObject = (JSONObject) JSON.toJSON(apiTable);
					jSONArray.add(jSONObject);
				}
				logger.info(String.format("loadApiToDB数据包[%s]",jSONArray.toJSONString()));
			
				//调rpc接口
				AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
						AppHandleService.Iface.class.getName());
				appHandleService.loadApiToDB(jSONArray.toJSONString());
				
			}
		} catch (Exception e) {
			//将该表状态改为7-导入异常
			if(null != listWaitApi){
				for(ApiTableBean apiTable:listWaitApi){
					apiTable.setImportState("7");
					updateStateApi(apiTable,baseModule);
				}
			}
			logger.error("error",e);
		}finally {
			
			listWaitApi = null;
			baseModule = null;
		}
		
	}

	/**
	 * Report-import job; unlike the others, it writes states straight through the
	 * ETLMapper.updateReportImportRun statement, with no helper, both before the send and on
	 * failure.
	 */
	@Override
	public void loadReportToDB() {
		
		logger.info("报表导入job开始运行！");
		
		List<ReportImportBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			//查询待导入的报表
			listWait = baseModule.getDAO().selectList("ETLMapper.selectWaitReport",null);

			if(null != listWait && !listWait.isEmpty()){
				//修改状态为2
				JSONArray jSONArray = new JSONArray();
				JSONObject jSONObject = null;
				for(ReportImportBean reportBean:listWait){
					reportBean.setImportState("2");
					// The same update statement is used here and in the failure branch, so the two
					// paths differ only in the importState value the bean carries.
					baseModule.getDAO().update("ETLMapper.updateReportImportRun",reportBean);
					jSONObject = (JSONObject) JSON.toJSON(reportBean);
					jSONArray.add(jSONObject);
				}
				logger.info(String.format("loadReportToDB数据包[%s]",jSONArray.toJSONString()));
			
				//调rpc接口
				AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
						AppHandleService.Iface.class.getName());
				appHandleService.loadReportToDB(jSONArray.toJSONString());
				
			}
		} catch (Exception e) {
			//将该报表状态改为7-导入异常
			if(null != listWait){
				// On any exception each fetched report is set to "7" with the same statement, even
				// reports whose "2" update never ran.
				for(ReportImportBean reportBean:listWait){
					reportBean.setImportState("7");
					baseModule.getDAO().update("ETLMapper.updateReportImportRun",reportBean);
				}
			}
			logger.error("error",e);
		}finally {
			listWait = null;
			baseModule = null;
		}
		
	}

	/**
	 * Table-time trigger that sends the fixed code TABLETIMEJOB; like the other code-only jobs, it
	 * logs and swallows errors and always logs its end message.
	 */
	@Override
	public void tableTimeDispose() {
		
		logger.info("数据表更新调度开始运行！");
		
		try {
			AppHandleService.Iface appHandleService = (AppHandleService.Iface) RpcClientFactory.openChannel(
					AppHandleService.Iface.class.getName());
			appHandleService.tableTimeDispose("TABLETIMEJOB");
		} catch (Exception e) {
			logger.error("error",e);
		}
		
		logger.info("数据表更新调度结束运行！");
		
	}
	
}
