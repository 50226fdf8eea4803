package com.alravio.xxztc.android.parents.custom.viewpagerindicator;

/**
 * Page adapter that also supplies an icon resource id for each page index, alongside the page
 * count.
 */
public interface IconPagerAdapter {
    /**
     * 获取指定位置的图标ID
     * @param index The index to get the icon for.
     * @return Resource Id of the icon.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
