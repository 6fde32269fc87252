<%@ page contentType="text/html;charset=UTF-8" import="org.bi.webbace.bean.ManageSessionBean,org.bi.webbace.util.SessionInfoUtil" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
	// 菜单来自会话中的用户信息（由 /manage/frame 生成）
	ManageSessionBean manageSessBean = SessionInfoUtil.getManageSessBean(session);
	if (null != manageSessBean) {
		pageContext.setAttribute("sessBean", manageSessBean);
	}
	pageContext.setAttribute("ctx", request.getContextPath());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>首页</title>
<style>
	body { font-family: sans-serif; margin: 0; }
	#top { display: flex; align-items: center; background: #234; color: #fff; padding: 0 12px; }
	#top ul { list-style: none; margin: 0; padding: 0; }
	#menu { display: flex; flex: 1; }
	#menu li { position: relative; }
	#menu a { display: block; padding: 10px 14px; color: inherit; text-decoration: none; white-space: nowrap; }
	#menu a:hover { background: #456; }
	#menu .dropdown-menu { display: none; position: absolute; left: 0; top: 100%; background: #fff; color: #234;
		border: 1px solid #999; min-width: 140px; z-index: 10; }
	#menu .dropdown-menu .dropdown-menu { left: 100%; top: 0; }
	#menu li.open > .dropdown-menu, #menu li:hover > .dropdown-menu { display: block; }
	#user { display: flex; align-items: center; gap: 8px; }
	#userImg { width: 32px; height: 32px; border: 1px solid #ccc; background: #fff; }
	#user a { color: #fff; }
	#main { padding: 20px; }
</style>
</head>
<body>
<div id="top">
	<ul id="menu">
		<c:forEach items="${sessBean.sysMenuList}" var="sysMenu">${sysMenu}</c:forEach>
	</ul>
	<div id="user">
		<img id="userImg" src="${ctx}/manage/readUserImg/index" alt="">
		<span id="userName"><c:out value="${sessBean.userName}"/></span>
		<a href="#" id="logout">退出</a>
	</div>
</div>
<div id="main">
	<p>欢迎，<c:out value="${sessBean.userName}"/>（<c:out value="${sessBean.userID}"/>）</p>
</div>
<script>
var ctx = '${ctx}';
// 点击下拉菜单的标题时展开或收起
var toggles = document.querySelectorAll('#menu .dropdown-toggle');
for (var i = 0; i < toggles.length; i++) {
	toggles[i].onclick = function (e) {
		e.preventDefault();
		this.parentNode.classList.toggle('open');
	};
}
document.getElementById('logout').onclick = function (e) {
	e.preventDefault();
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + '/manage/login/logout/logout');
	xhr.onload = function () {
		var ret = {};
		try { ret = JSON.parse(xhr.responseText); } catch (e) {}
		if (ret.logoutFlag) {
			location.href = ctx + '/manage/login/page';
		}
	};
	xhr.send();
};
</script>
</body>
</html>
