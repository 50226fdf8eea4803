/*
 * One-method callback, onSingleUp, which takes no arguments and returns nothing.
 */
package com.alravio.xxztc.android.parents.custom.photoimage;

public interface SingleListener {
	public void onSingleUp();
}
