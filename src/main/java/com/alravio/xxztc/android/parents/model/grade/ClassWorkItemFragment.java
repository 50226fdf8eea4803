/*
 * Shows one tab's homework list for the current child, filling it first from a disk cache and then
 * from the network on pull-to-refresh. onCreateView runs initViews, which reads the child uid and
 * wires up the list, and then readCache, which either fills the adapter or starts a refresh when
 * nothing is cached. A refresh goes through onRefresh, initData and requestData. mHttpHandler
 * handles the reply: it replaces workEntities, writes the cache and updates the adapter, or it
 * shows the error layout when there is nothing on screen. Tapping a row opens a detail screen
 * through the parent fragment, and onActivityResultData later marks that row's status and writes
 * the cache again.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.adapter.ClassWorkAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassHomeWorkBean;
import com.alravio.xxztc.android.parents.model.bean.ClassHomeWorkListBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassWorkItemFragment extends Fragment implements XListView.IXListViewListener, CommonOperationInterface, View.OnClickListener, AdapterView.OnItemClickListener {
    private XListView xListView;
    private ClassWorkAdapter mClassWorkAdapter;
    private List<ClassHomeWorkBean> workEntities;
    private ClassHomeWorkListBean bean;

    /**
     * Uid of the default user, read in initViews and again in initData; saveCache and readCache
     * use it as the suffix of the cache key.
     */
    private Long mChildID;
    private View contentView;
    private TextView tvNoContent;

    private LinearLayout ll_error;
    private ACache aCache;
    private Activity mActivity;
    private String tab_id;
    /**
     * Adapter index of the last tapped row, that is the list position minus the header count;
     * onActivityResultData uses it to find the row to update.
     */
    private int newPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "tab_id" argument is required, because getArguments() returning null would make
        // onCreate throw.
        tab_id = getArguments().getString("tab_id");
        aCache = ACache.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // applied against the container.
        contentView = inflater.inflate(R.layout.class_work_main, null);
        initViews();
        // This must run after initViews, which sets mChildID and the views. For example, tab_id
        // "3" and uid 42 give the key "3_42", which is the same key saveCache writes.
        readCache(tab_id + "_" + mChildID);//初始加载缓存

        return contentView;
    }

    @Override
    public void onResume() {
        // The page name comes from the host activity, so every tab inside one activity reports
        // under the same name.
        MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void fulshView() {
        mClassWorkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        ((MainActivity) getActivity()).updateBottomTip("class");

        if (!NetUtils.isNetConnected(getActivity())) {
            IToastUtils.toastNetwork(mActivity);
            // The error layout replaces the list only when a list exists and is empty; a null list
            // (nothing loaded yet) leaves the list visible.
            if (null != workEntities && workEntities.isEmpty()) {
                xListView.setVisibility(View.INVISIBLE);
                ll_error.setVisibility(View.VISIBLE);
            }
            xListView.stopRefresh();

        } else {
            Constants.PUSH_INTO_WORK_FLAG = false;

            ArrayList<Integer> redPointArr = Constants.redPointArr;
            if (redPointArr.contains(2)) {
                // The index is found first and passed as an int, so remove(int) drops an entry by
                // position. Only the first 2 goes, so [1, 2, 2] becomes [1, 2].
                int pos = -1;
                for (int i = 0; i < redPointArr.size(); i++)
                    if (redPointArr.get(i) == 2) {
                        pos = i;
                        break;
                    }
                if (pos >= 0)
                    redPointArr.remove(pos);
            }

            // This requires the fragment to be nested, since getParentFragment() must not be null.
            getParentFragment().onHiddenChanged(false);

            initData();
        }
    }

    @Override
    public void onLoadMore() {
        // 暂不实现
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetUtils.isNetConnected(getActivity())) {
            IToastUtils.toastNetwork(mActivity);
        } else {
            int headerViewsCount = xListView.getHeaderViewsCount();
            // Header views shift the list positions: with one header, tapping position 3 maps to
            // adapter item 2.
            newPosition = position - headerViewsCount;
            ClassHomeWorkBean bean = (ClassHomeWorkBean) mClassWorkAdapter.getItem(position
                    - headerViewsCount);
            Intent intent = new Intent(mActivity, WorkDetailsActivity.class);
            intent.putExtra("bean", bean);
            // The activity is started from the parent fragment, so the result with request code
            // 102 is delivered to the parent rather than to this fragment.
            ClassWorkItemFragment.this.getParentFragment().startActivityForResult(intent, 102);
        }

    }

    @Override
    public void initViews() {
        CommonApplication application = (CommonApplication) mActivity
                .getApplication();
        mChildID = application.getDefaultUser().getUid();
        xListView = (XListView) contentView.findViewById(R.id.class_comm_work_xListView);

        //一旦网络请求出现异常，系统安全进出
        ll_error = (LinearLayout) contentView.findViewById(R.id.common_error_ll_error);
        tvNoContent = (TextView) contentView.findViewById(R.id.class_comm_work_tv_no_content);
        // workEntities is still null on first creation; the data reaches the adapter later through
        // setList.
        mClassWorkAdapter = new ClassWorkAdapter(mActivity, workEntities);
        xListView.setAdapter(mClassWorkAdapter);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        ll_error.setOnClickListener(this);
        // Only pull-to-refresh is enabled, which is why onLoadMore can stay empty.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.isShowUpdate(true, getClass().getName() + tab_id);
    }

    @Override
    public void initData() {
        // The child may have been switched since initViews: the list is cached under the current one.
        mChildID = ((CommonApplication) mActivity.getApplication()).getDefaultUser().getUid();
        // A fresh empty list means that if this request fails, the handler's default branch sees
        // an empty list and shows the error layout.
        workEntities = new ArrayList<ClassHomeWorkBean>();
        requestData(mActivity, null, null);
    }

    @Override
    public void requestData(Context context, String[] param, String[] value) {
        String requestUrl = "http://api.school-parents.example/homework/homework-list";
        boolean isGet = true;
        NetUtils.getData(context, mHttpHandler, requestUrl, param, value, isGet);
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, normally the main
     * thread, so the UI updates below run there.
     */
    private Handler mHttpHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    String webContent = NetUtils.getWebContent(msg);
                    // The parsed reply is kept in the bean field so that onActivityResultData can
                    // edit it and write it back to the cache.
                    bean = GsonHelper.json2Bean(webContent,
                            ClassHomeWorkListBean.class);
                    int code = bean.getCode();
                    if (code == 0) {
                        if (workEntities != null) {
                            workEntities.clear();
                        }
                        workEntities = bean.getData();
                        if (workEntities != null) {
                            // saveCache appends "_" + mChildID itself, so only the tab id is
                            // passed here.
                            saveCache(tab_id, bean);//添加缓存
                            tvNoContent.setVisibility(View.GONE);
                        } else {
                            tvNoContent.setVisibility(View.VISIBLE);
                        }
                        mClassWorkAdapter.setList(workEntities);
                    } else {
                        // A non-zero code shows the server's desc text and leaves the list as it
                        // is.
                        Toast.makeText(mActivity, bean.getDesc(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default: {
                    // This uses the same rule as the offline case: the error layout appears only
                    // if no rows are shown.
                    if (null != workEntities && workEntities.isEmpty()) {
                        xListView.setVisibility(View.INVISIBLE);
                        ll_error.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(mActivity, R.string.request_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // The refresh indicator is stopped for every outcome, both success and failure.
            xListView.stopRefresh();
        }

        ;
    };

    /**
     * 读取首页显示的数据
     */
    private void readCache(String tab_id) {
        // The parameter shadows the field and already holds the full key, tab id plus child uid.
        ClassHomeWorkListBean bean = (ClassHomeWorkListBean) aCache.getAsObject(tab_id);
        //如果没有缓存，则请求网络
        if (bean == null) {
            // With no cache, the list goes straight into its refreshing state.
            xListView.startRefresh();
        } else {
            // The cached bean is kept as well, so a later status change can update it and save it
            // again.
            this.bean = bean;
            workEntities = bean.getData();
            if (workEntities != null) {
                tvNoContent.setVisibility(View.GONE);
                mClassWorkAdapter.setList(workEntities);
            } else {
                tvNoContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 缓存首页显示的数据
     */
    private void saveCache(String tab_id, Serializable value) {
        aCache.put(tab_id + "_" + mChildID, value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error_ll_error: {
                // Tapping the error layout retries the load, but only when the network is
                // connected.
                if (!NetUtils.isNetConnected(getActivity())) {
                    IToastUtils.toastNetwork(mActivity);
                } else {
                    xListView.setVisibility(View.VISIBLE);
                    ll_error.setVisibility(View.GONE);
                    xListView.startRefresh();// 系统自动运行一次刷新
                }
            }
            default:
                break;
        }
    }

    public void onActivityResultData(int requestCode, Intent data) {
        switch (requestCode) {
            // Only request code 37 is handled; any other code is ignored.
            case 37: {
                if (null != workEntities && !workEntities.isEmpty()) {
                    // workEntities was taken from bean.getData(), so setting the status here
                    // changes the same row the adapter shows. For example, after tapping adapter
                    // item 2, item 2 gets status 1 and the cache is rewritten.
                    bean.getData().get(newPosition).setStatus(1);
                    mClassWorkAdapter.setList(workEntities);
                    saveCache(tab_id, bean);
                }
                break;
            }
        }
    }
}
