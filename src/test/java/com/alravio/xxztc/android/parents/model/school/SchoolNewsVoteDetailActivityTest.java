package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassVoteDetailActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * 校园投票：什么都没选不提交；多选或单选提交后打开结果页，显示结果条和我选的项；过期的投票不给提交，公开的结果照样显示。
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsVoteDetailActivityTest {

	@Test
	public void votesWithOneOrSeveralOptionsThenSeesTheResultBars() throws Exception {
		StandIn standIn = Host.standIn();
		// The voter lists below expect 1001 as the id of this signed-in account.
		MainActivity main = Host.signIn("13800000001", "123456");

		// 第一页的单选投票：改选后只提交最后选的一项
		SchoolNewsVoteDetailActivity single = open(main, 0, "投票：秋游目的地");
		ListView choices = (ListView) single.findViewById(R.id.school_news_details_vote_main_adapter_item_header_listview);
		option(choices, 0).performClick();
		// Picking option 1 after option 0 in a single-choice poll must replace the first choice,
		// so only option 11232 gets the voter.
		option(choices, 1).performClick();
		single.findViewById(R.id.action_right_layout).performClick();
		assertTrue(Host.waitFor(single::isFinishing));
		// Adding "" turns the voter list into its toString form, so an empty list compares as
		// "[]".
		assertEquals("[]", ClassVoteDetailActivityTest.voters(standIn, "schoolFeeds", 1123, 11231) + "");
		assertEquals("[1001]", ClassVoteDetailActivityTest.voters(standIn, "schoolFeeds", 1123, 11232) + "");

		// 第二页的多选投票：没选不提交，选两项提交
		SchoolNewsVoteDetailActivity vote = open(main, 1, "投票：校园吉祥物评选");
		ListView options = (ListView) vote.findViewById(R.id.school_news_details_vote_main_adapter_item_header_listview);
		// The first option row shows its iv_show image before anything is picked.
		assertEquals(View.VISIBLE, option(options, 0).findViewById(R.id.iv_show).getVisibility());
		View submit = vote.findViewById(R.id.action_right_layout);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		// With nothing picked, the click only raises this toast and the screen stays open, which
		// is why the same submit view can be clicked again after picking.
		assertEquals("您没有提交选项！", ShadowToast.getTextOfLatestToast());
		option(options, 0).performClick();
		option(options, 1).performClick();
		submit.performClick();
		assertTrue(Host.waitFor(vote::isFinishing));
		// The screen finishes with result code 35 and a showCount extra of 1; both are checked as
		// exact values.
		assertEquals(35, shadowOf(vote).getResultCode());
		assertEquals(1, shadowOf(vote).getResultIntent().getIntExtra("showCount", 0));
		assertEquals("[1001]", ClassVoteDetailActivityTest.voters(standIn, "schoolFeeds", 1203, 12031) + "");
		assertEquals("[1001]", ClassVoteDetailActivityTest.voters(standIn, "schoolFeeds", 1203, 12032) + "");
		// The third option was not picked, so its voter list stays empty.
		assertEquals("[]", ClassVoteDetailActivityTest.voters(standIn, "schoolFeeds", 1203, 12033) + "");

		// 结果页：每项一条结果条，我选的两项有标记
		Intent next = shadowOf(vote).getNextStartedActivity();
		SchoolNewsVoteResultActivity result = Robolectric.buildActivity(SchoolNewsVoteResultActivity.class, next).setup().get();
		ListView bars = (ListView) result.findViewById(R.id.school_news_details_vote_main_adapter_item_header_listview);
		// The results arrive after setup, so the test waits for three rows, one per option of this
		// poll.
		assertTrue(Host.waitFor(() -> bars.getAdapter().getCount() == 3));
		assertEquals("投票结果", ((TextView) result.findViewById(R.id.action_left_text)).getText().toString());
		// Only this account has voted on the poll, so the header counts one participant.
		assertEquals("1人参与", ((TextView) result.findViewById(
				R.id.school_news_details_vote_main_adapter_item_header_tv_participation)).getText().toString());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, option(bars, i).findViewById(R.id.school_news_details_vote_main_adapter_item_header_progressbar).getVisibility());
			// Rows 0 and 1, the two options voted for, show the acted mark; row 2 keeps it
			// INVISIBLE rather than GONE.
			assertEquals(i == 2 ? View.INVISIBLE : View.VISIBLE,
					option(bars, i).findViewById(R.id.school_news_details_vote_main_adapter_item_header_iv_acted).getVisibility());
		}

		// 第三页过期的投票：没有提交按钮，公开的结果照样显示
		SchoolNewsVoteDetailActivity expired = open(main, 2, "投票：家长会时间");
		ListView ended = (ListView) expired.findViewById(R.id.school_news_details_vote_main_adapter_item_header_listview);
		// An expired poll hides submit as INVISIBLE, but performClick still runs its listener,
		// which answers with the expiry toast instead of voting.
		assertEquals(View.INVISIBLE, expired.findViewById(R.id.action_right_layout).getVisibility());
		assertEquals(View.VISIBLE, option(ended, 0).findViewById(R.id.school_news_details_vote_main_adapter_item_header_progressbar).getVisibility());
		expired.findViewById(R.id.action_right_layout).performClick();
		assertEquals("当前投票已经过期！", ShadowToast.getTextOfLatestToast());
		// The expired poll keeps only its earlier voter 1002; the click did not add 1001.
		assertEquals("[1002]", ClassVoteDetailActivityTest.voters(standIn, "schoolFeeds", 1303, 13031) + "");
	}

	/** Opens the school tab's page, taps the row of that title and builds the poll screen it starts. */
	static SchoolNewsVoteDetailActivity open(MainActivity main, int page, String title) {
		Intent intent = started(main, page, title);
		SchoolNewsVoteDetailActivity vote = Robolectric.buildActivity(SchoolNewsVoteDetailActivity.class, intent).setup().get();
		ListView options = (ListView) vote.findViewById(R.id.school_news_details_vote_main_adapter_item_header_listview);
		// Setup returns before the options load, so this waits until the list has at least one
		// row; callers can then index option rows directly.
		assertTrue(Host.waitFor(() -> options.getAdapter().getCount() > 0));
		return vote;
	}

	/** Taps the row of that title on the school tab's page and returns the intent it starts. */
	static Intent started(MainActivity main, int page, String title) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// A one-element array lets the polling lambda hand the found list back, since a lambda can
		// only capture effectively final locals.
		ListView[] list = new ListView[1];
		// Each poll re-selects the page because the school fragment and its page fragment may not
		// exist yet; it returns false until both have views and the list shows the title.
		assertTrue(Host.waitFor(() -> {
			Fragment school = main.getSupportFragmentManager().findFragmentByTag("school");
			if (school == null || school.getView() == null) {
				return false;
			}
			((ViewPager) school.getView().findViewById(R.id.school_news_main_viewpager)).setCurrentItem(page);
			// FragmentPagerAdapter tags each page fragment "android:switcher:<pager
			// id>:<position>", which is how the page shown is found here.
			Fragment item = school.getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.school_news_main_viewpager + ":" + page);
			if (item == null || item.getView() == null) {
				return false;
			}
			list[0] = (ListView) item.getView().findViewById(R.id.school_news_item_fragment_listview);
			return titles(list[0]).contains(title);
		}));
		// Adapter positions count the header views, so the title's index in titles() is shifted by
		// the header count; with one header and the title second in titles(), row is 1 + 1 = 2.
		int row = list[0].getHeaderViewsCount() + titles(list[0]).indexOf(title);
		list[0].performItemClick(list[0].getAdapter().getView(row, null, list[0]), row, row);
		// The row click starts the next screen for a result, so its intent is read from the
		// for-result queue, not from getNextStartedActivity.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The rows' titles after the list's headers, as the school or class messages list shows them. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Starting at the header count skips header rows; a list with no adapter yields an empty
		// list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.school_news_item_main_adapter_item_title);
			// A row without a title view adds null, which keeps each entry at its row's position
			// for the indexOf in started().
			titles.add(title == null ? null : title.getText().toString());
		}
		return titles;
	}

	/** The row of the option at that position, as the header's list shows it. */
	private static View option(ListView options, int position) {
		// Each call inflates a fresh row with no recycled view, so the row reflects the adapter's
		// current data, and a click on it runs that row's own listeners.
		return options.getAdapter().getView(position, null, options);
	}
}
