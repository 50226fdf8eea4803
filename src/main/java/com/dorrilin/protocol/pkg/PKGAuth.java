/*
 * Holds the five text fields of an auth package and maps them to and from positions 0 to 4.
 * Parsing fills the fields through onParsedContent, and writing reads them back through
 * dataAtIndex in the same order. Getters turn a null field into an empty string, so dataAtIndex
 * returns null only for an index outside 0 to 4. The constructor fixes cmd to the auth command.
 */
package com.dorrilin.protocol.pkg;

/**
 * C02 auth package. Five fields in fixed order: uid, appId, appType, token, other; an unset field
 * is written as an empty string so the positions hold.
 */
public class PKGAuth extends PKG{
	private String uid;
	private String appId;
	private String appType;
	private String token;
	private String other;

	public PKGAuth(){
		this.cmd = PKG.CMD_AUTH;
	}

	public String getUid() {
		return uid == null?"":uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAppId() {
		return appId == null?"":appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppType() {
		return appType == null?"":appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getToken() {
		return token == null?"":token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOther() {
		return other == null?"":other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	@Override
	public void onParsedContent(int index,String value) {
		switch (index) {
		case 0:
			setUid(value);
			break;
		case 1:
			setAppId(value);
			break;
		case 2:
			setAppType(value);
			break;
		case 3:
			setToken(value);
			break;
		case 4:
			setOther(value);
			break;
		// Indexes past 4 are ignored, so extra parsed fields leave this object unchanged.
		default:
			break;
		}
	}

	@Override
	public String dataAtIndex(int index) {
		switch (index) {
		case 0:
			return getUid();
		case 1:
			return getAppId();
		case 2:
			return getAppType();
		case 3:
			return getToken();
		case 4:
			return getOther();
		default:
			return null;
		}
	}

}
