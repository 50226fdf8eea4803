/*
 * Drives parent 1002's subscription square from the me tab. It checks the grid and the banner,
 * drags one cell with raw touch events and saves the new order. It then opens an item and the
 * banner, and deletes a subscription in edit mode. After each server-side step it compares the
 * grid titles with the ids the StandIn state holds for 1002. items, titles and send are the
 * readers and the touch builder that the single test shares.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.PlazaAdvertBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaCommBean;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/**
 * 我的 → 我的订阅：订阅项和横幅公告；长按进入编辑，拖动排序，点"完成"后服务器记下新顺序；
 * 编辑时点删除并确定，订阅项从服务器和页面上去掉；点一项或横幅打开它的详情页。用家长 1002 的广场。
 */
@RunWith(RobolectricTestRunner.class)
public class PlazaFragmentTest {

	@Test
	public void showsReordersRemovesAndOpensSquareItems() throws Exception {
		// The StandIn handle is kept so that later steps can read the subscription order the
		// server stored for parent 1002.
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000002", "654321");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_subscription) != null));
		main.findViewById(R.id.plaza_fragment_me_subscription).performClick();
		// The intent the subscription row started is built into a live activity through a
		// controller, because the test needs the controller to change window focus below.
		ActivityController<PlazaFragment> controller = Robolectric.buildActivity(PlazaFragment.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Gives the new window focus, as a screen the user is looking at would have, before any
		// touch events go to the grid.
		controller.windowFocusChanged(true);
		PlazaFragment square = controller.get();
		GridView grid = (GridView) square.findViewById(R.id.plaza_drag_gridview);
		TextView banner = (TextView) square.findViewById(R.id.plaza_banner_text);
		// Five cells are expected: the four subscriptions in server order, then the trailing "添加"
		// cell; the banner text is waited for in the same condition.
		assertTrue(Host.waitFor(() -> titles(grid).equals(Arrays.asList("阳光小学", "视力保护", "校车动态", "兴趣班报名", "添加"))
				&& banner.getText().toString().equals("家长课堂：如何陪孩子读书")));
		// the screen asks for the square several times as it opens: let the other replies come in first
		Host.waitFor(() -> false, 300);

		// 长按"视力保护"拿起来，拖到"兴趣班报名"上放下，点"完成"
		long down = SystemClock.uptimeMillis();
		// Every event in the drag passes the same down time, so the grid treats DOWN, MOVE and UP
		// as one gesture; DOWN lands on cell 1, "视力保护".
		send(grid, down, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
		// Advances the main looper past the tap timeout plus the long-press timeout, with 100
		// extra, so the long press has fired and the cell is picked up before the first move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The move passes over cell 2 and then ends on cell 3. The cell picked up from index 1
		// then drops after "兴趣班报名", which moves 校车动态 and 兴趣班报名 up one place.
		send(grid, down, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
		send(grid, down, MotionEvent.ACTION_MOVE, grid.getChildAt(3));
		send(grid, down, MotionEvent.ACTION_UP, grid.getChildAt(3));
		assertEquals("完成", ((TextView) square.findViewById(R.id.action_right_text)).getText().toString());
		square.findViewById(R.id.action_right_layout).performClick();
		// After "完成" the server order becomes 71, 78, 80, 76: 76 ("视力保护") moved from second to
		// last, and the three others kept their relative order.
		assertTrue(Host.waitFor(() -> items(standIn).equals(Arrays.asList(71L, 78L, 80L, 76L))));
		assertEquals(Arrays.asList("阳光小学", "校车动态", "兴趣班报名", "视力保护", "添加"), titles(grid));

		// 点一项打开它的详情页，点横幅打开公告
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The detail was started by the square activity, so its intent is taken from that
		// activity's shadow, not from main.
		Intent detail = shadowOf(square).getNextStartedActivity();
		assertEquals(PlazaItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://api.parent-square.example/page/78", ((PlazaCommBean) detail.getSerializableExtra("info")).getUrl());
		banner.performClick();
		detail = shadowOf(square).getNextStartedActivity();
		assertEquals("http://api.parent-square.example/page/advert", ((PlazaAdvertBean) detail.getSerializableExtra("info")).getUrl());

		// 长按进入编辑，点"兴趣班报名"的删除并确定
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
		assertTrue(Host.waitFor(() -> grid.getChildAt(2).findViewById(R.id.item_delete).getVisibility() == View.VISIBLE));
		// In edit mode the first cell, "阳光小学", keeps its delete mark hidden while the others show
		// theirs.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.item_delete).getVisibility());
		grid.getChildAt(2).findViewById(R.id.item_delete).performClick();
		// Deleting asks for confirmation in a dialog; the request goes out only after its confirm
		// button is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		// Removing "兴趣班报名" takes id 80 out of the server list and leaves four cells, "添加" still
		// last.
		assertTrue(Host.waitFor(() -> titles(grid).equals(Arrays.asList("阳光小学", "校车动态", "视力保护", "添加"))));
		assertEquals(Arrays.asList(71L, 78L, 76L), items(standIn));
		assertEquals(square.getString(R.string.plaza_remove_item_sucess), ShadowToast.getTextOfLatestToast());
	}

	/** Parent 1002's subscribed resource ids as the server holds them. */
	private static List<Long> items(StandIn standIn) {
		// Collects items from every squares entry whose uid is 1002, in stored order; a uid with
		// no entry gives an empty list, and several entries would be joined.
		List<Long> ids = new ArrayList<Long>();
		for (JsonElement square : standIn.state.getAsJsonObject("square").getAsJsonArray("squares")) {
			if (square.getAsJsonObject().get("uid").getAsLong() == 1002) {
				for (JsonElement id : square.getAsJsonObject().getAsJsonArray("items")) {
					ids.add(id.getAsLong());
				}
			}
		}
		return ids;
	}

	/**
	 * Reads only the grid's attached child views, so it sees just the cells laid out on screen;
	 * the five cells here all fit.
	 */
	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
		}
		return titles;
	}

	/**
	 * Builds one event at the centre of the cell, e.g. a cell spanning left 0 to right 120 gives x
	 * 60. The event time is now, while the down time stays the gesture's start.
	 */
	private static void send(View grid, long down, int action, View cell) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				(cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(ev);
		// The event is recycled after the grid has consumed it, since MotionEvent.obtain takes it
		// from a shared pool.
		ev.recycle();
	}
}
