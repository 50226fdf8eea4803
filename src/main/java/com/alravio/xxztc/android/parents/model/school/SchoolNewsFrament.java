/*
 * School news home page: one SchoolNewsItemFragment per sub tab of the login tab with id 102,
 * paged under a tab indicator, plus a heartbeat request. onCreate calls initData before any view
 * exists to read the school names, start the heartbeat and build the page fragments, and
 * onCreateView then inflates the layout and wires the pager in initViews. A successful heartbeat
 * is kept for getHeartBean and broadcast. The selected page index is tracked so activity results
 * go to that page, and showing the fragment again makes each page reload its cache for the current
 * student.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.custom.viewpager.CommonViewPager;
import com.alravio.xxztc.android.parents.custom.viewpagerindicator.TabPageIndicator;
import com.alravio.xxztc.android.parents.model.bean.HeartBeatBean;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.LogonData;
import com.alravio.xxztc.android.parents.model.bean.LogonDataSubTabs;
import com.alravio.xxztc.android.parents.model.bean.LogonDataTabs;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园小喇叭主页 <br/>
 */
public class SchoolNewsFrament extends Fragment implements
		CommonOperationInterface {

	private TabPageIndicator indicator;
	private List<LogonDataSubTabs> subTabs;
	private ArrayList<Fragment> views;

	private TextView tv_title;
	private View view;
	private String schoolName;
	private String name;
	private int[] subIds;
	/**
	 * Starts at 0 and is updated only by the indicator's page listener; onActivityResult uses it
	 * to pick the page fragment.
	 */
	private int position=0;
	private ImageView leftImage;
	private CommonApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs here so views, subTabs and the names exist before onCreateView builds the adapter
		// and title from them.
		initData();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.common_news_main, null);
		initViews();
		fulshView();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			// Each page reloads only when the login bean, its data and its user are all non-null;
			// otherwise nothing is refreshed.
			for(int i=0;i<views.size();i++){
				SchoolNewsItemFragment item=(SchoolNewsItemFragment) views.get(i);
				LogonBean loginBean = application.getLogonBean();
				if (loginBean != null) {
					if (loginBean.getData() != null) {
						LogonData data = loginBean.getData();
						if (data != null) {
							if (data.getUser() != null) {
								item.readCache(data.getUser().getStuId());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 获取心跳里面的数据
	 * @return
	 */
	public HeartBeatBean getHeartBean(){
		return mBeatBean;
	}
	@Override
	public void initViews() {

		leftImage = (ImageView) view.findViewById(R.id.action_left_image);
		leftImage.setVisibility(View.GONE);
		tv_title = (TextView) view.findViewById(R.id.action_center_text);
		// The class's school name wins; the school object's name is used only when that is null.
		if (schoolName != null) {
			tv_title.setText(schoolName);
		} else {
			tv_title.setText(name);
		}

		// 创建Adapter
		TabPageIndicatorAdapter adpter = new TabPageIndicatorAdapter(
				getChildFragmentManager());
		CommonViewPager mViewPage = (CommonViewPager) view
				.findViewById(R.id.school_news_main_viewpager);
		mViewPage.setAdapter(adpter);
		indicator = (TabPageIndicator) view
				.findViewById(R.id.school_news_main_indicator);
		indicator.setTag("1");
		indicator.setChangeRow(true);
		indicator.setViewPager(mViewPage);

		// The listener is set on the indicator, which is bound to the pager, so selecting a page
		// updates position.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int postion) {
				position=postion;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void initData() {
		application=(CommonApplication) getActivity().getApplication();
		schoolName = application
				.getDefaultUser().getClazz().getSchoolName();
		name = application.getDefaultUser()
				.getClazz().getSchool().getName();
		// The heartbeat is requested with null keys and values; its answer arrives in httpHandler.
		requestData(getActivity(), null, null);
		// If no tab has id 102, subTabs and views stay empty and the pager shows no pages.
		subTabs = new ArrayList<LogonDataSubTabs>();
		views = new ArrayList<Fragment>();

		LogonBean logonBean = application.getLogonBean();
		List<LogonDataTabs> tabs = logonBean.getData().getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			LogonDataTabs logonDataTabs = tabs.get(i);
			// Only the first tab with id 102 is used; its sub tabs become pages in order, each
			// fragment getting its id as the "tab_id" string argument.
			if (logonDataTabs.getId() == 102) {
				subTabs = logonDataTabs.getSubTabs();
				subIds = new int[subTabs.size()];
				for (int j = 0; j < subTabs.size(); j++) {
					subIds[j] = subTabs.get(j).getId();
					SchoolNewsItemFragment newFragment = new SchoolNewsItemFragment();
					Bundle arguments = new Bundle();
					arguments.putString("tab_id", subTabs.get(j)
							.getId() + "");
					newFragment.setArguments(arguments);
					views.add(newFragment);
				}
				break;
			}
		}
	}

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		boolean isGet=true;
		NetUtils.getData(context, httpHandler, "http://api.schoolapp.example/comm/heartbeat", key, value,isGet);
	}

	private HeartBeatBean mBeatBean;
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				// mBeatBean is replaced and the broadcast sent only when the body parses and its
				// code is 0.
				if (webContent != null) {
					HeartBeatBean beatBean = GsonHelper.json2Bean(webContent,
							HeartBeatBean.class);
					if (beatBean != null) {
						int code = beatBean.getCode();
						if (code == 0) {
							mBeatBean = beatBean;
							Intent intent=new Intent();
							intent.putExtra("beat", beatBean);
							// Receivers get the parsed bean under the "beat" extra with this
							// action.
							intent.setAction("com.alravio.xxztc.android.parents.heartbeat");
							application.sendBroadcast(intent);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Page count and titles come from subTabs and fragments from views; initData fills both with
	 * one entry per sub tab, so indexes line up.
	 */
	private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return views.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// The list slot is replaced with the fragment the manager actually uses, which can be
			// an instance it already held, so later lookups by index reach the live page.
			views.set(position, fragment);
			return fragment;
		}

		
		@Override
		public CharSequence getPageTitle(int position) {
			return subTabs.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return subTabs.size();
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the selected page's fragment before the default handling.
		SchoolNewsItemFragment fragment=(SchoolNewsItemFragment)views.get(position);
		fragment.onActivityResultData(resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
