/*
 * Holds one vote option: id, content, ratio, an acted int, attached files and two Boolean flags,
 * isCheckBox and isRadioButton. The flags start false and files starts as an empty list, so a new
 * option yields no null from them.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolNewsVoteOption implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Booleans unbox safely while they hold true or false, but if a setter stores null,
	 * using the value in a condition throws NullPointerException.
	 */
	private Boolean isCheckBox = false;
	private Boolean isRadioButton = false;

	public int getActed() {
		return acted;
	}

	public void setActed(int acted) {
		this.acted = acted;
	}

	public Boolean getIsCheckBox() {
		return isCheckBox;
	}

	public void setIsCheckBox(Boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
	}

	public Boolean getIsRadioButton() {
		return isRadioButton;
	}

	public void setIsRadioButton(Boolean isRadioButton) {
		this.isRadioButton = isRadioButton;
	}

	private int acted;
	private int id;
	private String content;
	private int ratio;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public ArrayList<MessageNFile> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<MessageNFile> files) {
		this.files = files;
	}

	private ArrayList<MessageNFile> files = new ArrayList<MessageNFile>();

}
