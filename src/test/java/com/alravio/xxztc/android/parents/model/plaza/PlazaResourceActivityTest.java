/*
 * Follows parent 1001 from the me tab through the subscription square to the "添加" resource
 * browser. There it checks categories and resources with their subscriber counts. It subscribes
 * and unsubscribes both in the list and on a resource's detail screen, and checks each step
 * against the server state in StandIn. Finally it searches and loads a second page of results. The
 * detail screen and the browser are linked by a result intent, which the test passes back by hand.
 * texts builds every adapter row, so rows and checks see rows that are off screen.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/**
 * 我的 → 我的订阅 → "添加"：分类和各分类的资源；在列表里订阅、取消订阅，人数跟着变；资源详情页里订阅，
 * 返回后列表也变了；搜索按页加载。家长 1001 的订阅最后和种子一样。
 */
@RunWith(RobolectricTestRunner.class)
public class PlazaResourceActivityTest {

	@Test
	public void browsesSubscribesOpensDetailAndSearches() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_subscription) != null));
		main.findViewById(R.id.plaza_fragment_me_subscription).performClick();
		// The square's intent becomes a live PlazaFragment activity so the "添加" cell can be
		// clicked.
		PlazaFragment square = Robolectric.buildActivity(PlazaFragment.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) square.findViewById(R.id.plaza_drag_gridview);
		// Four subscriptions plus the trailing "添加" cell make five, so "添加" sits at index 4.
		assertTrue(Host.waitFor(() -> grid.getChildCount() == 5));
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		// "添加" starts the resource browser for a result; the intent is taken from that result
		// queue rather than the plain started-activity queue.
		ShadowActivity.IntentForResult add = shadowOf(square).getNextStartedActivityForResult();
		PlazaResourceActivity resources = Robolectric.buildActivity(PlazaResourceActivity.class, add.intent).setup().get();

		// 分类和第一个分类的资源
		ListView categories = (ListView) resources.findViewById(R.id.plaza_resource_category_list);
		ListView content = (ListView) resources.findViewById(R.id.plaza_resource_content_list);
		// The first category is selected on opening, so its four resources are listed with their
		// counts; large counts are shown in 万, e.g. "1.2万人".
		assertTrue(Host.waitFor(() -> texts(categories, R.id.plaza_resource_category_item_name).equals(Arrays.asList("教育学习", "健康成长", "生活服务"))
				&& rows(content).equals(Arrays.asList("阳光小学 1.2万人", "亲子阅读 36人", "数学思维课 18人", "英语绘本课 9人"))));
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		// Clicking the second category, "健康成长", swaps the content list to that category's three
		// resources.
		assertTrue(Host.waitFor(() -> rows(content).equals(Arrays.asList("儿童营养课 27人", "视力保护 41人", "安全教育课 15人"))));

		// 订阅"视力保护"，再取消
		content.getChildAt(1).findViewById(R.id.plaza_additem_list_item_state_button).performClick();
		// Subscribing "视力保护" raises its count from 41 to 42 and adds id 76 to 1001's list on the
		// server; the click on the same button below undoes both.
		assertTrue(Host.waitFor(() -> rows(content).get(1).equals("视力保护 42人") && items(standIn).contains(76L)));
		content.getChildAt(1).findViewById(R.id.plaza_additem_list_item_state_button).performClick();
		assertTrue(Host.waitFor(() -> rows(content).get(1).equals("视力保护 41人") && !items(standIn).contains(76L)));

		// 详情页里订阅"安全教育课"，返回后列表里人数也变了；再在列表里取消
		content.performItemClick(content.getChildAt(2), 2, 2);
		// A resource row opens its detail screen for a result, so that the browser can refresh the
		// row once the detail returns.
		ShadowActivity.IntentForResult opened = shadowOf(resources).getNextStartedActivityForResult();
		PlazaResourceDetailActivity detail = Robolectric.buildActivity(PlazaResourceDetailActivity.class, opened.intent).setup().get();
		assertEquals("安全教育课", text(detail, R.id.plaza_add_item_detail_activity_title));
		detail.findViewById(R.id.plaza_add_item_detail_activity_add_btn).performClick();
		// The count text on the detail screen ends in a space, "16人 ", and the button turns to
		// "取消添加" once the subscription to 77 is stored.
		assertTrue(Host.waitFor(() -> text(detail, R.id.plaza_add_item_detail_activity_num).equals("16人 ")
				&& text(detail, R.id.plaza_add_item_detail_activity_add_btn).equals("取消添加") && items(standIn).contains(77L)));
		detail.findViewById(R.id.action_left_layout).performClick();
		// The browser gets the detail screen's result intent by hand through receiveResult; that
		// is what makes the list update the count.
		shadowOf(resources).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// The row now shows 16, the count the detail screen left behind.
		assertTrue(Host.waitFor(() -> rows(content).get(2).equals("安全教育课 16人")));
		content.getChildAt(2).findViewById(R.id.plaza_additem_list_item_state_button).performClick();
		assertTrue(Host.waitFor(() -> rows(content).get(2).equals("安全教育课 15人")));
		// After the two subscribe and unsubscribe pairs, 1001's server list equals the seed again:
		// 71, 72, 73, 75.
		assertEquals(Arrays.asList(71L, 72L, 73L, 75L), items(standIn));

		// 搜索"课"：先来一页五条，点"查看更多"再来一条
		resources.findViewById(R.id.action_right_layout).performClick();
		// The right action layout of the browser opens the search screen, started as a plain
		// activity.
		PlazaResourceSearchActivity search = Robolectric.buildActivity(PlazaResourceSearchActivity.class,
				shadowOf(resources).getNextStartedActivity()).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.plaza_add_item_search_activity_edit);
		keyword.setText("课");
		// Calling onEditorAction with IME_ACTION_SEND acts as the keyboard's send key, which
		// starts the search for the typed keyword.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView found = (ListView) search.findViewById(R.id.plaza_add_item_search_activity_xlistview);
		List<String> first = Arrays.asList("数学思维课", "英语绘本课", "儿童营养课", "安全教育课", "课后托管");
		assertTrue(Host.waitFor(() -> texts(found, R.id.plaza_additem_list_item_title).equals(first)));
		// Clicking the list footer asks for the next page, and its one result is appended after
		// the first five.
		search.findViewById(R.id.xlistview_footer).performClick();
		List<String> all = new ArrayList<String>(first);
		all.add("兴趣班报名");
		assertTrue(Host.waitFor(() -> texts(found, R.id.plaza_additem_list_item_title).equals(all)));
	}

	/** Parent 1001's subscribed resource ids as the server holds them. */
	private static List<Long> items(StandIn standIn) {
		// Collects the item ids of every squares entry with uid 1001; no entry gives an empty
		// list.
		List<Long> ids = new ArrayList<Long>();
		for (JsonElement square : standIn.state.getAsJsonObject("square").getAsJsonArray("squares")) {
			JsonObject each = square.getAsJsonObject();
			if (each.get("uid").getAsLong() == 1001) {
				for (JsonElement id : each.getAsJsonArray("items")) {
					ids.add(id.getAsLong());
				}
			}
		}
		return ids;
	}

	/** Each resource row as "title count". */
	private static List<String> rows(ListView list) {
		// Titles and counts are paired by index. Both come from the same rows, so they line up
		// unless a row lacks one of the two views.
		List<String> titles = texts(list, R.id.plaza_additem_list_item_title);
		List<String> counts = texts(list, R.id.plaza_additem_list_item_ordernum);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < titles.size(); i++) {
			rows.add(titles.get(i) + " " + counts.get(i));
		}
		return rows;
	}

	/** The text of that view in each row, scrolled to or not (the screen shows about three rows). */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// The adapter builds a fresh view for every position, so rows that are off screen are read
		// too; a row without the given view is skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list).findViewById(id);
			if (view != null) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
