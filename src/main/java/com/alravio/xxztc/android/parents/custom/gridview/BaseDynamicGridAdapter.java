/*
 * Keeps a private copy of the grid items and reports count, items and position-based ids from it.
 * reorderItems moves one item and refreshes the views, and getColumnCount supplies the column
 * count that DynamicGridView applies in setAdapter.
 */
package com.alravio.xxztc.android.parents.custom.gridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * DynamicGridView的适配器基类: 持有自己的一份项目列表, 拖动放下后由reorderItems改变顺序。
 * 子类只需实现getView。
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    protected Context mContext;
    private List<Object> mItems = new ArrayList<Object>();
    private int mColumnCount;

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        // The items are copied, so later changes to the caller's list do not reach the adapter.
        mItems.addAll(items);
    }

    /**
     * 用items的内容替换现有项目(复制一份, 不持有传入的列表)
     */
    public void set(List<?> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when reorderItems moves it.
        return position;
    }

    /**
     * 把originalPosition的项目取出, 插到newPosition。例如[A,B,C,D]里0移到2得到[B,C,A,D]。
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // remove runs first, so newPosition indexes the list after removal; a position out of
        // range throws IndexOutOfBoundsException.
        mItems.add(newPosition, mItems.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    public Context getContext() {
        return mContext;
    }
}
