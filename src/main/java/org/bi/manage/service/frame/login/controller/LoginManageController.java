/*
 * Handles management login: it shows the login page, draws a captcha, checks credentials and logs
 * out. In product mode the captcha handler must be called before validate-login, since the check
 * compares against the code it stored in the session. Credential checking is left to
 * LoginManageModule, and on success the session id is replaced. Results go back as JSON with
 * validateFlag and errorMsg, or with logoutFlag.
 */
package org.bi.manage.service.frame.login.controller;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.bi.manage.bean.ManageUserBean;
import org.bi.manage.service.frame.login.module.LoginManageModule;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.RandomValidateCode;
import org.bi.webbace.util.SessionInfoUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/manage/login")
public class LoginManageController extends ModelAndView
{
    
    @Autowired
    private LoginManageModule module;
    
    @RequestMapping(value = "/page")
    public ModelAndView loginpage()
    {
        setViewName("view/manage/frame/login/login-manage");
        return this;
    }
    
    @RequestMapping(value = "/captcha/{funcId}")
    public void captcha(HttpSession session, HttpServletResponse response)
    {
        // The drawn code is kept in the session for validateCaptcha.
        new RandomValidateCode().getRandcode(session, response);
    }
    
    @RequestMapping(value = "/validate-login/{funcId}")
    @ResponseBody
    public JSONObject validateUserLogin(ManageUserBean bean, HttpServletRequest request) throws Exception
    {
        // On a captcha failure the reply is
        // {"validateFlag":false,"errorMsg":"login.msg.captcha.error"}, and credentials are never
        // checked.
        JSONObject retMsg = new JSONObject();
        // the captcha is only checked in product mode
        if ("product".equalsIgnoreCase(InitParamUtil.RUN_MODE))
        {
            // RUN_MODE is compared ignoring case, so "PRODUCT" also turns the check on.
            RandomValidateCode validate = new RandomValidateCode();
            boolean validateFlag = validate.validateCaptcha(request.getSession(), bean.getCaptcha());
            if (!validateFlag)
            {
                retMsg.put("validateFlag", false);
                retMsg.put("errorMsg", "login.msg.captcha.error");
                return retMsg;
            }
        }
        // The forwarded header wins when present and is stored as sent, which may be a
        // comma-separated chain. The socket address is used only when the header is absent.
        String ipAddress = request.getHeader("x-forwarded-for");
        if (null == ipAddress)
        {
            ipAddress = request.getRemoteAddr();
        }
        bean.setIpAddress(ipAddress);
        bean.setBrowserVersion(request.getHeader("User-agent"));
        
        HttpSession session = request.getSession();
        // The module's result replaces retMsg entirely, so its flags and messages are what the
        // client sees.
        retMsg = module.validateUserInfo(bean, session);
        // a logged-in session gets a new id, so an id handed out before the login is of no use
        if (retMsg.getBooleanValue("validateFlag"))
        {
            // getBooleanValue gives false when validateFlag is missing, so only an explicit
            // success renews the id.
            request.changeSessionId();
        }
        return retMsg;
    }
    
    @RequestMapping(value = "/logout/{funcId}")
    @ResponseBody
    public JSONObject logout(HttpSession session) throws Exception
    {
        JSONObject retMsg = new JSONObject();
        // logoutFlag is always true, because no outcome of the removal is checked.
        SessionInfoUtil.removeManageSessBean(session);
        retMsg.put("logoutFlag", true);
        return retMsg;
    }
}
