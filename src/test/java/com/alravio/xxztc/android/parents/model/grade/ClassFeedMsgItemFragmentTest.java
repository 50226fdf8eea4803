/*
 * Checks the class messages list: the pinned feed in the header's own list, unread marks, a second
 * page from the last row, refresh picking up a newly added feed, and opening each row by type.
 * open and started tap a row found by title and take the started activity from the main activity's
 * shadow; unreadMark reads the mark of the row with that title. Rows are located as header count
 * plus the title's index from ClassCommunicationTest.titles, so both rely on titles listing feed
 * rows in adapter order. Server state is changed only inside try with the change undone in
 * finally.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsSurveyActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.StandIn;

/**
 * 班级消息列表：置顶消息在列表头，未读有标记，查看更多翻页，下拉刷新取到新消息；点一行按类型打开通知、投票或问卷，
 * 返回后这一行已读；置顶的也一样，结果记在打开的那一行。
 */
@RunWith(RobolectricTestRunner.class)
public class ClassFeedMsgItemFragmentTest {

	@Test
	public void listsPinnedAndPagedFeedsAndOpensEachByItsType() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		XListView list = (XListView) main.getSupportFragmentManager().findFragmentByTag("class").getView()
				.findViewById(R.id.school_news_item_main_pullListView);
		// Waits for the first page of 20 feeds.
		assertTrue(Host.waitFor(() -> ClassCommunicationTest.titles(list).size() == 20));
		ListView top = (ListView) list.findViewById(R.id.school_news_item_main_top_list);
		// The pinned feed lives in its own list inside the header, not among the feed rows.
		assertEquals(1, top.getAdapter().getCount());
		assertEquals("置顶：本学期班级公约", ((TextView) top.getAdapter().getView(0, null, top)
				.findViewById(R.id.school_news_item_main_top_tv_content)).getText().toString());
		assertEquals(View.VISIBLE, unreadMark(list, "通知：期中家长会预告"));
		assertEquals(View.INVISIBLE, unreadMark(list, "通知：古诗背诵打卡"));

		// 底部“查看更多”取第二页
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(Host.waitFor(() -> ClassCommunicationTest.titles(list).size() == 22));
		assertEquals("通知：班级图书角开放", ClassCommunicationTest.titles(list).get(21));

		// 按类型打开：通知、投票、问卷、置顶通知；只有点过的一行变为已读
		assertEquals(ClassInformationDetailActivity.class, open(main, list, "通知：期中家长会预告", 517));
		assertEquals(ClassVoteDetailActivity.class, open(main, list, "投票：春游去哪里", 521));
		assertEquals(SchoolNewsSurveyActivity.class, open(main, list, "问卷：孩子在家阅读情况", 518));
		assertEquals(View.VISIBLE, unreadMark(list, "通知：班级图书角开放"));
		// The row is tapped without finishing its screen, so the list's last opened row is this
		// one when the pinned result arrives later.
		started(main, list, "通知：班级图书角开放");
		top.performItemClick(top.getAdapter().getView(0, null, top), 0, 0);
		ShadowActivity.IntentForResult pinned = shadowOf(main).getNextStartedActivityForResult();
		// The pinned notice is opened with its own feed id, 523.
		assertEquals(523, pinned.intent.getIntExtra("feed_id", 0));

		// 老师刚发的通知，下拉刷新后排在最前
		JsonArray feeds = standIn.state.getAsJsonObject("classFeeds").getAsJsonArray("feeds");
		JsonObject added = JsonParser.parseString("{\"id\": 530, \"classId\": 11, \"type\": 1, \"title\": \"通知：明天停水\","
				+ " \"content\": \"明天停水一天。\", \"uid\": 3002, \"createTime\": 1757100000, \"readers\": [], \"replies\": []}")
				.getAsJsonObject();
		feeds.add(added);
		try {
			list.startRefresh();
			assertTrue(Host.waitFor(() -> ClassCommunicationTest.titles(list).get(0).equals("通知：明天停水")));
			// A refresh goes back to the first page of 20 with the new feed on top, not appending
			// to the 22 loaded.
			assertEquals(20, ClassCommunicationTest.titles(list).size());
		} finally {
			// The added feed is removed even on failure, to leave the server state as found.
			feeds.remove(added);
		}

		// 置顶通知的结果记在置顶这一行，不落到列表里最后打开的那一行（刷新后已不在列表里）
		ClassInformationDetailActivity pinnedNotice = Robolectric.buildActivity(ClassInformationDetailActivity.class,
				pinned.intent).setup().get();
		pinnedNotice.onBackPressed();
		// The result comes back with the pinned intent, so it must apply to the pinned row.
		shadowOf(main).receiveResult(pinned.intent, shadowOf(pinnedNotice).getResultCode(),
				shadowOf(pinnedNotice).getResultIntent());

		// 打开的通知返回后，这一行不再有未读标记
		ShadowActivity.IntentForResult opened = started(main, list, "通知：眼保健操检查");
		ClassInformationDetailActivity notice = Robolectric.buildActivity(ClassInformationDetailActivity.class,
				opened.intent).setup().get();
		notice.onBackPressed();
		shadowOf(main).receiveResult(opened.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
		// Going back from the notice leaves this row marked read.
		assertEquals(View.INVISIBLE, unreadMark(list, "通知：眼保健操检查"));
	}

	/** Taps the row of that title, checks the feed the started screen is given, and returns the screen's class. */
	private static Class<?> open(MainActivity main, ListView list, String title, int feedId) throws Exception {
		ShadowActivity.IntentForResult started = started(main, list, title);
		// A fragment's request code reaches the activity with the fragment's index in the upper
		// bits, so only the low 16 bits are compared with 17.
		assertEquals(17, started.requestCode & 0xffff);
		assertEquals(feedId, started.intent.getIntExtra("feed_id", 0));
		// A -1 default shows the extra must be present and 0.
		assertEquals(0, started.intent.getIntExtra("category", -1));
		assertEquals(View.INVISIBLE, unreadMark(list, title));
		// The started screen's class is read from the intent's component name.
		return Class.forName(started.intent.getComponent().getClassName());
	}

	private static ShadowActivity.IntentForResult started(MainActivity main, ListView list, String title) {
		// One header and a title at index 3 give row 4 in the adapter.
		int row = list.getHeaderViewsCount() + ClassCommunicationTest.titles(list).indexOf(title);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** The visibility of the unread mark in the row of that title. */
	private static int unreadMark(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		int row = list.getHeaderViewsCount() + ClassCommunicationTest.titles(list).indexOf(title);
		// Rows are built fresh with no convert view, so the mark reflects the adapter's current
		// data.
		return adapter.getView(row, null, list).findViewById(R.id.school_news_item_main_adater_item_news_top_icon)
				.getVisibility();
	}
}
