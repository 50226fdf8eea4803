/*
 * Builds the timetable activity from a bare explicit intent and checks the rows of its table list.
 * The first row carries the weekday headers, and each later row carries a period label and up to
 * five subjects. row reads a row's six column views in order, so column zero holds the period
 * label.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The table-list timetable, which nothing starts: the first child's class, rows cut after the last period. */
@RunWith(RobolectricTestRunner.class)
public class ClassScoreWorkSubjectActivityTest {

	@Test
	public void listsTheClassTimetable() throws Exception {
		Host.signIn("13800000001", "123456");
		Activity timetable = Robolectric.buildActivity(ClassScoreWorkSubjectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassScoreWorkSubjectActivity.class)).setup().get();
		ListView list = timetable.findViewById(R.id.listview);
		// header, periods 1-4, the noon break, periods 5-7
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 9));
		assertEquals(Arrays.asList("", "一", "二", "三", "四", "五"), row(list, 0));
		assertEquals(Arrays.asList("一", "语文", "数学", "语文", "数学", "英语"), row(list, 1));
		// Position 5 is the break row, with every column blank.
		assertEquals(Arrays.asList("", "", "", "", "", ""), row(list, 5));
		assertEquals(Arrays.asList("六", "美术", "书法", "音乐", "道德与法治", "社团活动"), row(list, 7));
		// A period with no Friday lesson still has its sixth column, read as an empty string.
		assertEquals(Arrays.asList("七", "班会", "阅读", "体育", "阅读", ""), row(list, 8));
	}

	private static List<String> row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<String>();
		// Columns are read in screen order, so a list index equals the column number.
		for (int id : new int[]{R.id.column_zero, R.id.column_one, R.id.column_two, R.id.column_three,
				R.id.column_four, R.id.column_five}) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
