/*
 * Checks login, the frame with its menus, the index page and the user image by running MockMvc
 * requests against the application's Spring web context and its database. Class setup adds user
 * LOGIN_U with two jobs and a PNG image, and class teardown removes the same rows. Before each
 * test a fresh MockMvc is built and the static InitParamUtil paths and run mode are reset, because
 * one test switches the mode to product and statics outlive a test. The login helper posts the
 * credentials, asserts the outcome and returns the session so later requests act as that user.
 */
package org.bi.manage.service.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONObject;

import org.bi.manage.app.JobDb;
import org.bi.util.MD5;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.RandomValidateCode;
import org.bi.webbace.util.SessionInfoUtil;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Login, the frame, the index page and the user image through the application's own Spring config and the seeded
 * database (ADMIN/admin with job A, GUEST/guest without a job), plus own rows: user LOGIN_U with jobs LOGIN_J1 (no
 * landing page) and LOGIN_J2, a stored PNG image.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/spring-mvc.xml")
public class LoginIndexTest {

	/**
	 * Bytes of the image stored as USER_IMG for LOGIN_U; the image test compares the response body
	 * with them byte for byte.
	 */
	private static byte[] png;

	@Autowired
	private WebApplicationContext wac;

	private MockMvc mvc;

	@BeforeClass
	public static void insertRows() throws Exception {
		// Deleting first clears rows left by an earlier run that never reached the AfterClass
		// method, so the inserts start from a known state.
		deleteRows();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A blank 2x2 RGB image encoded as PNG gives a small valid image whose exact bytes are
		// known to the test.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", bos);
		png = bos.toByteArray();
		// The login tests type the plain password "login", so the stored value is its
		// MD5.getMD5Encrypt form.
		JobDb.update("INSERT INTO MANAGE_USER (USER_ID, USER_PASSWORD, USER_NAME, USER_IMG) VALUES ('LOGIN_U', ?, 'login', ?)",
				MD5.getMD5Encrypt("login"), png);
		JobDb.update("INSERT INTO MANAGE_JOB (JOB_ID, JOB_NAME) VALUES ('LOGIN_J1', 'login'), ('LOGIN_J2', 'login')");
		JobDb.update("INSERT INTO MANAGE_USER_JOB (USER_ID, JOB_ID) VALUES ('LOGIN_U', 'LOGIN_J1'), ('LOGIN_U', 'LOGIN_J2')");
		// Both jobs grant on the same function LOGIN_F, VIEW with flag 1 and LOGIN_OP with flag 0,
		// so the test can check that rights from two jobs merge into one map entry.
		JobDb.update("INSERT INTO MANAGE_JOB_FUNC (JOB_ID, FUNC_ID, OPER_ID, OPER_FLAG) VALUES ('LOGIN_J1', 'LOGIN_F', 'VIEW', '1'),"
				+ " ('LOGIN_J2', 'LOGIN_F', 'LOGIN_OP', '0')");
	}

	@AfterClass
	public static void deleteRows() throws Exception {
		JobDb.update("DELETE FROM MANAGE_USER WHERE USER_ID = 'LOGIN_U'");
		JobDb.update("DELETE FROM MANAGE_USER_JOB WHERE USER_ID = 'LOGIN_U'");
		// The Java string "LOGIN\\_J%" reaches SQL as 'LOGIN\_J%', where the escaped underscore
		// matches only a literal underscore instead of any one character.
		JobDb.update("DELETE FROM MANAGE_JOB WHERE JOB_ID LIKE 'LOGIN\\_J%'");
		JobDb.update("DELETE FROM MANAGE_JOB_FUNC WHERE JOB_ID LIKE 'LOGIN\\_J%'");
	}

	@Before
	public void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		// The menu links and the default image URL the tests expect start with these paths.
		InitParamUtil.WEB_PATH = "/bi-manage";
		InitParamUtil.RES_PATH = "/bi-manage/res";
		// Develop mode lets login run without a captcha; this must be reset here because
		// productModeNeedsTheDrawnCaptcha sets product mode.
		InitParamUtil.RUN_MODE = "develop";
	}

	private JSONObject json(RequestBuilder request) throws Exception {
		return JSONObject.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	/**
	 * A null errorMsg means a successful login is expected; otherwise that message key is
	 * expected.
	 */
	private MockHttpSession login(String userID, String password, String errorMsg) throws Exception {
		MockHttpSession session = new MockHttpSession();
		String id = session.getId();
		JSONObject ret = json(post("/manage/login/validate-login/login").session(session).param("userID", userID)
				.param("userPassword", password));
		// validateFlag must be true exactly when no error is expected.
		assertEquals(null == errorMsg, ret.getBooleanValue("validateFlag"));
		assertEquals(errorMsg, ret.getString("errorMsg"));
		// a successful login renews the session id
		assertEquals(null == errorMsg, !id.equals(session.getId()));
		return session;
	}

	@Test
	public void loginChecksUserAndJobsAndLogoutDropsTheBean() throws Exception {
		// The login page is a forward to its JSP.
		mvc.perform(get("/manage/login/page/")).andExpect(forwardedUrl("/WEB-INF/view/manage/frame/login/login-manage.jsp"));
		// A wrong password fails with inputError and leaves no session bean.
		assertNull(SessionInfoUtil.getManageSessBean(login("ADMIN", "wrong", "login.msg.user.inputError")));
		// GUEST has a correct password but no job, so it fails with nojobs.
		assertNull(SessionInfoUtil.getManageSessBean(login("GUEST", "guest", "login.msg.user.nojobs")));

		// the user id is upper-cased; rights of both jobs come from the comma list of job ids
		MockHttpSession session = login("login_u", "login", null);
		ManageSessionBean bean = SessionInfoUtil.getManageSessBean(session);
		assertEquals("LOGIN_U", bean.getUserID());
		assertArrayEquals(new String[] { "LOGIN_J1", "LOGIN_J2" }, bean.getJobIdArray());
		// Rights are keyed by function id, then operation id, and hold the OPER_FLAG of the row.
		assertEquals("1", bean.getFuncRightMap().get("LOGIN_F").get("VIEW"));
		assertEquals("0", bean.getFuncRightMap().get("LOGIN_F").get("LOGIN_OP"));

		// Logout answers with logoutFlag and removes the session bean.
		assertTrue(json(post("/manage/login/logout/logout").session(session)).getBooleanValue("logoutFlag"));
		assertNull(SessionInfoUtil.getManageSessBean(session));
	}

	@Test
	public void productModeNeedsTheDrawnCaptcha() throws Exception {
		// Product mode makes the captcha part of login.
		InitParamUtil.RUN_MODE = "product";
		MockHttpSession session = new MockHttpSession();
		// Drawing the captcha returns a JPEG and stores its code in the session under
		// RANDOM_CODE_KEY.
		mvc.perform(get("/manage/login/captcha/login").session(session)).andExpect(content().contentType("image/jpeg"));
		String code = (String) session.getAttribute(RandomValidateCode.RANDOM_CODE_KEY);
		// Prefixing "X" makes the typed code differ from the stored code whatever that code is.
		assertEquals("login.msg.captcha.error", json(post("/manage/login/validate-login/login").session(session)
				.param("userID", "ADMIN").param("userPassword", "admin").param("captcha", "X" + code)).getString("errorMsg"));

		// a wrong try uses the code up: the user draws a new one and types it
		mvc.perform(get("/manage/login/captcha/login").session(session));
		code = (String) session.getAttribute(RandomValidateCode.RANDOM_CODE_KEY);
		// The lower-cased code is accepted, so the captcha comparison here ignores case.
		assertTrue(json(post("/manage/login/validate-login/login").session(session).param("userID", "ADMIN")
				.param("userPassword", "admin").param("captcha", code.toLowerCase())).getBooleanValue("validateFlag"));
	}

	@Test
	public void frameBuildsMenusAndRedirectsToTheLandingPage() throws Exception {
		MockHttpSession session = login("ADMIN", "admin", null);
		// For ADMIN the frame builds the menu list into the session bean and redirects to the
		// landing page of job A.
		mvc.perform(get("/manage/frame/frame").session(session)).andExpect(redirectedUrl("/manage/index/index-page/index"));
		List<String> menus = SessionInfoUtil.getManageSessBean(session).getSysMenuList();
		// HOME: one function, a direct link; SYSMANAGE: folder MENUMANAGE with two functions, a dropdown
		assertTrue(menus.toString(), menus.contains("<li><a tag href='/bi-manage/manage/index/index-page/index'>首页</a></li>"));
		assertTrue(menus.toString(), menus.contains("<li><a href='#' class='dropdown-toggle' data-toggle='dropdown'>系统管理"
				+ "<b class='caret'></b></a><ul class='dropdown-menu'><li><a href='#' class='dropdown-toggle' data-toggle='dropdown'>"
				+ "菜单管理<b class='caret'></b></a><ul class='dropdown-menu'>"
				+ "<li><a tag href='/bi-manage/manage/sysmanage/func/func-page/funcmanage'>功能管理</a></li>"
				+ "<li><a tag href='/bi-manage/manage/frame/frame'>刷新菜单</a></li></ul></li></ul></li>"));
		mvc.perform(get("/manage/index/index-page/index").session(session))
				.andExpect(forwardedUrl("/WEB-INF/view/manage/frame/index/index-page.jsp"));

		// first job LOGIN_J1 has no landing page and the jobs see no system
		session = login("LOGIN_U", "login", null);
		// The landing page comes from the first job, LOGIN_J1, which has none, so the frame
		// redirects to /404.jsp.
		mvc.perform(get("/manage/frame/frame").session(session)).andExpect(redirectedUrl("/404.jsp"));
		assertTrue(SessionInfoUtil.getManageSessBean(session).getSysMenuList().isEmpty());
	}

	@Test
	public void readUserImgStreamsTheStoredImageOrRedirectsToTheDefault() throws Exception {
		byte[] body = mvc.perform(get("/manage/readUserImg/index").session(login("LOGIN_U", "login", null)))
				.andExpect(content().contentType("image/png")).andReturn().getResponse().getContentAsByteArray();
		// The endpoint streams the stored bytes as image/png.
		assertArrayEquals(png, body);
		// ADMIN gets no stored image back, so the answer is a redirect to the default image under
		// RES_PATH.
		mvc.perform(get("/manage/readUserImg/index").session(login("ADMIN", "admin", null)))
				.andExpect(redirectedUrl("/bi-manage/res/bace/img/default.jpg"));
	}
}
