/*
 * Holds five integer push-notification settings as plain properties, one each for notices,
 * messages, class, homework and report cards, each with a getter and setter. Being Serializable,
 * an instance can be written and read by Java serialization.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class SystemConfigData implements Serializable{
	/**
	 * Each value is stored exactly as the caller gives it, because no setter checks or limits its
	 * range.
	 */
	private int pushOnNotice;
	private int pushOnMessage;
	private int pushOnClass;
	private int pushOnHomework;
	private int pushOnReportCard;
	
	public int getPushOnNotice() {
		return pushOnNotice;
	}
	public void setPushOnNotice(int pushOnNotice) {
		this.pushOnNotice = pushOnNotice;
	}
	public int getPushOnMessage() {
		return pushOnMessage;
	}
	public void setPushOnMessage(int pushOnMessage) {
		this.pushOnMessage = pushOnMessage;
	}
	public int getPushOnClass() {
		return pushOnClass;
	}
	public void setPushOnClass(int pushOnClass) {
		this.pushOnClass = pushOnClass;
	}
	public int getPushOnHomework() {
		return pushOnHomework;
	}
	public void setPushOnHomework(int pushOnHomework) {
		this.pushOnHomework = pushOnHomework;
	}
	public int getPushOnReportCard() {
		return pushOnReportCard;
	}
	public void setPushOnReportCard(int pushOnReportCard) {
		this.pushOnReportCard = pushOnReportCard;
	}
	
	
	
}
