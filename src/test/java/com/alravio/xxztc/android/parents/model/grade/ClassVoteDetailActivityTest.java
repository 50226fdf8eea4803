/*
 * Votes on three class polls as the signed-in parent and checks both the screens and the StandIn
 * state. The multi-choice poll is submitted with two options. That finishes the screen with result
 * 35 and starts the result activity, where a comment is also posted. The single-choice poll keeps
 * only the last choice, and the expired poll hides submit but still shows result bars. open is
 * shared with the notice test, and voters reads an option's voters from either feed collection.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * 班级投票：多选和单选投票提交后打开结果页（结果条和评论，可再评论）；什么都没选不提交，过期的投票不给提交。
 */
@RunWith(RobolectricTestRunner.class)
public class ClassVoteDetailActivityTest {

	@Test
	public void votesWithOneOrSeveralOptionsThenSeesTheResultAndComments() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		ClassVoteDetailActivity vote = open(main, "投票：六一活动想参加哪些项目（可多选）");
		ListView options = (ListView) vote.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		// Submit is the title bar's right-hand action and is visible while the poll can still be
		// voted on.
		View submit = vote.findViewById(R.id.action_right_layout);
		assertEquals(View.VISIBLE, submit.getVisibility());
		// With nothing chosen, the tap only shows a toast and the screen stays open.
		submit.performClick();
		assertEquals("您没有提交选项！", ShadowToast.getTextOfLatestToast());

		// 多选：选合唱和绘画
		option(options, 0).performClick();
		option(options, 2).performClick();
		assertTrue(((CheckBox) option(options, 0).findViewById(R.id.cb)).isChecked());
		assertTrue(!((CheckBox) option(options, 1).findViewById(R.id.cb)).isChecked());
		submit.performClick();
		assertTrue(Host.waitFor(vote::isFinishing));
		// Result code 35 with showState true is what the screen hands back after a successful
		// vote.
		assertEquals(35, shadowOf(vote).getResultCode());
		assertTrue(shadowOf(vote).getResultIntent().getBooleanExtra("showState", false));
		// Rows 0 and 2 clicked above must appear as options 5201 and 5203 holding the user's uid,
		// while 5202 must not.
		assertTrue(voters(standIn, "classFeeds", 520, 5201).contains(1001L));
		assertTrue(!voters(standIn, "classFeeds", 520, 5202).contains(1001L));
		assertTrue(voters(standIn, "classFeeds", 520, 5203).contains(1001L));

		// 结果页：结果条、我选的项和评论，在这里评论
		Intent next = shadowOf(vote).getNextStartedActivity();
		// The detail screen starts the result screen itself, so the intent comes from the detail's
		// shadow.
		ClassVoteResultActivity result = Robolectric.buildActivity(ClassVoteResultActivity.class, next).setup().get();
		ListView bars = (ListView) result.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		assertTrue(Host.waitFor(() -> bars.getAdapter().getCount() == 3));
		assertEquals("投票结果", ((TextView) result.findViewById(R.id.action_left_text)).getText().toString());
		assertEquals("1.  合唱", ((TextView) option(bars, 0).findViewById(R.id.class_details_vote_main_adapter_item_header_tv_answeri)).getText().toString());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, option(bars, i).findViewById(R.id.class_details_vote_main_adapter_item_header_progressbar).getVisibility());
			// The acted icon marks the chosen options, so only the unchosen second row is
			// INVISIBLE, while every row shows a bar.
			assertEquals(i == 1 ? View.INVISIBLE : View.VISIBLE,
					option(bars, i).findViewById(R.id.class_details_vote_main_adapter_item_header_iv_acted).getVisibility());
		}
		((EditText) result.findViewById(R.id.class_news_info_edit)).setText("孩子想参加合唱和绘画。");
		result.findViewById(R.id.class_news_info_send).performClick();
		ListView comments = (ListView) result.findViewById(R.id.class_vote_details_main_xlistview);
		// The comment list is polled because posting is asynchronous; replies formats rows as
		// name:text.
		assertTrue(Host.waitFor(() -> ClassInformationDetailActivityTest.replies(comments).contains("王芳:孩子想参加合唱和绘画。")));

		// 单选：改选后只提交最后选的一项
		ClassVoteDetailActivity single = open(main, "投票：春游去哪里");
		ListView choices = (ListView) single.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		option(choices, 0).performClick();
		// In single-choice mode, the second click clears the first radio button.
		option(choices, 1).performClick();
		assertTrue(!((RadioButton) option(choices, 0).findViewById(R.id.rb)).isChecked());
		assertTrue(((RadioButton) option(choices, 1).findViewById(R.id.rb)).isChecked());
		single.findViewById(R.id.action_right_layout).performClick();
		assertTrue(Host.waitFor(single::isFinishing));
		// Only the second option, 5212, gains the user's uid.
		assertTrue(voters(standIn, "classFeeds", 521, 5212).contains(1001L));
		assertTrue(!voters(standIn, "classFeeds", 521, 5211).contains(1001L));

		// 过期的投票：不给提交，公开的结果照样显示
		ClassVoteDetailActivity expired = open(main, "投票：班服颜色");
		ListView ended = (ListView) expired.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		assertTrue(Host.waitFor(() -> ended.getAdapter().getCount() == 2));
		// An expired poll has submit set to INVISIBLE, yet its result bars still show.
		assertEquals(View.INVISIBLE, expired.findViewById(R.id.action_right_layout).getVisibility());
		assertEquals(View.VISIBLE, option(ended, 0).findViewById(R.id.class_details_vote_main_adapter_item_header_progressbar).getVisibility());
	}

	static ClassVoteDetailActivity open(MainActivity main, String title) {
		// The vote screen is reached through the same class-list tap as notices. It is then
		// awaited until its options load, so callers can click rows at once.
		ClassVoteDetailActivity vote = Robolectric.buildActivity(ClassVoteDetailActivity.class,
				ClassInformationDetailActivityTest.started(main, title)).setup().get();
		ListView options = (ListView) vote.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		assertTrue(Host.waitFor(() -> options.getAdapter().getCount() > 0));
		return vote;
	}

	/** The row of the option at that position, as the header's list shows it. */
	private static View option(ListView options, int position) {
		// A new row view is built on each call, so its checked state comes from the adapter's
		// data.
		return options.getAdapter().getView(position, null, options);
	}

	/** The uids that voted for that option of that feed, in the stand-in's classFeeds or schoolFeeds. */
	public static List<Long> voters(StandIn standIn, String feeds, int feedId, int optionId) {
		List<Long> uids = new ArrayList<Long>();
		// Walks the named feed collection, then the matching feed's options, then the matching
		// option's voters. If no feed or option matches, the list comes back empty.
		for (JsonElement feed : standIn.state.getAsJsonObject(feeds).getAsJsonArray("feeds")) {
			if (feed.getAsJsonObject().get("id").getAsInt() == feedId) {
				for (JsonElement option : feed.getAsJsonObject().getAsJsonArray("options")) {
					if (option.getAsJsonObject().get("id").getAsInt() == optionId) {
						for (JsonElement uid : option.getAsJsonObject().getAsJsonArray("voters")) {
							uids.add(uid.getAsLong());
						}
					}
				}
			}
		}
		return uids;
	}
}
