/*
 * Report request with command S05 and two fields, appId at index 0 and appType at index 1, each
 * encoded as 0 when unset.
 */
package com.dorrilin.protocol.pkg;

public class PKGReport extends PKG{
	private Integer appId;
	private Integer appType;
	
	public PKGReport(){
		this.cmd = PKG.CMD_PUSH_REPORT;
	}

	public Integer getAppId() {
		return appId==null?0:appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public Integer getAppType() {
		return appType==null?0:appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	@Override
	public void onParsedContent(int index,String value) {
		// Throws NumberFormatException on text that is not a number; other indexes are ignored.
		if(index==0){
			this.appId = Integer.parseInt(value);
		}else if(index==1){
			this.appType = Integer.parseInt(value);
		}
	}

	@Override
	public String dataAtIndex(int index) {
		if(index==0){
			return "" + this.getAppId();
		}else if(index==1){
			return "" + this.getAppType();
		}
		return null;
	}

}
