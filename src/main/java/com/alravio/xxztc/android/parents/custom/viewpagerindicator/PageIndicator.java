/*
 * Contract for a pager indicator that listens to a ViewPager's page changes, can forward them to
 * another listener, and is told to refresh or select a page.
 */
package com.alravio.xxztc.android.parents.custom.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener{

    /**
     * 绑定View
     * @param view
     */
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 通知页面已经改变，
     */
    void notifyDataSetChanged();

    /**
     * 设置当前指示的页面
     * @param item 页面
     */
    void setCurrentItem(int item);
}
