/*
 * Checks the class tab of the signed-in parent: its title shows the current child, its sub-tabs
 * page the pager and toggle the send-message action, and picking the other child from the title
 * dialog reloads the list. It also checks that the server records the newly chosen child and that
 * each child's first page sits under its own ACache key. The finally block sets stuId back to 2001
 * in the StandIn accounts so later tests start from the first child.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.ClassFeedData;
import com.alravio.xxztc.android.parents.model.bean.MessageFeed;
import com.alravio.xxztc.android.parents.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/**
 * 班级页：标题是当前孩子，子页来自登录返回的101栏目；有两个孩子的家长点标题换孩子，列表换成那个孩子班级的消息，
 * 每个孩子的第一页各自缓存。
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCommunicationTest {

	@Test
	public void showsTheChildsSubTabsAndSwitchesChildFromTheTitle() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		try {
			View tab = main.getSupportFragmentManager().findFragmentByTag("class").getView();
			TextView child = (TextView) tab.findViewById(R.id.action_center_text);
			assertEquals("王小明", child.getText().toString());
			ListView list = (ListView) tab.findViewById(R.id.school_news_item_main_pullListView);
			// The first page holds 20 feeds.
			assertTrue(Host.waitFor(() -> titles(list).size() == 20));

			// 子页：班级消息、作业、私信；点标签翻页，“发私信”只在作业页隐藏
			ViewGroup labels = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.school_news_main_indicator)).getChildAt(0);
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < labels.getChildCount(); i++) {
				names.add(((TextView) labels.getChildAt(i).findViewById(R.id.tab_page_indicator_title)).getText().toString());
			}
			assertEquals(Arrays.asList("班级消息", "作业", "私信"), names);
			ViewPager pager = (ViewPager) tab.findViewById(R.id.school_news_main_viewpager);
			View sendInfo = tab.findViewById(R.id.action_right_text);
			// The send-message action is visible on the private-messages page and hidden only on
			// the homework page.
			labels.getChildAt(2).performClick();
			assertEquals(2, pager.getCurrentItem());
			assertEquals(View.VISIBLE, sendInfo.getVisibility());
			labels.getChildAt(1).performClick();
			assertEquals(1, pager.getCurrentItem());
			assertEquals(View.GONE, sendInfo.getVisibility());
			labels.getChildAt(0).performClick();
			assertEquals(0, pager.getCurrentItem());

			// 点标题选王小红：服务器记下当前孩子，列表换成五年级一班的消息
			tab.findViewById(R.id.action_center_layout).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			ListView children = (ListView) dialog.findViewById(R.id.custom_dialog_list_listview);
			// Position 1 in the dialog is the second child.
			children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);
			assertTrue(Host.waitFor(() -> titles(list).equals(Arrays.asList("投票：毕业照拍摄地点", "通知：五年级一班运动会报名"))));
			assertEquals("王小红", child.getText().toString());
			// Switching is saved at the server as the user's stuId.
			assertEquals(2002, standIn.accounts.user(1001).get("stuId").getAsLong());

			// 第一页按孩子分别缓存
			ACache cache = ACache.get(main);
			// The cache keys end with each child's student id, 2001 or 2002, so each first page is
			// kept apart.
			assertEquals("通知：春游安排", ((ClassFeedData) cache.getAsObject("1011_2001")).getData().get(0).getTitle());
			assertEquals("投票：毕业照拍摄地点", ((ClassFeedData) cache.getAsObject("1011_2002")).getData().get(0).getTitle());
		} finally {
			standIn.accounts.user(1001).addProperty("stuId", 2001);
		}
	}

	/** The rows' titles as the class messages list shows them. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows lacking the title view are left out, so the list holds only feed titles.
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.school_news_item_main_adapter_item_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
