/*
 * Sets a minimal signed-in user on the application, opens the feedback screen and starts the
 * review editor from it, then records a one-second voice. The voice is deleted through the
 * long-press popup and its confirm dialog. Sending the review must return a result without a
 * "voice" extra. Feeding that result back must leave the feedback screen's voice progress row
 * hidden.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.LogonData;
import com.alravio.xxztc.android.parents.model.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 评语编辑页：长按语音图标删掉刚录的语音后发送，反馈页不再带这段语音（否则提交时要上传已删的文件）。
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFeedReviewActivityTest {

	@Test
	public void aVoiceDeletedByItsIconIsNotSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the name is filled in, and the same user object serves as the logon user and as the
		// parentUser extra.
		UserBean me = new UserBean();
		me.setName("王芳");
		LogonData data = new LogonData();
		data.setUser(me);
		LogonBean logon = new LogonBean();
		logon.setData(data);
		((CommonApplication) RuntimeEnvironment.getApplication()).setLogonBean(logon);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkFeedbackDetailsActivity.class);
		open.putExtra("work_id", 613);
		open.putExtra("parentUser", me);
		WorkFeedbackDetailsActivity feedback = Robolectric.buildActivity(WorkFeedbackDetailsActivity.class, open)
				.setup().get();
		feedback.findViewById(R.id.grade_work_feedback_relative_button).performClick();
		// The intent kept here is passed back later with receiveResult, so the feedback screen can
		// match the result to its request.
		ShadowActivity.IntentForResult toEditor = shadowOf(feedback).getNextStartedActivityForResult();
		WorkFeedReviewActivity editor = Robolectric.buildActivity(WorkFeedReviewActivity.class, toEditor.intent)
				.setup().get();
		// Uses the press-and-hold helper from WorkFeedbackDetailsActivityTest, which sleeps in
		// real time between touch down and up.
		WorkFeedbackDetailsActivityTest.record(editor, 1);
		View voiceRow = editor.findViewById(R.id.class_work_feedback_addreview_talk_layout);
		assertEquals(View.VISIBLE, voiceRow.getVisibility());

		editor.findViewById(R.id.class_work_feedback_addreview_talk).performLongClick();
		// The long press shows a popup window; its delete entry asks for confirmation in a dialog
		// before the voice row is hidden.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.class_messageinfo_window_main_delete).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		sure.findViewById(R.id.custom_dialog_confirm_button).performClick();
		assertEquals(View.GONE, voiceRow.getVisibility());

		// The right title-bar button sends the review and sets the result intent read just below.
		editor.findViewById(R.id.action_right_layout).performClick();
		assertFalse(shadowOf(editor).getResultIntent().hasExtra("voice"));
		shadowOf(feedback).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		assertEquals(View.GONE, feedback.findViewById(R.id.class_work_feedback_talk_progress).getVisibility());
	}
}
