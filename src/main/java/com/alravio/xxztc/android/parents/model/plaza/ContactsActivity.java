/*
 * Shows the signed-in user's contact list as an expandable list, with teachers in the first group
 * and one group per class of parents after it, and filters it by name, initials or full pinyin as
 * the user types. onCreate runs initData, then initViews, then readCache. readCache loads the list
 * cached under "contacts"+mStuId, or fetches it through NetUtils. Every network reply arrives in
 * httpHandler, which dispatches on the exact request URL: the contacts reply refreshes the adapter
 * and the cache, and the forwarding reply stores the message in ChatDao and ends the screen with
 * result 123. The flag bSearch decides whether item positions index the filtered copy in
 * mSearchContactsBean or the full cached list. The intent flags decide whether a tap opens a chat,
 * opens a detail page or forwards a message.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.db.dao.ChatDao;
import com.alravio.xxztc.android.parents.db.dao.ContactsDao;
import com.alravio.xxztc.android.parents.model.adapter.ContactsChildAdapter;
import com.alravio.xxztc.android.parents.model.adapter.ContactsListAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassDispenseMessageBean;
import com.alravio.xxztc.android.parents.model.bean.ClassMessageBean;
import com.alravio.xxztc.android.parents.model.bean.ContactsBean;
import com.alravio.xxztc.android.parents.model.bean.ContactsData;
import com.alravio.xxztc.android.parents.model.bean.ContactsParent;
import com.alravio.xxztc.android.parents.model.bean.MessageEntry;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.CharacterParser;
import com.alravio.xxztc.android.parents.utils.CustomDelEditText;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.FirstLetterUtil;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.HanziToPinyin;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通讯录操作界面
 * 此界面包含选择接收联系人和通讯录查询
 */
public class ContactsActivity extends Activity implements View.OnClickListener, CommonOperationInterface {

    private LinearLayout mActionLeftLayout;
    private ACache mCache;
    private RelativeLayout mActionRightLayout;
    private TextView mActionLeftText;
    private TextView mActionRightText;
    private ContactsListAdapter mAdapter;
    private CustomDelEditText mSearchEdit;
    private FloatingGroupExpandableListView mListView;

    /**
     * Read from the "select" extra. When true, the title reads as recipient selection, floating
     * group headers are disabled, and a tap chooses a chat or forwarding target instead of opening
     * the detail page.
     */
    private boolean bCanSelect;
    private long mStuId;
    /**
     * Set to true after the first non-empty contacts reply has been handled.
     */
    private boolean bFold;
    private WrapperExpandableListAdapter wrExpandableListAdapter;
    /**
     * Holds the uid of the child picked in the switch dialog. While it stays 0, onResume refetches
     * the default contact list on every resume.
     */
    private long mTempChildUid = 0;
    private ContactsBean mContactsBean;
    /**
     * Rebuilt from scratch by each quickSearch call. While bSearch is true, itemClick resolves
     * positions against this filtered copy.
     */
    private ContactsBean mSearchContactsBean;
    private CommonApplication mApplication;
    private ContactsDao mContactsDao;
    private List<StudentBean> mStuBeans;
    private ListView mChildListView; // 对话框内孩子ListView
    private ContactsChildAdapter mChildAdapter;
    private CustomDialog mSwitchChildDialog;
    private ProgressDialog mLoadingDialog;
    /**
     * True while the search box holds text. It is cleared by the text watcher, by finisActivity
     * and by the child switch.
     */
    private boolean bSearch;
    private CharacterParser mCharacterParser;
    private boolean isDispense; //是否为班级投递
    private Boolean isPrivateMsg; //是否为查看联系人后私聊
    private MessageEntry entry; //消息对象
    private ChatDao chatDaoDB;
    private UserBean userBean;
    private List<StudentBean> children;

    /**
     * The order of the three calls matters. initViews reads bCanSelect, which initData sets, and
     * readCache calls mAdapter.refresh, so the adapter must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        initData();
        initViews();
        readCache();
    }

    /**
     * Ends the analytics page and session that onResume starts.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void initViews() {

        mApplication = (CommonApplication) getApplication();
        // The header code below uses this list and assumes it holds at least one child.
        children = mApplication.getLogonBean().getData().getUser().getChildren();

        mActionLeftText = (TextView) findViewById(R.id.action_left_text);

        mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        mActionLeftLayout.setOnClickListener(this);

        mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
        mActionRightText = (TextView) findViewById(R.id.action_right_text);

        if (bCanSelect) {
            mActionLeftText.setText("选择接收联系人");
        } else {
            mActionLeftText.setText("通讯录");
        }


        // With several children, the right header becomes clickable to open the switch dialog and
        // shows the name of the first checked child with a switch icon. If no child is checked,
        // the text is left as it is.
        if (children.size() > 1) {
            mActionRightLayout.setOnClickListener(this);
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).getbCheck()) {
                    mActionRightText.setText(children.get(i).getName());
                    Drawable drawable = getResources().getDrawable(R.drawable.grade_change_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mActionRightText.setCompoundDrawables(null, null, drawable, null);
                    break;
                }
            }
        } else {
            // With a single child, the header only shows that child's name when it is non-empty,
            // and it gets no click listener.
            String studentName = (children.get(0)).getName();
            if (studentName != null && !"".equals(studentName)) {
                mActionRightText.setText(studentName);
            }
        }

        mSearchEdit = (CustomDelEditText) findViewById(R.id.contacts_teacher_edit);
        mSearchEdit.addTextChangedListener(new TextWatcher() {

            // Runs quickSearch on every change, including an empty string. An empty string also
            // leaves search mode and collapses all groups, so the full list comes back folded.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    bSearch = false;
                    collapseGroup();
                } else {
                    bSearch = true;
                }
                quickSearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mListView = (FloatingGroupExpandableListView) findViewById(R.id.contacts_teacher_list);
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // The Handler is created on the UI thread, so the adapter is notified there 50 ms
                // after a group expands, which redraws the rows once expansion has taken effect.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }

                }, 50);
            }
        });

        // Floating group headers are used only when browsing, not when picking a recipient.
        if (bCanSelect) {
            mListView.setFloatingGroupEnabled(false);
        } else {
            mListView.setFloatingGroupEnabled(true);
        }

        long uid = mApplication.getLogonBean().getData().getUser().getUid();
        // The DAO is keyed by the logged-in uid and is handed to the adapter together with the
        // select flag.
        mContactsDao = new ContactsDao(ContactsActivity.this, uid);
        // mContactsBean is still null here because readCache runs after initViews. The rows appear
        // only with later refresh calls.
        mAdapter = new ContactsListAdapter(this, mContactsBean, mContactsDao, bCanSelect);
        wrExpandableListAdapter = new WrapperExpandableListAdapter(mAdapter);
        mListView.setAdapter(wrExpandableListAdapter);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning true consumes the click, so the list does no default handling of it.
                itemClick(groupPosition, childPosition);
                return true;
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });

        mListView.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {

            @Override
            public void onScrollFloatingGroupListener(View floatingGroupView, int scrollY) {

                // The background goes from grey 237 toward 249 as the header is pushed off. For
                // example, scrollY = -20 with a header height of 40 gives f = 0.5, so each channel
                // is 237 + 6 = 243. At scrollY = 0 the grey is 237.
                final float f = (float) -scrollY / (float) floatingGroupView.getHeight();
                int red = (int) (237 + f * 12);
                int green = (int) (237 + f * 12);
                int blue = (int) (237 + f * 12);
                int color = Color.argb(255, red, green, blue);
                floatingGroupView.setBackgroundColor(color);
            }
        });

    }

    @Override
    public void initData() {
        mApplication = (CommonApplication) getApplication();
        UserBean defaultUser = mApplication.getLogonBean().getData().getUser();
        long uid = defaultUser.getUid();
        mStuId = defaultUser.getStuId();
        // The ChatDao key is the numeric sum of the student id and the user uid, not a
        // concatenation of the two.
        chatDaoDB = new ChatDao(this, mStuId+uid);
        mCache = ACache.get(this);
        mStuBeans = mApplication.getChildren();
        mCharacterParser = CharacterParser.getInstance();
        Intent intent = getIntent();
        // Each boolean extra defaults to false. entry stays null unless the caller passes a
        // message to forward.
        if (intent != null) {
            bCanSelect = intent.getBooleanExtra("select", false);
            isDispense = intent.getBooleanExtra("dispense", false);
            entry = (MessageEntry) intent.getSerializableExtra("entry");
            isPrivateMsg = intent.getBooleanExtra("isPrivateMsg", false);
        }

    }

    /**
     * 条目点击事件
     *
     * @param groupPostion 组下标
     * @param childPosition 组中条目下标
     */
    private void itemClick(int groupPostion, int childPosition) {
        Intent intent = new Intent();
        ContactsBean mContactsBean; // 只在此处取用，搜索结果不替换全部联系人（清空搜索后仍显示全部）
        // Positions must be resolved against the same data the adapter shows. In search mode that
        // is the filtered copy; otherwise the list is reread from the cache, which holds what
        // httpHandler or onDestroy last stored.
        if (bSearch) {
            mContactsBean = mSearchContactsBean;
        } else {
            mContactsBean = (ContactsBean)mCache.getAsObject("contacts"+mStuId);
        }
        if (bCanSelect) {
            // Group 0 is the teacher list, and group n ≥ 1 maps to classContacts[n - 1]. For
            // example, group 2, child 3 resolves to classContacts.get(1).getUsers().get(3).
            if (groupPostion == 0) {
                userBean = mContactsBean.getData().getTeachers().get(childPosition);
                // The selection is stored in the field userBean, because the forwarding dialog's
                // confirm button reads it later.
                intent.putExtra("bean", userBean);
            } else {
                List<ContactsParent> parentContacts = mContactsBean.getData().getClassContacts();
                ContactsParent contactsParent = parentContacts.get(groupPostion - 1);
                userBean = contactsParent.getUsers().get(childPosition);
                intent.putExtra("bean", userBean);
            }
            // When forwarding, a confirmation dialog runs instead of opening a chat. The request
            // is only sent if the user confirms.
            if (isDispense) {
                String name = userBean.getName();
                showDispenseDialog(name);
            } else {
                intent.setClass(ContactsActivity.this, ChatMsgActivity.class);
                startActivity(intent);
            }
        } else {
            if (groupPostion == 0) {
                // This local variable shadows the field, so browsing never changes the recipient
                // kept for forwarding.
                UserBean userBean = mContactsBean.getData().getTeachers().get(childPosition);
                intent.putExtra("bean", userBean);
            } else {
                List<ContactsParent> parentContacts = mContactsBean.getData().getClassContacts();
                ContactsParent contactsParent = parentContacts.get(groupPostion - 1);
                UserBean userBean = contactsParent.getUsers().get(childPosition);
                intent.putExtra("bean", userBean);
            }
            // isPrivateMsg chooses between opening a chat with the contact and opening the
            // contact's detail page.
            if (isPrivateMsg) {
                intent.setClass(ContactsActivity.this, ChatMsgActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(ContactsActivity.this, ContactsDetailActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 显示转发消息对话框
     * @param name 转发联系人
     */
    private void showDispenseDialog(String name) {
        CustomDialog.Builder builder = new CustomDialog.Builder(ContactsActivity.this);
        builder.setTitle("提示");
        builder.setMessage("转发给"+name);
        builder.setBackButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the entry from the intent and the recipient stored by itemClick. The reply
                // is handled in httpHandler.
                sendDispenseMsg(entry, userBean);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 转发消息接口
     * @param entry 消息对象
     * @param userBean 发送消息联系人
     */
    private void sendDispenseMsg(MessageEntry entry, UserBean userBean) {
        long localTime = new Date().getTime();
        // The key and value arrays are parallel: the local send time in milliseconds, the target
        // uid and the id of the message being forwarded, each turned into a string.
        String[] key = {"send_time","target_ids","message_id"};
        String[] value = {localTime+"" , userBean.getUid()+"", entry.getId()+""};
        requestDataDispenseMsg(ContactsActivity.this, key, value);
    }

    /**
     * 转发消息请求接口
     * @param context 上下文
     * @param key 参数
     * @param value 参数值
     */
    private void requestDataDispenseMsg(Context context, String[] key, String[] value) {
        // Sent as a non-GET request. httpHandler recognises the reply only by comparing its URL
        // with this exact string, so both must change together.
        String url = "http://api.parentapp.example/chat/retransmission-message";
        boolean isGet = false;
        NetUtils.getData(context, httpHandler, url, key, value, isGet);
    }

    /**
     * 根据输入的关键字进行搜索
     * @param filterStr 输入的关键字
     */
    private void quickSearch(String filterStr) {
        // A fresh, empty result is built first. When no full list has loaded yet, the adapter then
        // receives empty teacher and group lists instead of null.
        mSearchContactsBean = new ContactsBean();
        ContactsData data = new ContactsData();
        List<ContactsParent> list = new ArrayList<ContactsParent>();
        data.setClassContacts(list);
        data.setTeachers(new ArrayList<UserBean>());
        mSearchContactsBean.setData(data);
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter shows the full list again, not the filtered copy.
            mAdapter.refresh(mContactsBean, filterStr);
        } else if (mContactsBean == null) {
            mAdapter.refresh(mSearchContactsBean, filterStr);
        } else {
            // The query is lowercased here so that the pinyin prefix test in contains, which
            // compares with a lowercased pinyin string, can match.
            filterStr = filterStr.toLowerCase(Locale.CHINA);
            List<UserBean> serarchTeacher = new ArrayList<UserBean>();
            List<UserBean> teacher = mContactsBean.getData().getTeachers();
            if (teacher != null) {
                for (int i = 0; i < teacher.size(); i++) {
                    String name = teacher.get(i).getName();
                    // A null or empty name is treated as "", which can still match through pinyin
                    // or initials.
                    if (TextUtils.isEmpty(name)) {
                        name = "";
                    }
                    if (contains(name, filterStr)) {
                        serarchTeacher.add(teacher.get(i));
                    }
                }
            }

            List<ContactsParent> parentContacts = mContactsBean.getData().getClassContacts();
            List<ContactsParent> searchParentContacts = new ArrayList<ContactsParent>();
            if (parentContacts != null) {
                for (int i = 0; i < parentContacts.size(); i++) {
                    ContactsParent contactsParent = parentContacts.get(i);
                    // Null groups are skipped and produce no group in the result.
                    if (contactsParent == null) {
                        continue;
                    }
                    // Each remaining group yields a group in the result, even when none of its
                    // users match. The new group carries only the filtered users; no other field
                    // of the original group is copied.
                    ContactsParent searchContactsParent = new ContactsParent();
                    List<UserBean> users = contactsParent.getUsers();
                    List<UserBean> searchUsers = new ArrayList<UserBean>();
                    if (users != null) {
                        for (int j = 0; j < users.size(); j++) {
                            String name = users.get(j).getName();
                            if (TextUtils.isEmpty(name)) {
                                name = "";
                            }
                            if (contains(name, filterStr)) {
                                searchUsers.add(users.get(j));
                            }
                        }
                    }
                    searchContactsParent.setUsers(searchUsers);
                    searchParentContacts.add(searchContactsParent);
                }
            }
            mSearchContactsBean.getData().setTeachers(serarchTeacher);
            mSearchContactsBean.getData().setClassContacts(searchParentContacts);
            mAdapter.refresh(mSearchContactsBean, filterStr);
            // Every group is expanded so that matches are visible without tapping the headers.
            expandGroup();
        }
    }

    /**
     * 判断是否是要查找的联系人
     * @param s 姓名
     * @param str 输入的查询内容
     * @return 是否为此联系人
     */
    public boolean contains(String s, String str) {
        // Returns false for an empty query. Otherwise a name matches if any one of three tests
        // passes.
        boolean bContain = false;
        if (!TextUtils.isEmpty(str)) {
            // Queries shorter than six characters are matched anywhere in the initials string that
            // FirstLetterUtil returns for the name, ignoring case. For example, if that returns
            // "zsf", the query "sf" matches.
            if (str.length() < 6) {
                String sortKey = FirstLetterUtil.getFirstLetter(s);
                // 输入按字面匹配首字母，不作为正则表达式解析
                Pattern pattern = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(sortKey);
                bContain = matcher.find();
            }
            // Falls back to a case-sensitive substring test on the raw name, or to a prefix test
            // on the full pinyin. For example, if the pinyin is "zhangsan", then "zhang" matches
            // by prefix but "san" does not.
            if (!bContain && (s.indexOf(str.toString()) != -1 || getPinYin(s).startsWith(
                    str.toString()))) {
                bContain = true;
            }
        }
        return bContain;
    }

    /**
     * 显示选择孩子对话框
     */
    private void showSwichChildDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.custom_dialog_list, null);
        mChildListView = (ListView) layout.findViewById(R.id.custom_dialog_list_listview);
        // The dialog lists mStuBeans, the children held by the application.
        mChildAdapter = new ContactsChildAdapter(this, mStuBeans);
        mChildListView.setAdapter(mChildAdapter);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("选择孩子");
        builder.setContentView(layout);
        mSwitchChildDialog = builder.create();
        mSwitchChildDialog.show();
        mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching children first clears any search and reattaches the adapter, so the
                // new child's list starts unfiltered.
                quickSearch("");
                bSearch = false;
                if (mSearchEdit != null) {
                    mSearchEdit.setText("");
                }
                if (mListView != null && wrExpandableListAdapter != null) {
                    mListView.setAdapter(wrExpandableListAdapter);
                }
                // The loading dialog is dismissed in httpHandler when any reply arrives.
                mLoadingDialog = Utils.showLoadingDialog(ContactsActivity.this);
                // Unchecks every child and checks only the tapped one. The loop assumes the
                // adapter count equals the size of mStuBeans, which holds because the adapter was
                // built from that list.
                for (int i = 0; i < mChildAdapter.getCount(); i++) {
                    mStuBeans.get(i).setbCheck(false);
                }
                mStuBeans.get(position).setbCheck(true);
                // The header name is taken from the logon user's children at the same index as the
                // selection in mStuBeans.
                mActionRightText.setText(children.get(position).getName());
                mChildAdapter.notifyDataSetChanged();
                // Once this is nonzero, onResume no longer refetches the default list, which would
                // otherwise replace this child's contacts.
                mTempChildUid = mStuBeans.get(position).getUid();

                String[] key = {"child_id"};
                String[] value = {mStuBeans.get(position).getUid() + ""};
                // Requests the contacts for the chosen child by passing its uid as child_id.
                requestData(ContactsActivity.this, key, value);
                mSwitchChildDialog.dismiss();
            }
        });
    }

    /**
     * 读取缓存中所有联系人，无缓存时请求网络
     */
    private void readCache() {
        // On a cache hit the cached list is shown at once. onResume still requests a fresh list
        // afterwards, because on a first start no search is active and no child has been switched.
        mContactsBean = (ContactsBean)mCache.getAsObject("contacts"+mStuId);
        if (mContactsBean == null) {
            mLoadingDialog = Utils.showLoadingDialog(ContactsActivity.this);
            // With no parameters, the request returns the default contact list.
            requestData(ContactsActivity.this, null, null);
        } else {
            mAdapter.refresh(mContactsBean);
        }
    }

    /**
     * 请求联系人列表数据
     */
    @Override
    public void requestData(Context context, String[] key, String[] value) {
        // A GET request. httpHandler dispatches the reply by comparing its URL with this exact
        // string.
        String url = "http://api.parentapp.example/contact/contacts";
        boolean isGet = true;
        NetUtils.getData(context, httpHandler, url, key, value, isGet);
    }

    /**
     * 展开所有分组
     */
    private void expandGroup() {
        if (wrExpandableListAdapter != null) {
            // Iterates over the wrapper's group count, which is the teachers group plus the class
            // groups.
            for (int i = 0; i < wrExpandableListAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    /**
     * 收起所有分组
     */
    private void collapseGroup() {
        if (wrExpandableListAdapter != null) {
            for (int i = 0; i < wrExpandableListAdapter.getGroupCount(); i++) {
                mListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left_layout:
                // The left header acts like the Back key.
                finisActivity();
                break;
            case R.id.action_right_layout:
                // The right header only has this listener when the user has more than one child.
                showSwichChildDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a reply with request code 100, result code 101 and data replaces the full list,
        // with the bean returned in the "bean" extra.
        if (requestCode == 100 && resultCode == 101 && data != null) {
            mContactsBean = (ContactsBean) data.getSerializableExtra("bean");
            mAdapter.refresh(mContactsBean);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // Refetches the default list on each resume, except while searching or after a child
        // switch.
        if (!bSearch && mTempChildUid == 0) {
            requestData(ContactsActivity.this, null, null);
        }
        super.onResume();
    }

    /**
     * 处理网络请求返回数据
     */
    @SuppressLint("HandlerLeak")
    Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any reply, successful or not, closes the loading dialog.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            switch (msg.what) {
                // Code 200 carries the request URL in msg.obj. Any other code only shows a
                // load-failure toast.
                case 200:
                    String url = (String) msg.obj;
                    String webContent = NetUtils.getWebContent(msg);
                    System.out.println("webContent == " + webContent);
                    if (url.equals("http://api.parentapp.example/contact/contacts")) {
                        // An empty reply body leaves the current list and the cache untouched.
                        if (!TextUtils.isEmpty(webContent)) {
                            mContactsBean = GsonHelper.json2Bean(webContent, ContactsBean.class);
                            mAdapter.refresh(mContactsBean);
                            // Reruns the filter with the current text, so an active search
                            // reflects the new data instead of the stale copy.
                            if (bSearch) {
                                quickSearch(mSearchEdit.getText().toString());
                            }
                            //存入缓存
                            mCache.put("contacts"+mStuId, mContactsBean);

                            if (!bFold) {

                            }
                            bFold = true;
                        }
                    } else if (url.equals("http://api.parentapp.example/chat/retransmission-message")) {
                        ClassDispenseMessageBean msgBean = GsonHelper.json2Bean(webContent, ClassDispenseMessageBean.class);
                        int code = msgBean.getCode();

                        if (code == 0) {
                            // On success the first returned message is saved to the chat database.
                            // The screen only finishes if that save succeeds.
                            MessageEntry message = msgBean.getData().get(0).getMessage();
                            ArrayList<MessageEntry> entries = new ArrayList<MessageEntry>();
                            entries.add(message);
                            boolean saveSuccess = chatDaoDB.saveOrUpdate(entries);
                            if (saveSuccess) {
                                Intent intent = new Intent();
                                // The caller is asked to refresh when the forwarded message went
                                // to the same target as the original entry.
                                if (message.getTargetId() == entry.getTargetId()) { //判断转发联系人是否是当前聊天对象
                                    intent.putExtra("refresh", true);
                                }
                                intent.putExtra("dispense", true);
                                setResult(123, intent);
                                finish();
                            }
                        } else {
                            // On a nonzero code the result is set to dispense=false, but the
                            // screen stays open.
                            Intent intent = new Intent();
                            intent.putExtra("dispense", false);
                            setResult(123, intent);
                        }
                    } else if (url.equals("http://api.parentapp.example/chat/send-message")) {
                        ClassMessageBean msgBean = GsonHelper.json2Bean(webContent, ClassMessageBean.class);
                        int code = msgBean.getCode();
                        if (code == 0) {
                            MessageEntry message = msgBean.getData().getMessage();
                            // On success, the stored message whose send timestamp matches is
                            // updated. The screen finishes with dispense=true only if at least one
                            // row changed.
                            int count = chatDaoDB.updateBySendtimestamp(msgBean.getData().getSendTime(), message);
                            if (count > 0) {
                                Intent intent = new Intent();
                                intent.putExtra("dispense", true);
                                setResult(123, intent);
                                finish();
                            }
                        } else {
                            // On failure, the value that NetUtils.getErrorValue extracts is used
                            // to update the stored row by timestamp. The dispense=false result is
                            // set only if a row changed.
                            long errorValue = NetUtils.getErrorValue(msg);
                            int count = chatDaoDB.updateBySendtimestamp(errorValue);
                            if (count > 0) {
                                Intent intent = new Intent();
                                intent.putExtra("dispense", false);
                                setResult(123, intent);
                            }
                        }
                    }
                    break;
                default:
                    IToastUtils.toast(ContactsActivity.this, "加载失败！");
                    break;
            }
        }

        ;
    };

    @Override
    public void fulshView() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is handled here. Repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finisActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finisActivity() {
        // In search mode, Back clears the search and stays on the screen. Otherwise it closes the
        // screen with result 117.
        if (bSearch) {
            bSearch = false;
            quickSearch("");
            mSearchEdit.setText("");
        } else {
            setResult(117);
            finish();
        }
        // The keyboard is hidden in both cases.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Writes the current full list to the cache, under the mStuId key, whatever its source: a
        // network reply, a child switch or onActivityResult.
        mCache.put("contacts"+mStuId, mContactsBean);
        super.onDestroy();
    }
    /**
     * 获取汉字全拼音
     * @param input 汉字
     * @return 全拼音
     */
    public String getPinYin(String input) {
        // Tokens whose type is 2 add their target text, and all other tokens add their source
        // text. For example, two type-2 tokens with targets "ZHANG" and "SAN" give "zhangsan". A
        // null or empty token list gives "".
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

}
