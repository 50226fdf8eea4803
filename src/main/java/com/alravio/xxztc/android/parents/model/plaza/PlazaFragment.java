/*
 * Shows the plaza grid: a drag-sortable set of items loaded from the server and cached locally
 * under the key "plazainfo". Server replies reach httpHandler, which uses the request URL in
 * msg.obj to pick the handling code. updateGridView turns the bean into grid rows, adds a trailing
 * "添加" entry, records the fixed positions, saves the cache and refreshes the adapter. A long press
 * or an adapter delete puts the grid into a wobbling edit mode. Dragging reorders the cached list.
 * Leaving edit mode through onModeChange(false) uploads the new order.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.gridview.DynamicGridView;
import com.alravio.xxztc.android.parents.model.adapter.PlazaDragAdapter;
import com.alravio.xxztc.android.parents.model.bean.PlazaAdvertBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaBeanData;
import com.alravio.xxztc.android.parents.model.bean.PlazaCommBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaOrderBean;
import com.alravio.xxztc.android.parents.model.bean.UserBaseInfo;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.interfaces.PlazaItemChagneListener;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场页面
 */
public class PlazaFragment extends Activity implements
        CommonOperationInterface, View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PlazaItemChagneListener, View.OnTouchListener,
        PlazaDragAdapter.onItemDeleteListener {

    /**
     * Created and shown by initData; dismissed at the start of every handler message, whatever URL
     * it carries.
     */
    private ProgressDialog mLoadingDialog;
    // 广场数据
    private PlazaBean mPlazaBean;
    private DynamicGridView mDragGridView;
    private PlazaDragAdapter mDragAdapter;
    /**
     * Request code used when the resource screen is opened with startActivityForResult.
     */
    private static final int REQUEST_ADDITEM_CODE = 1;

    private LinearLayout mHeaderLayout;
    private ImageView mImageTopIcon;
    private TextView mTextTopName;
    private TextView mTextBanner;
    /**
     * True while the grid is in edit mode; it decides whether tapping an item that is not fixed
     * opens its detail, and it is passed to the adapter on refresh.
     */
    private boolean bEdit;
    private boolean bAnimation;
    /**
     * Indices of items whose def equals 1; the grid keeps them in place and they stay tappable in
     * edit mode. Rebuilt on each updateGridView.
     */
    private List<Integer> mDefaultGirdList;

    private RelativeLayout mActionRightLayout;
    private TextView mActionRightText;
    private ImageView mActionRightImage;
    private LinearLayout mActionLeftLayout;
    private TextView mActionLeftText;

    private ACache mCache;
    private String mAvatergUrl;
    private UserBaseInfo mUserBean;
    private PopupWindow mPopMenu;
    private List<PlazaCommBean> comm;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Rows shown by the adapter, including the trailing "添加" entry; updateGridView reassigns it
     * from the bean's comm list and stores it back into the bean.
     */
    private List<PlazaCommBean> mItemData;

    /**
     * Parallel to icons: index i of titles goes with index i of icons, seven entries each;
     * MenuItemAdapter's count comes from this array.
     */
    private String[] titles = new String[] {"个人资料", "选择孩子", "我的收藏",
            "通讯录", "课程表", "成绩", "系统设置"};
    private int[] icons = new int[] {R.drawable.menu_profile_icon,
            R.drawable.menu_select_child_icon, R.drawable.menu_collection_icon,
            R.drawable.menu_contacts_icon, R.drawable.menu_syllabus,
            R.drawable.menu_performance_icon, R.drawable.menu_setting_icon};

    @SuppressLint("HandlerLeak")
    Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mLoadingDialog != null)
                mLoadingDialog.dismiss();
            String msgStr = (String) msg.obj;
            // The request URL is carried in msg.obj, so the same strings as in the request methods
            // below must match exactly for a reply to be handled.
            if (msgStr.equals("http://api.parent-square.example/user/base-info")) {// 获取个人信息
                switch (msg.what) {
                    default:
                        break;
                }

            } else if (msgStr.equals("http://api.parent-square.example/parent/user-square")) {
                switch (msg.what) {
                    // A what of 200 counts as success; any other code only dismisses the dialog,
                    // keeping whatever data is already displayed.
                    case 200:
                        String webcontent = NetUtils.getWebContent(msg);
                        Log.i("PlazaFragment", "-->>" + webcontent);
                        if (webcontent != null && !webcontent.equals("")) {

                            // Replaces the bean read from cache with the server copy;
                            // updateGridView then writes it back to the cache, so server data
                            // overwrites any unsent local order.
                            mPlazaBean = GsonHelper.json2Bean(webcontent,
                                    PlazaBean.class);
                            // 更新首页列表数据显示
                            updateGridView();
                            // 更新顶部公告栏
                            updateBanner();
                        }
                        break;
                    default:
                        break;
                }
            } else if (msgStr.equals("http://api.parent-square.example/parent/update-resource-order"))
            {// 上传广场内容的排序
                switch (msg.what) {
                    case 200:
                        NetUtils.getWebContent(msg);
                        break;
                    default:
                        break;
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plaza_fragment);

        initData();
        mItemData = new ArrayList<PlazaCommBean>();
        mDragGridView = (DynamicGridView) findViewById(R.id.plaza_drag_gridview);
        mDragAdapter = new PlazaDragAdapter(this, mItemData, getResources()
                .getInteger(R.integer.column_count), mDefaultGirdList,this);
        mDragGridView.setAdapter(mDragAdapter);
       mDragGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
         @Override
         public void onDragStarted(int position)
         {
         }

         @Override
         public void onDragPositionsChanged(int oldPosition, int newPosition)
         {
           // Moves the dragged entry in the bean's list and caches the result. Example: with
           // [A,B,C,D], a move from 0 to 2 removes A, giving [B,C,D], then inserts it at 2, giving
           // [B,C,A,D].
           List<PlazaCommBean> comm = mPlazaBean.getData().getComm();
           PlazaCommBean plazaCommBean = comm.get(oldPosition);
           comm.remove(oldPosition);
           comm.add(newPosition,plazaCommBean);
           mPlazaBean.getData().setComm(comm);
           saveCache("plazainfo",mPlazaBean);
         }
       });
        mDragGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view,
                                                   final int position, long id) {
                        // 最后一项为"添加"，不进入编辑模式
                        if (position == mItemData.size() - 1)
                            return true;

                        bEdit = true;
                        updateGridView();
                        // Posting the start of edit mode lets the adapter refresh from
                        // updateGridView, done with bEdit already true, run before wobble and
                        // dragging begin on a later pass of the main looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (!bAnimation) {
                                    mDragGridView.startWobbleAnimation();
                                }
                                mDragGridView.setEditMode(bEdit);
                                mDragGridView.startEditMode(position);
                                onModeChange(bEdit);
                            }

                        }, 10);
                        return true;
                    }
                });

        mDragGridView.setOnItemClickListener(this);

        mTextBanner = (TextView) findViewById(R.id.plaza_banner_text);
        mTextBanner.setOnClickListener(this);
        TextView cente_title = (TextView) findViewById(R.id.action_center_text);
        cente_title.setText(R.string.plaza_main_action_title_text);
        mActionRightText = (TextView) findViewById(R.id.action_right_text);
        mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
        mActionRightLayout.setOnClickListener(this);

        mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        mActionLeftLayout.setOnClickListener(this);

        // 页面显示时读取本地缓存信息
        readCache("plazainfo");

    }
@Override

    public void onPause() {
        // Closes the analytics page that onResume opens, keyed by the class's simple name.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void initData() {
        mCache = ACache.get(this);
        // The dialog is shown before the first request, and the first handler message dismisses
        // it.
        mLoadingDialog = Utils.showLoadingDialog(this);

        mDefaultGirdList = new ArrayList<Integer>();
        // 从服务器获取数据
        requestResourceContent(this, null, null);

    }

    @Override
    public void initViews() {

    }

    @Override
    public void fulshView() {
    }

    @Override
    public void onResume() {
        // Each return to the screen shows the cache, then asks the server for fresh user and plaza
        // data, so data added on the resource screen shows up on return.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        // 页面显示时读取本地缓存信息
        readCache("plazainfo");

        requestUserData(this, null, null);
        requestResourceContent(this, null, null);
        // Edit mode is left on resume, which also uploads the current order through
        // onModeChange(false).
        if (bEdit) {
            exitEditMode();
        }
        super.onResume();
    }

    /** 获取缓存数据 **/
    private void readCache(String cache) {
        // Only "userinfo" and "plazainfo" are recognised; any other key does nothing.
        if (cache.equals("userinfo")) {
            mUserBean = (UserBaseInfo) mCache.getAsObject(cache);
            if (mUserBean == null)
                return;

        } else if (cache.equals("plazainfo")) {

            // The cast assumes the cache entry was stored by saveCache as a PlazaBean; a missing
            // entry yields null and falls back to the server.
            mPlazaBean = (PlazaBean) mCache.getAsObject(cache);
            if (mPlazaBean == null) {
                requestResourceContent(this, null, null);

            } else {
                // 更新顶部公告栏
                updateBanner();
                // 更新首页列表数据显示
                updateGridView();
            }

        }

    }

    /** 缓存数据 **/
    private void saveCache(String key, Serializable obj) {
        mCache.put(key, obj);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left_layout :
                finish();
                break;
            case R.id.action_right_layout :
                // Same sequence as exitEditMode: stop wobble and drag, clear the flag, upload the
                // order via onModeChange, then refresh the rows without edit state.
                mDragGridView.stopWobble(true);
                mDragGridView.stopEditMode();
                bEdit = false;
                onModeChange(bEdit);
                mDragGridView.setEditMode(bEdit);
                updateGridView();
                break;
            case R.id.plaza_banner_text :
                // The banner opens a detail only when it shows a title; the advert is attached
                // only when the bean, its data and the advert all exist, so the detail screen may
                // get no "info".
                if (!TextUtils.isEmpty(mTextBanner.getText())) {
                    Intent intent = new Intent();
                    intent.setClass(this, PlazaItemDetailActivity.class);
                    intent.putExtra("type", "banner");
                    if (mPlazaBean != null && mPlazaBean.getData() != null
                            && mPlazaBean.getData().getAdvert() != null)
                        intent.putExtra("info", mPlazaBean.getData()
                                .getAdvert());
                    startActivity(intent);
                }
                break;
            default :
                break;

        }
    }

    public void itemSelectListener(int pos) {
    }

    private void showPopView() {

    }

    /**
     * popupwindow显示
     */

    public void showPopupWindow(View view) {
        if (!mPopMenu.isShowing()) {
            // The x offset is half the view's layout width, so a WRAP_CONTENT width of -2 gives -1
            // and MATCH_PARENT (-1) gives 0 by integer division; y is 18 pixels below the anchor.
            mPopMenu.showAsDropDown(view,
                    view.getLayoutParams().width / 2, 18);
        } else {
            mPopMenu.dismiss();
        }
    }

    /**
     * 滚动公告栏
     */
    private void updateBanner() {
        PlazaBeanData data = mPlazaBean.getData();
        if (data != null) {
            PlazaAdvertBean info = mPlazaBean.getData().getAdvert();
            if (info != null) {
                String title = info.getTitle();
                // An empty title leaves the earlier banner text in place; only a missing advert
                // clears it.
                if (!TextUtils.isEmpty(title)) {
                    mTextBanner.setText(title);
                }
            } else {
                mTextBanner.setText("");
            }
        }
    }

    /**
     * 更新首页的list显示数据
     */
    private void updateGridView() {
        if (mPlazaBean != null) {

            // 获取内容数据
            PlazaBeanData pData = mPlazaBean.getData();

            if (pData != null) {
                // 从数据中获取item数据
                mItemData = pData.getComm();

                // A null comm list is replaced by an empty one, so the grid always has at least
                // the add entry.
                if (mItemData == null) {
                    mItemData = new ArrayList<PlazaCommBean>();
                }
                PlazaCommBean b = new PlazaCommBean();
                b.setImgUrl("add");
                b.setTitle("添加");
                // 末尾没有"添加"项时补上一个
                if (mItemData.size() == 0) {
                    mItemData.add(b);
                } else if (!mItemData.get(mItemData.size() - 1).getTitle()
                        .equals("添加")) {
                    mItemData.add(b);
                }
                // Positions are scanned after the placeholder is added; e.g. [A(def 1), B, 添加]
                // gives [0].
                mDefaultGirdList = new ArrayList<Integer>();
                for (int i = 0; i < mItemData.size(); i++) {
                    PlazaCommBean comm = mItemData.get(i);
                    if (comm != null && comm.getDef() == 1) {
                        mDefaultGirdList.add(i);
                    }
                }
                // 设置固定位置
                mDragGridView.setDefalutGrid(mDefaultGirdList);
                // 重新赋值
                pData.setComm(mItemData);
                mPlazaBean.setData(pData);
                // 缓存广场数据
                saveCache("plazainfo", mPlazaBean);
                // 刷新列表
                mDragAdapter.refresh(mPlazaBean, bEdit, mDefaultGirdList);

            }

        }

    }

    /**
     * 打开广场资源界面
     */
    private void openAddItem() {
        Intent intent = new Intent();
        intent.setClass(this, PlazaResourceActivity.class);
        startActivityForResult(intent, REQUEST_ADDITEM_CODE);

    }

    /**
     * Description:上传广场资源的排序
     * @param key
     * @param value
     * @return void
     */
    public void requestResourceOrder(Context context, String[] key,
                                     String[] value) {
        String url = "http://api.parent-square.example/parent/update-resource-order";
        boolean flag = false;
        // This request passes false as the last argument, where the two content requests below
        // pass true.
        NetUtils.getData(context, httpHandler, url, key, value, flag);

    }
    /**
     * Description:请求广场资源
     * @param key
     * @param value
     * @return void
     */
    public void requestResourceContent(Context context, String[] key,
                                       String[] value) {
        String url = "http://api.parent-square.example/parent/user-square";
        boolean flag = true;
        NetUtils.getData(context, httpHandler, url, key, value, flag);

    }

    /**
     * Description:请求用户信息
     * @param key
     * @param value
     * @return void
     */
    public void requestUserData(Context context, String[] key,
                                       String[] value) {
        String url = "http://api.parent-square.example/user/base-info";
        boolean flag = true;
        NetUtils.getData(context, httpHandler, url, key, value, flag);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        if (mPlazaBean != null) {
            comm = mPlazaBean.getData().getComm();
        }
        if (comm != null) {
            int size = comm.size();
            // The last index is the add entry. Positions in the fixed list open their detail even
            // in edit mode, while other items open only when not editing. No response is given
            // when the bean has no comm list.
            if (comm != null && (arg2 == size - 1)) {
                // 添加点击
                openAddItem();

            } else if (mDefaultGirdList.contains(arg2)) {
                // 打开详情
                openItemDetail(arg2);
            } else if (!bEdit) {
                // 打开详情
                openItemDetail(arg2);
            }
        }

    }

    // 退出编辑模式
    public void exitEditMode() {
        try {
            // Exceptions are printed and swallowed, so a failure partway can leave bEdit and the
            // grid's wobble out of step.
            if (bEdit) {
                try {
                    mDragGridView.stopWobble(true);
                    mDragGridView.stopEditMode();
                    bEdit = false;
                    onModeChange(bEdit);
                    mDragGridView.setEditMode(bEdit);
                    updateGridView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 打开广场内容详情
     *
     * @param arg2
     * @return void
     */
    private void openItemDetail(int arg2) {
        Intent intent = new Intent();
        intent.setClass(this, PlazaItemDetailActivity.class);
        intent.putExtra("type", "comm");
        // Indexes mItemData with the grid position, so this relies on mItemData matching the rows
        // the adapter shows.
        intent.putExtra("info", mItemData.get(arg2));
        startActivity(intent);
    }

    @Override
    public void onModeChange(boolean edit) {
        if (edit) {
            mActionRightText.setText("完成");
        } else {
            // Every exit from edit mode uploads the order, whether from the done button, onResume
            // or exitEditMode.
            orderResource();
            mActionRightText.setText("");
        }
    }

    private void orderResource() {
        // 根据新的顺序重新给orderId赋值,生成新的orderId后请求服务器
        // 创建json.
        List<PlazaOrderBean> orders = new ArrayList<PlazaOrderBean>();
        // Each row's order is its current index; [X, Y, 添加] gives orders 0, 1 and 2 with their
        // ids, the add entry included.
        for (int i = 0; i < mItemData.size(); i++) {
            long id = mItemData.get(i).getId();
            int order = i;
            PlazaOrderBean bean = new PlazaOrderBean();
            bean.setId(id);
            bean.setOrder(order);
            orders.add(bean);
            mPlazaBean.getData().setComm(mItemData);
        }
        String strJson = GsonHelper.bean2Json(orders);
        System.out.println("strJson = " + strJson);
        // The whole order list is sent as one JSON string under the single parameter "order".
        String[] key = new String[]{"order"};
        String[] value = new String[]{strJson};
        requestResourceOrder(this, key, value);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.action_right_layout :
                // Only down, up and cancel change the image; a move leaves the pressed background
                // in place until up or cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mActionRightImage
                            .setBackgroundResource(R.drawable.plaza_menu_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mActionRightImage
                            .setBackgroundResource(R.drawable.plaza_menu_nor);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mActionRightImage
                            .setBackgroundResource(R.drawable.plaza_menu_nor);
                }
                break;
            default :
                break;

        }
        // Returning false leaves the event unconsumed, so the layout's click listener still fires
        // after the visual change.
        return false;
    }

   @Override
   public void requestData(Context context, String[] key, String[] value) {
   }

    class MenuItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count follows titles, so titles and icons must stay the same length.
            return titles.length;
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
            // The recycled view is returned unchanged and is null when none exists, so no row is
            // built here.
            return convertView;
        }
    }

    public boolean isEdit(){
        return bEdit;
    }

    @Override
    public void itemDelete(final List<PlazaCommBean> data) {
        // Stops the current drag but keeps bEdit true, so the refresh keeps delete controls
        // visible after a removal.
        mDragGridView.stopEditMode();
        bEdit = true;
        updateGridView();

        Handler handler = new Handler();
        // Edit mode is resumed after a longer 100 ms delay, without startEditMode, so no item is
        // picked up for dragging as one is after a long press.
        handler.postDelayed(new Runnable() {
          public void run() {
            if (!bAnimation) {
              mDragGridView.startWobbleAnimation();
            }
            mDragGridView.setEditMode(bEdit);
            onModeChange(bEdit);
          }

        }, 100);


    }

  @Override public void itemOnLongClick(int position)
  {
  }
}
