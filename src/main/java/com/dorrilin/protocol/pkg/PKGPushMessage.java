/*
 * Push message whose fields run in a fixed order from index 0 to 6: mid, token, message,
 * expiredTime, appId, appType, uid. Parsing and encoding use the same indexes. The getters replace
 * null with "" or 0, so all seven fields are always written.
 */
package com.dorrilin.protocol.pkg;

public class PKGPushMessage extends PKG{
	/** message id :unique for each message.*/
	private String mid;
	private String token;
	private String message;
	private Long expiredTime;
	private Integer appId;
	private Integer appType;
	private Long uid;
	
	
	public PKGPushMessage(){
		this.cmd = PKG.CMD_PUSH_MESSAGE;
	}
	
	public String getMid() {
		return mid == null?"": mid;
	}
	
	public void setMid(String mid) {
		this.mid = mid;
	}
	
	public String getMessage() {
		return message == null?"": message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getToken() {
		return token == null?"":token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}	
	
	public Long getExpiredTime() {
		return expiredTime==null? 0: expiredTime;
	}
	
	public void setExpiredTime(Long expiredTime) {
		this.expiredTime = expiredTime;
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
	
	public Long getUid() {
		return uid==null?0:uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	@Override
	public void onParsedContent(int index,String value) {
		// Numeric fields throw NumberFormatException on text that is not a number. Indexes above 6
		// are ignored.
		switch (index) {
		case 0:
			setMid(value);
			break;
		case 1:
			setToken(value);
			break;
		case 2:
			setMessage(value);
			break;
		case 3:
			setExpiredTime(Long.parseLong(value));
			break;
		case 4:
			setAppId(Integer.parseInt(value));
			break;
		case 5:
			setAppType(Integer.parseInt(value));
			break;
		case 6:
			setUid(Long.parseLong(value));
			break;
		default:
			break;
		}
	}

	@Override
	public String dataAtIndex(int index) {
		// Index 7 and above return null, which ends PKG's encoding loop. For example, a message of
		// only "hi" gives the fields "", "", "hi", "0", "0", "0", "0". That encodes as S04 0000
		// 0000 0002hi 00010 00010 00010 00010, which is 37 characters, so the prefix is "0037".
		String ans = null;
		switch (index) {
		case 0:
			ans = getMid();
			break;
		case 1:
			ans = getToken();
			break;
		case 2:
			ans = getMessage();
			break;
		case 3:
			ans = ""+getExpiredTime();
			break;
		case 4:
			ans = ""+getAppId();
			break;
		case 5:
			ans = ""+getAppType();
			break;
		case 6:
			ans = ""+getUid();
			break;
		default:
			break;
		}
		return ans;
	}

}
