/*
 * Holds one record's fields with plain getters and setters that read or write them directly, with
 * no checks or conversion. Every field is a String except filePprgress, which is an int. toString
 * joins all fifteen fields in declaration order.
 */
package org.bi.manage.app.bean.config;

public class DownLoadLogBean {

	private String companyId;
	private String logId;
	private String dataId;
	/**
	 * The underscore name gives accessors getOffline_flag and setOffline_flag, so JavaBeans
	 * introspection sees the property as offline_flag, unlike the camel-case fields around it.
	 */
	private String offline_flag;
	private String fileState;
	/**
	 * Primitive int, so it can never be null: it reads 0 on a new instance, and the setter accepts
	 * any int, including negatives, without a range check.
	 */
	private int filePprgress;
	private String fileName;
	private String fileType;
	/**
	 * Kept as a plain string; nothing here parses or checks its format, so every reader and writer
	 * must agree on one.
	 */
	private String expireDate;
	private String logDesc;
	private String delFlag;
	private String adminId;
	private String adminTime;
	/**
	 * Any path string is stored exactly as given; nothing here checks that it exists or normalises
	 * it.
	 */
	private String dowloadPath;
	private String zipFileName;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getOffline_flag() {
		return offline_flag;
	}

	public void setOffline_flag(String offline_flag) {
		this.offline_flag = offline_flag;
	}

	public String getFileState() {
		return fileState;
	}

	public void setFileState(String fileState) {
		this.fileState = fileState;
	}

	public int getFilePprgress() {
		return filePprgress;
	}

	public void setFilePprgress(int filePprgress) {
		this.filePprgress = filePprgress;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getLogDesc() {
		return logDesc;
	}

	public void setLogDesc(String logDesc) {
		this.logDesc = logDesc;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getAdminTime() {
		return adminTime;
	}

	public void setAdminTime(String adminTime) {
		this.adminTime = adminTime;
	}

	public String getDowloadPath() {
		return dowloadPath;
	}

	public void setDowloadPath(String dowloadPath) {
		this.dowloadPath = dowloadPath;
	}

	public String getZipFileName() {
		return zipFileName;
	}

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	@Override
	public String toString() {
		// Unset String fields print as the text null, so a new instance shows null for everything
		// except filePprgress=0.
		return "DownLoadLogBean [companyId=" + companyId + ", logId=" + logId + ", dataId=" + dataId
				+ ", offline_flag=" + offline_flag + ", fileState=" + fileState + ", filePprgress=" + filePprgress
				+ ", fileName=" + fileName + ", fileType=" + fileType + ", expireDate=" + expireDate + ", logDesc="
				+ logDesc + ", delFlag=" + delFlag + ", adminId=" + adminId + ", adminTime=" + adminTime
				+ ", dowloadPath=" + dowloadPath + ", zipFileName=" + zipFileName + "]";
	}

}
