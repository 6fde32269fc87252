/*
 * Hands scheduled background ETL work to a Kafka-based sender. Most job methods read the records
 * waiting for work through the BaseModule DAO and mark each one as running. They then collect the
 * record IDs, in list order, into one queue and pass it with a method-specific integer code to
 * DistributeMessage.sendDataPacket. If the send returns false, or an exception is thrown after the
 * query has returned rows, every record in the batch is written back with a failure state. The
 * daily, settlement and table-time methods do not touch the database; they send one fixed token
 * and only log a failed send.
 */
package org.bi.manage.app.job.handle.impl;

import java.util.LinkedList;
import java.util.List;

import org.bi.manage.app.bean.openapi.ApiTableBean;
import org.bi.bace.DataLinkBean;
import org.bi.manage.app.bean.config.DownLoadLogBean;
import org.bi.manage.app.bean.config.FileConfigBean;
import org.bi.manage.app.bean.config.TableConfigBean;
import org.bi.kafka.logic.DistributeMessage;
import org.bi.manage.app.bean.config.ReportImportBean;
import org.bi.manage.app.job.handle.AbstractETLHandle;
import org.bi.webbace.util.mybatis.BaseModule;

/**
 * Kafka 调度实现
 *
 */
public class KafkaETLHandle extends AbstractETLHandle {
   
	/**
	 * Queries waiting files, sets each to "2" and queues its data ID, then sends the queue with
	 * code 1. On a false return each file is set to "7". A null or empty result means nothing is
	 * updated or sent.
	 */
	@Override
	public void loadFileToDB() {
		logger.info("定时导入文件job开始运行！");
		List<FileConfigBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			// No parameter object is passed here, while most of the other queries pass null
			// explicitly.
			listWait = baseModule.getDAO().selectList("AppConfigDataMapper.selectWaitImportFile");
			if(null != listWait && !listWait.isEmpty()) {
				LinkedList<String> queue = new LinkedList<String>();
				for(FileConfigBean fileConfigBean : listWait) {
					//置未导入文件，状态为执行中
					fileConfigBean.setImportState("2");
					// Each row is updated one by one inside the loop. If an exception is thrown
					// part way, nothing is sent and the catch block sets every row of the batch
					// to "7", as a failed send does.
					updateStateFile(fileConfigBean,baseModule);
					queue.add(fileConfigBean.getDataId());
				}
				DistributeMessage distributeMessage = DistributeMessage.getInstance();
				// The whole batch goes out in one call, so the result is all-or-nothing: a false
				// return fails every queued row, even though each was already marked running.
				boolean retVal = distributeMessage.sendDataPacket(queue,1);
				if(!retVal) {
					for(FileConfigBean fileConfigBean : listWait) {
						//置未导入文件，状态为异常
						logger.info("导入文件,编码["+fileConfigBean.getDataId()+"],由于通讯失败,把执行状态置为失败");
						fileConfigBean.setImportState("7");
						updateStateFile(fileConfigBean,baseModule);
					}
				}
				distributeMessage = null;
			}
		} catch (Exception e) {
			logger.error("FileImportJob出现异常：" , e);
			// listWait is still null if the BaseModule constructor or the query threw, so no rows
			// are touched then. If updateStateFile throws again inside this loop, the exception
			// leaves the method and later rows keep their earlier state.
			if(null != listWait) {
				for(FileConfigBean fileConfigBean : listWait) {
					fileConfigBean.setImportState("7");
					updateStateFile(fileConfigBean,baseModule);
				}
			}
		} finally {
			listWait = null;
			baseModule = null;
		}
	}

	/**
	 * Same flow as loadFileToDB, but for tables, using updateImportTableState and code 2.
	 */
	@Override
	public void loadTableToDB() {
		logger.info("定时导入表job开始运行！");
		List<TableConfigBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			// The queue is built before the query runs; it stays empty and is never sent when no
			// rows come back.
			LinkedList<String> queue = new LinkedList<String>();
			listWait = baseModule.getDAO().selectList("AppConfigDataMapper.selectWaitImportTable",null);
			if(null != listWait && !listWait.isEmpty()) {
				for(TableConfigBean tableConfigBean : listWait) {
					//置未导入表，状态为执行中
					tableConfigBean.setImportState("2");
					updateImportTableState(tableConfigBean,baseModule);
					queue.add(tableConfigBean.getDataId());
				}
				DistributeMessage distributeMessage = DistributeMessage.getInstance();
				boolean retVal = distributeMessage.sendDataPacket(queue,2);
				if(!retVal) {
					for(TableConfigBean tableConfigBean : listWait) {
						//置未导入表，状态为异常
						logger.info("导入数据表,编码["+tableConfigBean.getDataId()+"],由于通讯失败,把执行状态置为失败");
						tableConfigBean.setImportState("7");
						updateImportTableState(tableConfigBean,baseModule);
					}
				}
				distributeMessage = null;
			}
		} catch (Exception e) {
			logger.error("TableImportJob出现异常：" , e);
			// This block is also reached when a failure-state update in the loop above throws, so
			// some rows get "7" written a second time, with the same value.
			if(null != listWait) {
				for(TableConfigBean tableConfigBean : listWait) {
					tableConfigBean.setImportState("7");
					updateImportTableState(tableConfigBean,baseModule);
				}
			}
		} finally {
			listWait = null;
			baseModule = null;
		}
	}

	/**
	 * Data-link variant of the same flow: it sets the run state rather than an import state and
	 * sends with code 3.
	 */
	@Override
	public void loadDataLinktoDB() {
		logger.info("定时数据关联job开始运行！");
		List<DataLinkBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			listWait = baseModule.getDAO().selectList("AppConfigDataMapper.selectWaitDataLink",null);
			if(null != listWait && !listWait.isEmpty()) {
				LinkedList<String> queue = new LinkedList<String>();
				for(DataLinkBean dataLinkBean : listWait) {
					//置待关联数据，状态为执行中
					dataLinkBean.setRunState("2");
					updateStateDataLink(dataLinkBean,baseModule);
					queue.add(dataLinkBean.getDataId());
				}
				DistributeMessage distributeMessage = DistributeMessage.getInstance();
				boolean retVal = distributeMessage.sendDataPacket(queue,3);
				if(!retVal) {
					for(DataLinkBean dataLinkBean : listWait) {
						//置待关联数据，状态为异常
						logger.info("数据关联,编码["+dataLinkBean.getDataId()+"],由于通讯失败,把执行状态置为失败");
						dataLinkBean.setRunState("7");
						updateStateDataLink(dataLinkBean,baseModule);
					}
				}
				distributeMessage = null;
			}
		} catch (Exception e) {
			logger.error("DataLinkJob出现异常：" , e);
			if(null != listWait) {
				for(DataLinkBean dataLinkBean : listWait) {
					dataLinkBean.setRunState("7");
					updateStateDataLink(dataLinkBean,baseModule);
				}
			}
		} finally {
			listWait = null;
			baseModule = null;
		}
	}

	/**
	 * Sends one fixed token with code 4 and updates no records, so a false return or an exception
	 * is only logged. The closing log line is written in either case.
	 */
	@Override
	public void everyDayDispose() {
		logger.info("每日更新后台调度服务开始运行！");
		try {
			LinkedList<String> queue = new LinkedList<String>();
			queue.add("EVERYDAYJOB");
			DistributeMessage distributeMessage = DistributeMessage.getInstance();
			boolean retVal = distributeMessage.sendDataPacket(queue,4);
			if(!retVal) {
				logger.info("每日更新job调度失败");
			}
		}catch(Exception e) {
			logger.error("error",e);
		}
		logger.info("每日更新后台调度服务结束运行！");
	}

	/**
	 * Same pattern as everyDayDispose, with the token BILLJOB and code 5.
	 */
	@Override
	public void billDispose() {
		logger.info("积分结算后台调度服务开始运行！");
		try {
			LinkedList<String> queue = new LinkedList<String>();
			queue.add("BILLJOB");
			DistributeMessage distributeMessage = DistributeMessage.getInstance();
			boolean retVal = distributeMessage.sendDataPacket(queue,5);
			if(!retVal) {
				logger.info("积分结算job调度失败");
			}
		}catch(Exception e) {
			logger.error("error",e);
		}
		logger.info("积分结算后台调度服务结束运行！");
	}

	/**
	 * Uses its own state values, "1" while running and "4" on failure, where the other loaders use
	 * "2" and "7". The queue holds log IDs rather than data IDs and is sent with code 60.
	 */
	@Override
	public void downLoadFile() {
		logger.info("文件下载定时job开始运行！");
		List<DownLoadLogBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			// Like the file query, this one is called without a parameter object.
			listWait = baseModule.getDAO().selectList("AppConfigDataMapper.selectDownLoad");
			if(null != listWait && !listWait.isEmpty()) {
				LinkedList<String> queue = new LinkedList<String>();
				for(DownLoadLogBean downLoadLogBean : listWait) {
					//置待下载文件，状态为执行中
					downLoadLogBean.setFileState("1");
					updateStateDownLoad(downLoadLogBean,baseModule);
					queue.add(downLoadLogBean.getLogId());
				}
				DistributeMessage distributeMessage = DistributeMessage.getInstance();
				boolean retVal = distributeMessage.sendDataPacket(queue,60);
				if(!retVal) {
					for(DownLoadLogBean downLoadLogBean : listWait) {
						//置待下载文件，状态为异常
						logger.info("文件下载,编码["+downLoadLogBean.getLogId()+"],由于通讯失败,把执行状态置为失败");
						downLoadLogBean.setFileState("4");
						updateStateDownLoad(downLoadLogBean,baseModule);
					}
				}
				distributeMessage = null;
			}
		} catch (Exception e) {
			logger.error("DownLoadLogJob出现异常：" , e);
			if(null != listWait) {
				for(DownLoadLogBean downLoadLogBean : listWait) {
					downLoadLogBean.setFileState("4");
					updateStateDownLoad(downLoadLogBean,baseModule);
				}
			}
		} finally {
			listWait = null;
			baseModule = null;
		}
	}

	/**
	 * API-table variant of the flow, using updateStateApi, data IDs and code 6.
	 */
	@Override
	public void loadApiToDB() {
		logger.info("定时导入接口表job开始运行！");
		List<ApiTableBean> listWaitApi = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			LinkedList<String> queue = new LinkedList<String>();
			listWaitApi = baseModule.getDAO().selectList("AppConfigDataMapper.selectWaitApiTable",null);
			if(null != listWaitApi && !listWaitApi.isEmpty()) {
				for(ApiTableBean apiTable : listWaitApi) {
					//置未导入表，状态为执行中
					apiTable.setImportState("2");
					updateStateApi(apiTable,baseModule);
					queue.add(apiTable.getDataId());
				}
				DistributeMessage distributeMessage = DistributeMessage.getInstance();
				boolean retVal = distributeMessage.sendDataPacket(queue,6);
				if(!retVal) {
					for(ApiTableBean apiTable : listWaitApi) {
						//置未导入表，状态为异常
						logger.info("导入API接口表,编码["+apiTable.getDataId()+"],由于通讯失败,把执行状态置为失败");
						apiTable.setImportState("7");
						updateStateApi(apiTable,baseModule);
					}
				}
				distributeMessage = null;
			}
		} catch (Exception e) {
			logger.error("TableImportJob出现异常：" , e);
			if(null != listWaitApi) {
				for(ApiTableBean apiTable : listWaitApi) {
					apiTable.setImportState("7");
					updateStateApi(apiTable,baseModule);
				}
			}
		} finally {
			listWaitApi = null;
			baseModule = null;
		}
	}

	/**
	 * Report variant: it writes states directly through the DAO instead of through an inherited
	 * helper, queues report IDs and sends with code 8.
	 */
	@Override
	public void loadReportToDB() {
		logger.info("报表导入job开始运行！");
		List<ReportImportBean> listWait = null;
		BaseModule baseModule = null;
		try {
			baseModule = new BaseModule();
			LinkedList<String> queue = new LinkedList<String>();
			listWait = baseModule.getDAO().selectList("AppConfigDataMapper.selectWaitReport",null);
			if(null != listWait && !listWait.isEmpty()) {
				for(ReportImportBean reportImportBean : listWait) {
					//置未导入报表，状态为执行中
					reportImportBean.setImportState("2");
					// Here the mapper statement is chosen per state: updateReportImportRun for "2"
					// and updateReportImportFail for "7" in the two failure paths below.
					baseModule.getDAO().update("AppConfigDataMapper.updateReportImportRun",reportImportBean);
					queue.add(reportImportBean.getReportId());
				}
				DistributeMessage distributeMessage = DistributeMessage.getInstance();
				boolean retVal = distributeMessage.sendDataPacket(queue,8);
				if(!retVal) {
					for(ReportImportBean reportImportBean : listWait) {
						//置未导入报表，状态为异常
						logger.info("报表导入,编码["+reportImportBean.getReportId()+"],由于通讯失败,把执行状态置为失败");
						reportImportBean.setImportState("7");
						baseModule.getDAO().update("AppConfigDataMapper.updateReportImportFail",reportImportBean);
					}
				}
				distributeMessage = null;
			}
		} catch (Exception e) {
			logger.error("ReportImportJob出现异常：" , e);
			if(null != listWait) {
				for(ReportImportBean reportImportBean : listWait) {
					reportImportBean.setImportState("7");
					// baseModule is never null here when listWait is non-null, because listWait
					// can only be assigned after baseModule has been created.
					baseModule.getDAO().update("AppConfigDataMapper.updateReportImportFail",reportImportBean);
				}
			}
		} finally {
			listWait = null;
			baseModule = null;
		}
	}

	/**
	 * Fixed-token dispatch like everyDayDispose, with TABLETIMEJOB and code 7. No records are read
	 * or updated.
	 */
	@Override
	public void tableTimeDispose() {
		logger.info("数据表更新调度开始运行！");
		try {
			LinkedList<String> queue = new LinkedList<String>();
			queue.add("TABLETIMEJOB");
			DistributeMessage distributeMessage = DistributeMessage.getInstance();
			boolean retVal = distributeMessage.sendDataPacket(queue,7);
			if(!retVal) {
				logger.info("数据表更新调度调度失败");
			}
		}catch(Exception e) {
			logger.error("error",e);
		}
		logger.info("数据表更新调度结束运行！");
	}	
}
