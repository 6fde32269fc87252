<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%
	pageContext.setAttribute("ctx", request.getContextPath());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>功能管理</title>
<style>
	body { font-family: sans-serif; margin: 12px; font-size: 14px; }
	table { border-collapse: collapse; }
	#tree td, #tree th, #children td, #children th { border: 1px solid #ccc; padding: 3px 8px; text-align: left; white-space: nowrap; }
	#tree tr.sel td { background: #cde; }
	#tree tbody tr { cursor: pointer; }
	.bar { margin: 8px 0; }
	.bar button { margin-right: 4px; }
	.panel { border: 1px solid #999; padding: 8px 12px; margin: 8px 0; background: #f8f8f8; }
	#form td { padding: 3px 6px; }
	#form input[type=text], #form select { width: 320px; }
	.t1 { color: #060; } .t2 { color: #850; } .t3 { color: #008; font-weight: bold; }
</style>
</head>
<body>
<h3>功能管理</h3>
<div class="bar">
	名称 <input type="text" id="filter"> <button id="btnQuery">查询</button>
</div>
<div class="bar">
	选中：<b id="selName">-</b>
	<button id="btnAddSys">添加系统</button>
	<button id="btnAddFolder">添加目录</button>
	<button id="btnAddFunc">添加功能</button>
	<button id="btnEdit">修改</button>
	<button id="btnJunior">下级节点</button>
	<button id="btnDelete">删除</button>
</div>

<div class="panel" id="form" style="display: none">
	<b id="formTitle"></b>
	<table>
		<tr><td>编码</td><td><input type="text" id="fOid"> <button id="btnCheck">检查编码</button> <span id="checkMsg"></span></td></tr>
		<tr><td>名称</td><td><input type="text" id="fOname"></td></tr>
		<tr><td>上级</td><td><span id="fParentName"></span><select id="fParent"></select></td></tr>
		<tr class="func"><td>页面URL</td><td><input type="text" id="fOurl"></td></tr>
		<tr class="func"><td>打开方式</td><td><select id="fOtarget"><option value="_self">_self</option><option value="_blank">_blank</option></select></td></tr>
		<tr class="func"><td>图标</td><td><input type="text" id="fOicon"></td></tr>
		<tr class="func"><td>功能类型</td><td><input type="text" id="fFtype" value="1"> （9：不给岗位A默认查看权限）</td></tr>
		<tr class="func"><td>校验URL</td><td><input type="text" id="fCheckUrl"> （多个用 ; 隔开）</td></tr>
		<tr class="func"><td>扩展操作</td><td>
			<table id="operTable"><tbody></tbody></table>
			<button id="btnAddOper">添加操作</button> （查看、赋权自动添加）
		</td></tr>
		<tr><td>备注</td><td><input type="text" id="fRemark"></td></tr>
	</table>
	<button id="btnSave">保存</button> <button id="btnCancel">取消</button>
</div>

<div class="panel" id="juniorPanel" style="display: none">
	<b>下级节点：<span id="juniorOf"></span></b>
	<table id="children">
		<thead><tr><th>编码</th><th>名称</th><th>类型</th><th>层级</th><th>页面URL</th></tr></thead>
		<tbody></tbody>
	</table>
</div>

<table id="tree">
	<thead><tr><th>名称</th><th>编码</th><th>类型</th><th>页面URL</th><th>打开方式</th><th>校验URL</th><th>操作人</th><th>操作时间</th></tr></thead>
	<tbody></tbody>
</table>

<script>
var ctx = '${ctx}';
var base = ctx + '/manage/sysmanage/func/';
var funcId = 'FUNCMANAGE';
var typeName = { '1': '功能', '2': '目录', '3': '系统' };
var nodes = [];		// 显示的节点（func-list 返回，深度优先顺序）
var allNodes = [];	// 不过滤的完整树
var selected = null;	// 选中的节点
var editing = null;	// { mode: 'add'|'modify', otype, node(修改的节点)/parent(新增的上级) }

function $(id) {
	return document.getElementById(id);
}

// POST 表单参数，返回 JSON
function post(url, params, callback) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', base + url + '/' + funcId);
	xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
	xhr.onload = function () {
		if (xhr.status != 200) {
			alert('请求失败：' + url + ' HTTP ' + xhr.status);
			return;
		}
		callback(JSON.parse(xhr.responseText));
	};
	var body = [];
	for (var k in params) {
		body.push(encodeURIComponent(k) + '=' + encodeURIComponent(params[k]));
	}
	xhr.send(body.join('&'));
}

function findNode(oid, otype) {
	for (var i = 0; i < nodes.length; i++) {
		if (nodes[i].oid == oid && (null == otype || nodes[i].otype == otype)) {
			return nodes[i];
		}
	}
	return null;
}

// 节点在完整树中的所有下级（列表为深度优先顺序：紧随其后、层级更深的节点）
function descendants(node) {
	var list = [];
	var i = indexIn(allNodes, node);
	for (var j = i + 1; i >= 0 && j < allNodes.length && parseInt(allNodes[j].level) > parseInt(allNodes[i].level); j++) {
		list.push(allNodes[j]);
	}
	return list;
}

function indexIn(list, node) {
	for (var i = 0; i < list.length; i++) {
		if (list[i].oid == node.oid && list[i].otype == node.otype) {
			return i;
		}
	}
	return -1;
}

// 完整树用于层级计算和上级选择；有过滤条件时另取过滤后的树显示
function loadTree(selectOid) {
	var oname = $('filter').value;
	post('func-list', { oname: '' }, function (list) {
		allNodes = list;
		if (oname) {
			post('func-list', { oname: oname }, function (found) {
				showTree(found, selectOid);
			});
		} else {
			showTree(list, selectOid);
		}
	});
}

function showTree(list, selectOid) {
	nodes = list;
	var tbody = $('tree').tBodies[0];
	tbody.innerHTML = '';
	var keep = null;
	for (var i = 0; i < nodes.length; i++) {
		var n = nodes[i];
		var tr = tbody.insertRow();
		tr.node = n;
		var name = tr.insertCell();
		name.style.paddingLeft = (8 + 20 * (parseInt(n.level) - 1)) + 'px';
		name.textContent = (n.isLeaf == 'true' ? '· ' : '▾ ') + n.oname;
		name.className = 't' + (n.otype || '3');
		var cells = [n.oid == '-1' ? '' : n.oid, typeName[n.otype] || '根', n.ourl, n.otarget, n.checkUrl, n.userName, n.adminTime];
		for (var c = 0; c < cells.length; c++) {
			tr.insertCell().textContent = null == cells[c] ? '' : cells[c];
		}
		tr.onclick = function () {
			select(this.node);
		};
		if ((selectOid || (selected && selected.oid)) == n.oid) {
			keep = n;
		}
	}
	select(keep);
}

function select(node) {
	selected = node;
	var rows = $('tree').tBodies[0].rows;
	for (var i = 0; i < rows.length; i++) {
		rows[i].className = rows[i].node === node ? 'sel' : '';
	}
	$('selName').textContent = node ? node.oname + (node.oid == '-1' ? '' : ' (' + node.oid + ')') : '-';
	var otype = node ? node.otype : null;
	$('btnAddSys').disabled = !node || node.oid != '-1';
	$('btnAddFolder').disabled = !node || !(otype == '2' || otype == '3');
	$('btnAddFunc').disabled = !node || !(otype == '2' || otype == '3');
	$('btnEdit').disabled = !node || node.oid == '-1';
	$('btnDelete').disabled = !node || node.oid == '-1';
	$('btnJunior').disabled = !node || otype == '1';
}

// 可选上级：功能挂在任一系统或目录下；目录只在本系统内移动，不能挂到自己或自己的下级下
function parentChoices(node) {
	var list = [];
	var own = descendants(node);
	for (var i = 0; i < allNodes.length; i++) {
		var p = allNodes[i];
		if ((p.oid == node.oid && p.otype == node.otype) || own.indexOf(p) >= 0 || !(p.otype == '2' || p.otype == '3')) {
			continue;
		}
		if (node.otype == '2' && p.systemId != node.systemId) {
			continue;
		}
		list.push(p);
	}
	return list;
}

function addOperRow(operId, operName) {
	var tr = $('operTable').tBodies[0].insertRow();
	tr.innerHTML = '<td>编码 <input type="text" class="operId" size="10"></td><td>名称 <input type="text" class="operName" size="10"></td>'
			+ '<td><button>移除</button></td>';
	tr.querySelector('.operId').value = operId || '';
	tr.querySelector('.operName').value = operName || '';
	tr.querySelector('button').onclick = function () {
		tr.parentNode.removeChild(tr);
	};
}

function openForm(mode, otype, node) {
	editing = { mode: mode, otype: otype };
	var isAdd = mode == 'add';
	$('formTitle').textContent = (isAdd ? '添加' : '修改') + typeName[otype];
	$('fOid').value = isAdd ? '' : node.oid;
	$('fOid').readOnly = !isAdd;
	$('btnCheck').style.display = isAdd ? '' : 'none';
	$('checkMsg').textContent = '';
	$('fOname').value = isAdd ? '' : node.oname;
	$('fRemark').value = isAdd ? '' : (node.remark || '');
	$('fOurl').value = isAdd ? '' : (node.ourl || '');
	$('fOtarget').value = isAdd ? '_self' : (node.otarget || '_self');
	$('fOicon').value = isAdd ? '' : (node.oicon || '');
	$('fFtype').value = isAdd ? '1' : (node.ftype || '');
	$('fCheckUrl').value = isAdd ? '' : (node.checkUrl || '');
	$('operTable').tBodies[0].innerHTML = '';
	var funcRows = document.querySelectorAll('#form tr.func');
	for (var i = 0; i < funcRows.length; i++) {
		funcRows[i].style.display = otype == '1' ? '' : 'none';
	}
	var sel = $('fParent');
	sel.innerHTML = '';
	if (isAdd || otype == '3') {
		// 新增挂在选中节点下；系统的上级是根
		editing.parent = isAdd ? node : findNode('-1');
		$('fParentName').textContent = editing.parent.oname;
		sel.style.display = 'none';
	} else {
		editing.node = node;
		$('fParentName').textContent = '';
		sel.style.display = '';
		var choices = parentChoices(node);
		for (var j = 0; j < choices.length; j++) {
			var opt = document.createElement('option');
			opt.value = j;
			opt.textContent = '　'.repeat(parseInt(choices[j].level) - 2) + choices[j].oname + ' (' + choices[j].oid + ')';
			opt.node = choices[j];
			opt.selected = choices[j].oid == node.parent;
			sel.appendChild(opt);
		}
	}
	if (!isAdd) {
		editing.node = node;
		if (otype == '1') {
			// 扩展操作（查看、赋权以外）
			post('query-func-oper', { oid: node.oid }, function (ret) {
				for (var k = 0; k < ret.funcOper.length; k++) {
					addOperRow(ret.funcOper[k].operId, ret.funcOper[k].operName);
				}
			});
		}
	}
	$('form').style.display = '';
}

function checkCode(callback) {
	var code = $('fOid').value.trim();
	if (!code) {
		$('checkMsg').textContent = '请输入编码';
		return;
	}
	post('check-repeat', { funcCode: code }, function (ret) {
		$('checkMsg').textContent = ret.code == 1 ? '编码已存在' : '编码可用';
		if (ret.code != 1 && callback) {
			callback();
		}
	});
}

function save() {
	var otype = editing.otype;
	var isAdd = editing.mode == 'add';
	var parent = isAdd || otype == '3' ? editing.parent : $('fParent').options[$('fParent').selectedIndex].node;
	var oid = $('fOid').value.trim();
	// 层级：系统 0，其下每级加 1（树的 level 从根 1 开始）
	var orank = parseInt(parent.level) - 1;
	var urls = [];
	var parts = $('fCheckUrl').value.split(';');
	for (var i = 0; i < parts.length; i++) {
		if (parts[i].trim()) {
			urls.push(parts[i].trim());
		}
	}
	var operIds = [], operNames = [];
	var operRows = $('operTable').tBodies[0].rows;
	for (var j = 0; j < operRows.length; j++) {
		var id = operRows[j].querySelector('.operId').value.trim();
		if (id) {
			operIds.push(id);
			operNames.push(operRows[j].querySelector('.operName').value.trim());
		}
	}
	// 修改时下级节点随之调整层级
	var funcBeanList = [];
	if (!isAdd) {
		var delta = orank - (parseInt(editing.node.level) - 2);
		var subs = descendants(editing.node);
		for (var k = 0; k < subs.length; k++) {
			funcBeanList.push({ oid: subs[k].oid, otype: subs[k].otype, orank: String(parseInt(subs[k].level) - 2 + delta) });
		}
	}
	var ret = {
		operateType: isAdd ? 'add' : 'modify',
		oid: oid,
		oname: $('fOname').value,
		remark: $('fRemark').value,
		pid: parent.oid,
		systemId: otype == '3' ? oid : (parent.otype == '3' ? parent.oid : parent.systemId),
		otype: otype,
		orank: String(orank),
		ftype: otype == '1' ? $('fFtype').value : '',
		ourl: otype == '1' ? $('fOurl').value : '',
		otarget: otype == '1' ? $('fOtarget').value : '',
		oicon: otype == '1' ? $('fOicon').value : '',
		checkUrl: otype == '1' ? urls.join(';') : '',
		operIdArr: otype == '1' ? operIds.join(',') : '',
		operNameArr: otype == '1' ? operNames.join(',') : '',
		funcBeanList: funcBeanList
	};
	post('save-func', { returnStr: JSON.stringify(ret) }, function (res) {
		if (res.saveFlag == 'true') {
			$('form').style.display = 'none';
			loadTree(oid);
		} else {
			alert('保存失败');
		}
	});
}

$('btnQuery').onclick = function () {
	loadTree();
};
$('filter').onkeydown = function (e) {
	if (e.key == 'Enter') {
		loadTree();
	}
};
$('btnAddSys').onclick = function () {
	openForm('add', '3', selected);
};
$('btnAddFolder').onclick = function () {
	openForm('add', '2', selected);
};
$('btnAddFunc').onclick = function () {
	openForm('add', '1', selected);
};
$('btnEdit').onclick = function () {
	openForm('modify', selected.otype, selected);
};
$('btnAddOper').onclick = function () {
	addOperRow('', '');
};
$('btnCheck').onclick = function () {
	checkCode();
};
$('btnCancel').onclick = function () {
	$('form').style.display = 'none';
};
$('btnSave').onclick = function () {
	if (!$('fOname').value.trim()) {
		alert('请输入名称');
		return;
	}
	if (editing.mode == 'add') {
		// 新增前检查编码是否重复
		checkCode(save);
	} else {
		save();
	}
};
$('btnJunior').onclick = function () {
	var node = selected;
	post('junior-func', { pid: node.oid }, function (ret) {
		$('juniorOf').textContent = node.oname;
		var tbody = $('children').tBodies[0];
		tbody.innerHTML = '';
		var list = ret.funcListBeanList || [];
		for (var i = 0; i < list.length; i++) {
			var tr = tbody.insertRow();
			var cells = [list[i].oid, list[i].oname, typeName[list[i].otype], list[i].orank, list[i].ourl];
			for (var c = 0; c < cells.length; c++) {
				tr.insertCell().textContent = null == cells[c] ? '' : cells[c];
			}
		}
		if (list.length == 0) {
			tbody.insertRow().insertCell().textContent = '无下级节点';
		}
		$('juniorPanel').style.display = '';
	});
};
$('btnDelete').onclick = function () {
	var node = selected;
	if (!confirm('删除' + typeName[node.otype] + '“' + node.oname + '”及其所有下级？')) {
		return;
	}
	post('delete-func-list', { oid: node.oid, otype: node.otype, systemId: node.systemId || '' }, function (ret) {
		if (ret.resFlag == 'success') {
			selected = null;
			$('form').style.display = 'none';
			loadTree();
		} else {
			alert('删除失败');
		}
	});
};

loadTree();
</script>
</body>
</html>
