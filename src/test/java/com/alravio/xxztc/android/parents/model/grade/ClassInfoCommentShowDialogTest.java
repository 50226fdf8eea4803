/*
 * Opens the two comment dialogs straight from hand-built intents. One posts a comment on a class
 * feed, and the other replies to an existing comment under a poll. Each dialog is built with
 * Robolectric and filled and submitted through send. The test then reads the newest reply that the
 * StandIn state holds for that feed, using ClassInformationDetailActivityTest.lastReply, and
 * checks its fields.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.popview.ClassInfoCommentShowDialog;
import com.alravio.xxztc.android.parents.custom.popview.ClassVoteCommentShowDialog;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoData;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * 没有界面打开的两个评论框，按它们读的extra打开：评论通知，回复投票下的评论；发出后返回10并关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoCommentShowDialogTest {

	@Test
	public void commentDialogsPostACommentAndAReply() throws Exception {
		// The StandIn handle is kept so that each posted reply can be read back from its JSON
		// state after the dialog closes.
		StandIn standIn = Host.standIn();
		Host.signIn("13800000002", "654321");
		UserBean teacher = new UserBean();
		teacher.setName("李老师");
		SchoolNewsInfoData notice = new SchoolNewsInfoData();
		notice.setUser(teacher);
		// The comment dialog reads category, feed_id and data. The feed id given here, 522, must
		// match the feed whose last reply is checked after sending.
		Intent comment = new Intent(RuntimeEnvironment.getApplication(), ClassInfoCommentShowDialog.class);
		comment.putExtra("category", "0");
		comment.putExtra("feed_id", "522");
		comment.putExtra("data", notice);
		// setup() runs create, start and resume, so the header label is already bound when it is
		// read.
		Activity dialog = Robolectric.buildActivity(ClassInfoCommentShowDialog.class, comment).setup().get();
		assertEquals("评论", ((TextView) dialog.findViewById(R.id.class_comment_text)).getText().toString());
		send(dialog, "收到，会准时到校。");
		JsonObject posted = ClassInformationDetailActivityTest.lastReply(standIn, 522);
		assertEquals("收到，会准时到校。", posted.get("content").getAsString());
		// The uid is expected to be that of the account signed in above, not of the user set on
		// the notice passed in data.
		assertEquals(1002, posted.get("uid").getAsLong());

		// Besides the feed, the reply dialog takes index, replyName, chain_id and reply_id. Its
		// header is built from replyName, so 赵老师 becomes 回复赵老师.
		Intent reply = new Intent(RuntimeEnvironment.getApplication(), ClassVoteCommentShowDialog.class);
		reply.putExtra("index", 1);
		reply.putExtra("replyName", "赵老师");
		reply.putExtra("category", "0");
		reply.putExtra("feed_id", "521");
		reply.putExtra("chain_id", "52101");
		reply.putExtra("reply_id", "52101");
		dialog = Robolectric.buildActivity(ClassVoteCommentShowDialog.class, reply).setup().get();
		assertEquals("回复赵老师", ((TextView) dialog.findViewById(R.id.class_comment_text)).getText().toString());
		send(dialog, "同意去植物园。");
		posted = ClassInformationDetailActivityTest.lastReply(standIn, 521);
		assertEquals("同意去植物园。", posted.get("content").getAsString());
		// replyTo must carry the reply_id extra, 52101, as a number.
		assertEquals(52101, posted.get("replyTo").getAsLong());
	}

	/** Writes the text, taps submit and waits for the dialog to close with result 10. */
	private static void send(Activity dialog, String text) {
		((EditText) dialog.findViewById(R.id.class_comment_show_dialog_edit)).setText(text);
		// The post completes asynchronously, so the dialog is polled until it finishes instead of
		// being checked right after the click.
		dialog.findViewById(R.id.class_comment_submit).performClick();
		assertTrue(Host.waitFor(dialog::isFinishing));
		// Both dialogs hand result code 10 back to their caller after a successful post.
		assertEquals(10, shadowOf(dialog).getResultCode());
	}
}
