/*
 * Main screen of the parents app: it hosts three tabs (class, school and plaza) in a
 * FragmentTabHost and labels each tab from the logged-in user's tab list. Network replies for
 * every request made here come back to one Handler, which picks a branch by comparing the request
 * address carried in msg.obj. A push notification arrives as a PushInfoBean in the launch intent,
 * and its type chooses a detail screen. When the push concerns a child other than the default
 * user, the code first asks the server to switch child and opens the screen only when that reply
 * arrives. Heartbeat broadcasts put red-dot badges on tabs that are not showing, and tab changes
 * clear them again.
 */
package com.alravio.xxztc.android.parents.model;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.bean.ClassSwitchChildBean;
import com.alravio.xxztc.android.parents.model.bean.ContactsBean;
import com.alravio.xxztc.android.parents.model.bean.ContactsData;
import com.alravio.xxztc.android.parents.model.bean.ContactsParent;
import com.alravio.xxztc.android.parents.model.bean.HeartBage;
import com.alravio.xxztc.android.parents.model.bean.HeartBeatBean;
import com.alravio.xxztc.android.parents.model.bean.HeartData;
import com.alravio.xxztc.android.parents.model.bean.LoginLoadingPicBean;
import com.alravio.xxztc.android.parents.model.bean.LoginLoadingPicData;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.LogonData;
import com.alravio.xxztc.android.parents.model.bean.LogonDataTabs;
import com.alravio.xxztc.android.parents.model.bean.PlazaCheckUpdateBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaVersionUpdateData;
import com.alravio.xxztc.android.parents.model.bean.PushInfoBean;
import com.alravio.xxztc.android.parents.model.bean.PushUserBean;
import com.alravio.xxztc.android.parents.model.bean.StuReportCard;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassCommunication;
import com.alravio.xxztc.android.parents.model.grade.ClassInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassVoteDetailActivity;
import com.alravio.xxztc.android.parents.model.grade.ScoreTableActivity;
import com.alravio.xxztc.android.parents.model.grade.WorkDetailsActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.login.LoginActivity;
import com.alravio.xxztc.android.parents.model.plaza.PlazaFragmentMe;
import com.alravio.xxztc.android.parents.model.plaza.PlazaItemDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsFrament;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsSurveyActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsVoteDetailActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.BeatService;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.DownloadManager;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The class-level HandlerLeak suppression also covers the anonymous Handler field further down,
 * which holds an implicit reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
        CommonOperationInterface {

    /**
     * Created in initView before the first getTabItemView call; getTabItemView inflates each tab
     * indicator with it, so it must be assigned first.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Tabs are added in a fixed order (class, school, plaza), so their positions 0, 1 and 2 are
     * the indices that updateBottomTip and setCurrentTab rely on.
     */
    private FragmentTabHost mTabHost;

    /**
     * Indicator view of tab 0; updateBottomTip(0, ...) toggles its new_msg_tip child to show or
     * hide the class red dot.
     */
    private View mLayoutClass;

    /**
     * Indicator view of tab 1, whose new_msg_tip child updateBottomTip(1, ...) toggles.
     */
    private View mLayoutSchool;

    /**
     * Indicator view of tab 2, whose new_msg_tip child updateBottomTip(2, ...) toggles.
     */
    private View mLayoutPlaza;
    /***** HeartBeat *****/

    private HeartBeatBean mBeatBean;

    /**
     * Registered in initData through registerBroadCast and unregistered in onDestroy; it stays
     * null when initData returns early for a logout, which is why onDestroy checks it.
     */
    private HeartBeatReceiver receiver;

    /*** 退出程序 *****/

    private long exitTime;

    /***** 检测新版本 *****/

    private String url;

    /**
     * Release notes from the update check, filled by getVersionJson and shown in both update
     * dialogs.
     */
    private String desc;

    /**
     * Version name offered by the update check; the dialogs put it in brackets in their message.
     */
    private String version;

    /**
     * Installed versionName, read in getNewVersion; it stays null if the package lookup throws.
     */
    private String nowVersion;

    /**
     * Singleton started in initData; exitApp stops it only if it is not already stopped.
     */
    private DownloadManager downloadManager;
    /**
     * Assigned in both initData and getTabItemView, so the push routing and the tab labels can
     * reach the logon data and default user.
     */
    private CommonApplication mApplication;

    /**
     * Only delegates to the superclass, so results from launched activities get no extra handling
     * here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         
    }

    /**
     * Returns the most recent heartbeat stored by HeartBeatReceiver; it is null until the first
     * broadcast arrives and again after a broadcast without a "beat" extra.
     */
    public HeartBeatBean getHeartBean() {
        return mBeatBean;
    }

    /**
     * Read from the launch intent's "pushbean" extra. The switch-child reply branch of the handler
     * consults it again to decide which screen to open once the child switch succeeds.
     */
    private PushInfoBean pushBean;

    /**
     * Kept so onPause can stop the same BeatService that onResume started.
     */
    private Intent serviceIntent;
    /**
     * Starts false; onResume calls fromPush only while it is true.
     */
    private Boolean isPush = false;

    /**
     * Disk cache opened in initData; the splash download records the local image path in it under
     * "loadingImage".
     */
    private ACache mCache;

    /**
     * The layout must be set before initView looks up the tab host. initData runs before initView
     * so that mApplication and pushBean are ready for initView's push routing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Turns on debug mode for the analytics agent that onResume and onPause report to.
        MobclickAgent.setDebugMode(true);

        initData();
        initView();
    }

    /**
     * Converts pixels to density-independent pixels by dividing by the display density; for
     * example 300 px at density 2.0 gives 150 dp.
     */
    public float PixelsToDip(Context context, int Pixels) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        float dips = Pixels / SCALE;
        return dips;
    }

    /**
     * Empty implementation of the interface method; this activity builds its views in the private
     * initView.
     */
    @Override
    public void initViews() {

    }

    /**
     * Builds the three tabs, attaches the tab listener, and then routes any push bean captured by
     * initData to its detail screen.
     */
    private void initView() {

        mLayoutInflater = LayoutInflater.from(this);
        // The tab host must use the platform id android.R.id.tabhost. setup ties it to the support
        // fragment manager and to the realtabcontent container, where each tab's fragment is
        // placed.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        /*
         * 构建班级通讯框
         */
        mLayoutClass = getTabItemView(R.drawable.class_communication_tab, 101, false);
        // First tab, position 0, showing ClassCommunication; 101 is the id looked up in the logon
        // tab list to find its label.
        mTabHost.addTab(mTabHost.newTabSpec("class").setIndicator(mLayoutClass), ClassCommunication.class, null);

        /**
         * 构建学校动态框
         */
        mLayoutSchool = getTabItemView(R.drawable.schools_dynamic_tab, 102, true);
        // Second tab, position 1, showing SchoolNewsFrament and labelled from tab id 102.
        mTabHost.addTab(mTabHost.newTabSpec("school").setIndicator(mLayoutSchool), SchoolNewsFrament.class, null);

        /*
         * 构建广场框
         */
        mLayoutPlaza = getTabItemView(R.drawable.central_plaza_tab, 399, false);
        // Third tab, position 2, labelled from tab id 399; heartbeat badges and getBottomTip use
        // the same id for the plaza.
        mTabHost.addTab(mTabHost.newTabSpec("plaza").setIndicator(mLayoutPlaza), PlazaFragmentMe.class, null);
        // Clears the divider drawable so no separators are drawn between the indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        // The listener is attached only after all tabs exist, so adding the tabs does not run
        // onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        // Push routing: if the push's child_id equals the default user's uid, the detail screen
        // opens at once. Otherwise a switch-child request goes out and httpLoadingHandler opens
        // the screen when the reply comes back.
        if (pushBean != null) {
            // The uid of the default user is the id each push's child_id is compared against.
            long childId = mApplication.getDefaultUser().getUid();
            int type = pushBean.getInfo().getType();
            switch (type) {
                // Type 1 sets the shared notice flag and message id in Constants. The long id is
                // narrowed to int, so ids above Integer.MAX_VALUE wrap to other values.
                case 1: // 班级通知
                    Constants.PUSH_INTO_NOTICE_FLAG = true;
                    Constants.PUSH_MSG_ID = (int) pushBean.getInfo().getId();
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, ClassInformationDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 0);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        // The switch-child request sends the push's child id as the "stu_id"
                        // parameter, converted to a string by concatenation with "".
                        String[] key_notice = {"stu_id"};
                        String[] value_notice = {pushBean.getInfo().getChild_id() + ""};
                        String url_notice = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_notice, key_notice, value_notice,
                                false);
                    }

                    break;

                // Type 2 passes the push id as "homework_id" instead of "feed_id" and sets the
                // shared work flag.
                case 2: // 布置作业push
                    Constants.PUSH_INTO_WORK_FLAG = true;
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, WorkDetailsActivity.class);
                        pushIntent.putExtra("homework_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_work = {"stu_id"};
                        String[] value_work = {pushBean.getInfo().getChild_id() + ""};
                        String url_work = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_work, key_work, value_work, false);
                    }

                    break;

                // Type 3 passes the report card object carried inside the push straight to
                // ScoreTableActivity; it does not set any Constants flag.
                case 3:// 成绩单push
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, ScoreTableActivity.class);
                        StuReportCard card = pushBean.getInfo().getRc();
                        pushIntent.putExtra("data", card);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_score = {"stu_id"};
                        String[] value_score = {pushBean.getInfo().getChild_id() + ""};
                        String url_score = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_score, key_score, value_score, false);
                    }

                    break;
                // Type 4 has no child check. Its id is the sender's uid, which is looked up in the
                // cached contacts; on a miss, a user-info request is made and the handler opens
                // the chat from the reply.
                case 4:// 聊天消息push
                    Constants.PUSH_INTO_MSG_FLAG = true;
                    long fromId = pushBean.getInfo().getId();
                    UserBean userBean = readCache(fromId);
                    if (userBean != null) {
                        Intent chatIntent = new Intent(this, ChatMsgActivity.class);
                        chatIntent.putExtra("bean", userBean);
                        chatIntent.putExtra("isPush", true);
                        startActivity(chatIntent);

                    } else {
                        String[] key_msg = {"uid"};
                        String[] value_msg = {fromId + ""};
                        String url_msg = "http://api.parents-app.example/user/info";
                        NetUtils.getData(this, httpLoadingHandler, url_msg, key_msg, value_msg, true);

                    }
                    break;
                // Type 5 opens the plaza detail screen with the push's href as the "type" extra,
                // for any child.
                case 5:// 系统消息
                    Intent intent = new Intent();
                    intent.setClass(this, PlazaItemDetailActivity.class);
                    intent.putExtra("type", pushBean.getInfo().getHref());
                    intent.putExtra("isPush", true);
                    startActivity(intent);
                    break;
                // Type 6 records the message id in Constants and opens the class vote screen with
                // category 0.
                case 6:// 班级投票
                    Constants.PUSH_MSG_ID = (int) pushBean.getInfo().getId();
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, ClassVoteDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 0);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_vote = {"stu_id"};
                        String[] value_vote = {pushBean.getInfo().getChild_id() + ""};
                        String url_vote = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_vote, key_vote, value_vote, false);

                    }

                    break;
                // Type 7 opens the same survey screen as type 10 but with category 0 and flagClass
                // set, which marks it as a class survey.
                case 7:// 班级问卷
                    Constants.PUSH_MSG_ID = (int) pushBean.getInfo().getId();
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsSurveyActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 0);
                        pushIntent.putExtra("flagClass", true);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_sur = {"stu_id"};
                        String[] value_sur = {pushBean.getInfo().getChild_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);
                    }
                    break;
                // Types 8 to 10 first select the school tab (position 1). When the child differs,
                // they send the push's class_id as "class_id" rather than a student id.
                case 8:// 校园资讯
                    mTabHost.setCurrentTab(1);
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsInformationDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 1);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_sur = {"class_id"};
                        String[] value_sur = {pushBean.getInfo().getClass_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);
                    }
                    break;
                case 9:// 校园投票
                    mTabHost.setCurrentTab(1);
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsVoteDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 1);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_sur = {"class_id"};
                        String[] value_sur = {pushBean.getInfo().getClass_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);
                    }
                    break;
                case 10:// 校园问卷
                    mTabHost.setCurrentTab(1);
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsSurveyActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 1);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_sur = {"class_id"};
                        String[] value_sur = {pushBean.getInfo().getClass_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);
                    }
                    break;

                // Unknown push types are ignored and leave the tabs as they are.
                default:
                    break;
            }
        }

    }

    /**
     * Inflates one tab indicator, sets its icon, and sets its label to the title of the logon tab
     * whose id equals index. If there is no logon data or no id matches, the layout's default text
     * stays. The loop does not stop at a match, so with duplicate ids the last one wins: tabs
     * [{102,"A"},{102,"B"}] give label "B". showTip is not read.
     */
    private View getTabItemView(int idSource, int index, boolean showTip) {
        View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);
        // Clicking the indicator view itself shows a short toast.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IToastUtils.toast(v.getContext(), "show");
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.textview);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(idSource);

        // Assigned here as well, so the label lookup does not depend on the field set elsewhere.
        mApplication = (CommonApplication) getApplication();
        LogonBean logonBean = mApplication.getLogonBean();
        if (logonBean != null) {
            LogonData data = logonBean.getData();
            if (data != null) {

                List<LogonDataTabs> tabs = data.getTabs();
                if (tabs != null) {
                    for (int i = 0; i < tabs.size(); i++) {
                        int id = tabs.get(i).getId();
                        if (id == index) {
                            textView.setText(tabs.get(i).getTitle());
                        }
                    }
                }
            }
        }
        return view;
    }

    /*
     * 更新心跳信息 如果当前activity不是对应tapitem而是其他，就显示小红点
     */
    public void updateHeartBeat(HeartBeatBean bean) {
        // Turns red dots on for badged tabs that are not on screen: tab id 101 marks tab 0 and 102
        // marks tab 1, while other ids such as 399 are skipped. For example, with tab 1 showing
        // and badges [101, 102], only the class dot appears. Dots are only switched on here;
        // onTabChanged and updateBottomTip(String) clear them.
        if (bean != null) {
            HeartData data = bean.getData();
            if (data != null) {
                List<HeartBage> badge = data.getBadge();
                if (badge != null) {
                    for (int i = 0; i < badge.size(); i++) {
                        int id = badge.get(i).getTabId();
                        badge.get(i).getType();
                        if (id == 101) {
                            if (mTabHost.getCurrentTab() != 0) {
                                updateBottomTip(0, true);
                            }
                        } else if (id == 102) {
                            if (mTabHost.getCurrentTab() != 1) {
                                updateBottomTip(1, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for the heartbeat action broadcast by HeartBeatReceiver's sender; onDestroy must
     * unregister it to balance this call.
     */
    private void registerBroadCast() {
        receiver = new HeartBeatReceiver();
        IntentFilter filter = new IntentFilter("com.alravio.xxztc.android.parents.heartbeat");
        registerReceiver(receiver, filter);

    }

    /**
     * Shows or hides the new_msg_tip view of the indicator at position index (0 class, 1 school, 2
     * plaza); any other index does nothing.
     */
    private void updateBottomTip(int index, boolean show) {
        switch (index) {
            case 0:
                if (show) {
                    mLayoutClass.findViewById(R.id.new_msg_tip).setVisibility(View.VISIBLE);
                } else {
                    mLayoutClass.findViewById(R.id.new_msg_tip).setVisibility(View.GONE);
                }

                break;
            case 1:
                if (show) {
                    mLayoutSchool.findViewById(R.id.new_msg_tip).setVisibility(View.VISIBLE);
                } else {
                    mLayoutSchool.findViewById(R.id.new_msg_tip).setVisibility(View.GONE);
                }
                break;
            case 2:
                if (show) {
                    mLayoutPlaza.findViewById(R.id.new_msg_tip).setVisibility(View.VISIBLE);
                } else {
                    mLayoutPlaza.findViewById(R.id.new_msg_tip).setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Entering the school tab clears its own dot and, while Constants.redPointArr is non-empty,
     * re-shows the class dot. Entering the class tab clears the class dot. The plaza tab leaves
     * all dots as they are.
     */
    @Override
    public void onTabChanged(String tabId) {
        ArrayList<Integer> redPointArr = Constants.redPointArr;
        if (tabId.equals("school")) {
            updateBottomTip(1, false);
            if (redPointArr.size() > 0) {
                updateBottomTip(0, true);
            }
        } else if (tabId.equals("class")) {
            updateBottomTip(0, false);
        } else if (tabId.equals("plaza")) {

        }

    }

    /**
     * Reports whether the last heartbeat has a badge for the given tab: badge 101 answers true for
     * "class" and 399 for "plaza". Badge 102 never answers true, and a null bean, data or badge
     * list gives false. For example, badges [102, 399] with tabId "plaza" return true at the
     * second entry.
     */
    public boolean getBottomTip(String tabId) {
        if (mBeatBean == null) {
            return false;
        }
        HeartData data = mBeatBean.getData();
        if (data != null) {
            List<HeartBage> badge = data.getBadge();
            if (badge == null) {
                return false;
            }
            for (int i = 0; i < badge.size(); i++) {
                int id = badge.get(i).getTabId();
                if (id == 101) {
                    if (tabId.equals("class")) {
                        return true;
                    }
                } else if (id == 102) {
                    continue;
                } else if (id == 399) {
                    if (tabId.equals("plaza")) {
                        return true;
                    }
                }
            }
        }
        return false;

    }

    /**
     * Clears the red dot of the school or class tab by tab id; any other id, including "plaza",
     * changes nothing.
     */
    public void updateBottomTip(String tabId) {
        if (tabId.equals("school")) {
            updateBottomTip(1, false);
        } else if (tabId.equals("class")) {
            updateBottomTip(0, false);
        }
    }

    /**
     * Sets up shared objects, checks for logout, captures any push, starts the download manager,
     * registers the heartbeat receiver, and fires the splash-image and update-check requests,
     * whose results arrive in httpLoadingHandler.
     */
    @Override
    public void initData() {
        mApplication = (CommonApplication) getApplication();
        mCache = ACache.get(this);
        // 判断
        Intent intent = getIntent();
        // A true "logout" extra sends the user to LoginActivity and finishes at once. The return
        // skips the receiver, the download manager and both requests, although onCreate still goes
        // on to initView.
        if (intent != null) {
            boolean logout = intent.getExtras().getBoolean("logout");
            if (logout) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            // Captured here so that initView, which runs next, can route the push before the user
            // sees the tabs.
            pushBean = (PushInfoBean) getIntent().getSerializableExtra("pushbean");
        }
        // Started once per creation; exitApp stops it on the second back press.
        downloadManager = DownloadManager.getInstance();
        downloadManager.start();
        // 注册心跳消息接收
        registerBroadCast();

        // Passes no keys or values, so the loading-pic request carries no parameters.
        requestSplashImage(this, null, null);
        // 获取版本信息
        getNewVersion();

    }

    /**
     * Starts BeatService on each resume and stops it in onPause, so the heartbeat service runs
     * only while this screen is in front. Then it cancels the app's notification, whose id is the
     * R.string.app_name resource id.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);

        serviceIntent = new Intent();
        serviceIntent.setClass(this, BeatService.class);
        startService(serviceIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.string.app_name);
        if (isPush) {
            fromPush();
        }
        super.onResume();

    }

    /**
     * Reads the installed versionName, then asks the server for update information. A
     * NameNotFoundException is only printed, so nowVersion stays null and the request is still
     * sent.
     */
    private void getNewVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            nowVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requesVersionData(this, null, null);
    }

    /**
     * Re-reads the push bean from the current intent and routes it through the same type table as
     * initView. A direct open is used when the child matches; otherwise the switch-child request
     * is sent first.
     */
    private void fromPush() {
        isPush = true;
        // 如果从push进来的，需要判断
        // 有关的界面， 1.班级通知， 2。班级作业 3. 成绩单 4. 聊天消息 5。系统消息
        pushBean = (PushInfoBean) getIntent().getSerializableExtra("pushbean");

        if (pushBean != null) {
            long childId = mApplication.getDefaultUser().getUid();
            int type = pushBean.getInfo().getType();
            switch (type) {
                case 1: // 班级通知
                    Constants.PUSH_INTO_NOTICE_FLAG = true;
                    Constants.PUSH_MSG_ID = (int) pushBean.getInfo().getId();
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, ClassInformationDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 0);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_notice = {"stu_id"};
                        String[] value_notice = {pushBean.getInfo().getChild_id() + ""};
                        String url_notice = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_notice, key_notice, value_notice,
                                false);
                    }

                    break;

                case 2: // 布置作业push
                    Constants.PUSH_INTO_WORK_FLAG = true;
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, WorkDetailsActivity.class);
                        pushIntent.putExtra("homework_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_work = {"stu_id"};
                        String[] value_work = {pushBean.getInfo().getChild_id() + ""};
                        String url_work = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_work, key_work, value_work, false);
                    }

                    break;

                case 3:// 成绩单push
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, ScoreTableActivity.class);
                        StuReportCard card = pushBean.getInfo().getRc();
                        pushIntent.putExtra("data", card);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_score = {"stu_id"};
                        String[] value_score = {pushBean.getInfo().getChild_id() + ""};
                        String url_score = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_score, key_score, value_score, false);
                    }

                    break;
                case 4:// 聊天消息push
                    Constants.PUSH_INTO_MSG_FLAG = true;
                    long fromId = pushBean.getInfo().getId();
                    UserBean userBean = readCache(fromId);
                    if (userBean != null) {
                        Intent chatIntent = new Intent(this, ChatMsgActivity.class);
                        chatIntent.putExtra("bean", userBean);
                        chatIntent.putExtra("isPush", true);
                        startActivity(chatIntent);

                    } else {
                        String[] key_msg = {"uid"};
                        String[] value_msg = {fromId + ""};
                        String url_msg = "http://api.parents-app.example/user/info";
                        NetUtils.getData(this, httpLoadingHandler, url_msg, key_msg, value_msg, true);

                    }
                    break;
                case 5:// 系统消息
                    Intent intentSystem = new Intent();
                    intentSystem.setClass(this, PlazaItemDetailActivity.class);
                    intentSystem.putExtra("type", pushBean.getInfo().getHref());
                    intentSystem.putExtra("isPush", true);
                    startActivity(intentSystem);
                    break;
                case 6:// 班级投票
                    Constants.PUSH_MSG_ID = (int) pushBean.getInfo().getId();
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, ClassVoteDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 0);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);

                    } else {
                        String[] key_vote = {"stu_id"};
                        String[] value_vote = {pushBean.getInfo().getChild_id() + ""};
                        String url_vote = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_vote, key_vote, value_vote, false);

                    }

                    break;
                case 7:// 班级问卷
                    Constants.PUSH_MSG_ID = (int) pushBean.getInfo().getId();
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsSurveyActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 0);
                        pushIntent.putExtra("flagClass", true);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);

                    } else {
                        String[] key_sur = {"stu_id"};
                        String[] value_sur = {pushBean.getInfo().getChild_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);

                    }

                    break;
                case 8:// 校园资讯
                    mTabHost.setCurrentTab(1);
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsInformationDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 1);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);
                    } else {
                        String[] key_sur = {"class_id"};
                        String[] value_sur = {pushBean.getInfo().getClass_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);

                    }

                    break;
                case 9:// 校园投票
                    mTabHost.setCurrentTab(1);
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsVoteDetailActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 1);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);

                    } else {
                        String[] key_sur = {"class_id"};
                        String[] value_sur = {pushBean.getInfo().getClass_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);

                    }

                    break;
                case 10:// 校园问卷
                    mTabHost.setCurrentTab(1);
                    if (pushBean.getInfo().getChild_id() == childId) {
                        Intent pushIntent = new Intent(this, SchoolNewsSurveyActivity.class);
                        pushIntent.putExtra("feed_id", (int) pushBean.getInfo().getId());
                        pushIntent.putExtra("category", 1);
                        pushIntent.putExtra("isPush", true);
                        startActivity(pushIntent);

                    } else {
                        String[] key_sur = {"class_id"};
                        String[] value_sur = {pushBean.getInfo().getClass_id() + ""};
                        String url_sur = "http://api.parents-app.example/parent/switch-child";
                        NetUtils.getData(this, httpLoadingHandler, url_sur, key_sur, value_sur, false);

                    }

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Sends the update check with no parameters; the handler's check-update branch parses the
     * reply and decides which dialog to show.
     */
    private void requesVersionData(Context applicationContext, String[] key, String[] value) {
        String url = "http://api.parents-app.example/comm/check-update";
        NetUtils.getData(applicationContext, httpLoadingHandler, url, key, value, true);

    }

    /**
     * Single callback for every request made here. Only what == 200 is handled; the body comes
     * from NetUtils.getWebContent, and msg.obj holds the request address. Branches are chosen by
     * exact string equality, so these address strings must match the ones the requests use.
     */
    @SuppressLint("HandlerLeak")
    private Handler httpLoadingHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // 获得网络请求到的数据
                    String webContent = NetUtils.getWebContent(msg);
                    String urlHttp = (String) msg.obj;
                    // Splash reply: with code 0 and a non-empty url, the image is downloaded on a
                    // new background thread, which keeps the network and file work off the main
                    // thread.
                    if (urlHttp.equals("http://api.parents-app.example/comm/loading-pic")) {
                        LoginLoadingPicBean picBean = GsonHelper.json2Bean(webContent,
                                LoginLoadingPicBean.class);
                        int code = picBean.getCode();
                        switch (code) {
                            case 0:
                                LoginLoadingPicData data = picBean.getData();
                                if (data != null) {
                                    String url = data.getUrl();
                                    if (!TextUtils.isEmpty(url)) {
                                        new Thread(new DownloadThread(url)).start();

                                    }
                                }

                                break;

                            default:
                                break;
                        }

                    } else if (urlHttp.equals("http://api.parents-app.example/comm/check-update")) {
                        // msg.what is already 200 here, so only the inner case 200 runs.
                        switch (msg.what) {
                            case 200:
                                // Kept in the checkUpdateBean field. On code 0, getVersionJson
                                // reads its data and may show one or both update dialogs.
                                checkUpdateBean = GsonHelper.json2Bean(webContent,
                                        PlazaCheckUpdateBean.class);
                                int code = checkUpdateBean.getCode();
                                switch (code) {
                                    case 0:
                                        if (checkUpdateBean != null) {
                                            getVersionJson(checkUpdateBean);
                                        }

                                        break;

                                    default:

                                        break;

                                }
                                break;
                            default:
                                break;
                        }
                    } else if (urlHttp.equals("http://api.parents-app.example/parent/switch-child")) {
                        // Switch-child reply: on code 0, data is the new student id, and the push
                        // screen then opens without a second child check. Type 4 here re-requests
                        // user info instead of reading the contacts cache, and type 5 does not add
                        // the isPush extra.
                        ClassSwitchChildBean bean = GsonHelper.json2Bean(webContent,
                                ClassSwitchChildBean.class);
                        int code = bean.getCode();
                        switch (code) {
                            case 0:
                                long uid = bean.getData();
                                LogonBean logonBean = mApplication.getLogonBean();
                                // Writes the switched student id into the shared logon bean held
                                // by the application, so later reads of the logon user see the new
                                // student.
                                logonBean.getData().getUser().setStuId(uid);
                                if (pushBean != null) {
                                    int type = pushBean.getInfo().getType();
                                    switch (type) {
                                        case 1: // 班级通知
                                            Intent pushIntent = new Intent(MainActivity.this,
                                                    ClassInformationDetailActivity.class);
                                            pushIntent.putExtra("feed_id", (int) pushBean.getInfo()
                                                    .getId());
                                            pushIntent.putExtra("category", 0);
                                            pushIntent.putExtra("isPush", true);
                                            startActivity(pushIntent);
                                            break;

                                        case 2: // 布置作业push
                                            pushIntent = new Intent(MainActivity.this,
                                                    WorkDetailsActivity.class);
                                            pushIntent.putExtra("homework_id", (int) pushBean.getInfo()
                                                    .getId());
                                            pushIntent.putExtra("isPush", true);
                                            startActivity(pushIntent);

                                            break;

                                        case 3:// 成绩单push

                                            pushIntent = new Intent(MainActivity.this,
                                                    ScoreTableActivity.class);
                                            StuReportCard card = pushBean.getInfo()
                                                    .getRc();
                                            pushIntent.putExtra("data", card);
                                            pushIntent.putExtra("isPush", true);
                                            startActivity(pushIntent);

                                            break;
                                        case 4:// 聊天消息push

                                            // The sender uid is sent as "uid"; the user-info
                                            // branch below turns the reply into a chat screen.
                                            long fromId = pushBean.getInfo().getId();
                                            String[] key_msg = {"uid"};
                                            String[] value_msg = {fromId + ""};
                                            String url_msg = "http://api.parents-app.example/user/info";
                                            NetUtils.getData(MainActivity.this, httpLoadingHandler, url_msg,
                                                    key_msg, value_msg, true);

                                            break;
                                        case 5:// 系统消息
                                            Intent intent = new Intent();
                                            intent.setClass(MainActivity.this, PlazaItemDetailActivity.class);
                                            intent.putExtra("type", pushBean.getInfo().getHref());
                                            startActivity(intent);
                                            break;

                                        case 6:// 班级投票
                                            pushIntent = new Intent(MainActivity.this,
                                                    ClassVoteDetailActivity.class);
                                            pushIntent.putExtra("feed_id", (int) pushBean.getInfo()
                                                    .getId());
                                            pushIntent.putExtra("category", 0);
                                            pushIntent.putExtra("isPush", true);
                                            startActivity(pushIntent);

                                            break;

                                        case 7:// 班级问卷
                                            pushIntent = new Intent(MainActivity.this,
                                                    SchoolNewsSurveyActivity.class);
                                            pushIntent.putExtra("feed_id", (int) pushBean.getInfo()
                                                    .getId());
                                            pushIntent.putExtra("category", 0);
                                            pushIntent.putExtra("isPush", true);
                                            pushIntent.putExtra("flagClass", true);
                                            startActivity(pushIntent);

                                            break;

                                        case 8:// 校园资讯
                                            pushIntent = new Intent(MainActivity.this,
                                                    SchoolNewsInformationDetailActivity.class);
                                            pushIntent.putExtra("feed_id", (int) pushBean.getInfo()
                                                    .getId());
                                            pushIntent.putExtra("category", 1);
                                            pushIntent.putExtra("isPush", true);
                                            startActivity(pushIntent);

                                            break;

                                        case 9:// 校园投票
                                            pushIntent = new Intent(MainActivity.this,
                                                    SchoolNewsVoteDetailActivity.class);
                                            pushIntent.putExtra("feed_id", (int) pushBean.getInfo()
                                                    .getId());
                                            pushIntent.putExtra("category", 1);
                                            pushIntent.putExtra("isPush", true);

                                            startActivity(pushIntent);

                                            break;
                                        case 10:// 校园问卷
                                            pushIntent = new Intent(MainActivity.this,
                                                    SchoolNewsSurveyActivity.class);
                                            pushIntent.putExtra("feed_id", (int) pushBean.getInfo()
                                                    .getId());
                                            pushIntent.putExtra("category", 1);
                                            pushIntent.putExtra("isPush", true);
                                            startActivity(pushIntent);

                                            break;
                                    }

                                }

                                break;

                            default:
                                break;
                        }
                    } else if (urlHttp.equals("http://api.parents-app.example/user/info")) {
                        // User-info reply: the PushUserBean's data becomes the "bean" extra of
                        // ChatMsgActivity. The reply code is not checked here.
                        PushUserBean bean = GsonHelper.json2Bean(webContent, PushUserBean.class);
                        Intent chatIntent = new Intent(MainActivity.this, ChatMsgActivity.class);
                        chatIntent.putExtra("bean", bean.getData());
                        chatIntent.putExtra("isPush", true);
                        startActivity(chatIntent);
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Empty implementation required by CommonOperationInterface.
     */
    @Override
    public void fulshView() {

    }

    /**
     * Empty; this activity sends its requests through the private helpers instead.
     */
    @Override
    public void requestData(Context context, String[] key, String[] value) {
    }

    // 获取启动页图片
    private void requestSplashImage(Context context, String[] key, String[] value) {
        // Asks for the splash image address; the handler's loading-pic branch starts
        // DownloadThread with the url from the reply.
        String url = "http://api.parents-app.example/comm/loading-pic";
        NetUtils.getData(context, httpLoadingHandler, url, key, value, true);
    }

    /**
     * Runnable that carries one image url into downLoadSpaleImage on a worker thread.
     */
    class DownloadThread implements Runnable {

        private String url;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            downLoadSpaleImage(url);
        }
    }

    /**
     * Keeps one splash image in a fixed external directory. The file name is everything after the
     * last "/" of URL.getFile(), which also includes any query: "/img/a/b.jpg" gives "b.jpg", and
     * "/p/c.png?v=2" gives "c.png?v=2".
     */
    public void downLoadSpaleImage(String downPath) {
        try {
            URL url = new URL(downPath);
            String name = url.getFile().substring(url.getFile().lastIndexOf("/") + 1,
                    url.getFile().length());
            // Directory under external storage, created with any missing parents on first use.
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "alravio"
                    + File.separator + "parents_splash_2_1");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // An existing image whose path ends in "/" plus the name counts as already downloaded,
            // and its path is recorded under "loadingImage". Every other image found is deleted,
            // so the old splash files are removed when the address changes.
            List<String> ns = scanSDCard(dir);
            boolean down = false;
            if (ns != null) {
                for (int i = 0; i < ns.size(); i++) {
                    if (ns.get(i).endsWith(File.separator + name)) {
                        down = true;
                        mCache.put("loadingImage", ns.get(i));
                        continue;
                    } else {
                        File f = new File(ns.get(i));
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
            // Downloads to name + ".tmp" and renames the file only after the copy completes. A
            // partial file never carries the final name, and the scan above never picks up the
            // .tmp file because it ends in neither .jpg nor .png.
            if (!down) {
                File file = new File(dir.getAbsolutePath() + File.separator + name + ".tmp");
                if (file.exists()) {
                    file.delete();
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Waits at most 5000 ms to connect; no read timeout is set, so a stalled
                    // transfer blocks only this worker thread.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Only an HTTP 200 writes the file and updates the cache; any other code
                    // leaves no file and keeps the old "loadingImage" entry.
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        // Closes both streams before the rename so all bytes are in the file
                        // first; the finally block still closes them as a fallback when an
                        // exception skips this.
                        is.close();
                        fos.close();
                        File target = new File(dir.getAbsolutePath() + File.separator + name);
                        file.renameTo(target);
                        // Opens the cache here if it is still null, so recording the path does not
                        // depend on initData having set it.
                        if (mCache == null) {
                            mCache = ACache.get(this);
                        }
                        mCache.put("loadingImage", target.getAbsolutePath());
                    }
                } finally {
                    closeQuietly(is);
                    closeQuietly(fos);
                    conn.disconnect();
                }

            }
        } catch (Exception e) {
            // Every failure, including a malformed url or an I/O error, is printed and dropped;
            // the download is not retried.
            e.printStackTrace();
        }
    }

    /**
     * Closes c if it is non-null and prints any IOException instead of throwing it, so one failed
     * close in the finally block cannot stop the next one.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the absolute paths of files whose names end in ".jpg" or ".png" (case-sensitive).
     * It returns an empty list when listFiles gives null, for example when the directory cannot be
     * read.
     */
    private List<String> scanSDCard(File path) {
        List<String> list = new ArrayList<String>();
        File[] ff = path.listFiles();
        if (ff != null) {
            for (File f : ff) {
                if (f.isDirectory()) {
                    scanSDCard(f);

                } else {
                    if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
                        list.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return list;

    }

    /**
     * Latest parsed update reply, set by the handler before getVersionJson reads it.
     */
    private PlazaCheckUpdateBean checkUpdateBean;

    // 有对应的json数据的话就提示更新
    protected String getVersionJson(PlazaCheckUpdateBean checkUpdateBean) {
        // Copies the release notes, url and version into fields the dialogs read. lasted == 0
        // shows the optional dialog and forced == 1 shows the forced one, so lasted 0 with forced
        // 1 puts up both. It returns the url, or "" when there is no data.
        PlazaVersionUpdateData data = checkUpdateBean.getData();
        if (data != null) {
            desc = data.getDesc();
            url = data.getUrl();
            version = data.getVersion();
            int lasted = data.getLasted();
            switch (lasted) {
                case 0:

                    showVersionUpdater();
                    break;

                default:
                    break;
            }

            int forced = data.getForced();
            switch (forced) {
                case 1:
                    showVersionCompelUpdater();
                    break;

                default:
                    break;
            }
        } else {
            return "";
        }

        return url;
    }

    // 提示升级对话框
    private void showVersionCompelUpdater() {
        // Forced update dialog: its one button opens the download url in a browser when the url is
        // non-empty, then ends the app.
        CustomDialog.Builder builder_updater = new CustomDialog.Builder(MainActivity.this);
        builder_updater.setTitle("更新提示");
        builder_updater.setMessage("发现新版本(" + version + ")，请立即更新\r\n" + desc);
        builder_updater.setConfirmButton("点击下载新版本", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用浏览器打开下载地址，然后退出程序
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (url != null && !"".equals(url)) {
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                }

                // The process is killed even when the url is empty and no browser was opened, so
                // the user cannot continue without updating.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        builder_updater.create(true).show();

    }

    /**
     * Looks up a sender in the contacts cached under "contacts" plus the logged-in uid. Teachers
     * are searched first, then each class's users, and the first uid match is returned. It returns
     * null when nothing is cached or nothing matches; for example, with no cache for uid 42, the
     * push falls back to a user-info request.
     */
    private UserBean readCache(long fromId) {

        // A local cache handle that shadows the mCache field, so this lookup works even when the
        // field is null.
        ACache mCache = ACache.get(this);
        long mUid = mApplication.getLogonBean().getData().getUser().getUid();
        ContactsBean mContactsBean = (ContactsBean) mCache.getAsObject("contacts" + mUid);
        if (mContactsBean != null) {
            ContactsData contactsData = mContactsBean.getData();
            ArrayList<UserBean> teachers = (ArrayList<UserBean>) contactsData.getTeachers();
            for (UserBean userBean : teachers) {
                if (userBean.getUid() == fromId) {
                    return userBean;
                }
            }

            ArrayList<ContactsParent> classContacts = (ArrayList<ContactsParent>) contactsData
                    .getClassContacts();
            for (ContactsParent contactsParent : classContacts) {
                ArrayList<UserBean> users = (ArrayList<UserBean>) contactsParent.getUsers();

                for (UserBean userBean : users) {
                    if (userBean.getUid() == fromId) {
                        return userBean;
                    }
                }
            }

        }
        return null;

    }

    // 提示升级对话框
    private void showVersionUpdater() {

        // Optional update dialog: "later" only dismisses it, and "update now" opens the url in a
        // browser and dismisses it, so the app keeps running either way.
        CustomDialog.Builder builder_updater = new CustomDialog.Builder(MainActivity.this);
        builder_updater.setTitle("更新提示");
        builder_updater.setMessage("发现新版本(" + version + ")，是否立即更新？\r\n" + desc);
        builder_updater.setBackButton("下次再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder_updater.setConfirmButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用浏览器打开下载地址
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (url != null && !"".equals(url)) {
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        builder_updater.create().show();
    }

    /**
     * Stops the BeatService started in onResume. The null check covers a pause before any resume
     * set serviceIntent.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        super.onPause();
    }

    /**
     * Unregisters the heartbeat receiver only if initData registered it.
     */
    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Cancels the app notification when the screen comes back from being stopped, as onResume does
     * too.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.string.app_name);
    }

    /**
     * Exits on a second back press within 2000 ms. The first press compares against exitTime 0, so
     * it always shows the toast. For example, after a press at t=10000, a press at 11500 (gap
     * 1500) exits, while one at 12500 (gap 2500) toasts again and resets the timer.
     */
    public void exitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Stops the download manager before finishing, but only if it is still running.
            if (!downloadManager.isStop()) {
                downloadManager.stop();
            }

            finish();

        }
    }

    /**
     * Routes back presses through the two-press exit check instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * 心跳广播接收器
     */

    public class HeartBeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast replaces the stored heartbeat, even with null, which makes
            // getBottomTip return false. Dots are updated only when a bean is present.
            mBeatBean = (HeartBeatBean) intent.getSerializableExtra("beat");
            if (mBeatBean != null) {
                updateHeartBeat(mBeatBean);
            }
        }
    }
}
