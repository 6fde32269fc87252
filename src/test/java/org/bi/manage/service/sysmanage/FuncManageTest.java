/*
 * Checks the function-management endpoints under /manage/sysmanage/func/ through MockMvc against
 * the application's Spring context and database. It covers listing the system, folder and function
 * tree, saving additions and changes, listing direct children, deleting, listing operations and
 * checking code repeats. Each test runs with a session that holds an ADMIN bean, and the rows
 * whose ids start with FT are removed both before and after each test. A test can therefore seed
 * its own small tree with seedTree without touching other data. call attaches that session to
 * every request, save posts a JSON node built by node, and rows turns a query result into one
 * string for short assertions.
 */
package org.bi.manage.service.sysmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.ArrayList;
import java.util.List;

import org.bi.manage.app.JobDb;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.util.SessionInfoUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Function management through the application's Spring config and the local database; own rows start with FT.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/spring-mvc.xml")
public class FuncManageTest {

	/**
	 * Each request appends its action and the path segment FUNCMANAGE to this base.
	 */
	private static final String URL = "/manage/sysmanage/func/";

	@Autowired
	private WebApplicationContext wac;

	private MockMvc mvc;

	/**
	 * JUnit creates a new instance for each test, so each test gets a fresh session.
	 */
	private MockHttpSession session = new MockHttpSession();

	@Before
	public void setUp() throws Exception {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		ManageSessionBean bean = new ManageSessionBean();
		// Only the user id is set; saves record it as ADMIN_ID, as the assertions on MANAGE_FUNC
		// and MANAGE_SYS show.
		bean.setUserID("ADMIN");
		SessionInfoUtil.setManageSessBean(session, bean);
		// Cleaning before the test as well removes rows a failed earlier run left behind.
		clean();
	}

	@After
	public void tearDown() throws Exception {
		clean();
	}

	/**
	 * All of the test's own ids begin with FT, and so do the rights that saves give to job A, so
	 * LIKE 'FT%' removes exactly these across all six tables.
	 */
	private void clean() throws Exception {
		JobDb.update("DELETE FROM MANAGE_SYS WHERE SYS_ID LIKE 'FT%'");
		JobDb.update("DELETE FROM MANAGE_FOLDER WHERE FOLDER_ID LIKE 'FT%'");
		JobDb.update("DELETE FROM MANAGE_FUNC WHERE FUNC_ID LIKE 'FT%'");
		JobDb.update("DELETE FROM MANAGE_FUNC_OPER WHERE FUNC_ID LIKE 'FT%'");
		JobDb.update("DELETE FROM MANAGE_FUNC_URL WHERE FUNC_ID LIKE 'FT%'");
		JobDb.update("DELETE FROM MANAGE_JOB_FUNC WHERE FUNC_ID LIKE 'FT%'");
	}

	/** the first column of every row, joined by commas */
	private String rows(String sql, Object... args) throws Exception {
		String values = JobDb.query(sql, args);
		// JobDb.query yields null when no row matches; mapping that to "" lets the "nothing left"
		// checks compare with an empty string.
		return null == values ? "" : values;
	}

	/** system FTS > folder FTF > folder FTG > function FTN (urls /a /b, extra oper EXPORT, job A VIEW) */
	private void seedTree() throws Exception {
		// The tree has stored levels 0 to 3: system FTS, folders FTF and FTG, then function FTN.
		JobDb.update("INSERT INTO MANAGE_SYS (SYS_ID, SYS_NAME, SYS_LEVEL) VALUES ('FTS', 'FT系统', 0)");
		JobDb.update("INSERT INTO MANAGE_FOLDER (FOLDER_ID, FOLDER_NAME, PARENT_ID, SYS_ID, FOLDER_LEVEL) VALUES "
				+ "('FTF', 'FT目录', 'FTS', 'FTS', 1), ('FTG', 'FT子目录', 'FTF', 'FTS', 2)");
		JobDb.update("INSERT INTO MANAGE_FUNC (FUNC_ID, FUNC_NAME, PAGE_URL, FOLDER_ID, FUNC_LEVEL) VALUES ('FTN', 'FT功能', '/n', 'FTG', 3)");
		// The URLs are inserted as /b then /a, so the "/a;/b;" assertion shows that the list sorts
		// them.
		JobDb.update("INSERT INTO MANAGE_FUNC_URL (FUNC_ID, CHECK_URL) VALUES ('FTN', '/b'), ('FTN', '/a')");
		// VIEW and GRANT are listed with EXPORT here; query-func-oper later returns only EXPORT.
		JobDb.update("INSERT INTO MANAGE_FUNC_OPER (FUNC_ID, OPER_ID, OPER_NAME) VALUES ('FTN', 'VIEW', '查看'), ('FTN', 'GRANT', '赋权'), ('FTN', 'EXPORT', '导出')");
		// Job A holds VIEW on every node of the tree.
		JobDb.update("INSERT INTO MANAGE_JOB_FUNC (JOB_ID, FUNC_ID, OPER_ID) VALUES ('A', 'FTN', 'VIEW'), ('A', 'FTF', 'VIEW'), ('A', 'FTG', 'VIEW'), ('A', 'FTS', 'VIEW')");
	}

	private String call(MockHttpServletRequestBuilder req) throws Exception {
		return mvc.perform(req.session(session)).andReturn().getResponse().getContentAsString();
	}

	private JSONObject save(JSONObject node) throws Exception {
		// The whole node goes as one JSON string in the form parameter returnStr.
		return JSON.parseObject(call(post(URL + "save-func/FUNCMANAGE").param("returnStr", node.toJSONString())));
	}

	/**
	 * In the tests otype 1 is a function, 2 a folder and 3 a system; orank is the stored level,
	 * sent as text; funcBeanList carries the children whose levels change on modify.
	 */
	private JSONObject node(String operateType, String otype, String oid, String oname, String pid, String systemId, int orank) {
		JSONObject o = new JSONObject();
		o.put("operateType", operateType);
		o.put("otype", otype);
		o.put("oid", oid);
		o.put("oname", oname);
		o.put("pid", pid);
		o.put("systemId", systemId);
		o.put("orank", String.valueOf(orank));
		o.put("remark", "");
		o.put("funcBeanList", new JSONArray());
		return o;
	}

	@Test
	public void funcListGivesTreeOrderLevelsLeavesAndFilters() throws Exception {
		seedTree();
		JSONArray all = JSON.parseArray(call(get(URL + "func-list/FUNCMANAGE")));
		// The list starts with a root node with oid -1 and the name bi-saas.
		assertEquals("-1", all.getJSONObject(0).getString("oid"));
		assertEquals("bi-saas", all.getJSONObject(0).getString("oname"));
		List<String> oids = new ArrayList<String>();
		for (int i = 0; i < all.size(); i++) {
			oids.add(all.getJSONObject(i).getString("oid"));
		}
		int s = oids.indexOf("FTS");
		// FTS is followed directly by its descendants, depth first.
		assertEquals(oids.subList(s, s + 4).toString(), "[FTS, FTF, FTG, FTN]");
		// Listed levels are the stored levels plus two, so 0..3 become 2..5, and only the function
		// is a leaf.
		String[] levels = {"2", "3", "4", "5"};
		String[] leaves = {"false", "false", "false", "true"};
		for (int i = 0; i < 4; i++) {
			JSONObject n = all.getJSONObject(s + i);
			assertEquals(levels[i], n.getString("level"));
			assertEquals(leaves[i], n.getString("isLeaf"));
			assertEquals("FTS", n.getString("systemId"));
		}
		JSONObject fn = all.getJSONObject(s + 3);
		// Check URLs come back sorted, each with a ";" after it.
		assertEquals("/a;/b;", fn.getString("checkUrl"));
		assertEquals("FTG", fn.getString("parent"));
		assertEquals("FT子目录", fn.getString("parentName"));
		assertEquals("/n", fn.getString("ourl"));

		// the filter keeps a matching node and its parents only
		JSONArray found = JSON.parseArray(call(get(URL + "func-list/FUNCMANAGE").param("oname", "T功能")));
		List<String> foundIds = new ArrayList<String>();
		for (int i = 0; i < found.size(); i++) {
			foundIds.add(found.getJSONObject(i).getString("oid"));
		}
		assertEquals("[-1, FTS, FTF, FTG, FTN]", foundIds.toString());
		// With no match the answer is an empty array, without even the root.
		assertEquals("[]", call(get(URL + "func-list/FUNCMANAGE").param("oname", "FT-none")));
	}

	@Test
	public void saveFuncAddsFunctionWithUrlsAndOpersThenModifiesIt() throws Exception {
		seedTree();
		JSONObject f = node("add", "1", "FTN1", "FT新功能", "FTF", "FTS", 2);
		f.put("ourl", "/page");
		f.put("otarget", "_self");
		f.put("oicon", "i1");
		f.put("ftype", "1");
		// The list splits on ";" and drops the repeat, so "/x;/y;/x" is stored as /x and /y.
		f.put("checkUrl", "/x;/y;/x");
		// The extra operations EXPORT and IMPORT are stored with VIEW and GRANT, four rows in all.
		f.put("operIdArr", "EXPORT,IMPORT");
		f.put("operNameArr", "导出,导入");
		assertEquals("true", save(f).getString("saveFlag"));
		assertEquals("FT新功能,/page,_self,i1,FTF,2,ADMIN", rows("SELECT CONCAT_WS(',', FUNC_NAME, PAGE_URL, TARGET, ICON, FOLDER_ID, FUNC_LEVEL, ADMIN_ID) FROM MANAGE_FUNC WHERE FUNC_ID = 'FTN1'"));
		assertEquals("/x,/y", rows("SELECT CHECK_URL FROM MANAGE_FUNC_URL WHERE FUNC_ID = 'FTN1' ORDER BY 1"));
		assertEquals("EXPORT,GRANT,IMPORT,VIEW", rows("SELECT OPER_ID FROM MANAGE_FUNC_OPER WHERE FUNC_ID = 'FTN1' ORDER BY 1"));
		// A new function gives job A VIEW with flag 1.
		assertEquals("A:VIEW:1", rows("SELECT CONCAT_WS(':', JOB_ID, OPER_ID, OPER_FLAG) FROM MANAGE_JOB_FUNC WHERE FUNC_ID = 'FTN1'"));

		// modify: moved to FTG, new name, one URL, no extra operation; a missing check URL list is accepted too
		f.put("operateType", "modify");
		f.put("oname", "FT改功能");
		f.put("pid", "FTG");
		f.put("orank", "3");
		f.put("checkUrl", "/z");
		// Empty operation lists remove EXPORT and IMPORT and leave only VIEW and GRANT.
		f.put("operIdArr", "");
		f.put("operNameArr", "");
		save(f);
		assertEquals("FT改功能,FTG,3", rows("SELECT CONCAT_WS(',', FUNC_NAME, FOLDER_ID, FUNC_LEVEL) FROM MANAGE_FUNC WHERE FUNC_ID = 'FTN1'"));
		assertEquals("/z", rows("SELECT CHECK_URL FROM MANAGE_FUNC_URL WHERE FUNC_ID = 'FTN1'"));
		assertEquals("GRANT,VIEW", rows("SELECT OPER_ID FROM MANAGE_FUNC_OPER WHERE FUNC_ID = 'FTN1' ORDER BY 1"));
		// With checkUrl absent, the modify still runs and removes all check URLs.
		f.remove("checkUrl");
		save(f);
		assertEquals("", rows("SELECT CHECK_URL FROM MANAGE_FUNC_URL WHERE FUNC_ID = 'FTN1'"));
	}

	@Test
	public void saveFuncThatFailsPartwayLeavesNothingAndCanBeSavedAgain() throws Exception {
		// The function goes under folder MENUMANAGE of system SYSMANAGE, which are not FT rows.
		JSONObject f = node("add", "1", "FTX", "FT事务", "MENUMANAGE", "SYSMANAGE", 3);
		f.put("ftype", "1");
		f.put("checkUrl", "/tx");
		// A repeated operation id makes the save throw; the query below finds no FTX row in any of
		// the four tables, so the rows written before the failure were undone.
		f.put("operIdArr", "EXPORT,EXPORT");
		f.put("operNameArr", "a,b");
		assertThrows(Exception.class, () -> save(f));
		String left = "SELECT FUNC_ID FROM MANAGE_FUNC WHERE FUNC_ID = 'FTX' UNION ALL SELECT FUNC_ID FROM MANAGE_FUNC_OPER WHERE FUNC_ID = 'FTX'"
				+ " UNION ALL SELECT FUNC_ID FROM MANAGE_FUNC_URL WHERE FUNC_ID = 'FTX' UNION ALL SELECT FUNC_ID FROM MANAGE_JOB_FUNC WHERE FUNC_ID = 'FTX'";
		assertEquals("", rows(left));

		// With one operation the same node saves, which shows that no row of the failed try stays
		// in the way.
		f.put("operIdArr", "EXPORT");
		f.put("operNameArr", "a");
		assertEquals("true", save(f).getString("saveFlag"));
		assertEquals("EXPORT,GRANT,VIEW", rows("SELECT OPER_ID FROM MANAGE_FUNC_OPER WHERE FUNC_ID = 'FTX' ORDER BY 1"));
	}

	@Test
	public void saveFuncAddsFolderAndSystemAndModifyGivesChildrenNewLevels() throws Exception {
		seedTree();
		// A system is added with pid -1 and an empty systemId.
		assertEquals("true", save(node("add", "3", "FTS2", "FT系统2", "-1", "", 0)).getString("saveFlag"));
		save(node("add", "2", "FTF2", "FT目录2", "FTS2", "FTS2", 1));
		assertEquals("FT系统2,0,ADMIN", rows("SELECT CONCAT_WS(',', SYS_NAME, SYS_LEVEL, ADMIN_ID) FROM MANAGE_SYS WHERE SYS_ID = 'FTS2'"));
		assertEquals("FT目录2,FTS2,FTS2,1", rows("SELECT CONCAT_WS(',', FOLDER_NAME, PARENT_ID, SYS_ID, FOLDER_LEVEL) FROM MANAGE_FOLDER WHERE FOLDER_ID = 'FTF2'"));
		// New systems and folders also give job A VIEW.
		assertEquals("FTF2:VIEW,FTS2:VIEW", rows("SELECT CONCAT(FUNC_ID, ':', OPER_ID) FROM MANAGE_JOB_FUNC WHERE FUNC_ID IN ('FTS2', 'FTF2') AND JOB_ID = 'A' ORDER BY 1"));

		// folder FTG (level 2) moves right under system FTS2 (level 1): its function 3 -> 2, nothing else of it changes
		JSONObject g = node("modify", "2", "FTG", "FT移动目录", "FTS2", "FTS2", 1);
		JSONObject child = new JSONObject();
		child.put("oid", "FTN");
		child.put("otype", "1");
		child.put("orank", "2");
		// The child entry carries FTN's new level, 2, which the save writes without changing FTN's
		// name, page or folder.
		g.getJSONArray("funcBeanList").add(child);
		save(g);
		assertEquals("FT移动目录,FTS2,FTS2,1", rows("SELECT CONCAT_WS(',', FOLDER_NAME, PARENT_ID, SYS_ID, FOLDER_LEVEL) FROM MANAGE_FOLDER WHERE FOLDER_ID = 'FTG'"));
		assertEquals("FT功能,/n,FTG,2", rows("SELECT CONCAT_WS(',', FUNC_NAME, PAGE_URL, FOLDER_ID, FUNC_LEVEL) FROM MANAGE_FUNC WHERE FUNC_ID = 'FTN'"));
		// the moved function keeps its own check URLs and operations
		assertEquals("/a,/b", rows("SELECT CHECK_URL FROM MANAGE_FUNC_URL WHERE FUNC_ID = 'FTN' ORDER BY 1"));
		assertEquals("EXPORT,GRANT,VIEW", rows("SELECT OPER_ID FROM MANAGE_FUNC_OPER WHERE FUNC_ID = 'FTN' ORDER BY 1"));

		// system modified: name changes, its folder keeps its name and takes the given level
		JSONObject s = node("modify", "3", "FTS2", "FT改系统", "-1", "FTS2", 0);
		child = new JSONObject();
		child.put("oid", "FTF2");
		child.put("otype", "2");
		child.put("orank", "1");
		// FTF2 gets level 1 from the child entry and keeps its name.
		s.getJSONArray("funcBeanList").add(child);
		save(s);
		assertEquals("FT改系统", rows("SELECT SYS_NAME FROM MANAGE_SYS WHERE SYS_ID = 'FTS2'"));
		assertEquals("FT目录2,FTS2,1", rows("SELECT CONCAT_WS(',', FOLDER_NAME, PARENT_ID, FOLDER_LEVEL) FROM MANAGE_FOLDER WHERE FOLDER_ID = 'FTF2'"));
	}

	@Test
	public void juniorFuncListsDirectChildren() throws Exception {
		seedTree();
		// Only direct children come back: FTG under FTF, not FTN under FTG.
		JSONArray list = JSON.parseObject(call(post(URL + "junior-func/FUNCMANAGE").param("pid", "FTF"))).getJSONArray("funcListBeanList");
		assertEquals(1, list.size());
		assertEquals("FTG", list.getJSONObject(0).getString("oid"));
		assertEquals("2", list.getJSONObject(0).getString("otype"));
		// The root id -1 lists the systems.
		assertTrue(call(post(URL + "junior-func/FUNCMANAGE").param("pid", "-1")).contains("\"FTS\""));
	}

	@Test
	public void deleteFolderRemovesEverythingUnderItThenSystem() throws Exception {
		seedTree();
		// An empty sibling folder FTE under FTS shows that the delete does not reach outside the
		// deleted folder.
		JobDb.update("INSERT INTO MANAGE_FOLDER (FOLDER_ID, FOLDER_NAME, PARENT_ID, SYS_ID, FOLDER_LEVEL) VALUES ('FTE', 'FT空目录', 'FTS', 'FTS', 1)");
		// Deleting FTF removes FTF, FTG and FTN together with FTN's URLs, operations and job
		// rights.
		String res = call(post(URL + "delete-func-list/FUNCMANAGE").param("oid", "FTF").param("otype", "2").param("systemId", "FTS"));
		assertEquals("success", JSON.parseObject(res).getString("resFlag"));
		String left = "SELECT FOLDER_ID FROM MANAGE_FOLDER WHERE FOLDER_ID LIKE 'FT%' UNION ALL SELECT FUNC_ID FROM MANAGE_FUNC WHERE FUNC_ID LIKE 'FT%'"
				+ " UNION ALL SELECT FUNC_ID FROM MANAGE_FUNC_OPER WHERE FUNC_ID LIKE 'FT%' UNION ALL SELECT FUNC_ID FROM MANAGE_FUNC_URL WHERE FUNC_ID LIKE 'FT%'"
				+ " UNION ALL SELECT FUNC_ID FROM MANAGE_JOB_FUNC WHERE FUNC_ID LIKE 'FT%' UNION ALL SELECT SYS_ID FROM MANAGE_SYS WHERE SYS_ID LIKE 'FT%' ORDER BY 1";
		// What is left is FTE in MANAGE_FOLDER, FTS in MANAGE_SYS and job A's FTS right in
		// MANAGE_JOB_FUNC, sorted as FTE, FTS, FTS.
		assertEquals("FTE,FTS,FTS", rows(left));

		// a system without functions goes with its empty folder
		call(post(URL + "delete-func-list/FUNCMANAGE").param("oid", "FTS").param("otype", "3").param("systemId", "FTS"));
		// Deleting the system removes it, its folder FTE and its job right.
		assertEquals("", rows(left));
	}

	@Test
	public void queryFuncOperLeavesOutViewAndGrantAndCheckRepeatFindsCodes() throws Exception {
		seedTree();
		JSONObject oper = JSON.parseObject(call(post(URL + "query-func-oper/FUNCMANAGE").param("oid", "FTN")));
		JSONArray opers = oper.getJSONArray("funcOper");
		// Of VIEW, GRANT and EXPORT only EXPORT is returned.
		assertEquals(1, opers.size());
		assertEquals("EXPORT:导出", opers.getJSONObject(0).getString("operId") + ":" + opers.getJSONObject(0).getString("operName"));
		for (String code : new String[] {"FTN", "FTG", "FTS", "FUNCMANAGE"}) {
			// Code 1 answers any id already in use, whether function, folder or system, and also
			// the existing FUNCMANAGE.
			assertEquals(code, 1, JSON.parseObject(call(post(URL + "check-repeat/FUNCMANAGE").param("funcCode", code))).getIntValue("code"));
		}
		// An unused id answers 0.
		assertEquals(0, JSON.parseObject(call(post(URL + "check-repeat/FUNCMANAGE").param("funcCode", "FTX"))).getIntValue("code"));
	}
}
