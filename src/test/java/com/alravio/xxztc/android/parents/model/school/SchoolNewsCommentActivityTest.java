/*
 * Runs one scenario through a school notice and the comment screen it starts, checking both the
 * screens and the StandIn server state. The scenario starts a comment, cancels it, reopens it to
 * find the draft, and sends it. It then does the same for a reply to that comment, checking that
 * the reply draft and the notice draft never mix. The comment and send helpers share the started
 * field: comment takes the intent the notice just started for a result and builds the comment
 * screen from it, and send hands that screen's result code back under the same intent. So each
 * send must follow the comment call for the screen it sends. Finally the notice's result carries
 * the new reply count back to the main screen.
 */
package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/**
 * 评论校园通知、回复一条评论：没发出去的草稿留着（评论和回复各自一份），发出后回到通知，评论列表和回复数跟着变。
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsCommentActivityTest {

	@Test
	public void commentsAndRepliesKeepTheirDraftsAndTheNoticeUpdates() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		// Robolectric does not launch started activities, so the detail screen is built here from
		// the intent the tap produced.
		Intent toNotice = SchoolNewsFramentTest.tap(main, 0, "通知：寒假安全提醒");
		SchoolNewsInformationDetailActivity notice = Robolectric.buildActivity(SchoolNewsInformationDetailActivity.class,
				toNotice).setup().get();
		ListView list = (ListView) notice.findViewById(R.id.school_news_information_details_main_xlistview);
		// Gson hands back the array held inside the state itself, so this array grows when the app
		// posts, and its size and last element later show what the server received.
		JsonArray replies = SchoolNewsInformationDetailActivityTest.feed(standIn, 1121).getAsJsonArray("replies");
		int before = replies.size();
		// The list must have loaded the existing replies before typing starts, so the +1 and +2
		// counts below are measured from a settled list.
		assertTrue(Host.waitFor(() -> SchoolNewsInformationDetailActivityTest.comments(list).size() == before));

		// 写了一半取消，再点评论时草稿还在；发出去
		notice.findViewById(R.id.school_news_details_common_bottom_column_ll_comment).performClick();
		// The first opening must show an empty box.
		SchoolNewsCommentActivity comment = comment(notice, "");
		text(comment).setText("收到，会注意安全。");
		// This closes the comment screen without sending, and its result is not handed to the
		// notice, so the text can only come back through the draft the app keeps.
		comment.findViewById(R.id.action_left_layout).performClick();
		notice.findViewById(R.id.school_news_details_common_bottom_column_ll_comment).performClick();
		comment = comment(notice, "收到，会注意安全。");
		send(notice, comment);
		// The sent comment lands at index 0, so newer comments are listed first.
		assertTrue(Host.waitFor(() -> SchoolNewsInformationDetailActivityTest.comments(list).size() > 0
				&& SchoolNewsInformationDetailActivityTest.comments(list).get(0).equals("王芳:收到，会注意安全。")));
		// The header count moves from before to before + 1; with 3 replies on the server it reads
		// 4条回复.
		assertEquals((before + 1) + "条回复", SchoolNewsInformationDetailActivityTest.text(notice,
				R.id.school_news_xxxq_adapter_item_header_tv_follow_up));
		// The last element of the server array is the one just posted, and uid 1001 is the account
		// signed in above.
		JsonObject mine = replies.get(replies.size() - 1).getAsJsonObject();
		assertEquals(1001, mine.get("uid").getAsLong());

		// 点自己的评论回复它：回复的草稿另存一份，不带到对通知的评论里
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.school_news_bottom_window_main_ll_comment).performClick();
		comment = comment(notice, "");
		text(comment).setText("另外，孩子几点到校？");
		comment.findViewById(R.id.action_left_layout).performClick();
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.school_news_bottom_window_main_ll_comment).performClick();
		comment = comment(notice, "另外，孩子几点到校？");
		// The reply is cancelled again and a plain comment on the notice is opened; that box must
		// be empty, because the earlier notice comment was sent and the reply draft must not carry
		// over.
		comment.findViewById(R.id.action_left_layout).performClick();
		notice.findViewById(R.id.school_news_details_common_bottom_column_ll_comment).performClick();
		comment(notice, "").findViewById(R.id.action_left_layout).performClick();
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.school_news_bottom_window_main_ll_comment).performClick();
		send(notice, comment(notice, "另外，孩子几点到校？"));
		assertTrue(Host.waitFor(() -> SchoolNewsInformationDetailActivityTest.comments(list).get(0)
				.equals("王芳:另外，孩子几点到校？")));
		JsonObject reply = replies.get(replies.size() - 1).getAsJsonObject();
		// replyTo of the new reply equals the id of the comment it answers, linking the two on the
		// server.
		assertEquals(mine.get("id"), reply.get("replyTo"));

		// 返回列表：回复数交给列表的那一行
		notice.onBackPressed();
		// Result code 35 with showCount before + 2 counts both the comment and the reply;
		// receiveResult delivers it to the main screen under the intent tap returned.
		assertEquals(35, shadowOf(notice).getResultCode());
		assertEquals(before + 2, shadowOf(notice).getResultIntent().getIntExtra("showCount", 0));
		shadowOf(main).receiveResult(toNotice, 35, shadowOf(notice).getResultIntent());

		// 另一条通知（1106）的评论框：草稿为空，不会读到这条通知（1121）存下的详情
		Intent toOther = SchoolNewsFramentTest.tap(main, 0, "通知：食堂菜谱公示");
		SchoolNewsInformationDetailActivity other = Robolectric.buildActivity(SchoolNewsInformationDetailActivity.class,
				toOther).setup().get();
		other.findViewById(R.id.school_news_details_common_bottom_column_ll_comment).performClick();
		// comment() asserts this box is empty.
		comment(other, "");
	}

	/**
	 * Written by comment() and read by send(); it holds the most recent comment screen's started
	 * intent, which is the key its result is returned under.
	 */
	private ShadowActivity.IntentForResult started;

	/** The comment screen the notice started, built, with the draft it shows. */
	private SchoolNewsCommentActivity comment(Activity notice, String draft) {
		// The shadow hands out each started intent once, so every call must follow exactly one
		// click that opens a comment screen, or started would be null.
		started = shadowOf(notice).getNextStartedActivityForResult();
		assertEquals(SchoolNewsCommentActivity.class.getName(), started.intent.getComponent().getClassName());
		SchoolNewsCommentActivity comment = Robolectric.buildActivity(SchoolNewsCommentActivity.class, started.intent)
				.setup().get();
		// The box must hold exactly the expected draft, or the empty string when none is kept.
		assertEquals(draft, text(comment).getText().toString());
		return comment;
	}

	/** Sends the comment; the screen closes with its result, which goes back to the notice. */
	private void send(Activity notice, SchoolNewsCommentActivity comment) {
		comment.findViewById(R.id.action_right_layout).performClick();
		// The screen finishes only after sending, so waiting on isFinishing also waits for the
		// post.
		assertTrue(Host.waitFor(comment::isFinishing));
		// Only the result code goes back, with null data.
		shadowOf(notice).receiveResult(started.intent, shadowOf(comment).getResultCode(), null);
	}

	private static EditText text(Activity comment) {
		return (EditText) comment.findViewById(R.id.school_news_comment_main_et_content);
	}
}
