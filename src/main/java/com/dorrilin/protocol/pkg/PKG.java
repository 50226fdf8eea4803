package com.dorrilin.protocol.pkg;

/**
 * Base of all wire packages; subclasses map indexed text fields to and from their properties.
 */
public abstract class PKG {
	public static String CMD_ADDR = "C01";//addressing
	public static String CMD_ADDR_REPLY = "S01";
	
	public static String CMD_AUTH 		= "C02";//authentication
	public static String CMD_AUTH_REPLY = "S02";
	
	public static String CMD_HEARTBEAT = "C03";
	public static String CMD_HEARTBEAT_REPLY = "S03";
	
	public static String CMD_PUSH_MESSAGE = "S04";
	public static String CMD_PUSH_MESSAGE_REPLY = "C04";
	
	public static String CMD_PUSH_REPORT = "S05";
	public static String CMD_PUSH_REPORT_REPLY = "R05";

	
	protected String cmd;

	public String getCmd() {
		return cmd;
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	
	/**
	 * Receives the value of the field at index, using the same numbering as dataAtIndex.
	 */
	public abstract void onParsedContent(int index,String value);
	
	/**
	 * @param index position of the data field
	 * @return the data field at index, or null when there are no more fields
	 */
	public abstract String dataAtIndex(int index);
	
	/**
	 * Frame is a 4-digit total length, the command, then each field as a 4-digit length plus its
	 * text. The total excludes the prefix itself: a heartbeat gives "0003C03", and an auth reply
	 * with code 0 gives "0008S0200010".
	 */
	public String protocolString(){
		StringBuffer buff = new StringBuffer();
		buff.append(getCmd());
		int i= 0;
		String data;
		while((data=dataAtIndex(i++))!=null){
			int len = data.length();
			// Each field length has to fit in four digits.
			if(len>9999){
				throw new RuntimeException("too large data");
			}
			buff.append(String.format("%04d",len)).append(data);
		}
		int len = buff.length();
		// The total length has to fit in four digits as well.
		if(len>9999){
			throw new RuntimeException("too large data");
		}
		buff.insert(0, String.format("%04d",len));
		return buff.toString();
	}
}
