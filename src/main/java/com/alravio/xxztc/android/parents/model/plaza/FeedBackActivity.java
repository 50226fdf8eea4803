/*
 * Feedback screen with two tabs: school feedback at index 0 and app feedback at index 1. Each tab
 * is a fragment shown in a ViewPager with a TabPageIndicator. initViews builds both fragments into
 * mUserFeedBackViews before initData attaches the adapter that serves that list. Submitting reads
 * the current tab's text and POSTs it with the tab index as its type. Success returns to
 * SystemSettingActivity; a failure shows a toast.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.viewpagerindicator.TabPageIndicator;
import com.alravio.xxztc.android.parents.model.bean.PlazaFeedbackCategoryBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈页面
 *
 */
public class FeedBackActivity extends FragmentActivity implements CommonOperationInterface, View.OnClickListener {
	
	private LinearLayout actionLeftLayout;
	private TextView actionLeftText;
	private TextView actionRightText;
	private RelativeLayout actionRightLayout;
	/**
	 * Index means three things at once: tab position, entry in content, and the type sent to the
	 * server. The adapter replaces entries with the fragment instances actually attached.
	 */
	private List<Fragment> mUserFeedBackViews;
	private SchoolFeedBackFragment schoolFeedBack;
	private AppFeedbackFragent sortwareFragent;
	private TabPageIndicator indicator;
	private ViewPager pager;
	
	/**
	 * Tab titles indexed by position. The array must stay as long as mUserFeedBackViews, or
	 * getPageTitle would index past its end.
	 */
	private static final String[] content = new String[] { "学校反馈", "软件反馈" };
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_user_feedback_activity);
		// initViews must run first, since initData sizes the offscreen limit from the list it
		// fills.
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
		actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		
		
		actionLeftText = (TextView) findViewById(R.id.action_left_text);
		actionLeftText.setText(R.string.feedback);
		actionRightText = (TextView) findViewById(R.id.action_right_text);
		actionRightText.setText(R.string.action_left_text_submit);
		actionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		actionRightLayout.setOnClickListener(this);
		actionLeftLayout.setOnClickListener(this);
		mUserFeedBackViews = new ArrayList<Fragment>();
		schoolFeedBack = new SchoolFeedBackFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("id", "0");
		schoolFeedBack.setArguments(bundle3);
		mUserFeedBackViews.add(schoolFeedBack);
		sortwareFragent = new AppFeedbackFragent();
		Bundle bundle2 = new Bundle();
		bundle2.putString("id", "1");
		sortwareFragent.setArguments(bundle2);
		mUserFeedBackViews.add(sortwareFragent);
	}
	
	@Override
	public void initData() {
		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.feedback_pager);
		// With two pages, a limit of 2 keeps both fragments attached, so text typed in one tab
		// survives a switch to the other.
		pager.setOffscreenPageLimit(mUserFeedBackViews.size());
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.feedback_indicator);
		// The page listener is registered on the indicator, which is then bound to the pager on
		// the next line.
		indicator.setOnPageChangeListener(new onPageChangListener());
		indicator.setViewPager(pager);
	}
	
	@Override
	public void fulshView() {
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.action_left_layout:
				finish();
				break;
			case R.id.action_right_layout:
				saveFeedbackContent();
				break;
		}
	}
	
	private void saveFeedbackContent() {
		// The tab index becomes the type value. For example, text typed on the app tab is sent as
		// type "1" with that text as content.
		int position = pager.getCurrentItem();
		String content = null;
		if (position == 0){
			content = schoolFeedBack.getContent();
			if (content.equals("")){
				Toast.makeText(this, R.string.person_school_feedback_not_empty, Toast.LENGTH_SHORT).show();
				return;
				
			}
		}
		if (position == 1){
			content = sortwareFragent.getContent();
			if (content.equals("")){
				Toast.makeText(this, R.string.person_sort_feedback_not_empty, Toast.LENGTH_SHORT).show();
				return;
				
			}
		}
		
		String[] key = new String[] { "type", "content" };
		String[] value = new String[] { String.valueOf(position), content };
		requestData(this, key, value);
		
	}
	/**
	 * For msg.what 200 the reply is parsed and its code decides the outcome. Any other what value
	 * shows the generic submit-error toast.
	 */
	private Handler httpHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					System.out.println("--------->> webContent = " + webContent);
					PlazaFeedbackCategoryBean categoryBean = GsonHelper.json2Bean(webContent, PlazaFeedbackCategoryBean.class);
					int code = categoryBean.getCode();
					if (code == 0){
						
						Intent intent = new Intent();
						intent.setClass(FeedBackActivity.this, SystemSettingActivity.class);
						// When SystemSettingActivity is already in the task, CLEAR_TOP finishes
						// every activity above it, this one included, and delivers the "exit"
						// extra to it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("exit", true);
						startActivity(intent);
						
						Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(FeedBackActivity.this, categoryBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
					break;
				
				default:
					Toast.makeText(FeedBackActivity.this, R.string.person_submit_error, Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};
	
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "https://api.parents-app.example/comm/feedback";
		// false makes NetUtils send a POST here.
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return mUserFeedBackViews.get(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mUserFeedBackViews.set(position, fragment);
			if (position == 0) {
				schoolFeedBack = (SchoolFeedBackFragment) fragment;
			} else if (position == 1) {
				sortwareFragent = (AppFeedbackFragent) fragment;
			}
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return content[position];
		}
		
		@Override
		public int getCount() {
			return mUserFeedBackViews.size();
		}
		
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
			Fragment view = mUserFeedBackViews.get(arg0);
			switch (arg0) {
				case 0:
					SchoolFeedBackFragment schooleFragment = (SchoolFeedBackFragment) view;
					schooleFragment.schoolRefresh();
					break;
				case 1:
					AppFeedbackFragent appFragment = (AppFeedbackFragent) view;
					appFragment.appRefresh();
					break;
			}
		}
	}
}
