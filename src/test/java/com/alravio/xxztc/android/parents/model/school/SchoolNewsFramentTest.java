/*
 * Checks the school tab and provides the helpers the other school tests use to reach its pages.
 * school switches the tab host to its second tab and waits for the fragment tagged school to have
 * a view. page looks up a pager page by the tag FragmentPagerAdapter gives its fragments. list
 * waits for that page's list, tap clicks a row by its title and returns the intent it started for
 * a result, and titles reads the title of each adapter row. Every helper starts from school, so
 * calling any of them switches to the school tab.
 */
package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 校园栏目：标题是学校名，登录时给的每个子栏目一页（通知、投票、问卷），点标签翻页，每页是自己栏目的消息。
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsFramentTest {

	@Test
	public void showsTheSchoolAndOnePagePerSubTab() throws Exception {
		Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		View tab = school(main).getView();
		assertEquals("阳光小学", ((TextView) tab.findViewById(R.id.action_center_text)).getText().toString());
		// The indicator's first child holds one label per sub-tab in pager order, so label index
		// equals pager index.
		ViewGroup labels = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.school_news_main_indicator)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < labels.getChildCount(); i++) {
			names.add(((TextView) labels.getChildAt(i).findViewById(R.id.tab_page_indicator_title)).getText().toString());
		}
		assertEquals(Arrays.asList("通知", "投票", "问卷"), names);
		// The first page fills to 20 rows, a full page.
		assertTrue(Host.waitFor(() -> titles(list(main, 0)).size() == 20));

		labels.getChildAt(2).performClick();
		// Clicking label 2 jumps straight to item 2.
		assertEquals(2, ((ViewPager) tab.findViewById(R.id.school_news_main_viewpager)).getCurrentItem());
		// This sub-tab holds only four feeds, fewer than a page, so the whole list is compared.
		assertTrue(Host.waitFor(() -> titles(list(main, 2)).equals(Arrays.asList(
				"问卷：食堂满意度调查", "投票：家长会时间", "通知：问卷结果公布安排", "通知：问卷栏目开通"))));
		labels.getChildAt(1).performClick();
		assertTrue(Host.waitFor(() -> titles(list(main, 1)).get(0).equals("问卷：课后服务满意度")));
		// Each page's banner shows its own item, here for page 1.
		assertEquals("校园吉祥物评选", ((TextView) page(main, 1).getView()
				.findViewById(R.id.school_news_item_main_viewpager_item_tv_content)).getText().toString());

		// 翻回远处的一页，它的界面重建后轮播图还在
		labels.getChildAt(0).performClick();
		labels.getChildAt(2).performClick();
		// After going to page 0 and back, page 2 may be without a view for a while, so this waits
		// for one before reading its banner.
		assertTrue(Host.waitFor(() -> page(main, 2).getView() != null));
		assertEquals("食堂满意度调查", ((TextView) page(main, 2).getView()
				.findViewById(R.id.school_news_item_main_viewpager_item_tv_content)).getText().toString());
	}

	/** The school tab, switched to. */
	static Fragment school(MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The fragment can exist before its view is made, so both are checked.
		assertTrue(Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("school") != null
				&& main.getSupportFragmentManager().findFragmentByTag("school").getView() != null));
		return main.getSupportFragmentManager().findFragmentByTag("school");
	}

	/** The school tab's page of that index (null until the pager has made it). */
	static Fragment page(MainActivity main, int index) {
		// Pager pages are nested in the school fragment, so they are found through its child
		// fragment manager; this is null until the pager has made that page.
		return school(main).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.school_news_main_viewpager + ":" + index);
	}

	/** The feed list of that page, once it is shown. */
	static ListView list(MainActivity main, int index) {
		assertTrue(Host.waitFor(() -> page(main, index) != null && page(main, index).getView() != null));
		return (ListView) page(main, index).getView().findViewById(R.id.school_news_item_fragment_listview);
	}

	/** Taps the row of that title on that page once it shows, and returns the intent it starts for the tab's result. */
	static Intent tap(MainActivity main, int index, String title) {
		ListView list = list(main, index);
		assertTrue(Host.waitFor(() -> titles(list).contains(title)));
		// titles only counts rows that have a title view, so header views are added back to get
		// the adapter position; a title at index 2 with one header is row 3.
		int row = list.getHeaderViewsCount() + titles(list).indexOf(title);
		// Position and id are both passed as row, going through the list's item click listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 结果经SchoolNewsFrament交回这一页
		assertEquals(17, started.requestCode & 0xffff);
		return started.intent;
	}

	/** The rows' titles as the list shows them. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convert view, and rows without a title view are
			// skipped.
			TextView title = (TextView) adapter.getView(i, null, list)
					.findViewById(R.id.school_news_item_main_adapter_item_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
