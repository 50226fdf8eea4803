/*
 * Heartbeat with command C03 and no fields, so protocolString() gives "0003C03".
 */
package com.dorrilin.protocol.pkg;

public class PKGHeartbeat extends PKG{
	public PKGHeartbeat(){
		this.cmd = PKG.CMD_HEARTBEAT;
	}
	
	@Override
	public void onParsedContent(int index,String value) {
		
	}

	@Override
	public String dataAtIndex(int index) {
		return null;
	}

}
