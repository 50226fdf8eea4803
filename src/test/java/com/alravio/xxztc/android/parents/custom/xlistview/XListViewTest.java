/*
 * Puts an XListView with three rows into an activity and counts how often its listener is called
 * for refresh and for load-more. The pull test drives whole gestures through drag, which sends a
 * down, each move and an up with one down time at x 50. The footer test toggles pull-load and
 * idles the looper after each change before reading the footer.
 */
package com.alravio.xxztc.android.parents.custom.xlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "一", "二", "三" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingDownPastTheHeaderAndReleasingRefreshes() {
		// 拉得不够远: 不刷新
		drag(20, 60);
		assertEquals(0, refreshes);

		// Three moves take the pull from y 20 to 320, 300 pixels down, which is far enough to pass
		// the refresh point; the header hint then shows the loading text.
		drag(20, 120, 220, 320);
		assertEquals(1, refreshes);
		assertEquals("正在加载...", text(R.id.xlistview_header_hint_textview));
	}

	@Test
	public void tappingTheFooterLoadsMoreOnlyWhenEnabled() {
		list.setPullLoadEnable(false);
		shadowOf(Looper.getMainLooper()).idle();
		// With pull-load off the footer hint is not shown, and a click on the footer does not
		// reach onLoadMore.
		assertFalse(list.findViewById(R.id.xlistview_footer_hint_textview).isShown());
		list.findViewById(R.id.xlistview_footer).performClick();
		assertEquals(0, loads);

		list.setPullLoadEnable(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("查看更多", text(R.id.xlistview_footer_hint_textview));
		list.findViewById(R.id.xlistview_footer).performClick();
		assertEquals(1, loads);

		// stopLoadMore is called first, then the footer text set afterwards is read back
		// unchanged.
		list.stopLoadMore();
		list.setFooterText("没有更多数据");
		assertEquals("没有更多数据", text(R.id.xlistview_footer_hint_textview));
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** 按下、依次移到各个y、松手 */
	private void drag(float downY, float... moves) {
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, downY);
		// y keeps the last move so the up event is sent where the finger stopped; with no moves it
		// stays at the down point.
		float y = downY;
		for (float m : moves) {
			y = m;
			send(down, MotionEvent.ACTION_MOVE, y);
		}
		send(down, MotionEvent.ACTION_UP, y);
	}

	private void send(long down, int action, float y) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
