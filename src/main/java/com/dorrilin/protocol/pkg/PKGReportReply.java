/*
 * Report reply with command R05. Field 0 is the code (1 when unset) and field 1 is the report text
 * ("" when unset), so both fields are always written.
 */
package com.dorrilin.protocol.pkg;

public class PKGReportReply extends PKGReply{
	private String report;
	
	public PKGReportReply(){
		this.cmd = PKG.CMD_PUSH_REPORT_REPLY;
	}

	public String getReport() {
		return report == null?"":report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	@Override
	public void onParsedContent(int index,String value) {
		if(index==0){
			this.code = Integer.parseInt(value);
		}else if(index==1){
			this.report = value;
		}
	}

	@Override
	public String dataAtIndex(int index) {
		if(index==0){
			return "" + this.getCode();
		}else if(index==1){
			return this.getReport();
		}
		return null;
	}

}
