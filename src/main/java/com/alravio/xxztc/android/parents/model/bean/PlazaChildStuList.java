/*
 * Holds one entry made of a class id, two boolean flags, a uid, a name and a PlazaDataClass, each
 * read and written by its own getter and setter.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class PlazaChildStuList implements Serializable {

	private int classId;
	private boolean state;
	private boolean isDetele;
	/**
	 * uid is a boxed Long, so it can be null, and unboxing it into a long without a check would
	 * throw NullPointerException.
	 */
	private Long uid;
	private String name;
	private PlazaDataClass clazz;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getDetele() {
		return isDetele;
	}

	public void setDetele(boolean isDetele) {
		this.isDetele = isDetele;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PlazaDataClass getClazz() {
		return clazz;
	}

	public void setClazz(PlazaDataClass clazz) {
		this.clazz = clazz;
	}

}
