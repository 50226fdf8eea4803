/*
 * Drives the favourites screen from the main screen's third tab through its three ViewPager pages.
 * It checks both the rows shown and the favourites array on the server. rows builds each row's
 * view from the adapter and collects whichever of five text views it contains. shows compares
 * those lists in order. tap and the long-click step turn a data index into a list position by
 * adding the header count. favourite scans for uid 1001 with a given feedId and replyId.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassVoteDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsSurveyActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/**
 * 我的 → 我的收藏：消息（班级）、资讯（学校）、评论三栏，新收藏在前；点一条打开它的详情页；
 * 在详情页取消收藏后下拉刷新就不见了；长按一条、点删除并确定，服务器上的收藏也没了。
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Test
	public void listsOpensAndRemovesFavourites() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_collection) != null));
		main.findViewById(R.id.plaza_fragment_me_collection).performClick();
		CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) collection.findViewById(R.id.communication_pager);

		// 消息：班级的投票和通知，点投票打开班级投票页
		ListView classes = (ListView) collection.findViewById(R.id.collection_info_fragment_listview);
		List<String> vote = Arrays.asList("李秀英", "投票：班服颜色");
		List<String> notice = Arrays.asList("李秀英", "通知：班级文化墙布置");
		assertTrue(Host.waitFor(() -> shows(classes, vote, notice)));
		// The vote's index is looked up among the rows, so a change in ordering still taps the
		// vote.
		ClassVoteDetailActivity opened = Robolectric.buildActivity(ClassVoteDetailActivity.class,
				tap(collection, classes, rows(classes).indexOf(vote))).setup().get();
		ListView options = (ListView) opened.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		// The vote page is ready once its option list has two entries.
		assertTrue(Host.waitFor(() -> options.getAdapter().getCount() == 2));

		// 在投票页取消收藏，回到列表下拉刷新，投票不见了
		opened.findViewById(R.id.class_vote_header_layout).performLongClick();
		// Long-pressing the vote header opens a popup window, whose collection button removes the
		// favourite.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.class_messageinfo_image_main_collection).performClick();
		// Feed 519 with reply 0 is the vote's own favourite, and it must leave the server before
		// the list is refreshed.
		assertTrue(Host.waitFor(() -> !favourite(standIn, 519, 0)));
		((XListView) classes).startRefresh();
		assertTrue(Host.waitFor(() -> shows(classes, notice) && !rows(classes).contains(vote)));

		// 资讯：学校的问卷和通知，各开学校的页面
		pager.setCurrentItem(1);
		ListView school = (ListView) collection.findViewById(R.id.collection_msg_fragment_listview);
		List<String> survey = Arrays.asList("赵建国", "问卷：食堂满意度调查");
		List<String> news = Arrays.asList("赵建国", "通知：投票结果公布安排");
		assertTrue(Host.waitFor(() -> shows(school, survey, news)));
		Intent started = tap(collection, school, rows(school).indexOf(survey));
		assertEquals(SchoolNewsSurveyActivity.class.getName(), started.getComponent().getClassName());
		// The survey row's intent must carry feed_id 1304 and category 1.
		assertEquals(1304, started.getIntExtra("feed_id", 0));
		assertEquals(1, started.getIntExtra("category", 0));
		started = tap(collection, school, rows(school).indexOf(news));
		assertEquals(SchoolNewsInformationDetailActivity.class.getName(), started.getComponent().getClassName());

		// 评论：回复显示回复的人和话，下面是所在的消息；长按删除
		pager.setCurrentItem(2);
		ListView comments = (ListView) collection.findViewById(R.id.collection_comment_fragment_listview);
		List<String> answer = Arrays.asList("李秀英", "好的，谢谢配合。", "通知：春游安排");
		List<String> reply = Arrays.asList("赵建国", "植物园近，路上安全。", "投票：春游去哪里");
		assertTrue(Host.waitFor(() -> shows(comments, answer, reply)));
		int index = rows(comments).indexOf(answer);
		// List positions count header views, so with one header the data index 0 becomes position
		// 1.
		int position = comments.getHeaderViewsCount() + index;
		// The long-click listener is called directly with the row view and the adjusted position.
		comments.getOnItemLongClickListener().onItemLongClick(comments, row(comments, index), position, position);
		// The delete button is looked up on a row built after the long click.
		row(comments, index).findViewById(R.id.collection_info_delete).performClick();
		// Nothing is deleted until the confirmation dialog's confirm button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		assertTrue(Host.waitFor(() -> shows(comments, reply) && !rows(comments).contains(answer)));
		// Only the deleted comment's favourite (feed 522, reply 52222) is gone; the other reply's
		// favourite (feed 521, reply 52101) remains.
		assertTrue(!favourite(standIn, 522, 52222) && favourite(standIn, 521, 52101));
	}

	/** Whether the server holds parent 1001's favourite of the feed (reply 0) or of one of its replies. */
	private static boolean favourite(StandIn standIn, int feedId, long replyId) {
		// replyId 0 marks a favourite of the feed itself, and any other value marks a favourite of
		// one reply.
		for (JsonElement each : standIn.state.getAsJsonArray("favorites")) {
			JsonObject favourite = each.getAsJsonObject();
			if (favourite.get("uid").getAsLong() == 1001 && favourite.get("feedId").getAsInt() == feedId
					&& favourite.get("replyId").getAsLong() == replyId) {
				return true;
			}
		}
		return false;
	}

	/** Whether the list shows these rows in this order (with any other favourites between them). */
	@SafeVarargs
	private static boolean shows(ListView list, List<String>... expected) {
		List<List<String>> rows = rows(list);
		// retainAll drops the rows not among expected while keeping their order; for example, [A,
		// X, B] becomes [A, B] and matches expected [A, B], while [B, A] would not match.
		rows.retainAll(Arrays.asList(expected));
		return rows.equals(Arrays.asList(expected));
	}

	/** Taps the row and returns the intent that it starts. */
	private static Intent tap(CollectionActivity collection, ListView list, int index) {
		// The data index is shifted past the header views because performItemClick takes an
		// adapter position.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(row(list, index), position, position);
		return shadowOf(collection).getNextStartedActivity();
	}

	private static View row(ListView list, int index) {
		// The adapter is given null as the view to reuse, so each call builds a row view at the
		// header-adjusted position.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	/** The rows' texts as the list shows them: name and title, or name, comment and title. */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		// The adapter count includes headers and footers; for example, 1 header, 3 rows and 1
		// footer give a count of 5, so i runs 0 to 2.
		for (int i = 0; i < adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			List<String> texts = new ArrayList<String>();
			// These ids cover both row layouts; ids a row lacks return null and are skipped, so
			// each row yields two or three texts.
			for (int id : new int[] {R.id.collection_info_fragment_item_title, R.id.collection_info_fragment_item_content,
					R.id.colletion_comment_fragment_item_title, R.id.colletion_comment_fragment_item_content,
					R.id.colletion_comment_fragment_item_test}) {
				TextView text = (TextView) row.findViewById(id);
				if (text != null) {
					texts.add(text.getText().toString());
				}
			}
			rows.add(texts);
		}
		return rows;
	}
}
