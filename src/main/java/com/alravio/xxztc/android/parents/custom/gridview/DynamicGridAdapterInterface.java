/*
 * Lets a grid ask its adapter to move an item from one position to another and report its column
 * count.
 */
package com.alravio.xxztc.android.parents.custom.gridview;

/**
 * 适配器实现这个接口, 提供列数和重排项目
 */
public interface DynamicGridAdapterInterface {

    public abstract void reorderItems(int originalPosition, int newPosition);

    public abstract int getColumnCount();
}
