/*
 * Shows the user's page in the plaza: a header with the user's avatar and name, a title taken from
 * the logon tabs, and rows that open other screens. User info is fetched from the base-info URL
 * when the fragment is created and again on each resume. Results arrive through httpHandler, which
 * updates the header and stores the bean in ACache under "userinfo". onCreateView reads that cache
 * first, so the header can be filled before any response comes in. initData runs in onCreate,
 * before any view exists, and sets the cache and logon data that initViews and readCache later
 * read.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.LogonData;
import com.alravio.xxztc.android.parents.model.bean.LogonDataTabs;
import com.alravio.xxztc.android.parents.model.bean.UserBaseInfo;
import com.alravio.xxztc.android.parents.model.grade.ClassScoreItemFragment;
import com.alravio.xxztc.android.parents.model.grade.CurriculumActivityNew;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class PlazaFragmentMe extends Fragment implements CommonOperationInterface, View.OnClickListener {
    private View view;
    private TextView mActionCenterText;
    private ImageView mActionLeftImage;
    private RelativeLayout mHeaderLayout;
    private ImageView mHeaderImage;
    private TextView mHeaderName;
    private RelativeLayout mSubscriptionLayout;
    private RelativeLayout mFindLayout;
    private RelativeLayout mCollectionLayout;
    private RelativeLayout mSelectionLayout;
    private RelativeLayout mCurriculumLayout;
    private RelativeLayout mGradeLayout;
    private RelativeLayout mContactsLayout;
    private RelativeLayout mSettingLayout;
    /**
     * Latest user info, from the cache in readCache or from a successful base-info response; it is
     * also handed to the profile screen.
     */
    private UserBaseInfo mUserBean;
    private ACache mACache;
    private String mAvatergUrl;
    /**
     * Logon data held by the application object; the titles of its tabs supply the action bar text
     * in initViews.
     */
    private LogonBean logonBean;
    private CommonApplication maApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs before onCreateView, so mACache and logonBean are set before initViews and
        // readCache read them; it also starts the first base-info request.
        initData();
        super.onCreate(savedInstanceState);
    }

    /**
     * The image loader gets its default display options when ACache already holds an entry for the
     * avatar URL, and the square image options otherwise; the name is then set from the same data
     * object.
     */
    protected void updateHeader(UserBaseInfo data) {
        mAvatergUrl = data.getData().getAvatar();
        if (mACache.havaCache(mAvatergUrl)) {
            ImageLoader.getInstance().displayImage(mAvatergUrl, mHeaderImage);
        } else {
            ImageLoader.getInstance().displayImage(mAvatergUrl, mHeaderImage, ImageLoadHelp.squareImageOption());
        }
        mHeaderName.setText(data.getData().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here; the framework
        // attaches the returned view.
        view = (ViewGroup) (inflater.inflate(R.layout.plaza_fragment_me_layout, null));
        initViews();
        // Fills the header from stored user info when present, otherwise asks the server.
        readCache("userinfo");
        return view;
    }

    @Override
    public void initViews() {
        mActionCenterText = (TextView) view.findViewById(R.id.action_center_text);
        mActionLeftImage = (ImageView) view.findViewById(R.id.action_left_image);
        mActionLeftImage.setVisibility(ImageView.INVISIBLE);
        // Each tab title overwrites the previous one, so the text ends as the last tab's title;
        // for tabs titled A, B, C it shows C. With no logon data, no data or no tabs, the layout's
        // own text stays.
        if (logonBean != null) {
            LogonData logonData = logonBean.getData();
            if (logonData != null) {
                List<LogonDataTabs> logonDataTabs = logonData.getTabs();
                if (logonDataTabs != null) {
                    for (int i = 0; i < logonDataTabs.size(); i++) {
                        String grouptabast = logonDataTabs.get(i).getTitle();
                        mActionCenterText.setText(grouptabast);
                    }
                }
            }
        }

        mHeaderLayout = (RelativeLayout) view.findViewById(R.id.plaza_header_layout);
        mHeaderLayout.setOnClickListener(this);
        mHeaderImage = (ImageView) view.findViewById(R.id.plaza_top_image);
        mHeaderName = (TextView) view.findViewById(R.id.plaza_top_text);
        mFindLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_find);
        mCollectionLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_collection);
        mSelectionLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_change_child);
        mCurriculumLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_curriculum);
        mGradeLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_grade);
        mContactsLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_contacts);
        mSettingLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_setting);
        mSubscriptionLayout = (RelativeLayout) view.findViewById(R.id.plaza_fragment_me_subscription);

        // Every row routes to onClick, which picks the target screen by view id.
        mFindLayout.setOnClickListener(this);
        mCollectionLayout.setOnClickListener(this);
        mSelectionLayout.setOnClickListener(this);
        mCurriculumLayout.setOnClickListener(this);
        mGradeLayout.setOnClickListener(this);
        mContactsLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mSubscriptionLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Cache and application object come from the host activity, so this needs the fragment to
        // be attached.
        mACache = ACache.get(getActivity());
        maApplication = ((CommonApplication) getActivity().getApplication());
        logonBean = maApplication.getLogonBean();
        requestData(getActivity(), null, null);
    }

    @Override
    public void fulshView() {

    }

    /**
     * Only the "userinfo" key is handled and any other key does nothing. A cache miss (null)
     * starts a request, whose response fills the header later; a hit fills the header at once.
     */
    private void readCache(String key) {
        if (key.equals("userinfo")) {
            mUserBean = (UserBaseInfo) mACache.getAsObject(key);
            if (mUserBean == null) {
                requestData(getActivity(), null, null);
            } else {
                updateHeader(mUserBean);
            }
        }
    }

    /**
     * The handler saves successful user info here, so readCache finds it the next time the view is
     * created.
     */
    private void saveCache(String key, Serializable serializable) {
        mACache.put(key, serializable);
    }

    @Override
    public void onPause() {
        // Page timing is reported under the host activity's simple class name; it ends here and
        // starts again in onResume.
        MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
        // User info is fetched again on every resume, so the header reflects the server's current
        // data after returning to this page.
        requestData(getActivity(), null, null);
        super.onResume();
    }

    /**
     * Receives network results where msg.obj carries the requested URL and msg.what the status;
     * only the base-info URL is handled. A 200 body that parses with code 0 updates the header and
     * is cached. A non-zero code shows the server's desc as a toast. A body that does not parse,
     * or any other status, is dropped.
     */
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String requestUrl = (String) msg.obj;
            if (requestUrl.equals("http://api.plaza.example/user/base-info")) {
                String content;
                switch (msg.what) {
                    case 200:
                        content = NetUtils.getWebContent(msg);
                        mUserBean = GsonHelper.json2Bean(content, UserBaseInfo.class);
                        if (mUserBean == null) {
                            break;
                        }

                        int code = mUserBean.getCode();
                        if (code == 0) {
                            updateHeader(mUserBean);
                            saveCache("userinfo", mUserBean);
                        } else {
                            IToastUtils.toast(getActivity(), mUserBean.getDesc());
                        }
                        break;
                    default:
                        break;

                }
            }
        }
    };

    @Override
    public void requestData(Context context, String[] keys, String[] values) {
        // Plain GET to the base-info URL; keys and values are passed through, and every caller
        // here passes null.
        String url = "http://api.plaza.example/user/base-info";
        boolean isGet = true;
        NetUtils.getData(context, httpHandler, url, keys, values, isGet);
    }

    @Override
    public void onClick(View v) {
        // Chooses the screen by the clicked view's id; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.plaza_header_layout:
                openProflie();
                break;
            case R.id.plaza_fragment_me_find:
                startActivity(new Intent(getActivity(), PlazaFindWebActivity.class));
                break;
            case R.id.plaza_fragment_me_subscription:
                startActivity(new Intent(getActivity(), PlazaFragment.class));
                break;
            case R.id.plaza_fragment_me_contacts:
                openContacts();
                break;
            case R.id.plaza_fragment_me_curriculum:
                startActivity(new Intent(getActivity(), CurriculumActivityNew.class));
                break;
            case R.id.plaza_fragment_me_grade:
                openPerformance();
                break;
            case R.id.plaza_fragment_me_change_child:
                startActivity(new Intent(getActivity(), SwitchChildActivity.class));
                break;
            case R.id.plaza_fragment_me_collection:
                startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
            case R.id.plaza_fragment_me_setting:
                startActivity(new Intent(getActivity(), SystemSettingActivity.class));
                break;
            default:
                break;
        }
    }

    private void openContacts() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ContactsActivity.class);
        // Opens contacts with the "select" extra set to false.
        intent.putExtra("select", false);
        startActivity(intent);
    }

    private void openPerformance() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClassScoreItemFragment.class);
        startActivity(intent);
    }

    private void openProflie() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PersonalInfoActivity.class);
        // Sends the user info loaded so far as the "info" extra.
        intent.putExtra("info", mUserBean);
        startActivity(intent);
    }

}
