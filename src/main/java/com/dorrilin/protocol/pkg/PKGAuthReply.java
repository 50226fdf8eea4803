package com.dorrilin.protocol.pkg;

/**
 * Simple PKG is PKGAuthReply is PKGReply instance with PKG#CMD_AUTH_REPLY set.
 */
public class PKGAuthReply extends PKGReply{
	public PKGAuthReply(){
		this.cmd=PKG.CMD_AUTH_REPLY;
	}
	
	/**
	 * Only field 0, the reply code, is read; any further fields are ignored.
	 */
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
