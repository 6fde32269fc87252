/*
 * Base class for ETL handles. It holds helpers that save import state through named ETLMapper
 * statements, and four scheduled jobs that need no subclass logic. Each scan job opens its own
 * BaseModule, selects the rows due at the current time string and marks each one. Timed table and
 * API rows also get their next update time moved on by their D, W or M period. delOvertimeFile
 * removes expired download files through FileUtil, then updates the download log for each id in
 * FileUtil's shared queue.
 */
package org.bi.manage.app.job.handle;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.manage.app.bean.openapi.ApiTableBean;
import org.bi.bace.DataLinkBean;
import org.bi.manage.app.bean.config.DownLoadLogBean;
import org.bi.manage.app.bean.config.FileConfigBean;
import org.bi.manage.app.bean.config.TableConfigBean;
import org.bi.manage.param.DynamicParam;
import org.bi.util.DateUtil;
import org.bi.util.FileUtil;
import org.bi.util.StringTools;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.mybatis.BaseModule;

/**
 * <p>抽象etl操作类</p>
 */
public abstract class AbstractETLHandle implements IETLHandle{
	/**
	 * Built from the runtime class, so each subclass logs under its own name.
	 */
	protected Logger logger = LogManager.getLogger(this.getClass());
	
	protected void updateStateApi(ApiTableBean apiTable,BaseModule baseModule){
		baseModule.getDAO().update("ETLMapper.updateApitTableState", apiTable);
	}
	
	protected void updateStateDataLink(DataLinkBean dataLinkBean,BaseModule baseModule){
		baseModule.getDAO().update("ETLMapper.updateDataLinkState", dataLinkBean);
	}
	
	protected void updateStateDownLoad(DownLoadLogBean downLoadLogBean,BaseModule baseModule){
		baseModule.getDAO().update("ETLMapper.updateDownLoadLog", downLoadLogBean);
	}
	
	protected void updateStateFile(FileConfigBean fileConfigBean,BaseModule baseModule){
		baseModule.getDAO().update("ETLMapper.updateImportFileState", fileConfigBean);
	}
	
	/**
	 * 根据更新周期（D/W/M）计算下次更新时间
	 */
	protected void updateApiTableNextState(ApiTableBean apiTable,BaseModule baseModule){
		// Marks the row as queued ("1"). The single update at the end saves this state together
		// with the new next time.
		apiTable.setImportState("1");
		String currentTime = apiTable.getNextUpdateTime();
		// An empty or "-1" next time means no schedule yet, so the current time is used as the
		// base.
		if(StringTools.isEmpty(currentTime) || "-1".equals(currentTime))
			currentTime = DateUtil.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		
		String updatePeriod = apiTable.getUpdatePeriod();
		// Stays as the stored value when the period is not D, W or M, so such a row gets no
		// further scheduled time.
		apiTable.setNextUpdateTime("-1");
		
		Date nextDate = null;
		// The new time is counted from the stored next time, not from now. For example, with
		// period W, a row due at 08:00 one Monday is passed to addDateWeek with 1, so the
		// following Monday at 08:00 is expected even if this job runs later.
		Date currentDate = DateUtil.formatStrToDate(currentTime, "yyyy-MM-dd HH:mm:ss");
		if("D".equals(updatePeriod)){
			nextDate = DateUtil.addDateDay(currentDate, 1);
			apiTable.setNextUpdateTime(DateUtil.format(nextDate, "yyyy-MM-dd HH:mm:ss"));
		}else if("W".equals(updatePeriod)){
			nextDate = DateUtil.addDateWeek(currentDate, 1);
			apiTable.setNextUpdateTime(DateUtil.format(nextDate, "yyyy-MM-dd HH:mm:ss"));
		}else if("M".equals(updatePeriod)){
			nextDate = DateUtil.addDateMonth(currentDate, 1);
			apiTable.setNextUpdateTime(DateUtil.format(nextDate, "yyyy-MM-dd HH:mm:ss"));
		}
		baseModule.getDAO().update("ETLMapper.updateApiTablePriod", apiTable);
	}
	
	protected void updateEveryDayImportTableState(TableConfigBean tableConfigBean,BaseModule baseModule){
		// Only the state is set here. Rows from the everyday scan keep their stored next update
		// time.
		tableConfigBean.setImportState("1");
		baseModule.getDAO().update("ETLMapper.updateEveryDayImportTablePriod", tableConfigBean);
	}
	
	/**
	 * 根据更新周期（D/W/M）计算下次更新时间
	 */
	protected void updateImportTableNextState(TableConfigBean tableConfigBean,BaseModule baseModule){
		// Same steps as updateApiTableNextState, applied to an import table row and saved with the
		// updateImportTablePriod statement.
		tableConfigBean.setImportState("1");
		String currentTime = tableConfigBean.getNextUpdateTime();
		if(StringTools.isEmpty(currentTime) || "-1".equals(currentTime))
			currentTime = DateUtil.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		
		String updatePeriod = tableConfigBean.getUpdatePeriod();
		tableConfigBean.setNextUpdateTime("-1");
		
		Date nextDate = null;
		Date currentDate = DateUtil.formatStrToDate(currentTime, "yyyy-MM-dd HH:mm:ss");
		if("D".equals(updatePeriod)){
			nextDate = DateUtil.addDateDay(currentDate, 1);
			tableConfigBean.setNextUpdateTime(DateUtil.format(nextDate, "yyyy-MM-dd HH:mm:ss"));
		}else if("W".equals(updatePeriod)){
			nextDate = DateUtil.addDateWeek(currentDate, 1);
			tableConfigBean.setNextUpdateTime(DateUtil.format(nextDate, "yyyy-MM-dd HH:mm:ss"));
		}else if("M".equals(updatePeriod)){
			nextDate = DateUtil.addDateMonth(currentDate, 1);
			tableConfigBean.setNextUpdateTime(DateUtil.format(nextDate, "yyyy-MM-dd HH:mm:ss"));
		}
		baseModule.getDAO().update("ETLMapper.updateImportTablePriod", tableConfigBean);
	}
	
	protected void updateImportTableState(TableConfigBean tableConfigBean,BaseModule baseModule){
		baseModule.getDAO().update("ETLMapper.updateImportTableState", tableConfigBean);
	}
	
	public void delOvertimeFile() {
		// Expired files are looked for under the download folder of the web root held by
		// InitParamUtil.
		String path = InitParamUtil.REAL_WEB_PATH + File.separator + "download";
		logger.info("删除【" + path+"】目录过期文件调度服务开始运行！");
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			// Static flag on FileUtil, set before deletDirs runs. The ids read below come from
			// FileUtil's shared static queueDir.
			FileUtil.isAddDir = true;
			// DynamicParam.FILE_OVERTIME_DAYS gives the age limit for files.
			if(FileUtil.deletDirs(path, false, DynamicParam.FILE_OVERTIME_DAYS)){
				LinkedList<String> queueDir = FileUtil.queueDir;
				for (String logId : queueDir) {
					updateDelDownLoadLog(baseModule, logId);
				}
				// The queue is a static field on FileUtil, so it is cleared here. Otherwise the
				// next run would update the same log ids again.
				queueDir.clear();
				queueDir = null;
			}else{
				logger.error("删除过期文件失败");
				// Leaves without writing the closing log line.
				return ;
			}
		} catch (Exception e) {
			// An exception, even part-way through the log updates, is only logged. The closing log
			// line below still runs.
			logger.error("error", e);
		} 
		logger.info("删除过期文件调度服务结束运行！");
	}
	
	private void updateDelDownLoadLog(BaseModule baseModule,String logId){
		baseModule.getDAO().update("AppConfigDataMapper.updateDelDownLoadLog", logId);
	}
	
	public void priodApiImport() {
		logger.info("定时API接口表扫描job开始运行！");
		List<ApiTableBean> listWaitApi = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			String currentTime = DateUtil.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			// The current time is passed as a yyyy-MM-dd HH:mm:ss string. The mapper statement
			// decides which rows count as due.
			listWaitApi = baseModule.getDAO().selectList("ETLMapper.selectApiTable", currentTime);
			if(null == listWaitApi || listWaitApi.isEmpty()){
				return;
			}
			// One failing update skips the rest of the list, and the catch below only logs it.
			for(ApiTableBean apiTable : listWaitApi){
				updateApiTableNextState(apiTable,baseModule);
			}
			listWaitApi = null;
			baseModule = null;
		} catch (Exception e) {
			logger.error("PriodApiImportJob出现异常：",e);
		} finally{
			listWaitApi = null;
			baseModule = null;
		}
	}
	
	public void priodTableEveryDay() {
		logger.info("每天定时导入表扫描job开始运行！");
		List<TableConfigBean> listWaitTable = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			String currentTime = DateUtil.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			// Unlike the timed scan, these rows are only marked as queued. Their next update time
			// is not changed.
			listWaitTable = baseModule.getDAO().selectList("ETLMapper.selectEveryDayImportTable", currentTime);
			if(null == listWaitTable || listWaitTable.isEmpty()){
				return;
			}
			for(TableConfigBean tableConfigBean : listWaitTable){
				updateEveryDayImportTableState(tableConfigBean, baseModule);
			}
			listWaitTable = null;
			baseModule = null;
		} catch (Exception e) {
			logger.error("PriodTableEveryDayJob出现异常：",e);
		} finally{
			listWaitTable = null;
			baseModule = null;
		}
	}
	
	public void priodTableImportJob() {
		logger.info("定时导入表扫描job开始运行！");
		List<TableConfigBean> listWaitTable = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			String currentTime = DateUtil.getDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			listWaitTable = baseModule.getDAO().selectList("ETLMapper.selectImportTable", currentTime);
			if(null == listWaitTable || listWaitTable.isEmpty()){
				return;
			}
			// Each row's next time is rolled forward by its own period, so it is not selected
			// again until that time.
			for(TableConfigBean tableConfigBean : listWaitTable){
				updateImportTableNextState(tableConfigBean, baseModule);
			}
			listWaitTable = null;
			baseModule = null;
		} catch (Exception e) {
			logger.error("PriodTableImportJob出现异常：",e);
		} finally{
			listWaitTable = null;
			baseModule = null;
		}
	}
}
