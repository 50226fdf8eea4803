package com.dorrilin.protocol.pkg;

/**
 * Simple PKG is PKGAuth instance with PKG#CMD_ADDR set.
 */
public class PKGAddr extends PKGAuth{
	/**
	 * Reuses PKGAuth's fields; only the command differs.
	 */
	public PKGAddr(){
		this.cmd = PKG.CMD_ADDR;
	}
}
