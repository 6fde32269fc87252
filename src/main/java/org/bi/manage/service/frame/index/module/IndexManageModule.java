/*
 * Reads menu, index-page and user-image data through IndexMapper statements and turns them into
 * HTML fragments, URLs and image details. querySysMenuList loads the systems and functions for a
 * job-id string and every folder once, then calls getMenuHTML for each system. getMenuHTML walks
 * the folder tree below that system recursively, building nested dropdown lists and counting the
 * folders and functions beneath it. The menu and the job index URL both insert the lower-cased
 * function id as an extra path segment before any query string. getFormatName uses ImageIO to read
 * an image's size and format.
 */
package org.bi.manage.service.frame.index.module;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.http.HttpSession;

import org.bi.manage.bean.FolderInfoBean;
import org.bi.manage.bean.FuncInfoBean;
import org.bi.manage.bean.ManageUserBean;
import org.bi.manage.bean.SysInfoBean;
import org.bi.util.StringTools;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.springframework.stereotype.Service;

@Service
public class IndexManageModule extends BaseModule
{
    
    /**
     * Example: pageUrl "/a/b?x=1" with funcId "F01" gives "/a/b/f01?x=1", and "/a/b" gives
     * "/a/b/f01".
     */
    public String queryJobIndexUrl(String jobId)
    {
        String jobIndexUrl = "";
        
        FuncInfoBean funcBean = getDAO().selectOne("IndexMapper.queryJobIndexPage", jobId);
        if (null == funcBean)
        {
            jobIndexUrl = "/404.jsp";
        } else
        {
            String pageUrl = funcBean.getPageUrl();
            // pageUrl and funcId must be non-null here, since indexOf and toLowerCase are called
            // on them directly.
            int index = pageUrl.indexOf("?");
            
            if (index > -1)
            {
                jobIndexUrl = pageUrl.substring(0, index) + "/"
                            + funcBean.getFuncId().toLowerCase()
                            + pageUrl.substring(index);
            } else
            {
                jobIndexUrl = pageUrl + "/" + funcBean.getFuncId().toLowerCase();
            }
        }
        
        return jobIndexUrl;
    }
    
    /**
     * Folders are loaded unfiltered, and only the folders that hold at least one function for
     * these jobs end up in the menu, because getMenuHTML skips empty branches.
     */
    public List<String> querySysMenuList(String jobIds, HttpSession session)
    {
        List<SysInfoBean> sysList = getDAO().selectList("IndexMapper.querySysList", jobIds);
        List<FolderInfoBean> folderList = getDAO().selectList("IndexMapper.queryFolderList");
        List<FuncInfoBean> funcList = getDAO().selectList("IndexMapper.queryFuncList", jobIds);
        
        List<String> sysMenuList = new ArrayList<String>();
        // One buffer serves all systems and is cleared after each entry, so no entry carries text
        // from the one before it.
        StringBuffer sysMenuBuf = new StringBuffer();
        
        for (int i = 0; i < sysList.size(); i++)
        {
            SysInfoBean sysBean = sysList.get(i);
            
            JSONObject menuJson = getMenuHTML(sysBean.getSysId(), folderList, funcList);
            String menuHTML = menuJson.getString("menuHTML");
            
            int lowerFolder = menuJson.getIntValue("lowerFolder");
            int lowerFunc = menuJson.getIntValue("lowerFunc");
            
            // A system with no reachable function produces empty HTML and is left out of the list.
            if (StringTools.isNotEmpty(menuHTML))
            {
                // a system with a single function and no folders is shown directly, otherwise as a dropdown
                if (lowerFolder < 1 && lowerFunc <= 1)
                {
                    sysMenuList.add(menuHTML);
                } else
                {
                    // Example: a system with one direct function and one empty subfolder gets
                    // lowerFolder 1, because empty folders are still counted, so it is shown as a
                    // dropdown.
                    String sysName = sysBean.getSysName();
                    sysMenuBuf.append("<li><a href='#' class='dropdown-toggle' data-toggle='dropdown'>");
                    sysMenuBuf.append(sysName);
                    sysMenuBuf.append("<b class='caret'></b></a>");
                    sysMenuBuf.append("<ul class='dropdown-menu'>").append(menuHTML).append("</ul>");
                    sysMenuBuf.append("</li>");
                    
                    sysMenuList.add(sysMenuBuf.toString());
                    sysMenuBuf.setLength(0);
                }
            }
        }
        
        return sysMenuList;
    }
    
    /**
     * Builds the menu HTML below parentId and counts the folders and functions under it, returned
     * as menuHTML, lowerFolder and lowerFunc. Folders are matched on their parentId and functions
     * on their folderId, so a system id acts as the root parent. Folder links must form a tree,
     * because a cycle would make the recursion endless.
     */
    private JSONObject getMenuHTML(String parentId,
                List<FolderInfoBean> folderList,
                List<FuncInfoBean> funcList)
    {
        JSONObject retJson = new JSONObject();
        StringBuffer menuBuf = new StringBuffer();
        
        int lowerFolder = 0;
        int lowerFunc = 0;
        
        for (int i = 0; i < folderList.size(); i++)
        {
            FolderInfoBean folderBean = folderList.get(i);
            
            if (parentId.equals(folderBean.getParentId()))
            {
                // A folder is counted before its contents are checked, so an empty child adds 1,
                // but its own sub-counts are never added.
                lowerFolder++;
                
                JSONObject menuJson = getMenuHTML(folderBean.getFolderId(), folderList, funcList);
                String menuHTML = menuJson.getString("menuHTML");
                if (StringTools.isEmpty(menuHTML))
                {
                    continue;
                }
                // Example: a folder A that holds a folder B with 2 functions gives (0,2) for B and
                // (1,2) for A, and (2,2) at the system level.
                lowerFolder += menuJson.getIntValue("lowerFolder");
                lowerFunc += menuJson.getIntValue("lowerFunc");
                
                String folderName = folderBean.getFolderName();
                menuBuf.append("<li><a href='#' class='dropdown-toggle' data-toggle='dropdown'>");
                menuBuf.append(folderName);
                menuBuf.append("<b class='caret'></b></a>");
                menuBuf.append("<ul class='dropdown-menu'>").append(menuHTML).append("</ul>");
                menuBuf.append("</li>");
            }
        }
        
        // Functions are appended after all subfolders, so at each level folders come first, in
        // list order.
        for (int i = 0; i < funcList.size(); i++)
        {
            FuncInfoBean funcBean = funcList.get(i);
            if (parentId.equals(funcBean.getFolderId()))
            {
                lowerFunc++;
                
                String funcName = funcBean.getFuncName();
                String pageUrl = funcBean.getPageUrl();
                int tagIndex = pageUrl.indexOf("?");
                // Same rewrite as queryJobIndexUrl, with the link href prefixed by WEB_PATH.
                if (tagIndex > 0)
                {
                    pageUrl = pageUrl.substring(0, tagIndex) + "/"
                                + funcBean.getFuncId().toLowerCase()
                                + pageUrl.substring(tagIndex);
                } else
                {
                    pageUrl = pageUrl + "/" + funcBean.getFuncId().toLowerCase();
                }
                
                menuBuf.append("<li><a tag href='").append(InitParamUtil.WEB_PATH);
                menuBuf.append(pageUrl);
                menuBuf.append("'>").append(funcName);
                menuBuf.append("</a></li>");
            }
        }
        
        retJson.put("menuHTML", menuBuf.toString());
        retJson.put("lowerFolder", lowerFolder);
        retJson.put("lowerFunc", lowerFunc);
        
        return retJson;
    }
    
    /**
     * Returns null when no user row matches; otherwise it returns the bean's bytes, which may
     * themselves be null.
     */
    public byte[] queryUserHeaderImg(String userID)
    {
        ManageUserBean userBean = getDAO().selectOne("IndexMapper.queryUserImg", userID);
        if (null == userBean)
        {
            return null;
        }
        return userBean.getImageByte();
    }
    
    /**
     * Returns WIDTH, HEIGHT and FORMAT for the first image when a reader is found. With no reader,
     * or when createImageInputStream finds no stream for the input type, the map stays empty. A
     * failure part-way keeps the keys already put, so the map may hold only some of them.
     */
    public Map<String, String> getFormatName(Object input)
    {
        Map<String, String> map = new HashMap<String, String>();
        ImageInputStream iis = null;
        try
        {
            iis = ImageIO.createImageInputStream(input);
            Iterator<ImageReader> iter = ImageIO.getImageReaders(iis);
            if (!iter.hasNext())
            {
                logger.info("没有找到reader");
                return map;
            }
            ImageReader reader = iter.next();
            // Forward-only reading is enough, because only image 0 is examined.
            reader.setInput(iis, true);
            map.put("WIDTH", reader.getWidth(0) + "");
            map.put("HEIGHT", reader.getHeight(0) + "");
            map.put("FORMAT", reader.getFormatName());
            // dispose is reached only when every read has succeeded.
            reader.dispose();
            
        } catch (Exception e)
        {
            logger.error("error:", e);
        } finally
        {
            if (null != iis)
            {
                try
                {
                    iis.close();
                } catch (Exception e)
                {
                    logger.error(e.toString());
                }
            }
        }
        return map;
    }
}
