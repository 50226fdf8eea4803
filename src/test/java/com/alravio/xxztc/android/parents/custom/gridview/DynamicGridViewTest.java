package com.alravio.xxztc.android.parents.custom.gridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicGridViewTest {

	/** 广场格子的样子: 每格一个标题, 最后一格是"添加" */
	static class TitleAdapter extends BaseDynamicGridAdapter {
		TitleAdapter(Context context, List<?> items) {
			super(context, items, 3);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
			view.setText((String) getItem(position));
			return view;
		}
	}

	@Test
	public void longPressThenDragOntoAnotherCellReordersTheItems() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		controller.windowFocusChanged(true);
		Activity activity = controller.get();
		final DynamicGridView grid = new DynamicGridView(activity);
		TitleAdapter adapter = new TitleAdapter(activity, Arrays.asList("A", "B", "C", "D", "添加"));
		grid.setAdapter(adapter);
		grid.setDefalutGrid(new ArrayList<Integer>());
		final List<String> moves = new ArrayList<String>();
		grid.setOnDragListener(new DynamicGridView.OnDragListener() {
			@Override
			public void onDragStarted(int position) {
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				moves.add(oldPosition + ">" + newPosition);
			}
		});
		// 和PlazaFragment一样: 长按进入编辑模式并拿起这一格
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				grid.setEditMode(true);
				grid.startEditMode(position);
				return true;
			}
		});
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idle();

		View a = grid.getChildAt(0);
		View c = grid.getChildAt(2);
		long down = SystemClock.uptimeMillis();
		send(grid, down, MotionEvent.ACTION_DOWN, a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		send(grid, down, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
		send(grid, down, MotionEvent.ACTION_MOVE, c);
		send(grid, down, MotionEvent.ACTION_UP, c);

		assertEquals(Arrays.asList("0>2"), moves);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		assertEquals(Arrays.<Object>asList("B", "C", "A", "D", "添加"), items);
	}

	private static void send(View grid, long down, int action, View cell) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				(cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
