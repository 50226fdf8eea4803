/*
 * Hosts three collection list fragments as pages of a ViewPager, with a TabPageIndicator that
 * shows the page titles and drives page changes. initViews builds the fragment list and the back
 * button, and initData then wraps that list in an adapter and binds the pager and indicator. When
 * a page is selected, the listener calls infoflush on that page's fragment. onResume and onPause
 * report the screen to Umeng analytics, and tapping the left action layout closes the activity.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.viewpagerindicator.TabPageIndicator;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends FragmentActivity implements View.OnClickListener,CommonOperationInterface{

	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	
	
	/**
	 * Page list shared by the adapter and the page listener: index 0, 1 and 2 are the pages in the
	 * order they are added in initViews. instantiateItem later swaps each entry for the instance
	 * the FragmentManager actually attached.
	 */
	private List<Fragment> fragments;	
	/**
	 * Titles are looked up by page position, so this array needs at least as many entries as
	 * fragments (three), or getPageTitle throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] mIndicators = {"消息","资讯","评论"};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_my_collection);
		// initViews must run before initData, because initData reads fragments.size() and the
		// adapter reads the list.
		initViews();
		initData();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void initViews() {
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText(R.string.action_left_text_collection);
		
        fragments = new ArrayList<Fragment>();
        
        CollectionInfoFragment mCollectionInfoFragment = new CollectionInfoFragment();
        Bundle info_bundle = new Bundle();
        // Each page gets an "info_id" argument ("0", "1", "2"); the comment fragment uses it as
        // its cache key, so keys must stay distinct per page.
        info_bundle.putString("info_id", "0");
        mCollectionInfoFragment.setArguments(info_bundle);
        fragments.add(mCollectionInfoFragment);
        
        CollectionMessageFragment mCollectionMessageFragment = new CollectionMessageFragment();
        Bundle mess_bundle = new Bundle();
        mess_bundle.putString("info_id", "1");
        mCollectionMessageFragment.setArguments(mess_bundle);
        fragments.add(mCollectionMessageFragment);
        
        CollectionCommentFragent mCollectionCommentFragent = new CollectionCommentFragent();
        Bundle commen_bundle = new Bundle();
        commen_bundle.putString("info_id", "2");
        mCollectionCommentFragent.setArguments(commen_bundle);
        fragments.add(mCollectionCommentFragent);
	}

	@Override
	public void initData() {
		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.communication_pager);
		// The limit equals the page count (3), so every page stays alive while the user swipes,
		// and its list and scroll state are kept.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setAdapter(adapter);
		
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.communication_indicator);
		indicator.setOnPageChangeListener(new onPageChangListener());
		indicator.setViewPager(pager);
	}
	
	class onPageChangListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The casts rely on the add order in initViews; reordering the pages without updating
			// these cases throws ClassCastException.
			Fragment fragment = fragments.get(arg0);
			switch (arg0) {
			case 0:
				CollectionInfoFragment mCollectionInfoFragment = (CollectionInfoFragment)fragment;
				mCollectionInfoFragment.infoflush();
				break;
				
			case 1:
				CollectionMessageFragment mCollectionMessageFragment = (CollectionMessageFragment)fragment;
				mCollectionMessageFragment.infoflush();
				break;
				
			case 2:
				CollectionCommentFragent mCollectionCommentFragent = (CollectionCommentFragent)fragment;
				mCollectionCommentFragent.infoflush();
				break;

			default:
				break;
			}
		}
	}
	

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds for this position when
			// one exists, such as after the activity is recreated, rather than the one built in
			// initViews. Storing it keeps onPageSelected calling infoflush on the fragment that is
			// actually on screen.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mIndicators[position];
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout: // 返回键
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void fulshView() {
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
	}
	
}
