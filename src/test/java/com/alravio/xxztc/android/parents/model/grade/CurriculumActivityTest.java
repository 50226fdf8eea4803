/*
 * Signs in, builds the older timetable activity with an explicit intent, and waits for the class
 * title and child name. It then draws the table view onto a canvas whose drawText only records the
 * string, so the cell texts can be checked in drawing order. In that list a cell sits at index day
 * * 12 + period.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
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

/** The older timetable screen, which nothing starts: the current child's class drawn cell by cell. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumActivityTest {

	@Test
	public void drawsTheClassTimetable() throws Exception {
		Host.signIn("13800000001", "123456");
		Activity timetable = Robolectric.buildActivity(CurriculumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CurriculumActivity.class)).setup().get();
		assertTrue(Host.waitFor(() -> text(timetable, R.id.curriculum_tv_title).equals("三年级二班")));
		assertEquals("王小明", text(timetable, R.id.action_right_text));

		View table = timetable.findViewById(R.id.table_class_view);
		// The layout must have run during setup(): createBitmap rejects a zero width or height.
		assertTrue(table.getWidth() > 0 && table.getHeight() > 0);
		final List<String> drawn = new ArrayList<String>();
		// Only this drawText overload is overridden, so the exact size check below also shows that
		// the table draws every cell through it.
		table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		// column by column (Monday first), twelve periods each
		assertEquals(7 * 12, drawn.size());
		assertEquals(Arrays.asList("语文", "数学", "英语", "体育", "音乐", "美术", "班会", "", "", "", "", ""),
				drawn.subList(0, 12));
		// Indices 48 to 54 are the fifth column's first seven periods, since 4 * 12 = 48.
		assertEquals(Arrays.asList("英语", "语文", "数学", "体育", "社团", "社团", ""), drawn.subList(48, 55));
		// 3 * 12 + 5 = 41 is the fourth column's sixth period.
		assertEquals("道德", drawn.get(3 * 12 + 5));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
