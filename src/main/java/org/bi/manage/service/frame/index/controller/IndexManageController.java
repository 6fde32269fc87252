/*
 * Serves the management frame once a user is logged in. framePage builds the user's menu from the
 * job ids in the session bean, stores it on that bean, and redirects to the index page of the
 * first job. readUserHeaderImg streams the user's stored header image with a content type taken
 * from the image bytes, or redirects to a default picture. Menu building, URL lookup and image
 * reading are left to IndexManageModule, and the session bean from SessionInfoUtil is the state
 * these handlers read and update.
 */
package org.bi.manage.service.frame.index.controller;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.manage.service.frame.index.module.IndexManageModule;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/manage")
public class IndexManageController extends ModelAndView
{
    private Logger logger = LogManager.getLogger(getClass());
    
    @Autowired
    private IndexManageModule module;
    
    @RequestMapping(value = "/frame/{funcId}")
    public String framePage(HttpSession session)
    {
        ManageSessionBean manageSessBean = SessionInfoUtil.getManageSessBean(session);
        // jobIdArray must hold at least one id, because element 0 picks the redirect target.
        String[] jobIdArray = manageSessBean.getJobIdArray();
        // The ids are joined into one string, which the module passes as the parameter of both its
        // system and function queries.
        List<String> sysMenuList = module.querySysMenuList(StringTools.arryToStr(jobIdArray), session);
        
        manageSessBean.setSysMenuList(sysMenuList);
        // Stores a new timestamp under "__changed__" on every call, after the bean's menu has been
        // replaced.
        session.setAttribute("__changed__", System.currentTimeMillis());
        
        // The module returns "/404.jsp" when the job has no index page, so a redirect always
        // follows.
        String jobIndexUrl = module.queryJobIndexUrl(jobIdArray[0]);
        return "redirect:" + jobIndexUrl;
    }
    
    @RequestMapping(value = "/index/index-page/{funcId}")
    public ModelAndView sysindex(HttpSession session)
    {
        setViewName("view/manage/frame/index/index-page");
        return this;
    }
    
    @RequestMapping(value = "/readUserImg/{funcId}")
    public void readUserHeaderImg(HttpSession session, HttpServletResponse reponse)
    {
        ManageSessionBean manageSessBean = SessionInfoUtil.getManageSessBean(session);
        
        // Null means either no user row or a row without image bytes; both lead to the default
        // picture.
        byte[] imgByte = module.queryUserHeaderImg(manageSessBean.getUserID());
        if (null != imgByte)
        {
            // Format detection reads from its own stream over the array, so the full array is
            // still written out below.
            ByteArrayInputStream bis = new ByteArrayInputStream(imgByte);
            Map<String, String> imageInfoMap = module.getFormatName(bis);
            // If no image reader matches or reading fails, the map is empty, and the content type
            // becomes "image/null".
            String fileFormat = imageInfoMap.get("FORMAT");
            reponse.setContentType("image/" + fileFormat);
            
            ServletOutputStream sos = null;
            try
            {
                sos = reponse.getOutputStream();
                sos.write(imgByte);
                sos.flush();
            } catch (Exception e)
            {
                logger.error("error:", e);
            } finally
            {
                // Close errors are only logged, because the response has already been written or
                // has failed.
                try
                {
                    if (null != sos)
                    {
                        sos.close();
                    }
                } catch (Exception e)
                {
                    logger.error(e.toString());
                }
            }
        } else
        {
            // no stored image: fall back to the default picture
            try
            {
                reponse.sendRedirect(InitParamUtil.RES_PATH + "/bace/img/default.jpg");
            } catch (Exception e)
            {
                logger.error(e.toString());
            }
        }
    }
}
