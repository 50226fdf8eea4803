/*
 * Reads the homework page of the class tab for the current child and checks its rows and the cache
 * written from them. homework moves the tab's pager to the second page and waits for a given row
 * count. rows formats each row as date, subjects and status joined by bars. open taps a row and
 * returns the WorkDetailsActivity intent for other tests.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.ClassHomeWorkListBean;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 班级页的第二页“作业”：当前孩子（王小明，11班）每天的作业，最新的在前，标出新作业和已反馈，
 * 并按栏目和孩子缓存。
 */
@RunWith(RobolectricTestRunner.class)
public class ClassWorkItemFragmentTest {

	@Test
	public void listsTheChildsHomeworkWithStatusAndCachesIt() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		ListView list = homework(main, 3);
		// Dates go through DateUtils.getClassWorkTime, so the expected text follows its format,
		// and the later timestamp comes first.
		assertEquals(Arrays.asList(
				DateUtils.getClassWorkTime(1749484800) + "|科学|已反馈",
				DateUtils.getClassWorkTime(1749398400) + "|英语|新作业",
				DateUtils.getClassWorkTime(1749312000) + "|语文、数学|新作业"), rows(list));

		// The cached bean, read from ACache under the key 1012_2001, holds all three entries.
		// Status 1 on the first, newest entry goes with its 已反馈 label.
		ClassHomeWorkListBean cached = (ClassHomeWorkListBean) ACache.get(main).getAsObject("1012_2001");
		assertEquals(3, cached.getData().size());
		assertEquals(1, cached.getData().get(0).getStatus());
	}

	/** 从主界面的班级页翻到作业页，等列表出现count行。 */
	static ListView homework(MainActivity main, int count) {
		final Fragment[] classTab = new Fragment[1];
		// The class fragment and its view exist only after the main screen sets up, so both are
		// polled. The one-element array lets the lambda store the fragment it finds.
		assertTrue(Host.waitFor(() -> (classTab[0] = main.getSupportFragmentManager().findFragmentByTag("class")) != null
				&& classTab[0].getView() != null));
		((ViewPager) classTab[0].getView().findViewById(R.id.school_news_main_viewpager)).setCurrentItem(1);
		ListView list = (ListView) main.findViewById(R.id.class_comm_work_xListView);
		assertTrue(Host.waitFor(() -> rows(list).size() == count));
		return list;
	}

	/** 点作业列表的第row行（不算头），返回作业详情页的启动意图。 */
	static ShadowActivity.IntentForResult open(MainActivity main, ListView list, int row) {
		// row counts from the first item, so the header views are added to get the adapter
		// position.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(WorkDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
		// Only the low 16 bits are compared, because a request started from a support fragment has
		// the fragment's index packed into the upper bits.
		assertEquals(102, started.requestCode & 0xffff);
		return started;
	}

	/** 每行显示的“日期|科目|状态”。 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.class_work_main_adapter_item_title);
			// Rows without a title view, such as headers or footers, are skipped.
			if (title != null) {
				rows.add(title.getText() + "|"
						+ ((TextView) row.findViewById(R.id.class_work_main_adapter_item_subjuct)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.class_work_main_adapter_item_status)).getText());
			}
		}
		return rows;
	}
}
