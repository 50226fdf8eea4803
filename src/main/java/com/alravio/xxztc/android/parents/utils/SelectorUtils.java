/*
 * Builds a StateListDrawable and returns it with no state entries added.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtils {
	public static StateListDrawable getStateListDrawable(int Pressed,
			int Unpressed, Context context) {
		StateListDrawable bg = new StateListDrawable();
		return bg;
	}
}
