/*
 * Puts a TabPageIndicator above a ViewPager whose three pages carry the titles, then binds the
 * two. setUp idles the main looper after setViewPager and keeps the indicator's first child as the
 * tab row that redPoint reads. The test passes a list of types to notifyDataSetChanged and checks
 * which tab's red point is visible.
 */
package com.alravio.xxztc.android.parents.custom.viewpagerindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.HeartBeatBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

	private static final String[] TITLES = {"班级消息", "家庭作业", "私信"};

	private ViewPager pager;
	private TabPageIndicator indicator;
	private LinearLayout tabs;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		indicator = new TabPageIndicator(activity);
		pager = new ViewPager(activity);
		pager.setAdapter(new TitledAdapter());
		root.addView(indicator, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		indicator.setViewPager(pager);
		// Runs any work posted while binding, before the tab row is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The indicator's first child is taken as the row holding one view per tab, in title
		// order.
		tabs = (LinearLayout) indicator.getChildAt(0);
	}

	@Test
	public void redPointShowsOnTheTabOfItsType() {
		// 类型2(作业)对应第2个标签
		ArrayList<Integer> redPoints = new ArrayList<Integer>(Arrays.asList(2));
		indicator.notifyDataSetChanged(new HeartBeatBean(), redPoints);
		assertEquals(View.GONE, redPoint(0));
		assertEquals(View.VISIBLE, redPoint(1));
		assertEquals(View.GONE, redPoint(2));

		// 作业页刷新后移除红点
		redPoints.clear();
		// The same list object, now empty, is passed again, and an empty list turns the point on
		// tab 1 back off.
		indicator.notifyDataSetChanged(new HeartBeatBean(), redPoints);
		assertEquals(View.GONE, redPoint(1));
	}

	private int redPoint(int index) {
		return tabs.getChildAt(index).findViewById(R.id.tab_page_indicator_red_point).getVisibility();
	}

	/**
	 * Each page is a TextView with its title. It is added to the container on creation and removed
	 * on destroy, and a page matches its object only by identity.
	 */
	private static class TitledAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = new TextView(container.getContext());
			page.setText(TITLES[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
