/*
 * Data holder for one function-tree node, deserialized from each entry of the client's
 * funcBeanList JSON. It carries the node's id, oid, type and rank. The rank is kept as a string,
 * but the controller parses it with Integer.parseInt, so it must contain an integer.
 */
package org.bi.manage.service.sysmanage.func.bean;

/**  
* @ClassName: FuncBean  
* @Description: TODO(功能节点信息)  
*  
*/
public class FuncBean {

 
    private String funcId;  // 功能Id
    
    private String otype;  // 功能类型
    
    private String orank ;  // 功能层级
    
    private String oid;

    
    

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	public String getOtype() {
		return otype;
	}

	public void setOtype(String otype) {
		this.otype = otype;
	}

	public String getOrank() {
		return orank;
	}

	public void setOrank(String orank) {
		this.orank = orank;
	}

	@Override
	public String toString() {
		return "FuncBean [funcId=" + funcId + ", otype=" + otype + ", orank="
				+ orank + "]";
	}

	
    
    

     
     
     
}
