/*
 * Carries a management user's login and profile data, including password, captcha and avatar
 * bytes. toString prints the identity and client fields but leaves out userPassword and imageByte.
 * The getters and setters pass the stored references straight through, so the imageByte array is
 * shared with the caller rather than copied.
 */
package org.bi.manage.bean;

/**
 * 管理用户信息bean
 * 
 */
public class ManageUserBean {

	private String userID;// 用户编码
	private String userPassword;// 用户密码
	private String userName;// 用户名称
	private String mobileNum;// 手机号码
	private String email;// 邮箱
	private String captcha;// 验证码
	private String ipAddress;// 登录IP
	private String browserVersion;// 浏览器版本
	private byte[] imageByte;// 头像

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public byte[] getImageByte() {
		return imageByte;
	}

	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

	@Override
	public String toString() {
		return "ManageUserBean [userID=" + userID + ", userName=" + userName + ", mobileNum=" + mobileNum + ", email=" + email + ", captcha=" + captcha + ", ipAddress=" + ipAddress + ", browserVersion=" + browserVersion + "]";
	}

}
