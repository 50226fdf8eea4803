/*
 * A horizontally scrollable strip with one inflated tab per page of a ViewPager's adapter. It
 * installs itself as the pager's page change listener, keeps the selected tab in step, and
 * forwards every pager event to a second listener. Tab clicks change the pager page. Selection
 * posts a smooth scroll that centres the tab. Red dots come from the last list passed in and are
 * reapplied whenever the tabs are rebuilt. setViewPager has to be called before
 * notifyDataSetChanged or setCurrentItem, which both use the pager.
 */
package com.alravio.xxztc.android.parents.custom.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.HeartBeatBean;

import java.util.ArrayList;

/**
 * ViewPager下方(上方)的标签栏：每页一个标签，标题取自适配器的getPageTitle，
 * 适配器实现了IconPagerAdapter时标题旁带图标。
 * <p>点击标签切换到该页；页面切换时高亮对应标签，并转发给setOnPageChangeListener设置的监听。
 * 未读红点：第i个标签在红点列表含有i+1时显示。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /** 存放所有标签的横向布局 */
    private final LinearLayout mTabLayout;

    private ViewPager mViewPager;
    /**
     * Outside code listens here, because the pager's own listener is replaced by this view in
     * setViewPager.
     */
    private ViewPager.OnPageChangeListener mListener;

    /**
     * The selected position, kept across rebuilds and clamped to the new tab count.
     */
    private int mSelectedTabIndex;

    /** true：标签平分一行、标题可换成两行；false：标题单行，放不下时左右滑动 */
    private boolean mChangeRow;

    /** 最近一次的红点列表，重建标签后照此恢复 */
    private ArrayList<Integer> mRedPoints;

    /** 滚动到选中标签的任务 */
    private Runnable mTabSelector;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // Each tab stores its page position as a tag, under the title's id as the key.
            int newSelected = (Integer) view.getTag(R.id.tab_page_indicator_title);
            mViewPager.setCurrentItem(newSelected);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab layout to the full width when the tabs are narrower, so weight 1 can
        // split the row.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The tab row wraps its content width so it can grow wider than the view and be scrolled.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置标签是否平分一行、标题可换行
     * @param changeRow true 平分一行，标题最多两行
     */
    public void setChangeRow(boolean changeRow) {
        // Applies the new mode to the tabs that already exist; tabs added later get it in addTab.
        mChangeRow = changeRow;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            applyRowMode(mTabLayout.getChildAt(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mTabLayout.getChildCount();
        // With UNSPECIFIED there is no width to divide, so the tabs keep their wrapped widths. For
        // example, 720 px and 3 tabs give 240 px each.
        if (mChangeRow && count > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // 平分一行：每个标签定宽，标题在其中换行
            int tabWidth = MeasureSpec.getSize(widthMeasureSpec) / count;
            for (int i = 0; i < count; i++) {
                mTabLayout.getChildAt(i).getLayoutParams().width = tabWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing, so the tabs are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so it stops calling this view.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        // Replaces any listener set directly on the pager; others receive events through
        // setOnPageChangeListener.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Runs after setViewPager so the tabs exist before one is marked.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * 按适配器重建所有标签
     */
    @Override
    public void notifyDataSetChanged() {
        // Removes every tab and rebuilds them from the current adapter.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) adapter;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A page with no title gets an empty tab label.
            if (title == null) {
                title = "";
            }
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }
            addTab(inflater, i, title, iconResId);
        }
        // Keeps the selection in range when pages are removed: selected 4 with 3 pages becomes 2,
        // and with 0 pages it becomes 0.
        if (mSelectedTabIndex > count - 1) {
            mSelectedTabIndex = Math.max(count - 1, 0);
        }
        // The new tabs start without dots, so the last stored list is applied again.
        showRedPoints();
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    /**
     * 心跳到来后刷新红点：第i个标签在redPoints含有i+1时显示红点，否则隐藏
     * @param bean 心跳数据(红点列表由它得来)
     * @param redPoints 有未读内容的类型(1起)
     */
    public void notifyDataSetChanged(HeartBeatBean bean, ArrayList<Integer> redPoints) {
        // Stored so that later rebuilds show the same dots.
        mRedPoints = redPoints;
        showRedPoints();
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedTabIndex = item;
        // When the page changes, the pager may call back onPageSelected, which re-enters this
        // method with the same item.
        mViewPager.setCurrentItem(item);

        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            // Exactly one tab is marked selected, and only that one scrolls into view.
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    /**
     * @return 当前选中的标签(页面)位置
     */
    public int getCurrentItem() {
        return mSelectedTabIndex;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Syncs the tabs first, then forwards to the outside listener.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A centring scroll removed on detach is posted again once the view is back in a window.
        if (mTabSelector != null) {
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    private void addTab(LayoutInflater inflater, int index, CharSequence text, int iconResId) {
        // Inflating against mTabLayout without attaching gives the tab LinearLayout params for
        // applyRowMode.
        View tabView = inflater.inflate(R.layout.tab_page_indicator_item, mTabLayout, false);
        TextView titleView = (TextView) tabView.findViewById(R.id.tab_page_indicator_title);
        titleView.setText(text);
        if (iconResId != 0) {
            // The icon goes to the left of the title at its own size.
            titleView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        tabView.setTag(R.id.tab_page_indicator_title, index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);
        // Sets the width mode before the tab is added so it is measured correctly the first time.
        applyRowMode(tabView);
        mTabLayout.addView(tabView);
    }

    /**
     * 按是否换行设置标签的宽度和标题行数
     */
    private void applyRowMode(View tabView) {
        TextView titleView = (TextView) tabView.findViewById(R.id.tab_page_indicator_title);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        // If the inflated view has no params, new ones start with width 0 and full height.
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (mChangeRow) {
            // 宽度在onMeasure里按一行平分
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
        } else {
            // 放得下时平分宽度，放不下时按内容宽度左右滑动
            lp.width = 0;
            lp.weight = 1;
            titleView.setSingleLine(true);
        }
        tabView.setLayoutParams(lp);
    }

    private void showRedPoints() {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View redPoint = mTabLayout.getChildAt(i).findViewById(R.id.tab_page_indicator_red_point);
            // The list counts from 1: tab 0 shows its dot when the list contains 1. A null list
            // hides every dot.
            boolean show = mRedPoints != null && mRedPoints.contains(i + 1);
            // GONE frees the dot's space when it is hidden.
            redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 把选中的标签滚动到可见的中间位置
     */
    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        // Only the latest selection's scroll survives.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                // Centres the tab in the view. A tab at left 300 with width 100, in a 400 px view,
                // gives 300 - (400 - 100) / 2 = 150. It runs as a posted task because positions
                // are known only after layout.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                // Cleared once run, so attach does not post a stale scroll again.
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }
}
