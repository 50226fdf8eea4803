/*
 * Shows a class's message feed for the current child in a pull-to-refresh list, with pinned
 * messages in a header list above it. On creation it shows the cached first page, keyed by tab id
 * and child id. initData and onLoadMore send cursor and count requests whose replies mHttpHandler
 * parses into classFeedData and hands to loadTopView. loadTopView replaces the list when
 * isTopFlush is set and appends otherwise, moving cursor to the server's next cursor. Tapping a
 * row opens a detail screen by message type through the parent fragment, and onActivityResultData
 * later writes the returned counts into openedFeed.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.adapter.ClassMsgAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassFeedBean;
import com.alravio.xxztc.android.parents.model.bean.ClassFeedData;
import com.alravio.xxztc.android.parents.model.bean.MessageFeed;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsSurveyActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Handles row taps, pull refresh and load-more, and taps on the error panel; initViews, initData,
 * requestData and fulshView together make up the load cycle.
 */
public class ClassFeedMsgItemFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, CommonOperationInterface, View.OnClickListener {
    private Activity mActivity;
    private View contentView;

    // 置顶的消息
    private ArrayList<MessageFeed> topMessageFeeds;
    /**
     * Server cursor for the next page: 0 for a fresh load, then the nextCursor of the latest
     * reply; a nextCursor of -1 means there are no more pages.
     */
    private int cursor = 0;
    /**
     * Page size sent with every request.
     */
    private int count = 20;
    /**
     * True while the pending request is a first-page load, so the reply replaces the list and the
     * pinned messages instead of being appended; it is set before each request and read when the
     * reply arrives.
     */
    private Boolean isTopFlush = false;
    /**
     * Second half of the cache key used by readCache and saveCache.
     */
    private Long mChildID;
    private ACache aCache;


    /**
     * Error panel, shown only when a load fails and classFeedData is still null; tapping it
     * retries.
     */
    private LinearLayout ll_error;

    private ClassMsgAdapter mClassMsgAdapter;
    /**
     * Read from the fragment arguments; first half of the cache key.
     */
    private String tab_id;

    /**
     * The list the main adapter shows: cleared on a refresh and appended to on load-more;
     * onItemClick indexes it after subtracting the header count.
     */
    private ArrayList<MessageFeed> messageFeeds;
    private XListView xListView;
    private TextView tvNoContent;
    private ListView mTopMsglistView;

    private HeaderMsgAdapter mHeaderMsgAdapter;
    /**
     * This is the index in messageFeeds of the last clicked main-list row.
     */
    private int newPosition;
    /** The last opened row, pinned or not: onActivityResultData writes the result into it. */
    private MessageFeed openedFeed;
    /**
     * Only the most recently loaded page, from the cache or from a reply; null until one is
     * loaded, and that null state decides whether a failure shows the error panel.
     */
    private ClassFeedData classFeedData;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; getArguments() returns null otherwise, and
        // this line throws.
        tab_id = getArguments().getString("tab_id");
        aCache = ACache.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.class_message_item_main, null);
        initViews();
        // The cache key is the tab id plus "_" plus the child id, the same key saveCache builds.
        // mChildID is first set inside initViews, so initViews must run before this read.
        readCache((tab_id + "_" + mChildID));
        return contentView;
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
    public void initViews() {
        // mActivity is set in onAttach, which runs before onCreateView calls this method.
        CommonApplication application = (CommonApplication) mActivity.getApplication();
        mChildID = application.getDefaultUser().getUid();

        messageFeeds = new ArrayList<>();
        topMessageFeeds = new ArrayList<>();

        ll_error = ((LinearLayout) contentView.findViewById(R.id.common_error_ll_error));
        tvNoContent = (TextView) contentView.findViewById(R.id.school_news_item_main_tv_no_content);
        xListView = (XListView) contentView.findViewById(R.id.school_news_item_main_pullListView);
        //适配器
        mClassMsgAdapter = new ClassMsgAdapter(mActivity, messageFeeds);
        // Adds the pinned list as a header before setAdapter, which ListView requires for header
        // views on older Android versions.
        initHeaderMsgView();
        xListView.setAdapter(mClassMsgAdapter);
        // Load-more stays off until a reply or the cache supplies a next cursor other than -1.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        ll_error.setOnClickListener(this);
        xListView.isShowUpdate(true, getClass().getName());
    }

    /**
     * 主动刷新
     */
    public void refresh() {
        xListView.startRefresh();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onRefresh() {
        ((MainActivity) getActivity()).updateBottomTip("class");
        if (!NetUtils.isNetConnected(getActivity())) {
            IToastUtils.toastNetwork(mActivity);
            // Cached rows already on screen stay visible; the error panel replaces the list only
            // when nothing has been loaded.
            if (classFeedData == null) {
                // 显示错误界面
                xListView.setVisibility(View.INVISIBLE);
                ll_error.setVisibility(View.VISIBLE);
            }
            // No request is sent on this path, so the handler will not stop the spinners and they
            // are stopped here.
            xListView.stopRefresh();
            xListView.stopLoadMore();
        } else {
            Constants.PUSH_INTO_NOTICE_FLAG = false;
            // The loop removes the first entry equal to 1 by index, not by value; for example [3,
            // 1, 1] becomes [3, 1].
            ArrayList<Integer> redPointArr = Constants.redPointArr;
            if (redPointArr.contains(1)) {
                int pos = -1;
                for (int i = 0; i < redPointArr.size(); i++) {
                    if (redPointArr.get(i) == 1) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    redPointArr.remove(pos);
                }
            }
            // Requires this fragment to be nested in a parent fragment; getParentFragment() is
            // null otherwise.
            this.getParentFragment().onHiddenChanged(false);
            initData();
        }
    }

    @Override
    public void onLoadMore() {
        if (!NetUtils.isNetConnected(getActivity())) {
            IToastUtils.toastNetwork(mActivity);
            xListView.stopRefresh();
            xListView.stopLoadMore();
        } else {
            // classFeedData is non-null here because load-more is only enabled by loadTopView,
            // which runs after a page has been loaded.
            if (classFeedData.getNextCursor() != -1) {
                // Clearing isTopFlush makes loadTopView append this page rather than replace the
                // list.
                isTopFlush = false;
                String[] key = {"cursor", "count"};
                String values[] = {cursor + "", count + ""};
                requestData(mActivity, key, values);
            } else {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                xListView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
        int headerViewsCount = xListView.getHeaderViewsCount();
        // Positions include the list's header views; if getHeaderViewsCount() is 2, a tap at pos 5
        // maps to messageFeeds index 3.
        newPosition = pos - headerViewsCount;
        // typeSkipToPage also sets the read flag on this same object, so the visible row is marked
        // without an extra step.
        MessageFeed msgf = messageFeeds.get(newPosition);
        typeSkipToPage(msgf);
        ArrayList<MessageFeed> msgsfeed = classFeedData.getData();
        // classFeedData holds only the most recently loaded page, so the read flag is cached only
        // when the tapped row is in that page at the same position, that is, in the first page.
        if (msgsfeed != null && msgsfeed.size() > newPosition && msgsfeed.get(newPosition) == msgf) {
            classFeedData.getData().get(newPosition).setRead(1);
            saveCache(tab_id, classFeedData);
        }
    }

    @Override
    public void initData() {
        // The child may have been switched since initViews: the page is cached under the current one.
        mChildID = ((CommonApplication) mActivity.getApplication()).getDefaultUser().getUid();
        // A reset cursor plus isTopFlush makes the reply rebuild the list from the first page.
        cursor = 0;
        isTopFlush = true;
        String[] key = {"cursor", "count"};
        String values[] = {cursor + "", count + ""};
        requestData(mActivity, key, values);
    }

    @Override
    public void fulshView() {
        // The null check makes calls that arrive before initViews do nothing.
        if (mClassMsgAdapter != null)
            mClassMsgAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestData(Context context, String[] key, String[] values) {
        String url = "https://api.school-feed.example/feed/class-feeds";
        // The reply reaches mHttpHandler, which treats msg.what 200 as success and any other value
        // as failure.
        NetUtils.getData(context, mHttpHandler, url, key, values, true);
    }

    public void loadTopView() {
        // The empty hint is shown only when both the page data and the pinned list are null; empty
        // but non-null lists do not show it.
        if (classFeedData.getData() == null && topMessageFeeds == null) {
            tvNoContent.setVisibility(View.VISIBLE);
        } else {
            tvNoContent.setVisibility(View.GONE);
        }
        //判断是否ListView是否刷新
        if (isTopFlush) {
            if (messageFeeds == null) {
                messageFeeds = new ArrayList<>();
            }
            //如果刷新清空数据
            messageFeeds.clear();
            // The cache is written here on each first-page load and in onItemClick, so it always
            // holds a first page.
            saveCache(tab_id, classFeedData);
            //刷新顶部时顶部
            loadHeadView();
            // loadHeadView has already been called at this point, so the pinned list's height is
            // recomputed on every refresh.
            if (classFeedData.getData() != null)
                messageFeeds.addAll(classFeedData.getData());
            //判断cursor服务器端设置
            int nextCursor = classFeedData.getNextCursor();
            // A reply with nextCursor 40 sets cursor to 40 and enables load-more; with -1,
            // load-more is disabled and cursor keeps its value.
            if (nextCursor == -1) {
                xListView.setPullLoadEnable(false);
            } else {
                cursor = nextCursor;
                xListView.setPullLoadEnable(true);
            }
        } else {
            // The same cursor handling as a refresh, but the page is appended below the rows
            // already shown.
            int nextCursor = classFeedData.getNextCursor();
            if (nextCursor == -1) {
                xListView.setPullLoadEnable(false);
            } else {
                cursor = nextCursor;
                xListView.setPullLoadEnable(true);
            }
            if (classFeedData.getData() != null)
                messageFeeds.addAll(classFeedData.getData());
        }
        // The adapter is given the same list object each time, so the clear and addAll above are
        // what it displays.
        mClassMsgAdapter.setListData(messageFeeds);
        fulshView();
    }


    /**
     * 置顶的广播
     */
    private void initHeaderMsgView() {
        // The header layout is inflated without a parent; addHeaderView attaches it to the list
        // later.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.school_news_item_main_top, null);
        // 广播，ListView展示
        mTopMsglistView = (ListView) view.findViewById(R.id.school_news_item_main_top_list);
        // 适配器初始化
        mHeaderMsgAdapter = new HeaderMsgAdapter();
        mTopMsglistView.setAdapter(mHeaderMsgAdapter);
        mTopMsglistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This inner list has no header views, so position indexes topMessageFeeds
                // directly.
                typeSkipToPage(topMessageFeeds.get(position));
            }
        });
        xListView.addHeaderView(view);
    }

    public void loadHeadView() {
        // The pinned list sits inside the outer list's header, so its height is set to the sum of
        // its rows so that all of them are shown.
        mHeaderMsgAdapter.notifyDataSetChanged();
        // 设置广播列表高度
        setListViewHeightBasedOnChildren(mTopMsglistView);
    }


    private class HeaderMsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null pinned list counts as zero rows.
            return topMessageFeeds == null ? 0 : topMessageFeeds.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.school_news_item_main_top_item, null);
            TextView tv_content = (TextView) view.findViewById(R.id.school_news_item_main_top_tv_content);
            tv_content.setText(topMessageFeeds.get(position).getTitle());
            return view;
        }
    }


    /**
     * 判断执行哪个页面的跳转
     *
     * @param messageFeed
     */
    private void typeSkipToPage(MessageFeed messageFeed) {
        Intent intent = null;
        // openedFeed is set before the type check, so an unsupported type still becomes the target
        // of the next result.
        openedFeed = messageFeed;
        // Type 1 opens class information, 2 a vote and 3 a survey; any other type returns without
        // opening anything.
        switch (messageFeed.getType()) {
            case 1:
                intent = new Intent(mActivity, ClassInformationDetailActivity.class);
                break;
            case 2:
                intent = new Intent(mActivity, ClassVoteDetailActivity.class);
                break;
            case 3:
                intent = new Intent(mActivity, SchoolNewsSurveyActivity.class);
                break;
            default:
                return;
        }
        // The cache key is the feed id plus ",0"; for id 123 it is "123,0". A cached message opens
        // even when offline, and an uncached one needs the network.
        if (ReadCacheUtils.isCache(mActivity, messageFeed.getId() + "," + 0)) {
             /*设置要查看的消息ID*/
            intent.putExtra("feed_id", messageFeed.getId());
            intent.putExtra("category", 0);
            intent.putExtra("flagClass", true);
            messageFeed.setRead(1);
            // Started from the parent fragment with request code 17, so the result is delivered to
            // the parent fragment rather than to this one.
            getParentFragment().startActivityForResult(intent, 17);
        } else {
            if (!NetUtils.isNetConnected(getActivity())) {
                IToastUtils.toastNetwork(mActivity);
            } else {
             /*设置要查看的消息ID*/
                intent.putExtra("feed_id", messageFeed.getId());
                intent.putExtra("category", 0);
                intent.putExtra("flagClass", true);
                messageFeed.setRead(1);
                getParentFragment().startActivityForResult(intent, 17);
            }
        }
    }

    /**
     * For flag 35, the last opened row (openedFeed, pinned or not) gets its reply
     * count, or its submit count and acted state, from the returned extras.
     */
    public void onActivityResultData(int flag, Intent data) {
        // Only flag 35 is handled, and it expects a non-null data intent; other flags are ignored.
        switch (flag) {
            case 35:
                if (openedFeed != null) {
                    MessageFeed messageFeed = openedFeed;
                    switch (messageFeed.getType()) {
                        case 1:
                            // Information messages take the reply count from showCount, defaulting
                            // to 0.
                            messageFeed.setReplySum(data
                                    .getIntExtra("showCount", 0));
                            break;
                        case 2:
                            // The acted flag is only ever set here, never cleared, whatever
                            // showState returns.
                            if (data.getBooleanExtra("showState", false)) {
                                messageFeed.setActed(1);
                            }
                            messageFeed.setSubmitSum(data.getIntExtra(
                                    "showCount", 0));
                            break;
                        case 3:
                            if (data.getBooleanExtra("showState", false)) {
                                messageFeed.setActed(1);
                            }
                            messageFeed.setSubmitSum(data.getIntExtra(
                                    "showCount", 0));
                            break;
                        default:
                            break;
                    }
                    // Redraws the main list; pinned rows show only titles, so the updated counts
                    // are visible only in the main list.
                    fulshView();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error_ll_error:
                // Retry from the error panel: the list is shown again and a refresh is started
                // only when the device is online.
                if (!NetUtils.isNetConnected(getActivity())) {
                    IToastUtils.toastNetwork(mActivity);
                } else {
                    xListView.setVisibility(View.VISIBLE);
                    ll_error.setVisibility(View.GONE);
                    xListView.startRefresh();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的时候，显示的不全
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With 3 rows of 48 px and a 1 px divider, the height is 144 + 1 * 2 = 146; zero rows give
        // 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 读缓存
     *
     * @param tab_id
     */
    private void readCache(String tab_id) {
        // The parameter already holds the full key, tab id plus "_" plus child id.
        ClassFeedData feedBean = (ClassFeedData) aCache.getAsObject(tab_id);
        if (feedBean == null) {
            // With no cached page, classFeedData stays null and a network refresh is started.
            classFeedData = feedBean;
            xListView.startRefresh();
        } else {
            // A cached page is shown as a fresh first page, pinned messages included, before any
            // request is sent.
            isTopFlush = true;
            classFeedData = feedBean;
            topMessageFeeds = feedBean.getTop();
            loadTopView();
            // When either push flag is set, no refresh is started here and the cached page stays
            // as it is.
            if(Constants.PUSH_INTO_MSG_FLAG ||Constants.PUSH_INTO_WORK_FLAG){
            }else{
                onRefresh();
            }
        }
    }

    /**
     * 存缓存
     *
     * @param tab_id
     * @param object
     */
    private void saveCache(String tab_id, Serializable object) {
        // The tab id is combined with the current mChildID; tab "3" and child 1001 give the key
        // "3_1001".
        aCache.put(tab_id + "_" + mChildID, object);
    }

    private Handler mHttpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    String json = NetUtils.getWebContent(msg);
                    ClassFeedBean _feedBean = GsonHelper.json2Bean(json, ClassFeedBean.class);
                    // A code of 0 in the body means success; any other code shows the server's
                    // desc text and leaves the list unchanged.
                    int code = _feedBean.getCode();
                    if (code == 0) {

                        classFeedData = _feedBean.getData();
                        if (isTopFlush) {
                            // The pinned messages are replaced only on first-page loads; load-more
                            // replies keep the current pinned list.
                            topMessageFeeds = _feedBean.getData().getTop();
                        }
                        // A pushed message id marks the matching row in this page as read, then is
                        // reset to 0 whether or not it matched, so it applies to one reply only.
                        if (Constants.PUSH_MSG_ID > 0) {
                            int feedIdPos = -1;
                            if (classFeedData.getData() != null) {
                                for (int i = 0; i < classFeedData.getData().size(); i++) {
                                    MessageFeed msgFeed = classFeedData.getData().get(i);
                                    if (msgFeed.getId() == Constants.PUSH_MSG_ID) {
                                        feedIdPos = i;
                                        break;
                                    }
                                }
                                if (feedIdPos >= 0) {
                                    classFeedData.getData().get(feedIdPos).setRead(1);
                                }
                            }
                            Constants.PUSH_MSG_ID = 0;
                        }

                        loadTopView();
                    } else {
                        Toast.makeText(mActivity, _feedBean.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Any status other than 200 counts as a failed request.
                default:
                    if (classFeedData == null) {
                        // 显示错误界面
                        xListView.setVisibility(View.INVISIBLE);
                        ll_error.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mActivity, R.string.request_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Every outcome reaches these lines, so the refresh and load-more spinners always stop
            // after a reply.
            xListView.stopRefresh();
            xListView.stopLoadMore();
        }
    };
}
