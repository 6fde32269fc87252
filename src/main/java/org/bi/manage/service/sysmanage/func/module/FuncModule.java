/*
 * Spring service that reads and writes a tree of systems (otype "3"), folders ("2") and functions
 * ("1") through FuncMapper statements on the DAO inherited from BaseModule. queryFuncList loads
 * every row in one query and arranges the rows in memory into a flat, depth-first list under a
 * synthetic root, setting level and isLeaf and filling each function's checkUrl. saveFuncInfo
 * routes to insertFunc or updateFunc; for a function, both write the row, its check URLs and its
 * operations, putting VIEW and GRANT ahead of the custom operations sent in the JSON.
 * operDelFuncDialog removes a node and what hangs under it, using deleteAllSubModules for folders
 * and deleteFuncRelatedInfos for each function.
 */
package org.bi.manage.service.sysmanage.func.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.bi.manage.service.sysmanage.func.bean.FuncListBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.util.SessionInfoUtil;
import org.bi.webbace.util.mybatis.BaseModule;
import org.bi.webbace.util.mybatis.paginator.support.SQLHelp;
import org.springframework.stereotype.Service;

@Service
public class FuncModule extends BaseModule {

    /**
     * 查询所有功能树
     */
    public List<FuncListBean> queryFuncList(FuncListBean paramBean) {

        SQLHelp.printSql(this.getDAO(), "FuncMapper.queryFuncList", paramBean);
        // The tree is built from these beans in memory, so the objects in funcList are the ones
        // mutated and returned.
        List<FuncListBean> funcList = this.getDAO().selectList("FuncMapper.queryFuncList", paramBean);

        if (null == funcList) {
            return new ArrayList<FuncListBean>();
        } else {
            List<FuncListBean> resultList = new ArrayList<FuncListBean>();

            // Systems are recognised by pid "-1", so this synthetic root with oid "-1" becomes
            // their parent and they sit at level 2.
            FuncListBean listBeanTemp = new FuncListBean();
            listBeanTemp.setOid("-1");
            listBeanTemp.setIsLeaf("false");
            listBeanTemp.setOname("bi-saas");
            listBeanTemp.setLevel("1");
            resultList.add(listBeanTemp);
            // getSysLevelList walks the whole list, so it also fills checkUrl on every function
            // row, not only on systems.
            List<FuncListBean> sysList = getSysLevelList(funcList);
            for (FuncListBean listBean : sysList) {
                // Children start at level 3 because getAllLevelList gives each child its parent's
                // level plus one. Example: system S, folder F under S and function X under F yield
                // root(1), S(2, not leaf), F(3, not leaf), X(4, leaf), in that order.
                List<FuncListBean> subList = getAllLevelList(funcList, listBean.getOid(), 2);
                if (subList != null && subList.size() > 0) {
                    listBean.setIsLeaf("false");
                } else {
                    listBean.setIsLeaf("true");
                }
                resultList.add(listBean);
                resultList.addAll(subList);
            }
            // With no system found only the root is left, and it is removed so the caller gets an
            // empty list instead of a lone root.
            if (resultList.size() <= 1) {
                resultList.remove(0);
            }
            return resultList;
        }
    }

    /**
     * 获取系统级节点，并为功能填充校验URL
     */
    public List<FuncListBean> getSysLevelList(List<FuncListBean> list) {

        List<FuncListBean> sysList = new ArrayList<>();
        List<FuncListBean> urlList = null;
        StringBuffer sb = null;

        for (FuncListBean listBean : list) {

            // One extra queryFuncUrl query runs per function row; the URLs are joined with ";"
            // after each one, so "/a" and "/b" give "/a;/b;" and no URLs give "".
            if ("1".equals(listBean.getOtype())) {
                SQLHelp.printSql(this.getDAO(), "FuncMapper.queryFuncUrl", listBean.getOid());
                urlList = this.getDAO().selectList("FuncMapper.queryFuncUrl", listBean.getOid());
                sb = new StringBuffer();
                for (FuncListBean funcListBean : urlList) {
                    sb.append(funcListBean.getCheckUrl()).append(";");
                }
                listBean.setCheckUrl(sb.toString());
            }

            // Only pid decides whether a row is system-level; otype is not checked here.
            if ("-1".equals(listBean.getPid())) {
                listBean.setLevel("2");
                sysList.add(listBean);
            }
        }
        return sysList;
    }

    /**
     * 递归获取指定节点下的所有下级节点
     */
    public List<FuncListBean> getAllLevelList(List<FuncListBean> list, String pid, int level) {

        // Each child's subtree is appended right after it, so the result is in depth-first
        // preorder; rows not reachable from the given pid never appear.
        List<FuncListBean> allList = new ArrayList<>();

        for (FuncListBean listBean : list) {
            // pid must be non-null because equals is called on it; a row whose own pid is null
            // simply never matches.
            if (pid.equals(listBean.getPid())) {
                int childLevel = level + 1;
                listBean.setLevel(String.valueOf(childLevel));
                // Each recursive call scans the full list again, so the cost grows with the number
                // of rows times the number of nodes reached.
                List<FuncListBean> funcList = getAllLevelList(list, listBean.getOid(), childLevel);
                if (funcList != null && funcList.size() > 0) {
                    listBean.setIsLeaf("false");
                } else {
                    listBean.setIsLeaf("true");
                }
                allList.add(listBean);
                if (funcList != null && funcList.size() > 0) {
                    allList.addAll(funcList);
                }
            }
        }
        return allList;

    }

    /**
     * Returns the mapper's rows for the bean as given, with no tree building or level setting.
     */
    public List<FuncListBean> queryJuniorFunc(FuncListBean fBean) {
        return this.getDAO().selectList("FuncMapper.queryJuniorFunc", fBean);
    }

    public void saveFuncInfo(FuncListBean fBean, String operateType, JSONObject jsonObject, HttpSession session) {
        // Only a function copies its pid into folderId before saving; folder and system beans are
        // saved as they came.
        if ("1".equals(fBean.getOtype())) {
            // 功能
            fBean.setFolderId(fBean.getPid());
        } else if ("2".equals(fBean.getOtype())) {
            // 目录

        } else if ("3".equals(fBean.getOtype())) {
            // 系统
        }

        // Any operateType other than "modify", including null, is treated as an insert.
        if ("modify".equals(operateType)) {
            updateFunc(fBean, jsonObject);
        } else {
            insertFunc(fBean, jsonObject, session);
        }

    }

    public void insertFunc(FuncListBean fBean, JSONObject jsonObject, HttpSession session) {

        // Every new node whose ftype is not "9" gets a VIEW grant for job "A", stamped with the
        // session user's id and the current time, before the otype-specific insert runs.
        if (!"9".equals(fBean.getFtype())) {

            // 对增加的资源默认赋予查看权限
            ManageSessionBean manageSessBean = SessionInfoUtil.getManageSessBean(session);
            FuncListBean mbsj = new FuncListBean();
            mbsj.setJobId("A");
            mbsj.setOid(fBean.getOid());
            mbsj.setOperId("VIEW");
            mbsj.setAdminId(manageSessBean.getUserID());
            mbsj.setAdminTime(DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss"));
            this.getDAO().insert("FuncMapper.insertJobFunc", mbsj);

        }
        // 功能模块增加
        if ("1".equals(fBean.getOtype())) {
            SQLHelp.printSql(this.getDAO(), "FuncMapper.insertfuncinfo", fBean);
            this.getDAO().insert("FuncMapper.insertfuncinfo", fBean);
            // The check URL row is written from the same bean, so its URL fields must already be
            // set on fBean.
            this.getDAO().insert("FuncMapper.insertCheckUrl", fBean);

            // VIEW and GRANT are written for every new function before any custom operations, and
            // queryFuncOper later hides exactly these two.
            String[][] moduleBasicFunction = new String[][]{{"VIEW", "查看"}, {"GRANT", "赋权"}};

            // 增加功能模块的基础功能:查看、赋权
            for (int i = 0; i < moduleBasicFunction.length; i++) {
                FuncListBean mb = new FuncListBean();
                mb.setOid(fBean.getOid());
                mb.setOperId(moduleBasicFunction[i][0]);
                mb.setOperName(moduleBasicFunction[i][1]);
                mb.setAdminId("ADMIN");
                mb.setAdminTime(DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss"));
                this.getDAO().insert("FuncMapper.insertFuncOper", mb);
            }

            // Ids are split plainly while names keep trailing empty entries (limit -1), so the two
            // pair by position: ids "a,b" and names "x," give ["a","b"] and ["x",""]. Custom
            // operations are written only when both strings pass the isEmpty check.
            String[] operIds = StringTools.isEmpty(jsonObject.getString("operIdArr")) ? null : jsonObject.getString("operIdArr").split(",");

            String[] operNames = StringTools.isEmpty(jsonObject.getString("operNameArr")) ? null : jsonObject.getString("operNameArr").split(",", -1);

            if (operIds != null && operNames != null) {

                for (int i = 0; i < operIds.length; i++) {
                    FuncListBean mb = new FuncListBean();
                    mb.setOid(fBean.getOid());
                    mb.setOperId(operIds[i]);
                    mb.setOperName(operNames[i]);
                    mb.setAdminId("ADMIN");
                    mb.setAdminTime(DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss"));
                    this.getDAO().insert("FuncMapper.insertFuncOper", mb);
                }
            }

        } else if ("2".equals(fBean.getOtype())) {
            // 目录增加
            this.getDAO().insert("FuncMapper.insertfolder", fBean);

        } else if ("3".equals(fBean.getOtype())) {
            // 系统增加
            this.getDAO().insert("FuncMapper.insertsys", fBean);
        }

    }

    public void updateFunc(FuncListBean fBean, JSONObject jsonObject) {
        // 功能模块更新
        if ("1".equals(fBean.getOtype())) {
            SQLHelp.printSql(this.getDAO(), "FuncMapper.updateFunc", fBean);
            // The function row is updated even when the bean is a descendant whose level alone
            // changed.
            this.getDAO().update("FuncMapper.updateFunc", fBean);
            // 下级节点只更新层级：校验URL和操作属于被编辑的功能
            if (!fBean.getOid().equals(jsonObject.getString("oid"))) {
                return;
            }

            // 删除原记录,重新保存
            this.getDAO().delete("FuncMapper.deleteCheckUrl", fBean.getOid());
            // This insert runs only after deleteCheckUrl has cleared the function's URLs, so the
            // saved set is exactly what the request carries; reversing the order would leave the
            // old rows beside the new ones.
            SQLHelp.printSql(this.getDAO(), "FuncMapper.insertCheckUrl", fBean);
            this.getDAO().insert("FuncMapper.insertCheckUrl", fBean);

            // 删除原记录,重新保存
            this.getDAO().delete("FuncMapper.deleteOperByFuncId", fBean.getOid());

            // The built-in pair is written again because deleteOperByFuncId just removed it along
            // with the custom operations.
            String[][] moduleBasicFunction = new String[][]{
                    {"VIEW", "查看"},
                    {"GRANT", "赋权"}
            };

            // 增加功能模块的基础功能:查看、赋权
            for (int i = 0; i < moduleBasicFunction.length; i++) {
                FuncListBean mb = new FuncListBean();
                mb.setOid(fBean.getOid());
                mb.setOperId(moduleBasicFunction[i][0]);
                mb.setOperName(moduleBasicFunction[i][1]);
                mb.setAdminId("ADMIN");
                mb.setAdminTime(DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss"));
                this.getDAO().insert("FuncMapper.insertFuncOper", mb);
            }

            // Same pairing rule as in insertFunc: names keep trailing empty entries so they line
            // up with ids by position.
            String[] operIds = StringTools.isEmpty(jsonObject.getString("operIdArr")) ? null : jsonObject.getString("operIdArr").split(",");

            String[] operNames = StringTools.isEmpty(jsonObject.getString("operNameArr")) ? null : jsonObject.getString("operNameArr").split(",", -1);

            if (operIds != null && operNames != null) {

                for (int i = 0; i < operIds.length; i++) {
                    FuncListBean mb = new FuncListBean();
                    mb.setOid(fBean.getOid());
                    mb.setOperId(operIds[i]);
                    mb.setOperName(operNames[i]);
                    mb.setAdminId("ADMIN");
                    mb.setAdminTime(DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss"));
                    this.getDAO().insert("FuncMapper.insertFuncOper", mb);
                }
            }

        } else if ("2".equals(fBean.getOtype())) {
            // Folders and systems carry no URLs or operations here, so only their row is updated.
            this.getDAO().update("FuncMapper.updateFolder", fBean);
        } else if ("3".equals(fBean.getOtype())) {
            this.getDAO().update("FuncMapper.updateSys", fBean);
        }

    }

    /**
     * 删除功能
     */
    @org.springframework.transaction.annotation.Transactional(rollbackFor = Exception.class)
    public JSONObject operDelFuncDialog(FuncListBean fb) {
        JSONObject jsonObject = new JSONObject();
        // Where a branch owns descendants, it removes them before the node itself.
        if ("1".equals(fb.getOtype())) {
            // For a function, deleteFuncRelatedInfos removes the function row as well as its
            // operations and URLs.
            deleteFuncRelatedInfos(fb.getOid());
        } else if ("2".equals(fb.getOtype())) {
            // Children go first, then the folder row, since deleteAllSubModules does not delete
            // the folder it is given.
            deleteAllSubModules(fb.getOid());
            this.getDAO().delete("FuncMapper.deleteFolderByFolderId", fb.getOid());
        } else if ("3".equals(fb.getOtype())) {
            // Functions are fetched by the system's oid while its folders are deleted by
            // fb.getSystemId(), so the bean must carry both values.
            List<FuncListBean> allSubFuncs = this.getDAO().selectList("FuncMapper.queryAllSubFuncsBySysId", fb.getOid());
            // The system's functions go first, then its folders, with or without functions.
            if (allSubFuncs.size() > 0) {
                for (int i = 0; i < allSubFuncs.size(); i++) {
                    FuncListBean tempModuleBean = allSubFuncs.get(i);
                    deleteFuncRelatedInfos(tempModuleBean.getOid());
                }
            }
            this.getDAO().delete("FuncMapper.deleteFolderBySysId", fb.getSystemId());
            // The system row goes last, after its functions and folders.
            this.getDAO().delete("FuncMapper.deleteSys", fb.getOid());

        }
        // 通用删除
        this.getDAO().delete("FuncMapper.deleteJobFuncByFuncId", fb.getOid());
        // 删除成功
        jsonObject.put("resFlag", "success");
        // deleteJobFuncByFuncId runs for every otype, even one matching no branch, with the node's
        // own oid; resFlag is "success" whenever no exception escapes, and with rollbackFor =
        // Exception.class a thrown exception undoes every delete above.
        return jsonObject;
    }

    @org.springframework.transaction.annotation.Transactional(rollbackFor = {RuntimeException.class, Exception.class})
    public void deleteFuncRelatedInfos(String oid) {
        this.getDAO().delete("FuncMapper.deleteFuncByFuncId", oid);
        this.getDAO().delete("FuncMapper.deleteOperByFuncId", oid);
        this.getDAO().delete("FuncMapper.deleteCheckUrl", oid);
    }


    public void deleteAllSubModules(String oid) {
        // Folders ("2") are recursed into and functions ("1") are cleared through
        // deleteFuncRelatedInfos; rows of any other otype are skipped.
        List<FuncListBean> allModules = this.getDAO().selectList("FuncMapper.querySubModulesByParentId", oid);

        if (allModules.size() > 0) {
            for (int i = 0; i < allModules.size(); i++) {
                FuncListBean tempModuleBean = allModules.get(i);
                if ("2".equals(tempModuleBean.getOtype())) {
                    deleteAllSubModules(tempModuleBean.getOid());
                } else if ("1".equals(tempModuleBean.getOtype())) {
                    deleteFuncRelatedInfos(tempModuleBean.getOid());
                }
            }
        }
    }


    @org.springframework.transaction.annotation.Transactional(rollbackFor = Exception.class)
    public JSONObject queryFuncOper(FuncListBean fcBean) {
        JSONObject retMsg = new JSONObject();
        JSONArray funcOperArray = new JSONArray();
        String funcId = fcBean.getOid();
        // An empty result still returns an object, with funcOper set to an empty array.
        List<FuncListBean> funcOperList = this.getDAO().selectList("FuncMapper.queryFuncOper", funcId);
        if (funcOperList.size() > 0) {
            FuncListBean fob;
            JSONObject jfob;
            for (int i = 0; i < funcOperList.size(); i++) {
                fob = funcOperList.get(i);
                jfob = new JSONObject();
                // VIEW and GRANT are dropped because insertFunc and updateFunc add them to every
                // function; only custom operations come back, each as operId and operName.
                if (!"VIEW".equals(fob.getOperId()) && !"GRANT".equals(fob.getOperId())) {
                    jfob.put("operId", fob.getOperId());
                    jfob.put("operName", fob.getOperName());
                    funcOperArray.add(jfob);
                }
            }
        }

        retMsg.put("funcOper", funcOperArray);
        return retMsg;
    }

    /**
     * 查询功能的URL验证
     *
     * @return JSONObject
     * @throws Exception
     */
    @org.springframework.transaction.annotation.Transactional(rollbackFor = Exception.class)
    JSONObject queryFuncUrl(FuncListBean fBean) throws Exception {
        JSONObject retMsg = new JSONObject();
        // Each URL is followed by ";", so "/a" and "/b" give "/a;/b;" and no rows give an empty
        // value, the same format getSysLevelList stores in checkUrl.
        StringBuffer funcUrl = new StringBuffer("");
        String oid = fBean.getOid();
        List<FuncListBean> funcUrlList = this.getDAO().selectList("FuncMapper.queryFuncUrl", oid);
        if (funcUrlList.size() > 0) {
            FuncListBean fb;
            for (int i = 0; i < funcUrlList.size(); i++) {
                fb = funcUrlList.get(i);
                funcUrl.append(fb.getCheckUrl()).append(";");

            }

        }

        retMsg.put("funcUrl", funcUrl);
        return retMsg;
    }

    public List<FuncListBean> checkRepeatCode(String codeName) {
        // Returns the rows FuncMapper.selectModuleById finds for the given code; an empty list
        // means no row matched.
        return this.getDAO().selectList("FuncMapper.selectModuleById", codeName);
    }

}
