/*
 * Checks a back-office user's login and, when it succeeds, fills the session with the user's
 * profile, jobs and operation rights. The submitted bean is normalized first: the password is
 * optionally hashed and the ID upper-cased. The user row is then looked up, followed by the user's
 * jobs and the rights those jobs grant, which are grouped per function. The outcome is a JSON
 * object: validateFlag false with an errorMsg code at the first failing step, or true once the
 * session bean is stored.
 */
package org.bi.manage.service.frame.login.module;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.bi.bace.LabelBean;
import org.bi.manage.bean.FuncInfoBean;
import org.bi.manage.bean.ManageUserBean;
import org.bi.manage.param.DynamicParam;
import org.bi.util.MD5;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.util.SessionInfoUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

/**
 * 功能说明：登陆模块 
 */
@Service
public class LoginManageModule extends BaseModule{
	
	
	
	/**
	 * 功能说明：校验用户信息是否正确 
	 * 
	 * @param userBean 输入的用户信息，至少包括userID和userPassword
	 * @param session 会话
	 * @return
	 */
	public JSONObject validateUserInfo(ManageUserBean userBean, HttpSession session){
		JSONObject retMsg = new JSONObject();
		
		String userPwd = userBean.getUserPassword();
		// When the MD5 switch is on, the query receives the hashed password. The hash is also
		// written back into the caller's bean, so the bean changes in place.
		if(DynamicParam.IS_MD5_ENCRYPTED){
			userPwd = MD5.getMD5Encrypt(userPwd);
			userBean.setUserPassword(userPwd);
		}
		
		// The lookup uses the upper-cased ID, so input "admin" is queried as "ADMIN".
		String inputUserID = userBean.getUserID().toUpperCase();
		userBean.setUserID(inputUserID);
		
		//校验用户密码是否有效
		ManageUserBean userInfo = this.getDAO().selectOne("LoginManageMapper.queryUserInfo", userBean);
		if(null == userInfo){
			logger.info("输入的用户编码或密码不正确："+userBean.toString());
			retMsg.put("validateFlag", false);
			retMsg.put("errorMsg", "login.msg.user.inputError");
			return retMsg;
		}

		//查询用户具有的岗位信息
		String userID = userInfo.getUserID();
		List<LabelBean> jobList = this.getDAO().selectList("LoginManageMapper.queryUserJobs", userID);
		// A user whose credentials match but who holds no job is still refused.
		if(jobList.size() < 1){
			logger.info("登陆的用户["+userID+"]没有角色信息！");
			retMsg.put("validateFlag", false);
			retMsg.put("errorMsg", "login.msg.user.nojobs");
			return retMsg;
		}
		
		//查询用户具备的所有权限
		String[] jobIdArray = new String[jobList.size()];
		for(int i=0; i<jobList.size(); i++){
			jobIdArray[i] = jobList.get(i).getLabelCode();
		}
		// All job codes are joined by StringTools.arryToStr into one string, which is passed as
		// the single query parameter.
		List<FuncInfoBean> funcList = this.getDAO().selectList("LoginManageMapper.queryUserFuncRight", StringTools.arryToStr(jobIdArray));
		// Rights are grouped as funcId to (operId to operFlag). For example, rows (F1,add,1) and
		// (F1,del,0) give {F1:{add:1,del:0}}. A repeated funcId/operId pair keeps the later row's
		// flag.
		Map<String, Map<String, String>> funcRightMap = new HashMap<String, Map<String, String>>();
		for(int i=0; i<funcList.size(); i++){
			FuncInfoBean funcBean = funcList.get(i);
			String funcId = funcBean.getFuncId();
			Map<String, String> rightMap = funcRightMap.get(funcId);
			if(null == rightMap){
				rightMap = new HashMap<String, String>();
			}
			rightMap.put(funcBean.getOperId(), funcBean.getOperFlag());
			funcRightMap.put(funcId, rightMap);
		}
		
		//将用户信息加入到session中
		ManageSessionBean manageSessBean = new ManageSessionBean();
		manageSessBean.setUserID(userInfo.getUserID());
		manageSessBean.setUserName(userInfo.getUserName());
		manageSessBean.setMobileNum(userInfo.getMobileNum());
		manageSessBean.setEmail(userInfo.getEmail());
		manageSessBean.setJobIdArray(jobIdArray);
		// The IP address and browser version come from the submitted bean, not from the database
		// row.
		manageSessBean.setIpAddress(userBean.getIpAddress());
		manageSessBean.setBrowserVersion(userBean.getBrowserVersion());
		manageSessBean.setFuncRightMap(funcRightMap);
		// The session is written only after every check has passed, so a failed login leaves it
		// untouched by this method.
		SessionInfoUtil.setManageSessBean(session, manageSessBean);
		
		retMsg.put("validateFlag", true);
		
		return retMsg;
	}
	

}
