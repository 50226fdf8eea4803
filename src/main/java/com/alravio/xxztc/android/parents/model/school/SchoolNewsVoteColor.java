/*
 * Maps a vote option's position to a colour by cycling four hex colours, repeated 16 times for 64
 * entries, so positions 0 to 63 are valid. For example, position 5 reads entry 5, the second
 * colour of the four. A position of 64 or more, or a negative one, throws
 * ArrayIndexOutOfBoundsException.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.graphics.Color;

/***** 按位置提供投票颜色 **/
public class SchoolNewsVoteColor {
	public static int getColor(int position){
		String[] colors=new String[]{
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23",
		"#4EA2E6","#28A619","#F9903A","#ECCA23"};
		// Color.parseColor turns the "#RRGGBB" string into an opaque ARGB int.
		return 	Color.parseColor(colors[position]);
	}

}
