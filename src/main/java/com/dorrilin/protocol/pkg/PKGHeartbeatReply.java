/*
 * Heartbeat reply with one field, the code at index 0. An unset code encodes as "1".
 */
package com.dorrilin.protocol.pkg;

public class PKGHeartbeatReply extends PKGReply{
	public PKGHeartbeatReply(){
		this.cmd=PKG.CMD_HEARTBEAT_REPLY;
	}
	
	@Override
	public void onParsedContent(int index,String value) {
		if(index==0){
			this.code = Integer.parseInt(value);
		}
	}

	@Override
	public String dataAtIndex(int index) {
		if(index==0){
			return "" + this.getCode();
		}
		return null;
	}

}
