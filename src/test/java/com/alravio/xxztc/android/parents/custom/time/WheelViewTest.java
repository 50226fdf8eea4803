/*
 * Sets up a wheel like the minute wheel, cyclic over 0 to 59 and starting at 30, and lays it out
 * at its natural size. It then drags the wheel upward with synthetic touch events spread over
 * three seconds and lets the main looper run so the motion after release settles. The wheel is
 * expected to land on 33 and to have reported each single step through the change listener.
 */
package com.alravio.xxztc.android.parents.custom.time;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void draggingUpPicksTheItemThatStopsInTheMiddle() {
		// 与WheelMain的分钟轮相同：0-59循环，初始30
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new NumericWheelAdapter(0, 59));
		wheel.setCyclic(true);
		wheel.setLabel("分");
		wheel.setCurrentItem(30);
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + "->" + newValue);
			}
		});
		wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		// Assumes the measured height spans five visible items, so one item's height is a fifth of
		// it.
		int itemHeight = wheel.getMeasuredHeight() / 5;

		// 慢慢向上拖动2.6项后松手：过了半项，对齐到第3项
		float x = wheel.getWidth() / 2f;
		// Starts one pixel above the bottom edge so the down event lands inside the view.
		float startY = wheel.getHeight() - 1;
		float endY = startY - itemHeight * 2.6f;
		long t = SystemClock.uptimeMillis();
		touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, startY);
		touch(wheel, t, t + 1000, MotionEvent.ACTION_MOVE, x, (startY + endY) / 2);
		touch(wheel, t, t + 2000, MotionEvent.ACTION_MOVE, x, endY);
		touch(wheel, t, t + 3000, MotionEvent.ACTION_UP, x, endY);
		// Two seconds of looper time let the wheel's post-release motion finish before the current
		// item is read, giving 30 + 3 = 33.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(33, wheel.getCurrentItem());
		assertEquals("[30->31, 31->32, 32->33]", changes.toString());
	}

	/**
	 * All events share one down time so the view treats them as a single gesture; each event is
	 * recycled after dispatch.
	 */
	private static void touch(View view, long downTime, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
