/*
 * Acknowledgement for a push message, with fields in this order: code, mid, appId, appType. An
 * unset code encodes as 1 and unset app values as 0.
 */
package com.dorrilin.protocol.pkg;

public class PKGPushMessageReply extends PKGReply{
	/** message id :unique for each message.*/
	private String mid;
	private Integer appId;
	private Integer appType;
	
	public PKGPushMessageReply(){
		this.cmd = PKG.CMD_PUSH_MESSAGE_REPLY;
	}

	public String getMid() {
		return mid == null?"": mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public Integer getAppId() {
		return appId==null?0:appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public Integer getAppType() {
		return appType==null?0: appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

	@Override
	public void onParsedContent(int index,String value) {
		if(index==0){
			this.code = Integer.parseInt(value);
		}else if(index==1){
			this.mid = value;
		}else if(index == 2){
			this.appId = Integer.parseInt(value);
		}else if(index == 3){
			this.appType = Integer.parseInt(value);
		}
	}

	@Override
	public String dataAtIndex(int index) {
		// For example, code 0, mid "m1", appId 3 and appType 2 give C04 00010 0002m1 00013 00012.
		// That is 24 characters, so the prefix is "0024".
		if(index==0){
			return "" + this.getCode();
		}else if(index==1){
			return this.getMid();
		}else if(index==2){
			return "" + this.getAppId();
		}else if(index==3){
			return "" + this.getAppType();
		}
		return null;
	}

}
