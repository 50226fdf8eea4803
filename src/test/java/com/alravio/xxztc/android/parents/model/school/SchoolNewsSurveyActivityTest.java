/*
 * Drives the survey screen from an incomplete submit to a full one, then checks the read-only view
 * and a survey from the class tab. The school survey is opened through
 * SchoolNewsVoteDetailActivityTest.started and submitted through the top-right action. The answers
 * are then read back from the StandIn state with answers, which also asserts that the parent is
 * among the feed's actors. Questions are rows of one list and each question's options are rows of
 * a nested list, so option rows are reached through question rows.
 */
package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * 问卷：单选、多选和填空每题都要答才提交；提交后再打开只读显示自己的答案；班级消息里的问卷也一样提交。
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsSurveyActivityTest {

	@Test
	public void answersEveryQuestionThenSeesTheAnswersReadOnly() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		Intent opened = SchoolNewsVoteDetailActivityTest.started(main, 1, "问卷：课后服务满意度");
		SchoolNewsSurveyActivity survey = open(opened);
		ListView questions = (ListView) survey.findViewById(R.id.questionnaire_main_listview);
		// List positions start at 0 while titles are numbered from 1, so position 1 shows 2.
		assertEquals("2.孩子参加了哪些课后服务", text(question(questions, 1), R.id.school_news_wjxq_adapter_item_tv_title));

		// 只答了单选题：不提交
		option(questions, 0, 1).performClick();
		// Only question 0 is answered, so submitting is refused with a toast and the screen stays
		// open.
		survey.findViewById(R.id.action_right_layout).performClick();
		assertEquals("填写不完整，补充后提交！", ShadowToast.getTextOfLatestToast());

		// 多选两项的第二项带图，点图看的是这张图
		option(questions, 1, 1).findViewById(R.id.iv_show).performClick();
		Intent preview = shadowOf(survey).getNextStartedActivity();
		// The preview opens on this option's image: the url at the given position must be the
		// second option's picture.
		assertTrue(preview.getStringArrayListExtra("urls").get(preview.getIntExtra("position", -1)).endsWith("class-photo2.png"));
		option(questions, 1, 0).performClick();
		option(questions, 1, 1).performClick();
		((EditText) question(questions, 2).findViewById(R.id.school_news_wjxq_adapter_item_et_content)).setText("希望多开展体育活动。");
		survey.findViewById(R.id.action_right_layout).performClick();
		assertTrue(Host.waitFor(survey::isFinishing));
		assertEquals("提交问卷成功，感谢您的参与！", ShadowToast.getTextOfLatestToast());
		assertEquals(35, shadowOf(survey).getResultCode());
		// showCount 1 matches this parent being the only participant, shown as 1人参与 below.
		assertEquals(1, shadowOf(survey).getResultIntent().getIntExtra("showCount", 0));
		JsonObject answers = answers(standIn, "schoolFeeds", 1204, 1001);
		// Answers are keyed by subject id, which does not follow list position: question 0 is
		// subject 12041 and took its second option, question 1 is 12043 and took both, and
		// question 2 is 12042 and holds the text.
		assertEquals("[120402]", answers.getAsJsonObject("12041").get("option_ids").toString());
		assertEquals("[120431,120432]", answers.getAsJsonObject("12043").get("option_ids").toString());
		assertEquals("希望多开展体育活动。", answers.getAsJsonObject("12042").get("content").getAsString());

		// 再打开：只读，显示自己选的项和填的内容
		SchoolNewsSurveyActivity taken = Robolectric.buildActivity(SchoolNewsSurveyActivity.class, opened).setup().get();
		ListView shown = (ListView) taken.findViewById(R.id.questionnaire_main_listview);
		// Waits for the answers to load, then the typed text shows as a label and the edit box is
		// hidden.
		assertTrue(Host.waitFor(() -> "希望多开展体育活动。".equals(text(question(shown, 2), R.id.school_news_wjxq_adapter_item_tv_content))));
		assertEquals(View.GONE, question(shown, 2).findViewById(R.id.school_news_wjxq_adapter_item_et_content).getVisibility());
		assertEquals(View.GONE, taken.findViewById(R.id.action_right_text).getVisibility());
		// The participation text is looked up from the window's decor view.
		assertEquals("1人参与", text(taken.getWindow().getDecorView(), R.id.questionnaire_main_tv_participation));
		for (int i = 0; i < 3; i++) {
			View row = option(shown, 1, i);
			assertEquals(View.GONE, row.findViewById(R.id.cb).getVisibility());
			// Checkboxes are hidden on all three options, and the chosen mark shows only on
			// options 0 and 1, which were picked.
			assertEquals(i == 2 ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.school_news_details_vote_main_adapter_item_header_iv_acted).getVisibility());
		}

		// 班级消息里的问卷
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		ListView feeds = (ListView) main.getSupportFragmentManager().findFragmentByTag("class").getView()
				.findViewById(R.id.school_news_item_main_pullListView);
		assertTrue(Host.waitFor(() -> SchoolNewsVoteDetailActivityTest.titles(feeds).contains("问卷：孩子在家阅读情况")));
		// Header views are added to the title's index to get the adapter position.
		int row = feeds.getHeaderViewsCount() + SchoolNewsVoteDetailActivityTest.titles(feeds).indexOf("问卷：孩子在家阅读情况");
		feeds.performItemClick(feeds.getAdapter().getView(row, null, feeds), row, row);
		SchoolNewsSurveyActivity classSurvey = open(shadowOf(main).getNextStartedActivityForResult().intent);
		ListView classQuestions = (ListView) classSurvey.findViewById(R.id.questionnaire_main_listview);
		option(classQuestions, 0, 0).performClick();
		classSurvey.findViewById(R.id.action_right_layout).performClick();
		assertTrue(Host.waitFor(classSurvey::isFinishing));
		// The class survey's answers are stored under classFeeds, feed 518.
		assertEquals("[518011]", answers(standIn, "classFeeds", 518, 1001).getAsJsonObject("51801").get("option_ids").toString());
	}

	private static SchoolNewsSurveyActivity open(Intent intent) {
		SchoolNewsSurveyActivity survey = Robolectric.buildActivity(SchoolNewsSurveyActivity.class, intent).setup().get();
		ListView questions = (ListView) survey.findViewById(R.id.questionnaire_main_listview);
		// Waits until the questions are loaded, so callers can click rows at once.
		assertTrue(Host.waitFor(() -> questions.getAdapter().getCount() > 0));
		return survey;
	}

	private static View question(ListView questions, int position) {
		return questions.getAdapter().getView(position, null, questions);
	}

	/** The row of an option of a question, as the question's own list shows it. */
	private static View option(ListView questions, int question, int position) {
		// The option list lives inside the question row, so the question row is built first.
		ListView options = (ListView) question(questions, question).findViewById(R.id.school_news_wjxq_adapter_item_listview);
		return options.getAdapter().getView(position, null, options);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The answers the stand-in holds for the survey from that parent, by subject id. */
	private static JsonObject answers(StandIn standIn, String section, int feedId, long uid) {
		// Searches one section, schoolFeeds or classFeeds, asserting uid is among the matching
		// feed's actors before reading its answers. If no answer from that uid is found, it fails
		// with an AssertionError naming both ids.
		for (JsonElement feed : standIn.state.getAsJsonObject(section).getAsJsonArray("feeds")) {
			if (feed.getAsJsonObject().get("id").getAsInt() == feedId) {
				assertTrue(feed.getAsJsonObject().getAsJsonArray("actors").contains(new JsonPrimitive(uid)));
				for (JsonElement answer : feed.getAsJsonObject().getAsJsonArray("answers")) {
					if (answer.getAsJsonObject().get("uid").getAsLong() == uid) {
						return answer.getAsJsonObject().getAsJsonObject("subjects");
					}
				}
			}
		}
		throw new AssertionError("no answers from " + uid + " to " + feedId);
	}
}
