package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的 → 课程表: the current child's class timetable drawn into the 5- or 7-day page by JavaScript;
 * picking the other child shows that child's class. Robolectric's WebView runs no JavaScript, so
 * the test reads what the app loads into it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurriculumActivityNewTest.RecordingWebView.class)
public class CurriculumActivityNewTest {

	/** Keeps every URL the app loads into a WebView, the javascript: ones included. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		static final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	@Test
	public void showsTheClassTimetableAndTheOtherChilds() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_curriculum) != null));
		main.findViewById(R.id.plaza_fragment_me_curriculum).performClick();
		Activity timetable = Robolectric.buildActivity(CurriculumActivityNew.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(Host.waitFor(() -> text(timetable, R.id.curriculum_tv_title).equals("三年级二班")));
		assertEquals("王小明", text(timetable, R.id.action_right_text));
		assertEquals(" 上午8:00上第一节课，每节课40分钟；周五下午为社团活动。",
				text(timetable, R.id.curriculum_tv_content));
		List<String> cells = pageFinished(timetable, "file:///android_asset/syllabus5.html");
		assertEquals(5 * 12, cells.size());
		// (text, note, period, day): names cut to two characters, blanks for free periods
		assertTrue(cells.contains("语文,,0,0"));
		assertTrue(cells.contains("道德,,5,3"));
		assertTrue(cells.contains("社团,,4,4"));
		assertTrue(cells.contains(",,6,4"));

		timetable.findViewById(R.id.action_right_layout).performClick();
		ListView children = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_list_listview);
		children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);
		assertTrue(Host.waitFor(() -> text(timetable, R.id.curriculum_tv_title).equals("五年级一班")));
		assertEquals("王小红", text(timetable, R.id.action_right_text));
		cells = pageFinished(timetable, "file:///android_asset/syllabus7.html");
		assertEquals(7 * 12, cells.size());
		assertTrue(cells.contains("信息,,7,0"));
		assertTrue(cells.contains("兴趣,,2,5"));
		assertTrue(cells.contains("书法,,1,6"));
	}

	/**
	 * Checks that the page was the last one loaded, lets it finish loading as the WebView would, and
	 * returns the cells that the app's changeSyllbus calls then write, as "text,note,period,day".
	 */
	private static List<String> pageFinished(Activity activity, String page) {
		WebView web = activity.findViewById(R.id.curriculum_webview);
		assertEquals(page, RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1));
		RecordingWebView.loaded.clear();
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		Pattern call = Pattern.compile("javascript:Peiyu\\.changeSyllbus\\('(.*)','(.*)','(\\d+)','(\\d+)','color0'\\)");
		List<String> cells = new ArrayList<String>();
		for (String url : RecordingWebView.loaded) {
			Matcher m = call.matcher(url);
			assertTrue(url, m.matches());
			cells.add(unescape(m.group(1)) + "," + m.group(2) + "," + m.group(3) + "," + m.group(4));
		}
		return cells;
	}

	/** The page's JavaScript reads \\uXXXX escapes as the characters they stand for. */
	private static String unescape(String text) {
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
		}
		return m.appendTail(out).toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
