/*
 * Shows plaza resources as two lists: categories and the items of the selected category. onCreate
 * requests the category list. When it arrives, httpHandler stores it, and updateCategory creates
 * one empty item list per category and selects the first, which requests that category's items by
 * category_id. Each item response is stored in the slot for mCurrentTab and pushed to the content
 * adapter. Tapping an item opens a detail screen with request code 10, and the returned item
 * replaces the one at the same position.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.adapter.PlazaResourceAdpater;
import com.alravio.xxztc.android.parents.model.adapter.PlazaResourceCategoryAdapter;
import com.alravio.xxztc.android.parents.model.bean.PlazaAddItemCategoryBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaAddItemCategoryInfo;
import com.alravio.xxztc.android.parents.model.bean.PlazaAdditemContentBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceIndex;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PlazaResourceActivity extends Activity implements CommonOperationInterface, View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {
    private static final String TAG = PlazaResourceActivity.class.getSimpleName();

    private ListView mCategoryListView;
    private ListView mContentListView;
    private PlazaResourceCategoryAdapter mCategoryAdapter;
    private List<PlazaAddItemCategoryInfo> mCategoryData;
    // Content list per category, indexed by category position
    private List<PlazaResourceIndex>[] mContentData;
    /**
     * Adapter left on the content list by updateCategory; updateContent refreshes it with
     * whichever category's list is selected.
     */
    private PlazaResourceAdpater mContentAdapter;

    private LinearLayout mCategoryLayout, mCommentError;
    private ImageView mActionLeftImage;
    private TextView mActionLeftText;

    private LinearLayout mActionLeftLayout;

    private RelativeLayout mActionRightLayout;
    private ImageView mActionRightImage;
    /**
     * Index of the selected category; item responses and detail results are written into
     * mContentData at this index.
     */
    private int mCurrentTab = 0;
    /**
     * Dialog of the most recent request; each request replaces it, and httpHandler dismisses it
     * when a response arrives.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "PlazaAdditemActivity onCreate");
        setContentView(R.layout.plaza_resource_activity);
        // The category request goes out before the views are set up; its result is handled in
        // httpHandler.
        requestData(this, null, null);
        // initData must come before initViews, so mCategoryAdapter exists when it is attached to
        // the category list.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void initViews() {

        mActionLeftImage = (ImageView) findViewById(R.id.action_left_image);
        mActionLeftImage.setImageResource(R.drawable.action_back_nor);
        mActionLeftText = (TextView) findViewById(R.id.action_left_text);
        mActionLeftText.setText(R.string.plaza_additem_action_left_text);
        mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        mActionLeftLayout.setOnClickListener(this);
        mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);

        mActionRightImage = (ImageView) findViewById(R.id.action_right_image);
        mActionRightImage.setImageResource(R.drawable.action_search_nor);

        mActionRightLayout.setOnClickListener(this);
        mActionRightLayout.setOnTouchListener(this);
        mCategoryListView = (ListView) findViewById(R.id.plaza_resource_category_list);
        mCategoryListView.setOnItemClickListener(this);
        mCategoryListView.setAdapter(mCategoryAdapter);

        mContentListView = (ListView) findViewById(R.id.plaza_resource_content_list);
        mContentListView.setOnItemClickListener(this);

        mCategoryLayout = (LinearLayout) findViewById(R.id.plaza_additem_content_layout);

        mCommentError = (LinearLayout) findViewById(R.id.common_error_ll_error);
        mCommentError.setOnClickListener(this);

        // With no network at start, the lists are hidden and the error panel is shown; tapping the
        // panel retries.
        if (!NetUtils.isNetConnected(this)) {
            IToastUtils.toastNetwork(this);
            mCategoryLayout.setVisibility(View.GONE);
            mCommentError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        mCategoryData = new ArrayList<PlazaAddItemCategoryInfo>();
        mCategoryAdapter = new PlazaResourceCategoryAdapter(this, mCategoryData);
    }

    @Override
    public void fulshView() {
    }

    /**
     * Marks the category as selected, scrolls the content to the top and requests its items. With
     * an empty category list nothing is requested, so the content stays as it is.
     */
    private void tabClickListener(int position) {
        mCurrentTab = position;
        mCategoryAdapter.setSelectItem(position);
        mContentListView.setSelection(0);
        if (null != mCategoryData && mCategoryData.size() > 0) {
            // The category's id is the only parameter; for a category with id 7, the request
            // carries category_id=7.
            requestContentData(this, new String[] { "category_id" },
                    new String[] { String.valueOf(mCategoryData.get(position).getId()) });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mActionLeftLayout) {
            this.finish();
        } else if (v == mActionRightLayout) {
            Intent intent = new Intent();
            intent.setClass(this, PlazaResourceSearchActivity.class);
            startActivity(intent);
        }

        // A retry restores the lists and re-requests categories only when a connection is present;
        // otherwise it repeats the network toast.
        if (v == mCommentError) {
            if (!NetUtils.isNetConnected(this)) {
                IToastUtils.toastNetwork(this);
            } else {
                mCategoryLayout.setVisibility(View.VISIBLE);
                mCommentError.setVisibility(View.GONE);
                requestData(this, null, null);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Swaps the search icon between pressed and normal on down and up. Returning false leaves
        // the event unconsumed, so the click still reaches onClick.
        switch (v.getId()) {
            case R.id.action_right_layout:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActionRightImage.setImageResource(R.drawable.action_search_nor);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mActionRightImage.setImageResource(R.drawable.action_search_press);
                }
                break;
        }
        return false;
    }

    @Override
    public void requestData(Context context, String[] key, String[] values) {
        String url = "http://api.plaza.example/parent/square-resource-categories";
        boolean isGet = true;
        // Shows a loading dialog that httpHandler dismisses when the response arrives.
        mLoadingDialog = Utils.showLoadingDialog(this);
        NetUtils.getData(context, httpHandler, url, key, values, isGet);
    }

    private void requestContentData(Context context, String[] key, String[] values) {
        String url = "http://api.plaza.example/parent/square-resource";
        boolean isGet = true;
        mLoadingDialog = Utils.showLoadingDialog(this);
        NetUtils.getData(context, httpHandler, url, key, values, isGet);
    }

    /**
     * Rebuilds the per-category storage from the new category list, with one empty list per
     * category. The loop sets a new adapter on each pass, so the adapter left on the content list
     * is the one built for the last category; for three categories it is the one for index 2, and
     * updateContent later refreshes it with the selected list. With zero categories, a toast
     * reports that there is no content and no item request is made.
     */
    private void updateCategory() {
        mCategoryAdapter.refresh(mCategoryData);
        mContentData = new ArrayList[mCategoryData.size()];

        for (int i = 0; i < mCategoryData.size(); i++) {
            mContentData[i] = new ArrayList<PlazaResourceIndex>();
            mContentAdapter = new PlazaResourceAdpater(this, mContentData[i], i);
            mContentListView.setAdapter(mContentAdapter);
        }

        if (mCategoryData.size() == 0) {
            IToastUtils.toast(this, "暂无内容！");
        }
        tabClickListener(0);
    }

    /**
     * The index must be within mContentData, which updateCategory sized to the number of
     * categories.
     */
    private void updateContent(int position) {
        mContentAdapter.refresh(mContentData[position]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mCategoryListView) {
            tabClickListener(position);
        } else if (parent == mContentListView) {
            Intent intent = new Intent();
            intent.setClass(this, PlazaResourceDetailActivity.class);
            // The tapped item comes from the current category's list at the tapped row. Its
            // position goes along so the result can put the edited item back in the same slot.
            intent.putExtra("content", mContentData[mCurrentTab].get(position));
            intent.putExtra("position", position);
            startActivityForResult(intent, 10);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler httpHandler = new Handler() {
        private PlazaAdditemContentBean bean;

        @Override
        public void handleMessage(Message msg) {
            // Every response, for either URL, first closes the latest loading dialog.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            String requestUrl = (String) msg.obj;
            if (requestUrl.equals("http://api.plaza.example/parent/square-resource-categories")) {
                String content;
                switch (msg.what) {
                    case 200:
                        content = NetUtils.getWebContent(msg);
                        if (!TextUtils.isEmpty(content)) {
                            PlazaAddItemCategoryBean bean = GsonHelper.json2Bean(content,
                                    PlazaAddItemCategoryBean.class);
                            if (bean.getData() != null) {
                                // The parsed list replaces mCategoryData; updateCategory then
                                // hands it to the category adapter.
                                mCategoryData = bean.getData();
                                updateCategory();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (requestUrl.equals("http://api.plaza.example/parent/square-resource")) {
                String content;
                switch (msg.what) {
                    case 200:
                        content = NetUtils.getWebContent(msg);
                        if (!TextUtils.isEmpty(content)) {
                            bean = GsonHelper.json2Bean(content, PlazaAdditemContentBean.class);
                            // A response without the nested data objects is ignored. A total of 0
                            // stores an empty list, clearing earlier items for that category;
                            // otherwise the server's list is stored in the slot for mCurrentTab.
                            if (bean.getData() == null || bean.getData().getData() == null) {
                                break;
                            }
                            if (bean.getData().getData().getTotal() == 0) {
                                IToastUtils.toast(PlazaResourceActivity.this, "暂无数据！");
                                mContentData[mCurrentTab] = new ArrayList<PlazaResourceIndex>();
                            } else {
                                mContentData[mCurrentTab] = bean.getData().getData().getData();
                            }
                            updateContent(mCurrentTab);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 matches the detail screen opened in onItemClick. Only a non-null result
        // intent is applied: its position (default 0) and item overwrite that entry in the current
        // category's list before the adapter redraws.
        if (requestCode == 10) {
            if (null != data) {
                int pos = data.getIntExtra("position", 0);
                PlazaResourceIndex dataInfo = (PlazaResourceIndex) data.getSerializableExtra("content");
                mContentData[mCurrentTab].set(pos, dataInfo);
                mContentAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
