/*
 * Opens FeedBackActivity from the settings screen and checks both tab pages. Empty input is
 * refused with a toast, and submitted text ends up as a new entry in the server's feedbacks array,
 * after which the screen goes back to settings. New entries are read by index from the array size
 * taken just before submitting, so entries left by other tests do not matter. A second test
 * recreates the activity first, which checks that the rebuilt fragments still submit.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 设置→意见反馈：“学校反馈”“软件反馈”两个标签页，提交后服务器存下反馈（type 0学校，1软件），回到设置页。
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	@Test
	public void schoolAndAppFeedbackAreStoredOnTheServer() throws Exception {
		// This is the array held inside the server state itself, so entries appended by later
		// submissions show up here without reading it again.
		JsonArray feedbacks = Host.standIn().state.getAsJsonArray("feedbacks");
		Activity setting = SystemSettingActivityTest.openSettings(Host.signIn("13800000001", "123456"));
		setting.findViewById(R.id.setting_user_feedback).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		// The indicator's first child holds one label view per tab, in page order.
		ViewGroup labels = (ViewGroup) ((ViewGroup) feedback.findViewById(R.id.feedback_indicator)).getChildAt(0);
		assertEquals("学校反馈", ((TextView) labels.getChildAt(0).findViewById(R.id.tab_page_indicator_title)).getText().toString());
		assertEquals("软件反馈", ((TextView) labels.getChildAt(1).findViewById(R.id.tab_page_indicator_title)).getText().toString());

		// Submitting with the school box still empty is refused with a toast and stores nothing.
		feedback.findViewById(R.id.action_right_layout).performClick();
		assertEquals("请输入对学校的意见", ShadowToast.getTextOfLatestToast());
		// The size is recorded so the new entries' positions are known: the first submit lands at
		// before and the second at before + 1.
		int before = feedbacks.size();
		((EditText) feedback.findViewById(R.id.school_feedback_fragment_edittext)).setText("希望多开展课外活动");
		submitAndReturn(feedback);
		// type 0 marks school feedback; uid 1001 is the signed-in first parent.
		assertEquals("{\"uid\":1001,\"type\":0,\"content\":\"希望多开展课外活动\"}", feedbacks.get(before).toString());

		// Clicking the second label moves the pager to page 1, whose edit box takes app feedback.
		labels.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) feedback.findViewById(R.id.feedback_pager)).getCurrentItem());
		feedback.findViewById(R.id.action_right_layout).performClick();
		assertEquals("请输入对软件的意见", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.app_feedbact_fragment_edittext)).setText("希望能调大字号");
		submitAndReturn(feedback);
		// type 1 marks app feedback, stored right after the school entry.
		assertEquals("{\"uid\":1001,\"type\":1,\"content\":\"希望能调大字号\"}", feedbacks.get(before + 1).toString());
	}

	@Test
	public void feedbackTypedAfterARotationIsStored() throws Exception {
		JsonArray feedbacks = Host.standIn().state.getAsJsonArray("feedbacks");
		Activity setting = SystemSettingActivityTest.openSettings(Host.signIn("13800000001", "123456"));
		setting.findViewById(R.id.setting_user_feedback).performClick();
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(setting).getNextStartedActivity())
				.setup().recreate().get();
		int before = feedbacks.size();
		((EditText) feedback.findViewById(R.id.school_feedback_fragment_edittext)).setText("转屏后再写的意见");
		submitAndReturn(feedback);
		assertEquals("{\"uid\":1001,\"type\":0,\"content\":\"转屏后再写的意见\"}", feedbacks.get(before).toString());
	}

	/** Submits and waits until the reply leads back to the settings screen. */
	private static void submitAndReturn(Activity feedback) {
		feedback.findViewById(R.id.action_right_layout).performClick();
		// A one-slot array lets the lambda keep the intent it found for the checks that follow.
		Intent[] back = new Intent[1];
		// This polls because the return to settings happens only after the server has replied.
		assertTrue(Host.waitFor(() -> (back[0] = shadowOf(feedback).getNextStartedActivity()) != null));
		assertEquals(SystemSettingActivity.class.getName(), back[0].getComponent().getClassName());
		// Masking checks that CLEAR_TOP is set, whatever other flags the intent also carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}
}
