/*
 * Addressing reply: field 0 is the code and field 1 is the server string. An unset server encodes
 * as "", so both fields are always written.
 */
package com.dorrilin.protocol.pkg;

public class PKGAddrReply extends PKGReply{
	private String server = null;
	public PKGAddrReply(){
		this.cmd=PKG.CMD_ADDR_REPLY;
	}
	
	public String getServer() {
		return server == null?"":server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	@Override
	public void onParsedContent(int index,String value) {
		if(index==0){
			// Throws NumberFormatException when field 0 is not a number.
			this.code = Integer.parseInt(value);
		}else if(index==1){
			this.server = value;
		}
	}

	@Override
	public String dataAtIndex(int index) {
		if(index==0){
			return ""+this.getCode();
		}else if(index==1){
			return getServer();
		}
		return null;
	}

}
