/*
 * Walks from the main screen's third tab to the report-card list and then into one card. The list
 * first shows a page of five cards, the footer tap loads the sixth, and the third row opens
 * ScoreTableActivity with that card's subjects, scores, title, date, total and rank. texts takes
 * any AbsListView, so it reads both the card list and the score grid.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的 → 成绩: the current child's report cards, newest first, five a page; a card opens with its
 * subjects, total and rank.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassScoreItemFragmentTest {

	@Test
	public void listsTheChildsCardsPageByPageAndOpensOne() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The grade entry on that tab appears only after the tab is shown, so the test waits for
		// it before clicking.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_grade) != null));
		main.findViewById(R.id.plaza_fragment_me_grade).performClick();
		// The entry starts the card list as a plain activity, which is then built from the
		// captured intent.
		Activity cards = Robolectric.buildActivity(ClassScoreItemFragment.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.class_comm_score_xListView);
		// Five titles make one full page. The repeated 期中考试 shows that equal titles are listed
		// separately.
		assertTrue(Host.waitFor(() -> texts(list, R.id.class_score_main_adapter_item_title).size() == 5));
		assertEquals(Arrays.asList("期中考试", "三月月考", "期末考试", "十二月单元测验", "期中考试"),
				texts(list, R.id.class_score_main_adapter_item_title));

		// "查看更多" at the foot brings the oldest card
		ListAdapter adapter = list.getAdapter();
		// The adapter's last position is the 查看更多 footer.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		assertTrue(Host.waitFor(() -> texts(list, R.id.class_score_main_adapter_item_title).size() == 6));
		assertEquals("九月月考", texts(list, R.id.class_score_main_adapter_item_title).get(5));
		// The no-content label stays hidden once cards are listed.
		assertEquals(View.GONE, cards.findViewById(R.id.class_comm_score_tv_no_content).getVisibility());

		// Header count plus 2 selects the third card, 期末考试. Its scores 93+97+92+95 add up to the
		// 377 checked as the total.
		int row = list.getHeaderViewsCount() + 2;
		list.performItemClick(adapter.getView(row, null, list), row, row);
		Activity card = Robolectric.buildActivity(ScoreTableActivity.class,
				shadowOf(cards).getNextStartedActivity()).setup().get();
		AbsListView grid = card.findViewById(R.id.score_table_grid_view);
		// The grid fills asynchronously, so it is polled until it holds the four subjects.
		assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 4));
		assertEquals(Arrays.asList("语文", "数学", "英语", "科学"), texts(grid, R.id.score_table_item_type_text));
		assertEquals(Arrays.asList("93", "97", "92", "95"), texts(grid, R.id.score_table_item_score_text));
		assertEquals("期末考试", text(card, R.id.score_table_title_text));
		assertEquals("2024.01.18", text(card, R.id.score_table_title_time));
		assertEquals("总分：377", text(card, R.id.score_table_sum));
		assertEquals("班级排名：3/42", text(card, R.id.score_table_rank));
	}

	/** The text of the view with this id in each shown row that has one. */
	private static List<String> texts(AbsListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView view = row.findViewById(id);
			// Rows without the view, such as the footer, and hidden rows are skipped, so the count
			// covers only shown cards.
			if (view != null && row.getVisibility() == View.VISIBLE) {
				texts.add(view.getText().toString());
			}
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
