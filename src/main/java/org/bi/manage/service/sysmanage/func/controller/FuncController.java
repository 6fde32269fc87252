/*
 * Spring MVC endpoints for maintaining the function menu tree: a page view, a tree listing,
 * saving, child lookup, deletion, operation-rights lookup and a duplicate-code check. Every
 * mapping ends in a {funcId} path segment. Most handlers pass a FuncListBean to FuncModule and
 * return its result as JSON. queryFuncList reshapes the rows into tree-grid nodes. saveFuncInfo
 * first updates each node listed in funcBeanList through updateFunc, then saves the edited node
 * through saveFuncInfo, all within one transaction.
 */
package org.bi.manage.service.sysmanage.func.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.bi.manage.service.sysmanage.func.bean.FuncBean;
import org.bi.manage.service.sysmanage.func.bean.FuncListBean;
import org.bi.manage.service.sysmanage.func.module.FuncModule;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**  
* @ClassName: FuncController  
* @Description: TODO(功能菜单管理Controller@)  
*  
*/
@Controller
@RequestMapping(value = "/manage/sysmanage/func")
public class FuncController extends ModelAndView {

	/**
	 * This is the operateType value that marks an edit of an existing node. Any other value makes
	 * saveFuncInfo treat the listed nodes as moving one level down when it computes their rank.
	 */
	private static String modifyFlag="modify"; 
	
	@Autowired
	private FuncModule funcModule;
	
	
	/**
	 * 功能说明：菜单页面
	 */
	@RequestMapping("/func-page/{funcId}")
	public ModelAndView funcManage(){
		// This handler only returns the view name. The page loads its data later through the other
		// endpoints.
		ModelAndView mv = new ModelAndView();
		mv.setViewName("view/manage/sysmanage/func/func-manage"); // 前台页面
		return mv;
	}
	
	/** 
	* @Title: queryFuncList 
	* @Description: TODO(菜单页面数据查询)  
	* @param @param request
	* @param @return    设定文件 
	* @return JSONArray    功能列表数据
	*/
	@RequestMapping("/func-list/{funcId}")
	@ResponseBody
	public JSONArray queryFuncList(HttpServletRequest request){
		
		String oname=request.getParameter("oname");
		// A non-empty name becomes a LIKE pattern, so "user" turns into "%user%". Otherwise the
		// filter is the empty string.
		oname=StringTools.isEmpty(oname) ? "" : "%"+oname+"%";
		/* 封装查询条件数据 */
		FuncListBean paramBean=new FuncListBean();
		paramBean.setOname(oname);
		
		List<FuncListBean> funcList=funcModule.queryFuncList(paramBean);
		JSONArray retArray = new JSONArray();
		for(int i=0;i<funcList.size();i++){
		    FuncListBean funcListBean = funcList.get(i);
			JSONObject treeNode = new JSONObject();
			treeNode.put("oid", funcListBean.getOid()); 
			treeNode.put("oname", funcListBean.getOname());
			treeNode.put("oicon", funcListBean.getIcon());
			treeNode.put("ourl", funcListBean.getOurl());
			treeNode.put("otarget", funcListBean.getOtarget());
			treeNode.put("ftype", funcListBean.getFtype());
			treeNode.put("otype", funcListBean.getOtype());
			treeNode.put("userName", funcListBean.getUserName());
			treeNode.put("adminTime", funcListBean.getAdminTime());
			treeNode.put("remark", funcListBean.getRemark());
			treeNode.put("parent", funcListBean.getPid());
			treeNode.put("parentName", funcListBean.getPname());
			treeNode.put("systemId", funcListBean.getSystemId());
			treeNode.put("checkUrl", funcListBean.getCheckUrl());
			treeNode.put("level", funcListBean.getLevel());
			treeNode.put("isLeaf", funcListBean.getIsLeaf());
			//树状网格保存动态节点属性
			treeNode.put("loaded", true);
			// Nodes with an orank below 1 start expanded, and all deeper levels start collapsed.
			// For example, orank 0 is expanded and orank 2 is not.
			treeNode.put("expanded", funcListBean.getOrank()<1? true:false);
			
			retArray.add(treeNode);
		}
		
		return retArray;
	} 
	
	/** 
	* @Title: saveFuncInfo 
	* @Description: TODO(保存功能信息)  
	* @param @param request
	* @param @param session
	* @param @return    设定文件 
	* @return JSONObject    返回类型 
	*/
	 @Transactional(rollbackFor=Exception.class) 
	 @RequestMapping("/save-func/{funcId}")
	 @ResponseBody
	 public JSONObject saveFuncInfo(HttpServletRequest request,HttpSession session)throws SQLException{

		 FuncListBean fListBean=new FuncListBean();
		 // The whole form arrives as one JSON string in the returnStr parameter. Its keys are read
		 // one by one, and the same object is sent back as the response.
		 String jsonStr=request.getParameter("returnStr");
		 JSONObject jsonObject=JSONObject.parseObject(jsonStr);
		 String operateType=jsonObject.getString("operateType");
		 String oname=jsonObject.getString("oname");
		 String remark=jsonObject.getString("remark");
		 String pid=jsonObject.getString("pid");//父级菜单ID
		 String otarget=jsonObject.getString("otarget");
		 String ourl=jsonObject.getString("ourl");
		 String checkUrl=jsonObject.getString("checkUrl");
		 String[] urlArr=null;
		 List<String> urlListTemp=null;
		 List<String> urlList =null;
		 // The check URLs are split on ';' and deduplicated through a HashSet, so "a;b;a" yields a
		 // and b in no fixed order. Without check URLs, urlList stays null, and that null is
		 // passed on to every bean below.
		 if(StringTools.isNotEmpty(checkUrl)){
			  urlArr=checkUrl.split(";");// 校验URL，用;隔开
			  urlListTemp=Arrays.asList(urlArr);
			  Set<String> urlSet=new HashSet<String>(urlListTemp);
			  urlList=new ArrayList<String>(urlSet);   //过滤掉重复的数值
		 } 
		 String oicon=jsonObject.getString("oicon");
		 String oid=jsonObject.getString("oid");
		 String systemId=jsonObject.getString("systemId");
		 String otype=jsonObject.getString("otype");
		 String ftype=jsonObject.getString("ftype");
		 String orank=jsonObject.getString("orank");
		 JSONArray jsonArray= jsonObject.getJSONArray("funcBeanList");
		 
		 FuncBean funcBean=null;
		 FuncListBean funcListBeanTemp=null;
		 // Each funcBeanList entry is a tree node affected by this save. Each gets the same URL
		 // list and a fresh timestamp, and is then passed to updateFunc together with the full
		 // form JSON.
		 for(int i=0;i<jsonArray.size();i++){
			 funcBean=JSONObject.toJavaObject(jsonArray.getJSONObject(i), FuncBean.class );// 反序列化对象
			 funcListBeanTemp=new FuncListBean();
			 funcListBeanTemp.setAdminId("ADMIN");//写死 操作人先写死
			 funcListBeanTemp.setAdminTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));  // 新增时间
			 funcListBeanTemp.setOid(funcBean.getOid());
			 funcListBeanTemp.setOtype(funcBean.getOtype());
			 funcListBeanTemp.setUrlList(urlList);
			 // On modify the node keeps its rank. Otherwise the rank is the entry's orank plus
			 // one, so "2" becomes 3, one level deeper. A non-numeric orank throws
			 // NumberFormatException, and that exception triggers the rollback.
			 if(modifyFlag.equals(operateType)){
				 funcListBeanTemp.setOrank(Integer.parseInt(funcBean.getOrank()));  // 设置新level级别,更新级别不变
			 }else{
				 funcListBeanTemp.setOrank(Integer.parseInt(funcBean.getOrank())+1);  // 设置新level级别 子级 增加
			 }
			
			 funcModule.updateFunc(funcListBeanTemp,jsonObject);	//更新存在树层次结构的数据（改变上级菜单后）
		 }
		 fListBean.setOperateType(operateType);
		 fListBean.setOname(oname);
		 fListBean.setRemark(remark);
		 fListBean.setPid(pid);
		 fListBean.setOtarget(otarget);
		 fListBean.setOurl(ourl);
		 fListBean.setUrlList(urlList);
		 fListBean.setIcon(oicon);
		 fListBean.setOid(oid);
		 fListBean.setSystemId(systemId);
		 fListBean.setOtype(otype);
		 fListBean.setFtype(ftype);
		 // The edited node's own rank is used as sent, with no increment, and it must also parse
		 // as an integer.
		 fListBean.setOrank(Integer.parseInt(orank));
		 fListBean.setAdminId("ADMIN");//写死 操作人先写死
		 fListBean.setAdminTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));  // 新增时间
		 // This runs after all the updateFunc calls. Because of rollbackFor=Exception, an
		 // exception from any step undoes the earlier updates, as long as Spring's transaction
		 // proxy wraps this call.
		 funcModule.saveFuncInfo(fListBean,operateType,jsonObject,session);
	     System.out.println(jsonObject);
	     // The saveFlag is added only when no step above threw.
	     jsonObject.put("saveFlag", "true");  // 新增成功
	 	 
		return jsonObject;
	   }
	 
		/** 
		* @Title: queryJuniorFunc 
		* @Description: TODO(查询下级节点)  
		* @throws Exception 
		* @param @param fBean
		* @param @param pid
		* @param @param request
		* @param @return    设定文件 
		* @return JSONObject    返回类型 
		*/
		@RequestMapping("/junior-func/{funcId}")
		@ResponseBody
		public JSONObject queryJuniorFunc(FuncListBean fBean,String pid,HttpServletRequest request) throws  Exception{
			
			// The children of the node described by the request-bound fBean are returned under the
			// key funcListBeanList.
			List<FuncListBean> funcListBeanList=funcModule.queryJuniorFunc(fBean);
			JSONObject jsonObject =new JSONObject();
			jsonObject.put("funcListBeanList", funcListBeanList);// 设置下级节点集合
			
			return jsonObject;
			
		}
		
		
		/** 
		* @Title: operDelFuncDialog 
		* @Description: TODO(删除功能树数据，并重载树结构)  
		* @param @param fb
		* @param @param request
		* @param @param session
		* @param @return    设定文件 
		* @return JSONObject    返回类型 
		*/
		@RequestMapping("/delete-func-list/{funcId}")
		@ResponseBody
		public JSONObject operDelFuncDialog(FuncListBean fb,HttpServletRequest request,HttpSession session){
			
			// The response JSON is built entirely by FuncModule.operDelFuncDialog.
			return funcModule.operDelFuncDialog(fb);
		}
		
		/**
		 * 
		 * @Title: queryFuncOper 
		 * @Description: TODO(功能菜单操作权限服务请求-查询功能菜单操作权限选项)  
		 * @throws Exception
		 * @param @param fcBean
		 * @param @return    设定文件
		 * @return JSONObject    返回类型
		 */
	
		
		@RequestMapping("/query-func-oper/{funcId}")
		@ResponseBody
		public JSONObject queryFuncOper(FuncListBean fcBean) throws  Exception  {
			
			return funcModule.queryFuncOper(fcBean);
		}
		
		
		
		
		 
		
		/** 
		* @Title: checkRepeatCode 
		* @Description: TODO(功能编码重复性校验)  
		* @param @param request
		* @param @param response
		* @param @param bean
		* @param @return
		* @param @throws Exception    设定文件 
		* @return JSONObject    返回类型 
		*/
		@RequestMapping("/check-repeat/{funcId}")
		@ResponseBody
		public JSONObject checkRepeatCode(HttpServletRequest request, HttpServletResponse response,  FuncListBean bean) throws Exception{
			
			String  codeName=bean.getFuncCode();
			JSONObject result = new JSONObject();
			// Any matching row counts as a duplicate. The result is code 1 when at least one row
			// exists and code 0 when none does.
			List<FuncListBean> funcIdList = funcModule.checkRepeatCode(codeName);
			if(funcIdList.size()>0){
				result.put("code", 1);	//重复
			}else{
				result.put("code", 0);	//不重复
			}
			return result;
		
		}
	
}
