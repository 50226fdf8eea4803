package com.dorrilin.protocol.pkg;

/**
 * Base class of PKG for PKG#CMD_AUTH_REPLY,PKGPushMessageReply
 */
public abstract class PKGReply extends PKG {
	protected Integer code;

	/**
	 * An unset code reads as 1, never null.
	 */
	public Integer getCode() {
		return code==null?1:code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}
}
