/*
 * Checks the first page of the school tab: its order, its banner, loading more, pull-to-refresh,
 * and which detail screen each feed type opens. It reaches the page through the
 * SchoolNewsFramentTest helpers and compares the list with the feeds in the StandIn state. For the
 * refresh it adds one feed there and removes it afterwards.
 */
package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandIn;

/**
 * 校园栏目“通知”页：顶上是轮播图，下面是本栏目的通知、投票、问卷，新的在前，一页20条；下拉刷新、查看更多；
 * 点一行按类型打开详情，点轮播图也打开它的那一条。
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsItemFragmentTest {

	@Test
	public void listsRefreshesPagesAndOpensByType() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		ListView list = SchoolNewsFramentTest.list(main, 0);
		// The first load shows exactly one page of 20.
		assertTrue(Host.waitFor(() -> SchoolNewsFramentTest.titles(list).size() == 20));
		List<String> titles = SchoolNewsFramentTest.titles(list);
		assertEquals("问卷：学生作息情况调查", titles.get(0));
		assertEquals("投票：秋游目的地", titles.get(1));
		assertEquals("通知：寒假返校报到通知", titles.get(2));

		// 轮播图在列表上面，点它打开那一条通知
		View banner = SchoolNewsFramentTest.page(main, 0).getView();
		assertEquals(View.VISIBLE, banner.findViewById(R.id.school_news_item_fragment_banner).getVisibility());
		assertEquals("开学典礼安排", ((TextView) banner.findViewById(R.id.school_news_item_main_viewpager_item_tv_content))
				.getText().toString());
		banner.findViewById(R.id.school_news_item_main_viewpager_item_iv_show).performClick();
		// The banner starts the detail screen for feed 1101 with category 1.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SchoolNewsInformationDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1101, opened.getIntExtra("feed_id", 0));
		assertEquals(1, opened.getIntExtra("category", 0));

		// 查看更多：其余的接在后面，最早的一条在最后
		int all = count(standIn, 1021);
		ListAdapter adapter = list.getAdapter();
		// The last adapter row loads the rest, so the list grows from 20 to all.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		assertTrue(Host.waitFor(() -> SchoolNewsFramentTest.titles(list).size() == all));
		assertEquals("通知：开学典礼安排", SchoolNewsFramentTest.titles(list).get(all - 1));

		// 学校刚发的通知，下拉刷新后排在最前
		JsonArray feeds = standIn.state.getAsJsonObject("schoolFeeds").getAsJsonArray("feeds");
		JsonObject added = JsonParser.parseString("{\"id\": 1199, \"schoolId\": 1, \"tabId\": 1021, \"type\": 1,"
				+ " \"title\": \"通知：明天停课\", \"content\": \"明天停课一天。\", \"uid\": 3001, \"createTime\": 1749300000,"
				+ " \"readers\": [], \"replies\": []}").getAsJsonObject();
		// The new feed shows only after a refresh; finally removes it again, so the state is left
		// as found even if the wait fails.
		feeds.add(added);
		try {
			((XListView) list).startRefresh();
			assertTrue(Host.waitFor(() -> SchoolNewsFramentTest.titles(list).get(0).equals("通知：明天停课")));
			// Refresh reloads only the first page, so the list drops from all rows back to 20.
			assertEquals(20, SchoolNewsFramentTest.titles(list).size());
		} finally {
			feeds.remove(added);
		}

		// 点一行按类型打开：通知、投票、问卷，都是校园的（category 1）
		open(main, "通知：寒假返校报到通知", SchoolNewsInformationDetailActivity.class, 1122);
		open(main, "投票：秋游目的地", SchoolNewsVoteDetailActivity.class, 1123);
		open(main, "问卷：学生作息情况调查", SchoolNewsSurveyActivity.class, 1124);
	}

	private static void open(MainActivity main, String title, Class<?> screen, int feedId) {
		// tap checks request code 17, and this checks the target screen, feed_id and category.
		Intent started = SchoolNewsFramentTest.tap(main, 0, title);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(feedId, started.getIntExtra("feed_id", 0));
		assertEquals(1, started.getIntExtra("category", 0));
	}

	/** How many feeds the sub-tab has on the server. */
	private static int count(StandIn standIn, int tabId) {
		int count = 0;
		for (JsonElement feed : standIn.state.getAsJsonObject("schoolFeeds").getAsJsonArray("feeds")) {
			// Every feed with that tabId counts, whatever its type.
			if (feed.getAsJsonObject().get("tabId").getAsInt() == tabId) {
				count++;
			}
		}
		return count;
	}
}
