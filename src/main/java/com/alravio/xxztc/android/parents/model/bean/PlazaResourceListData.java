/*
 * Holds a category id, a list of PlazaResourceCategory entries and a nested PlazaResourceList
 * under its own data field.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlazaResourceListData implements Serializable{
	private static final long serialVersionUID = 1L;
	private int categoryId;
	/**
	 * Starts as an empty list, so getCategories returns a non-null list until setCategories
	 * replaces it, possibly with null.
	 */
	private List<PlazaResourceCategory> categories=new ArrayList<PlazaResourceCategory>();
	private PlazaResourceList data;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public List<PlazaResourceCategory> getCategories() {
		return categories;
	}

	public void setCategories(List<PlazaResourceCategory> categories) {
		this.categories = categories;
	}

	public PlazaResourceList getData() {
		return data;
	}

	public void setData(PlazaResourceList data) {
		this.data = data;
	}

}
