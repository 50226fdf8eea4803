/*
 * Shows a parent's class-communication screen: a tabbed pager built from the sub-tabs of logon tab
 * 101, a title naming the current child with a dialog to switch child, and red-dot badges driven
 * by heartbeat broadcasts. initData must run before initViews, since it loads the application,
 * cache and child name those views read. A switch flows from the dialog click through
 * requestChangeChildData to httpHandler, which stores the new student id in the shared logon bean
 * and refreshes the lists. Constants fields carry pending refreshes: redPointArr holds badge types
 * 1 to 3 for tabs 0 to 2, and PUSH_* flags request one-shot tab jumps.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.viewpager.CommonViewPager;
import com.alravio.xxztc.android.parents.custom.viewpagerindicator.TabPageIndicator;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.adapter.ClassChangeAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassSwitchChildBean;
import com.alravio.xxztc.android.parents.model.bean.HeartBage;
import com.alravio.xxztc.android.parents.model.bean.HeartBeatBean;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.LogonDataSubTabs;
import com.alravio.xxztc.android.parents.model.bean.LogonDataTabs;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.plaza.ContactsActivity;
import com.alravio.xxztc.android.parents.model.plaza.PrivateMsgActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") public class ClassCommunication extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, CommonOperationInterface {
    private MainActivity mActivity;
    private View mainView;
    /**
     * Children of the logged-in parent as held by the application; updateChildren re-reads it and
     * sets each entry's check flag so the entries matching the logon user's stuId are checked and
     * the rest cleared.
     */
    private List<StudentBean> children;
    private CommonViewPager pager;
    private TabPageIndicator indicator;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * One fragment per sub-tab in sub-tab order; instantiateItem swaps in the instances the
     * FragmentManager actually uses, and onActivityResult casts indices 0, 1 and 2 to the feed,
     * work and private-message types.
     */
    private List<Fragment> views;
    private List<LogonDataSubTabs> subTabs;
    private int[] subIds;
    private ImageView actionCenterImage;
    private CustomDialog mSwitchChildDialog;
    private TextView actionRightText;
    private ListView listChilds;
    private ClassFeedMsgItemFragment msgFr;
    private ClassWorkItemFragment workFr;
    private PrivateMsgActivity privateMsg;
    private CommonApplication mApplication;
    private LinearLayout actionCenterLayout;
    private TextView actionCenterText;
    private ImageView actionLeftImage;
    private ClassChangeAdapter mAdapter;
    /**
     * Name of the child whose uid matches the logon user's stuId, set by updateChildren;
     * refreshView compares it with the cached defaultChild to detect a switch.
     */
    private String mDefalutChildName;
    private ACache mCache;
    private ProgressDialog mLoadingDialog;
    private HeartBeatReceiver receiver;
    /**
     * Set when a heartbeat carries any badge for tab 101, cleared when the fragment is shown
     * again.
     */
    private boolean bTip;
    /**
     * Last heartbeat received, kept so onHiddenChanged can redraw the indicator's badges.
     */
    private HeartBeatBean beatBean;
    /**
     * Set in onSaveInstanceState; the next heartbeat then refreshes the current tab once if it has
     * a red point, and clears the flag.
     */
    private boolean toHome;
    private RelativeLayout mActionRightLayout;

    /**
     * Receives network results posted by NetUtils with the request URL in obj and a status in
     * what; the loading dialog is dismissed first so it closes on every reply, handled or not.
     */
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // Only the switch-child reply is handled, and only with what 200 and a parsed code of
            // 0; any other reply leaves the current child unchanged.
            if (((String) msg.obj).equals("http://api.school-app.example/parent/switch-child")) {
                switch (msg.what) {
                    case 200:
                        ClassSwitchChildBean bean = GsonHelper.json2Bean(
                                NetUtils.getWebContent(msg), ClassSwitchChildBean.class);
                        int code = bean.getCode();
                        if (code == 0) {
                            // data is the new student id; writing it to the logon user before
                            // updateChildren lets that method check the new child and pick up its
                            // name.
                            long uid = bean.getData();
                            LogonBean logonBean = mApplication.getLogonBean();
                            logonBean.getData().getUser().setStuId(uid);
                            children = logonBean.getData().getUser().getChildren();
                            updateChildren();
                            actionCenterText.setText(formatName(mDefalutChildName));
                            // refreshView sees the new name differ from the cached defaultChild,
                            // so it stores it and restarts the feed and work list refreshes.
                            refreshView();
                            // The rechecked children list and the bean are stored back in the
                            // application so later reads see the switch.
                            mApplication.getLogonBean().getData().getUser()
                                    .setChildren(children);
                            mApplication.setLogonBean(logonBean);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData must precede initViews: it sets mApplication, mCache and mDefalutChildName,
        // which initViews reads.
        initData();
        mainView = inflater.inflate(R.layout.common_news_main, null);
        initViews();
        return mainView;
    }

    @Override
    public void initViews() {
        actionCenterText = (TextView) mainView.findViewById(R.id.action_center_text);
        actionCenterImage = (ImageView) mainView.findViewById(R.id.action_center_image);
        actionRightText = (TextView) mainView.findViewById(R.id.action_right_text);
        actionRightText.setText(R.string.grade_feedback_send_info);
        actionLeftImage = (ImageView) mainView.findViewById(R.id.action_left_image);
        actionCenterLayout = (LinearLayout) mainView.findViewById(R.id.action_center_layout);
        actionCenterImage.setImageResource(R.drawable.grade_change_press);
        actionCenterText.setText(formatName(mDefalutChildName));
        mActionRightLayout = (RelativeLayout)mainView.findViewById(R.id.action_right_layout);
		mActionRightLayout.setOnClickListener(this);
        actionLeftImage.setVisibility(View.GONE);
        actionCenterLayout.setOnClickListener(this);
        views = new ArrayList<Fragment>();
        subTabs = new ArrayList<LogonDataSubTabs>();
        // Pages come from the sub-tabs of the logon tab whose id is 101; if no tab has that id,
        // subTabs stays empty and the pager has no pages.
        LogonBean logonBean = mApplication.getLogonBean();
        List<LogonDataTabs> tabs = logonBean.getData().getTabs();

        for (int i = 0; i < tabs.size(); i++) {
            LogonDataTabs logonDataTabs = tabs.get(i);

            if (logonDataTabs.getId() == 101) {
                subTabs = logonDataTabs.getSubTabs();
                subIds = new int[subTabs.size()];
                break;
            }
        }

        for (int i = 0; i < subTabs.size(); i++) {
            subIds[i] = subTabs.get(i).getId();

            // The fragment type is chosen by position, not by sub-tab id: index 0 feed, 1 work, 2
            // private messages, any further index another feed fragment. Each gets its sub-tab id
            // as a string tab_id argument, e.g. id 12 becomes "12".
            switch (i) {
                case 0:
                    msgFr = new ClassFeedMsgItemFragment();
                    Bundle msgBundle = new Bundle();
                    msgBundle.putString("tab_id", subTabs.get(i).getId() + "");
                    msgFr.setArguments(msgBundle);
                    views.add(msgFr);
                    break;
                case 1:
                    workFr = new ClassWorkItemFragment();
                    Bundle workBundle = new Bundle();
                    workBundle.putString("tab_id", subTabs.get(i).getId() + "");
                    workFr.setArguments(workBundle);
                    views.add(workFr);
                    break;
                case 2:
                    privateMsg = new PrivateMsgActivity();

                    Bundle scoreBundle = new Bundle();
                    scoreBundle.putString("tab_id", subTabs.get(i).getId() + "");
                    privateMsg.setArguments(scoreBundle);
                    views.add(privateMsg);
                    break;

                default:
                    Fragment defaultFr = new ClassFeedMsgItemFragment();
                    Bundle defaultBundle = new Bundle();
                    defaultBundle.putString("tab_id", subTabs.get(i).getId() + "");
                    defaultFr.setArguments(defaultBundle);
                    views.add(defaultFr);
                    break;
            }
        }
        pagerAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());
        pager = (CommonViewPager) mainView.findViewById(R.id.school_news_main_viewpager);
        // Keeping every page alive lets the activity-wide findViewById lookups of each tab's list
        // view reach lists of pages that are not on screen.
        pager.setOffscreenPageLimit(views.size());
        pager.setAdapter(pagerAdapter);
        indicator = (TabPageIndicator) mainView.findViewById(R.id.school_news_main_indicator);
        indicator.setTag("0");
        indicator.setViewPager(pager);
        // The fragment listens to page changes itself and forwards each selected position to the
        // indicator in onPageSelected.
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
        actionCenterText.setText(formatName(mDefalutChildName));
        updateChildren();

        // The switch arrow and the clickable title are offered only when there are at least two
        // children.
        if (children.size() > 1) {
            actionCenterImage.setVisibility(View.VISIBLE);
            actionCenterLayout.setClickable(true);
        } else {
            actionCenterImage.setVisibility(View.INVISIBLE);
            actionCenterLayout.setClickable(false);
        }
        // Runs after updateChildren so it compares the current child against the cached one and
        // then handles any pending push flags.
        refreshView();
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_right_layout:
                // The right action opens contacts only while its label is the send-info text.
                // Request code 17 is used, but results are routed by result code in
                // onActivityResult.
                if (actionRightText.getText().equals(getString(R.string.grade_feedback_send_info))) {
                    Intent intentContact = new Intent(getActivity(), ContactsActivity.class);
                    intentContact.putExtra("isPrivateMsg", true);
                    startActivityForResult(intentContact, 17);
                }
                break;
            case R.id.action_center_layout:
                // Checked again on click; with one child or none the arrow is hidden and the title
                // made unclickable instead of opening the dialog.
                if (children.size() > 1) {
                    gradeChangeChild();
                } else {
                    actionCenterImage.setVisibility(View.INVISIBLE);
                    actionCenterLayout.setClickable(false);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns the name set by the last updateChildren, which changes only when onResume, initData
     * or a switch reply runs it again.
     */
    public String getCurrentChild(){
    	return this.mDefalutChildName;
    }

    /**
     * Builds a new dialog each time, listing the children with the current one checked; the
     * selection itself is handled by ChangeItemClickListener.
     */
    private void gradeChangeChild() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout
                .custom_dialog_list, null);
        listChilds = (ListView) layout.findViewById(R.id.custom_dialog_list_listview);
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("选择孩子");
        builder.setContentView(layout);
        mSwitchChildDialog = builder.create();
        mSwitchChildDialog.show();
        mAdapter = new ClassChangeAdapter(getActivity(), children);
        listChilds.setAdapter(mAdapter);
        listChilds.setOnItemClickListener(new ChangeItemClickListener());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {
    	indicator.setCurrentItem(position);
        // Badge types are tab index plus one: a red point of type 1, 2 or 3 makes tab 0, 1 or 2
        // restart its list refresh when selected. Tab 2 refreshes either way, through its list if
        // dotted and through the fragment otherwise; tabs 0 and 2 show the send-info action while
        // tab 1 hides it.
        switch(position) {
            case 0:
            	actionRightText.setVisibility(View.VISIBLE);
                actionRightText.setText(R.string.grade_feedback_send_info);
                if(Constants.redPointArr.contains(1)){
                    XListView commXListView = (XListView)getActivity().findViewById(R.id.school_news_item_main_pullListView);
                    commXListView.startRefresh();
                }
                break;
            case 1:
                actionRightText.setVisibility(View.GONE);
                if(Constants.redPointArr.contains(2)){
                    XListView workXListView = (XListView)getActivity().findViewById(R.id.class_comm_work_xListView);
                    workXListView.startRefresh();
                }
                break;
            case 2:
                actionRightText.setVisibility(View.VISIBLE);
                actionRightText.setText(R.string.grade_feedback_send_info);
                if(Constants.redPointArr.contains(3)){
                    XListView workXListView = (XListView)getActivity().findViewById(R.id.private_msg_activity_list);
                    workXListView.startRefresh();
                }else {
                	privateMsg.onRefresh();
                }
                break;
            default:
                actionRightText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Shortens names longer than four characters, e.g. "Alexandra" becomes "Alex..."; names of
     * four characters or fewer are returned unchanged.
     */
    private String formatName(String name) {
        if (name.length() > 4) {
            return name.substring(0, 4) + "...";
        }

        return name;
    }

    @Override
    public void initData() {
        mActivity = (MainActivity) getActivity();
        mApplication = (CommonApplication) getActivity().getApplication();
        mCache = ACache.get(getActivity());
        // Finding the current child here and caching its name as defaultChild means the first
        // refreshView sees no change and only checks the push flags.
        updateChildren();

        if (mDefalutChildName != null) {
            mCache.put("defaultChild", mDefalutChildName);
        }
        
        // Registered once per view creation and unregistered in onDestroy.
        registerBroadCast();
    }

    private class ChangeItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Without a network a toast is shown, the dialog stays open and the check marks are
            // not touched.
            if (!NetUtils.isNetConnected(getActivity())) {
                IToastUtils.toastNetwork(getActivity());
            } else {
                // Check marks are updated locally before the request so the list shows the choice;
                // the logon user's student id changes only when httpHandler gets a code 0 reply.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    children.get(i).setbCheck(false);
                }
                children.get(position).setbCheck(true);
                mAdapter.notifyDataSetChanged();
                String[] key_uid = {"stu_id"};
                // The chosen child's uid is sent as the stu_id parameter, e.g. uid 1024 gives
                // "1024".
                String[] value_uid = {children.get(position).getUid() + ""};
                requestChangeChildData(getActivity(), key_uid, value_uid);
                mSwitchChildDialog.dismiss();
            }
        }
    }

    /**
     * Leaves mDefalutChildName unchanged when no child matches stuId or the application holds no
     * list.
     */
    private void updateChildren() {
        children = mApplication.getChildren();
        if(children != null){
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).getUid() ==
                        mApplication.getLogonBean().getData().getUser().getStuId()) {
                    children.get(i).setbCheck(true);
                    mDefalutChildName = children.get(i).getName();
                } else {
                    children.get(i).setbCheck(false);
                }
            }
        }
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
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
    public void fulshView() {

    }

    @Override
    public void requestData(Context context, String[] key, String[] value) {

    }

    private void requestChangeChildData(Context context, String[] key_uid, String[] value_uid) {
        // Kept in a field so httpHandler can dismiss it when the reply arrives.
        mLoadingDialog = Utils.showLoadingDialog(context);
        String url = "http://api.school-app.example/parent/switch-child";
        // isGet false asks NetUtils for a non-GET request carrying the stu_id parameter.
        boolean isGet = false;
        NetUtils.getData(context, httpHandler, url, key_uid, value_uid, isGet);
    }

    private void refreshView() {
        // A missing cache entry counts as an empty name, so any known current name is treated as a
        // change.
        String asString = mCache.getAsString("defaultChild");
        if (asString == null) {
            asString = "";
        }

        // Example: the cache holds "Anna" and the switch made "Ben" current, so the title and
        // cache become "Ben" and the feed and work lists restart. With no change, the one-shot
        // push flags are consumed instead.
        if (!asString.equals(mDefalutChildName)) {
            actionCenterText.setText(formatName(mDefalutChildName));
            mCache.put("defaultChild", mDefalutChildName);

            XListView feeListview = (XListView) getActivity().findViewById(R.id.school_news_item_main_pullListView);
            feeListview.startRefresh();
            XListView workListview = (XListView) getActivity().findViewById(R.id.class_comm_work_xListView);
            workListview.startRefresh();
        } else {
            // Each flag is reset to 0 before acting so it fires once; if several are set, each
            // selects its tab in turn and the last one handled stays selected.
            if (Constants.PUSH_CLASS_NOTICE_FLAG == 1) {
                Constants.PUSH_CLASS_NOTICE_FLAG = 0;
                indicator.setCurrentItem(0);

                XListView feeListview = (XListView) getActivity().findViewById(R.id.school_news_item_main_pullListView);
                if (feeListview != null) {
                    feeListview.startRefresh();
                }
            }

            if (Constants.PUSH_WORK_NOTICE_FLAG == 1) {
                Constants.PUSH_WORK_NOTICE_FLAG = 0;
                indicator.setCurrentItem(1);

                XListView workListview = (XListView) getActivity().findViewById(R.id.class_comm_work_xListView);
                if (workListview != null) {
                    workListview.startRefresh();
                }
            }

            if (Constants.PUSH_MSG_NOTICE_FLAG == 1) {
                Constants.PUSH_MSG_NOTICE_FLAG = 0;
                indicator.setCurrentItem(2);

                XListView scoreListview = (XListView) getActivity().findViewById(R.id.private_msg_activity_list);
                if (scoreListview != null) {
                    scoreListview.startRefresh();
                }

            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by result code, not request code: 35 to the feed page, 37 to the work
        // page, 69 to the private-message page, and 117 to it only while tab 2 is shown.
        switch(resultCode){
            case 35:{
                ClassFeedMsgItemFragment fragment = (ClassFeedMsgItemFragment)views.get(0);
                fragment.onActivityResultData(resultCode, data);
                break;
            }
            case 37:{
                ClassWorkItemFragment fragmentWork = (ClassWorkItemFragment)views.get(1);
                fragmentWork.onActivityResultData(resultCode, data);
                break;
            }
            case 69:{
                PrivateMsgActivity fragmentPrivate = (PrivateMsgActivity)views.get(2);
                if(fragmentPrivate != null){
                    fragmentPrivate.onActivityResultData(resultCode, data);
                }
                break;
            }
            case 117:{
                if(indicator.getCurrentItem() == 2){
                    PrivateMsgActivity fragmentPrivateMsg = (PrivateMsgActivity)views.get(2);
                    if(fragmentPrivateMsg != null){
                        fragmentPrivateMsg.onActivityResultData(resultCode, data);
                    }
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
    	// Marks that the screen state was saved, so the next heartbeat refreshes the current tab
    	// if it carries a red point.
    	toHome = true;
		super.onSaveInstanceState(outState);
	}
    
    @Override
	public void onDestroy() {
    	if(mActivity != null && receiver != null)
    		mActivity.unregisterReceiver(receiver);
    	
		super.onDestroy();
	}

	private void registerBroadCast(){
		receiver = new HeartBeatReceiver();
		IntentFilter filter = new IntentFilter("com.alravio.xxztc.android.parents.heartbeat");
		mActivity = (MainActivity) getActivity();
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(receiver, filter);
		}
	}
	
	public class HeartBeatReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without a beat extra are ignored, and the last beat stays as it was.
			beatBean = (HeartBeatBean)intent.getSerializableExtra("beat");
			if(beatBean != null)
				updateHeartBeat(beatBean);
		}
	}
	
	public void updateHeartBeat(HeartBeatBean bean){
		if(bean.getData() == null)
			return;
		
		List<HeartBage> badge = bean.getData().getBadge();
		if(badge == null)
			return;
		
		// Only badges for tab 101 count. A new type is added to redPointArr, except type 3 while
		// tab 2 is shown, which refreshes the private messages instead. Example: redPointArr [1]
		// with badges of types 2 and 3 while on tab 0 gives [1, 2, 3].
		for (int i = 0; i < badge.size(); i++) {
			if(badge.get(i).getTabId() == 101){
				bTip = true;
				if(!Constants.redPointArr.contains(badge.get(i).getType())){
					if(indicator.getCurrentItem() == 2 && badge.get(i).getType() == 3){
						privateMsg.onRefresh();
					}else {
						Constants.redPointArr.add(badge.get(i).getType());
					}
				}
			}
		}
		
		// bTip stays true until onHiddenChanged clears it, so later heartbeats keep redrawing the
		// badges even without new tab 101 badges.
		if(bTip){
			indicator.notifyDataSetChanged(bean,Constants.redPointArr);
		}
		
		if(toHome){
			toHome = false;
			// Only tabs 0 and 1 are refreshed here; the fragment's own onRefresh is the fallback
			// when its list view is not found.
			if(!Constants.redPointArr.contains(indicator.getCurrentItem() + 1)){
				return;
			}
			
			switch (indicator.getCurrentItem()) {
			case 0:
                XListView feeListview = (XListView) getActivity().findViewById(R.id.school_news_item_main_pullListView);
				if(feeListview == null){
					msgFr.onRefresh();
				}else {
                    feeListview.startRefresh();
				}
				break;
			case 1:
				XListView workListView = (XListView)getActivity().findViewById(R.id.class_comm_work_xListView);
				if(workListView == null){
					workFr.onRefresh();
				}else {
					workListView.startRefresh();
				}
				break;
			default:
				break;
			}
			
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When shown again, the current tab is refreshed if its badge type (index plus one) is in
		// redPointArr; tab 0 is skipped while either push-into flag is set.
		if(!hidden){
			ArrayList<Integer> redPointArr = Constants.redPointArr;
			int currentItem = indicator.getCurrentItem();
			if(redPointArr.contains(currentItem + 1)){
				switch (currentItem) {
				case 0:
					if(Constants.PUSH_INTO_MSG_FLAG || Constants.PUSH_INTO_WORK_FLAG){
						break;
					}
                    XListView feeListview = (XListView) getActivity().findViewById(R.id.school_news_item_main_pullListView);
					if(feeListview == null){
						msgFr.onRefresh();
					}else {
						feeListview.startRefresh();
					}
					break;
				case 1:
					XListView workListView = (XListView)getActivity().findViewById(R.id.class_comm_work_xListView);
					if(workListView == null){
						workFr.onRefresh();
					}else {
						workListView.startRefresh();
					}
					break;
				case 2:
					XListView msgListview = (XListView)getActivity().findViewById(R.id.private_msg_activity_list);
					if(msgListview == null){
						privateMsg.onRefresh();
					}else {
						msgListview.startRefresh();
					}
					break;
				default:
					break;
				}
			}
			
			// The badges are then redrawn from the last heartbeat, if one has arrived.
			bTip = false;
			if(beatBean != null)
				indicator.notifyDataSetChanged(beatBean,Constants.redPointArr);
		}
		
		super.onHiddenChanged(hidden);
	}

	private void refreshFromTip(){
        XListView feeListview = (XListView) getActivity().findViewById(R.id.school_news_item_main_pullListView);
		feeListview.startRefresh();
        XListView workListview = (XListView) getActivity().findViewById(R.id.class_comm_work_xListView);
		workListview.startRefresh();
        XListView scoreListview = (XListView) getActivity().findViewById(R.id.private_msg_activity_list);
		scoreListview.startRefresh();
	}
}
