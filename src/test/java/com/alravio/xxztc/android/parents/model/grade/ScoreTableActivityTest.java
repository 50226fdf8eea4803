/*
 * Starts MainActivity with a report-card push, parsed by GsonHelper into PushInfoBean, in the
 * "pushbean" extra. It then drains the activities started until one targets ScoreTableActivity,
 * and builds that screen from the captured intent. The grid helper reads cells through the adapter
 * rather than the on-screen children, so every position is counted whether or not it is laid out.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.PushInfoBean;
import com.alravio.xxztc.android.parents.utils.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A report-card push opened from the notification: the card's subjects; a card of showType 1 has no total or rank. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTableActivityTest {

	@Test
	public void pushedCardShowsItsSubjects() throws Exception {
		Host.signIn("13800000001", "123456");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The push JSON field names must match PushInfoBean for parsing to fill it. showType 1, an
		// empty score and ranking 0 are the card whose total-and-rank block is checked as hidden
		// at the end.
		open.putExtra("pushbean", GsonHelper.json2Bean("{\"aps\":{\"alert\":\"王小明的成绩单已发布\"},\"info\":{\"type\":3,"
				+ "\"id\":803,\"child_id\":2001,\"rc\":{\"id\":803,\"name\":\"十二月单元测验\",\"releaseTime\":1702605600,"
				+ "\"showType\":1,\"score\":\"\",\"ranking\":0,\"studentCount\":42}}}", PushInfoBean.class));
		Robolectric.buildActivity(MainActivity.class, open).setup();
		Intent[] screen = new Intent[1];
		// Each poll drains the whole started-activity queue and keeps the last ScoreTableActivity
		// intent seen, discarding other screens MainActivity starts on the way. waitFor's result
		// is ignored here, and assertNotNull below does the check.
		Host.waitFor(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent().getClassName().equals(ScoreTableActivity.class.getName())) {
					screen[0] = next;
				}
			}
			return screen[0] != null;
		});
		assertNotNull(screen[0]);

		Activity card = Robolectric.buildActivity(ScoreTableActivity.class, screen[0]).setup().get();
		AbsListView grid = card.findViewById(R.id.score_table_grid_view);
		// three subjects, padded to an even count with a hidden cell
		assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 4));
		assertEquals(Arrays.asList("语文", "数学", "英语"), texts(grid, R.id.score_table_item_type_text));
		assertEquals(Arrays.asList("优", "优", "良"), texts(grid, R.id.score_table_item_score_text));
		assertEquals("十二月单元测验", text(card, R.id.score_table_title_text));
		assertEquals("2023.12.15", text(card, R.id.score_table_title_time));
		assertEquals(View.GONE, card.findViewById(R.id.score_table_linearlayout).getVisibility());
	}

	/**
	 * A fresh view is built for each adapter position and only visible cells are kept, so the
	 * hidden padding cell drops out: four positions give three texts.
	 */
	private static List<String> texts(AbsListView grid, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (cell.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) cell.findViewById(id)).getText().toString());
			}
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
