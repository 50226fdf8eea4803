package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 作业反馈里写评语（不经服务器的一段）：点“添加评语”打开评语编辑页，写字后点“发送”，
 * 回到作业反馈页，评语区显示家长和评语内容。
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFeedbackCommentTest {

	@Test
	public void writtenCommentShowsOnTheFeedbackScreen() {
		// 已登录的家长（作业反馈页收到评语时读取登录信息）
		UserBean me = new UserBean();
		me.setUid(7);
		me.setName("王芳");
		LogonData data = new LogonData();
		data.setUser(me);
		LogonBean logon = new LogonBean();
		logon.setData(data);
		((CommonApplication) RuntimeEnvironment.getApplication()).setLogonBean(logon);

		// 作业详情页打开反馈页时带的extra
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WorkFeedbackDetailsActivity.class);
		open.putExtra("work_id", 12);
		open.putExtra("parentUser", me);
		WorkFeedbackDetailsActivity feedback = Robolectric.buildActivity(WorkFeedbackDetailsActivity.class, open)
				.setup().get();
		assertEquals("无", ((TextView) feedback.findViewById(R.id.class_work_feedback_tv)).getText().toString());

		feedback.findViewById(R.id.grade_work_feedback_relative_button).performClick();
		ShadowActivity.IntentForResult toEditor = shadowOf(feedback).getNextStartedActivityForResult();
		assertNotNull(toEditor);
		assertEquals(WorkFeedReviewActivity.class.getName(), toEditor.intent.getComponent().getClassName());

		WorkFeedReviewActivity editor = Robolectric.buildActivity(WorkFeedReviewActivity.class, toEditor.intent)
				.setup().get();
		((EditText) editor.findViewById(R.id.class_work_feedback_addreview_content)).setText("孩子独立完成，速度较快");
		editor.findViewById(R.id.action_right_layout).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(20, shadowOf(editor).getResultCode());

		shadowOf(feedback).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());

		assertEquals(View.GONE, feedback.findViewById(R.id.grade_work_feedback_relative_layout).getVisibility());
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.class_work_feedback_linear_layout).getVisibility());
		assertEquals("王芳", ((TextView) feedback.findViewById(R.id.class_work_feedback_title_name)).getText().toString());
		assertEquals("孩子独立完成，速度较快",
				((TextView) feedback.findViewById(R.id.class_work_feedback_content)).getText().toString());
	}
}
