/*
 * Writes one line of text to standard output, with no level or prefix.
 */
package com.dorrilin.android.util;

public class AnpnsLogger {
	public static void log(String txt){
		System.out.println(txt);
	}
}
