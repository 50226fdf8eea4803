/*
 * Holds one survey option: id, text content, attached files, a ratio and an acted int, plus two
 * Boolean flags, isCheckBox and isRadioButton, that start false. files starts as an empty list, so
 * getFiles is non-null until setFiles stores null.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolNewsSurveyDataSurveyOption implements Serializable {
	private static final long serialVersionUID = 1L;
	private int acted;
	/**
	 * The flags are boxed Booleans set to false, so they unbox without error until a setter stores
	 * null; after that, using one in a condition throws NullPointerException.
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

	private int id;
	private String content;
	private ArrayList<MessageNFile> files = new ArrayList<MessageNFile>();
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

	public ArrayList<MessageNFile> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<MessageNFile> files) {
		this.files = files;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

}
