<%@ page contentType="text/html;charset=UTF-8" import="org.bi.webbace.util.InitParamUtil" %>
<%
	// 生产模式下登录需要输入验证码
	boolean productMode = "product".equalsIgnoreCase(InitParamUtil.RUN_MODE);
	String ctx = request.getContextPath();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
<style>
	body { font-family: sans-serif; }
	form { width: 320px; margin: 80px auto; }
	label { display: block; margin-top: 10px; }
	input[type=text], input[type=password] { width: 100%; }
	#captchaImg { vertical-align: middle; cursor: pointer; }
	#msg { color: #c00; min-height: 1.2em; margin-top: 10px; }
</style>
</head>
<body>
<form id="loginForm">
	<h2>登录</h2>
	<label>用户编码 <input type="text" name="userID" id="userID" autofocus></label>
	<label>密码 <input type="password" name="userPassword" id="userPassword"></label>
<% if (productMode) { %>
	<label>验证码 <input type="text" name="captcha" id="captcha" maxlength="4"></label>
	<img id="captchaImg" src="<%= ctx %>/manage/login/captcha/login" alt="验证码" title="看不清，换一张">
<% } %>
	<div><button type="submit" id="loginBtn">登录</button></div>
	<div id="msg"></div>
</form>
<script>
var ctx = '<%= ctx %>';
// 返回的消息key对应的提示
var MSG = {
	'login.msg.user.inputError': '用户编码或密码不正确',
	'login.msg.user.nojobs': '该用户没有岗位，不能登录',
	'login.msg.captcha.error': '验证码不正确'
};
var captchaImg = document.getElementById('captchaImg');
function refreshCaptcha() {
	if (captchaImg) {
		captchaImg.src = ctx + '/manage/login/captcha/login?t=' + new Date().getTime();
	}
}
if (captchaImg) {
	captchaImg.onclick = refreshCaptcha;
}
document.getElementById('loginForm').onsubmit = function () {
	var msg = document.getElementById('msg');
	msg.textContent = '';
	var xhr = new XMLHttpRequest();
	xhr.open('POST', ctx + '/manage/login/validate-login/login');
	xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	xhr.onload = function () {
		var ret = {};
		try { ret = JSON.parse(xhr.responseText); } catch (e) {}
		if (ret.validateFlag) {
			location.href = ctx + '/manage/frame/frame';
		} else {
			msg.textContent = MSG[ret.errorMsg] || ret.errorMsg || ('登录失败（' + xhr.status + '）');
			// 验证码只能使用一次，失败后换一张
			refreshCaptcha();
		}
	};
	xhr.onerror = function () { msg.textContent = '无法连接服务器'; };
	xhr.send(new URLSearchParams(new FormData(this)).toString());
	return false;
};
</script>
</body>
</html>
